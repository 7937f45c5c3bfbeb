package io.reactivex2.functions;

/** Stand-in for the renamed RxJava 2 Function (not served): the io.reactivex one under this name. */
public interface Function<T, R> extends io.reactivex.functions.Function<T, R> {
}
