/*
 * Recognizes a double tap from raw touch events and calls the listener once for each qualifying
 * pair of taps. onTouchEvent records where the finger went down and treats an up within the slop
 * of that point as a click. It counts clicks that land near the first click and within the
 * double-tap timeout, and the second such click fires onDoubleTap before the count starts over.
 */
package com.miui.home.launcher.util;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class DoubleTapDetector {
    /**
     * Upper bound on the gap between the first click and the second, read once when the class
     * loads.
     */
    private static final long MAX_TIMEOUT_MS = ViewConfiguration.getDoubleTapTimeout();
    private float mActionDownRawX;
    private float mActionDownRawY;
    private int mClickCount;
    private float mFirstClickRawX;
    private float mFirstClickRawY;
    private long mLastClickTime;
    private final OnDoubleTapListener mListener;
    private int mTouchSlop;

    public interface OnDoubleTapListener {
        void onDoubleTap();
    }

    public DoubleTapDetector(Context context, OnDoubleTapListener listener) {
        this.mListener = listener;
        // The slop is twice the scaled touch slop, so a scaled slop of 8 px gives 16 px, and a tap
        // whose finger drifts 10 px still counts as a click.
        this.mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 2;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                this.mActionDownRawX = event.getRawX();
                this.mActionDownRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                float actionUpRawX = event.getRawX();
                float actionUpRawY = event.getRawY();
                boolean isClickAction = Math.abs(actionUpRawX - this.mActionDownRawX) <= ((float) this.mTouchSlop) && Math.abs(actionUpRawY - this.mActionDownRawY) <= ((float) this.mTouchSlop);
                if (isClickAction) {
                    // Drops a stale count when the timeout has passed or this click is beyond the
                    // slop from the first. Because mLastClickTime starts at 0, the very first
                    // click normally resets here too and then becomes click one.
                    if (SystemClock.elapsedRealtime() - this.mLastClickTime > MAX_TIMEOUT_MS || Math.abs(actionUpRawY - this.mFirstClickRawY) > ((float) this.mTouchSlop) || Math.abs(actionUpRawX - this.mFirstClickRawX) > ((float) this.mTouchSlop)) {
                        this.mClickCount = 0;
                    }
                    this.mClickCount++;
                    if (this.mClickCount == 1) {
                        this.mFirstClickRawX = actionUpRawX;
                        this.mFirstClickRawY = actionUpRawY;
                        // The timeout is measured from the first click's up, not from its down.
                        this.mLastClickTime = SystemClock.elapsedRealtime();
                        break;
                    }
                    if (Math.abs(actionUpRawY - this.mFirstClickRawY) <= ((float) this.mTouchSlop) && Math.abs(actionUpRawX - this.mFirstClickRawX) <= ((float) this.mTouchSlop) && SystemClock.elapsedRealtime() - this.mLastClickTime <= MAX_TIMEOUT_MS) {
                        this.mListener.onDoubleTap();
                    }
                    // Resets after every second click, fired or not, so a triple tap cannot give
                    // two double taps.
                    this.mClickCount = 0;
                    break;
                }
                // An up that moved beyond the slop is a drag, not a click, and cancels any pending
                // first click.
                this.mClickCount = 0;
                break;
        }
        // Always returns false, so the caller's own handling of the event goes on.
        return false;
    }
}
