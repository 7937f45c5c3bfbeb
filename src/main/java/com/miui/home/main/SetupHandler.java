/*
 * Runs on the main looper. Each message 0 deselects the current point, advances the index and
 * selects the next one, then posts itself again. One initial send therefore keeps the highlight
 * cycling until messages are removed or the activity finishes.
 */
package com.miui.home.main;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Moves the start screen's loading highlight to the next point every 200 ms until the screen
 * closes.
 */
class SetupHandler extends Handler {
    private final MainActivity mActivity;

    SetupHandler(MainActivity activity) {
        super(Looper.getMainLooper());
        mActivity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Other message codes are ignored, and a finishing activity stops the loop because nothing
        // is re-posted.
        if (msg.what != 0 || mActivity.isFinishing() || mActivity.loadingPoints == null) {
            return;
        }
        mActivity.loadingPoints[mActivity.currentPoint].setSelected(false);
        // Wraps around; with three points the index goes 0, 1, 2, 0.
        mActivity.currentPoint = (mActivity.currentPoint + 1) % mActivity.loadingPoints.length;
        mActivity.loadingPoints[mActivity.currentPoint].setSelected(true);
        sendEmptyMessageDelayed(0, 200L);
    }
}
