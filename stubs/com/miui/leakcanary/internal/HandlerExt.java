package com.miui.leakcanary.internal;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for the leak watcher's main-thread helpers (not served). */
public final class HandlerExt {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private HandlerExt() {
    }

    public static Handler getMainHandler() {
        return sMainHandler;
    }

    /** Runs the task now when on the main thread, else posts it there. */
    public static void runInMainThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            sMainHandler.post(task);
        }
    }
}
