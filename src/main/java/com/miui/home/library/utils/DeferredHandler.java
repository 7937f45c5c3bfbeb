package com.miui.home.library.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs posted runnables on the main thread after a set delay; cancel drops all that are waiting.
 */
public class DeferredHandler {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mDeferedDelay;

    public void setDeferedDelay(long delayMillis) {
        mDeferedDelay = delayMillis;
    }

    public void post(Runnable runnable) {
        mHandler.postDelayed(runnable, mDeferedDelay);
    }

    public void cancel() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
