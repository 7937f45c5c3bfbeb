/*
 * Recognises a double tap from raw touch events and calls the listener when it happens.
 * ACTION_DOWN records where the press started. Each ACTION_UP is then either dropped as a drag,
 * taken as a first tap (recording its position and time), or, if it lands within the timeout and
 * slop of the first tap, reported as the second tap, after which the count resets. Raw screen
 * coordinates are used, so the result does not depend on which view receives the events.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

class DoubleTapDetector {
    private static final long MAX_TIMEOUT_MS = ViewConfiguration.getDoubleTapTimeout();
    private final OnDoubleTapListener mListener;
    private int mClickCount;
    private int mTouchSlop;
    private float mActionDownRawX;
    private float mActionDownRawY;
    private float mFirstClickRawX;
    private float mFirstClickRawY;
    private long mLastClickTime;

    public DoubleTapDetector(Context context, OnDoubleTapListener listener) {
        mListener = listener;
        // The tolerance is twice the system's scaled slop: a system slop of 8 px gives 16 px. It
        // is used both for the press-to-release drag check and for the distance from the first
        // tap.
        mTouchSlop = 2 * ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mActionDownRawX = ev.getRawX();
                mActionDownRawY = ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                float rawX = ev.getRawX();
                float rawY = ev.getRawY();
                // A release too far from its own press is a drag, so it also throws away any
                // pending first tap.
                if (Math.abs(rawX - mActionDownRawX) > mTouchSlop ||
                        Math.abs(rawY - mActionDownRawY) > mTouchSlop) {
                    mClickCount = 0;
                    break;
                }
                long pressInterval = SystemClock.elapsedRealtime() - mLastClickTime;
                // A stale or distant first tap is discarded here, so this release starts a new
                // sequence. For example, a second tap after the timeout goes from count 0 to 1 and
                // becomes the new first tap.
                if (pressInterval > MAX_TIMEOUT_MS ||
                        Math.abs(rawY - mFirstClickRawY) > mTouchSlop ||
                        Math.abs(rawX - mFirstClickRawX) > mTouchSlop) {
                    mClickCount = 0;
                }

                mClickCount++;
                if (mClickCount == 1) {
                    mFirstClickRawX = rawX;
                    mFirstClickRawY = rawY;
                    mLastClickTime = SystemClock.elapsedRealtime();
                } else {
                    // The reset above already makes these conditions false in normal flow; this
                    // repeats the check against a fresh clock reading.
                    if (Math.abs(rawY - mFirstClickRawY) > mTouchSlop || Math.abs(rawX - mFirstClickRawX) > mTouchSlop
                            || SystemClock.elapsedRealtime() - mLastClickTime > MAX_TIMEOUT_MS) {
                        mClickCount = 0;
                        break;
                    } else {
                        mListener.onDoubleTap();
                        mClickCount = 0;
                    }
                }

                break;
        }
        // Returning false never consumes the event, so the caller's other touch handling still
        // runs.
        return false;
    }

    public interface OnDoubleTapListener {

        void onDoubleTap();
    }
}
