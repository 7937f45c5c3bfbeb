/*
 * Runs a bind attempt and checks the result one second later, retrying while isBindSuccess stays
 * false. Subclasses supply doBind and isBindSuccess. start is honoured only three times until
 * reset is called. Retries run on the main looper, while the first doBind runs on the thread that
 * called start.
 */
package com.miui.mishare.app.connect;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public abstract class MiShareRebindTask {
    private static final int REBIND_LIMIT = 3;
    private static final int REBIND_RESULT_CHECK_DELAY = 1000;
    private static final int RETRY_LIMIT = 3;
    private static final String TAG = "MiShareRebindTask";
    /**
     * Example: for a bind that keeps failing, doBind runs once from start and then three more
     * times from here, as mRetryCount goes from 0 to 3, after which checking stops.
     */
    private final Runnable mCheckResultRunnable = () -> {
        StringBuilder sb = new StringBuilder();
        sb.append("check bind result isSuccess:");
        sb.append(isBindSuccess());
        sb.append(", retry count:");
        sb.append(this.mRetryCount);
        Log.i("MiShareRebindTask", sb.toString());
        if (!isBindSuccess() && this.mRetryCount < 3) {
            this.mRetryCount++;
            startBind();
        }
    };
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mRebindCount = 0;
    private int mRetryCount = 0;

    protected abstract void doBind();

    protected abstract boolean isBindSuccess();

    public void start() {
        Log.i(TAG, "start:" + this.mRebindCount);
        // Each start resets the retry count to zero, so one start can cause up to four doBind
        // calls, and a fourth start is ignored until reset.
        if (this.mRebindCount < 3) {
            cancelRetry();
            this.mRebindCount++;
            startBind();
        }
    }

    public void reset() {
        Log.i(TAG, "reset:" + this.mRebindCount);
        this.mRebindCount = 0;
        cancelRetry();
    }

    private void startBind() {
        doBind();
        this.mHandler.postDelayed(this.mCheckResultRunnable, 1000);
    }

    /**
     * Removing the pending check stops an earlier retry chain from running alongside a new one.
     */
    private void cancelRetry() {
        this.mRetryCount = 0;
        this.mHandler.removeCallbacks(this.mCheckResultRunnable);
    }
}
