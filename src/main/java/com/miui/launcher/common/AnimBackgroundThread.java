/*
 * Lazily starts one shared background HandlerThread and exposes it as a LooperExecutor, a Handler
 * and a thread id. The first call to any static method creates the thread.
 */
package com.miui.launcher.common;

import android.os.Handler;
import android.os.HandlerThread;

import com.miui.launcher.utils.LooperExecutor;

public class AnimBackgroundThread extends HandlerThread {
    /**
     * Volatile, so threads that skip the lock in getAnimExecutor still see a fully built executor.
     */
    private static volatile LooperExecutor sAnimExecutor;
    private static volatile int sThreadId = -1;

    private AnimBackgroundThread() {
        super("AnimBgThread");
    }

    public static LooperExecutor getAnimExecutor() {
        if (sAnimExecutor == null) {
            synchronized (AnimBackgroundThread.class) {
                // The second check inside the lock stops two racing callers from each starting a
                // thread.
                if (sAnimExecutor == null) {
                    AnimBackgroundThread thread = new AnimBackgroundThread();
                    thread.start();
                    // getLooper blocks until the new thread has prepared its looper.
                    LooperExecutor executor = new LooperExecutor(thread.getLooper());
                    // Written before the executor is published, so getAnimBgThreadId calls
                    // getAnimExecutor first to make sure the thread has started.
                    sThreadId = thread.getThreadId();
                    sAnimExecutor = executor;
                }
            }
        }
        return sAnimExecutor;
    }

    public static Handler getHandler() {
        return getAnimExecutor().getHandler();
    }

    public static void execute(Runnable r) {
        // A null runnable is ignored rather than passed on.
        if (r != null) {
            getAnimExecutor().execute(r);
        }
    }

    public static void post(Runnable r) {
        if (r != null) {
            getHandler().post(r);
        }
    }

    public static int getAnimBgThreadId() {
        getAnimExecutor();
        return sThreadId;
    }
}
