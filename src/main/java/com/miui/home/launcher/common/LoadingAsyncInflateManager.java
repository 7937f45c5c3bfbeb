/*
 * Runs view-producing suppliers on a pool of four named threads and hands the resulting views to
 * callbacks, counting the jobs still in flight. That count drives isWorking and getWaitTime. After
 * shutDownNow, new requests are dropped, and jobs already queued skip both the supplier and the
 * callback.
 */
package com.miui.home.launcher.common;

import android.view.View;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class LoadingAsyncInflateManager {
    private ThreadPoolExecutor mThreadPoolExecutor;
    private int mJobCount;

    public LoadingAsyncInflateManager() {
        mJobCount = 0;
        // Four core and four maximum threads with an unbounded queue; since core threads may time
        // out, idle threads end after one minute.
        mThreadPoolExecutor = new ThreadPoolExecutor(4, 4, 1, TimeUnit.MINUTES, new LinkedBlockingQueue<>(),
                (Runnable r) -> new Thread(r, "Launcher_AsyncInflateManager"));
        mThreadPoolExecutor.allowCoreThreadTimeOut(true);
    }

    public long getWaitTime() {
        // Three per outstanding job: five jobs give 15.
        return mJobCount * 3;
    }

    public void inflateViewAsync(Supplier<View> supplier, Consumer<View> callback) {
        if (mThreadPoolExecutor.isShutdown()) {
            return;
        }

        // Decremented in the result callback below, whether or not the view was passed on.
        mJobCount++;
        Utilities.inflateViewAsync(() -> {
            if (mThreadPoolExecutor.isShutdown()) {
                return null;
            }
            return supplier.get();
        }, (view) -> {
            // Null views and results that arrive after shutdown are not delivered.
            if (callback != null && !mThreadPoolExecutor.isShutdown() && view != null) {
                callback.accept(view);
            }
            mJobCount--;
        }, mThreadPoolExecutor);
    }

    public boolean isWorking() {
        return mJobCount != 0;
    }

    public void shutDownNow() {
        mThreadPoolExecutor.shutdownNow();
    }
}
