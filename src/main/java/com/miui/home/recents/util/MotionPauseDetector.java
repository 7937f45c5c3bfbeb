/*
 * Each addPosition divides the distance from the previous point by the elapsed milliseconds. Below
 * the threshold a slow period starts; once it has lasted the pause duration the listener hears one
 * pause, and any faster event restarts the timing. clear resets the state for a new gesture.
 */
package com.miui.home.recents.util;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Detects that a moving finger has paused: its speed stays under a threshold for a while. Reports
 * once per gesture, unless pauses are disallowed at that moment.
 */
public class MotionPauseDetector {
    /** Hears the pause. */
    public interface OnMotionPauseListener {
        void onMotionPauseDetected();
    }

    /** Slower than this (dp per millisecond) counts as paused. */
    private static final float PAUSE_SPEED_DP_PER_MS = 0.05f;
    private static final long PAUSE_DURATION_MS = 150;
    private static final long HARDER_PAUSE_DURATION_MS = 250;

    private final float mSpeedThreshold;
    private final long mPauseDuration;
    private OnMotionPauseListener mListener;
    private boolean mDisallowPause;
    private boolean mHasPaused;
    private float mPreviousX;
    private float mPreviousY;
    private long mPreviousTime = -1;
    private long mSlowSince = -1;

    public MotionPauseDetector(Context context, boolean makePauseHarderToTrigger) {
        // Converts dp per ms to pixels per ms: at density 3 the threshold is 0.15 px per ms.
        mSpeedThreshold = PAUSE_SPEED_DP_PER_MS * context.getResources().getDisplayMetrics().density;
        mPauseDuration = makePauseHarderToTrigger ? HARDER_PAUSE_DURATION_MS : PAUSE_DURATION_MS;
    }

    public void setOnMotionPauseListener(OnMotionPauseListener listener) {
        mListener = listener;
    }

    public void setDisallowPause(boolean disallowPause) {
        mDisallowPause = disallowPause;
        if (disallowPause) {
            // Dropping the slow start means a pause must be timed afresh once it is allowed again.
            mSlowSince = -1;
        }
    }

    public void addPosition(MotionEvent event) {
        long time = event.getEventTime();
        float x = event.getX();
        float y = event.getY();
        // The first event after clear, or one whose time is not after the last, only records the
        // position, which also avoids dividing by zero.
        if (mPreviousTime >= 0 && time > mPreviousTime) {
            float distance = (float) Math.hypot(x - mPreviousX, y - mPreviousY);
            float speed = distance / (time - mPreviousTime);
            if (speed < mSpeedThreshold && !mDisallowPause) {
                if (mSlowSince < 0) {
                    mSlowSince = time;
                } else if (!mHasPaused && time - mSlowSince >= mPauseDuration) {
                    mHasPaused = true;
                    if (mListener != null) {
                        mListener.onMotionPauseDetected();
                    }
                }
            } else {
                mSlowSince = -1;
            }
        }
        mPreviousX = x;
        mPreviousY = y;
        mPreviousTime = time;
    }

    public void clear() {
        mHasPaused = false;
        mPreviousTime = -1;
        mSlowSince = -1;
        // Also allows pauses again, so a disallow set during one gesture doesn't carry into the
        // next.
        mDisallowPause = false;
    }
}
