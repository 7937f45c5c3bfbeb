package io.reactivex2.functions;

/** Stand-in for the renamed RxJava 2 Consumer (not served): the io.reactivex one under this name. */
public interface Consumer<T> extends io.reactivex.functions.Consumer<T> {
}
