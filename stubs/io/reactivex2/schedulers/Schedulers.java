package io.reactivex2.schedulers;

import io.reactivex.Scheduler;

/** Stand-in for the renamed RxJava 2 Schedulers (not served): io.reactivex's schedulers. */
public final class Schedulers {
    private Schedulers() {
    }

    public static Scheduler io() {
        return io.reactivex.schedulers.Schedulers.io();
    }

    public static Scheduler computation() {
        return io.reactivex.schedulers.Schedulers.computation();
    }
}
