package io.reactivex2.disposables;

/** Stand-in for the renamed RxJava 2 CompositeDisposable (not served): hands on to io.reactivex's. */
public final class CompositeDisposable {
    private final io.reactivex.disposables.CompositeDisposable mDisposables =
            new io.reactivex.disposables.CompositeDisposable();

    public boolean add(Disposable disposable) {
        return mDisposables.add(disposable);
    }

    public void clear() {
        mDisposables.clear();
    }
}
