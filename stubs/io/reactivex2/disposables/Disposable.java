package io.reactivex2.disposables;

/** Stand-in for the renamed RxJava 2 Disposable (not served): the io.reactivex one under this name. */
public interface Disposable extends io.reactivex.disposables.Disposable {
}
