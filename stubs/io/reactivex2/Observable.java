package io.reactivex2;

import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Scheduler;
import io.reactivex2.disposables.Disposable;
import io.reactivex2.functions.Consumer;
import io.reactivex2.functions.Function;

import java.util.concurrent.Callable;

/** Stand-in for the renamed RxJava 2 Observable (not served): hands each call on to io.reactivex.Observable. */
public final class Observable<T> {
    private final io.reactivex.Observable<T> mSource;

    private Observable(io.reactivex.Observable<T> source) {
        mSource = source;
    }

    public static <T> Observable<T> create(ObservableOnSubscribe<T> source) {
        return new Observable<>(io.reactivex.Observable.create(source));
    }

    public static <T> Observable<T> just(T item) {
        return new Observable<>(io.reactivex.Observable.just(item));
    }

    public static <T> Observable<T> fromCallable(Callable<? extends T> supplier) {
        return new Observable<>(io.reactivex.Observable.fromCallable(supplier));
    }

    public <R> Observable<R> map(Function<? super T, ? extends R> mapper) {
        return new Observable<>(mSource.map(mapper));
    }

    public Observable<T> subscribeOn(Scheduler scheduler) {
        return new Observable<>(mSource.subscribeOn(scheduler));
    }

    public Observable<T> observeOn(Scheduler scheduler) {
        return new Observable<>(mSource.observeOn(scheduler));
    }

    public Disposable subscribe(Consumer<? super T> onNext) {
        return wrap(mSource.subscribe(onNext));
    }

    public Disposable subscribe(Consumer<? super T> onNext, Consumer<? super Throwable> onError) {
        return wrap(mSource.subscribe(onNext, onError));
    }

    private static Disposable wrap(io.reactivex.disposables.Disposable d) {
        return new Disposable() {
            @Override
            public void dispose() {
                d.dispose();
            }

            @Override
            public boolean isDisposed() {
                return d.isDisposed();
            }
        };
    }
}
