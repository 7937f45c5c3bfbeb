package io.reactivex.android.schedulers;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/** Stand-in for the RxAndroid schedulers (served only as an AAR): a scheduler that posts to the main looper. */
public final class AndroidSchedulers {
    private static final class MainHolder {
        static final Scheduler MAIN_THREAD =
                Schedulers.from(new Handler(Looper.getMainLooper())::post);
    }

    private AndroidSchedulers() {
    }

    public static Scheduler mainThread() {
        return MainHolder.MAIN_THREAD;
    }
}
