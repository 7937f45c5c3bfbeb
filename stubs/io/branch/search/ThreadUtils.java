package io.branch.search;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for the search SDK's thread helper (not served): runs work on the main thread. */
public final class ThreadUtils {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private ThreadUtils() {
    }

    /** Runs at once when called on the main thread, else posts to it. */
    public static void runOnMainThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            sMainHandler.post(r);
        }
    }
}
