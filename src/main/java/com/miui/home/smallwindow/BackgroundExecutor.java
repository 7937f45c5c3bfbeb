package com.miui.home.smallwindow;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * One background thread shared by the small window helpers, so their settings reads and writes
 * run in order.
 */
public class BackgroundExecutor {
    private static final BackgroundExecutor sInstance = new BackgroundExecutor();

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(
            runnable -> new Thread(runnable, "SmallWindowBackground"));

    public static BackgroundExecutor get() {
        return sInstance;
    }

    public Future<?> submit(Runnable runnable) {
        return mExecutor.submit(runnable);
    }
}
