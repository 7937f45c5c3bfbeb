package com.android.systemui.shared.recents.utilities;

import android.os.Handler;

/**
 * Two runnables that run together, in order, on the handler once both are set: the second one
 * depends on the first having happened.
 */
public class DependPairRunnable {
    private final Handler mHandler;
    private Runnable mFirstRunnable;
    private Runnable mSecondRunnable;

    public DependPairRunnable(Handler handler) {
        mHandler = handler;
    }

    public synchronized void setFirstRunnable(Runnable runnable) {
        mFirstRunnable = runnable;
        postIfReady();
    }

    public synchronized void setSecondRunnable(Runnable runnable) {
        mSecondRunnable = runnable;
        postIfReady();
    }

    private void postIfReady() {
        if (mFirstRunnable == null || mSecondRunnable == null) {
            return;
        }
        Runnable first = mFirstRunnable;
        Runnable second = mSecondRunnable;
        mFirstRunnable = null;
        mSecondRunnable = null;
        mHandler.post(() -> {
            first.run();
            second.run();
        });
    }
}
