/*
 * A down posts a long-press runnable on the main handler after mLongPressTimeout; moving beyond
 * the touch slop, up or cancel removes it. On up, onSingleTapUp is called only if no long press
 * fired and the finger stayed inside the slop. Every up keeps copies of that gesture's down and
 * up, so the next down can be checked as a double tap against them. The listener hears onDown on
 * every down and onLongPress from the handler.
 */
package com.miui.home.recents.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Detects down, long press, single tap and double tap like the platform's detector, but with a
 * long-press timeout and touch slop that the caller sets (the navigation bar wants its own).
 */
public class MiGestureDetector {
    /** A listener with nothing to do by default; override what matters. */
    public static class SimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener {
    }

    private final GestureDetector.SimpleOnGestureListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The double-tap timeout stays the platform value; only the long-press timeout and touch slop
     * can be changed.
     */
    private final int mDoubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
    private final int mDoubleTapSlopSquare;
    private int mLongPressTimeout = ViewConfiguration.getLongPressTimeout();
    /**
     * Stored squared so moves compare dx*dx+dy*dy with it and need no square root; a slop of 10 px
     * becomes 100.
     */
    private int mTouchSlopSquare;
    private MotionEvent mCurrentDown;
    private MotionEvent mPreviousUp;
    private MotionEvent mPreviousDown;
    private boolean mLongPressFired;
    private boolean mMovedOutOfSlop;

    /**
     * One Runnable object, so removeCallbacks finds the same instance that the down posted.
     */
    private final Runnable mLongPress = this::onLongPress;

    private void onLongPress() {
        mLongPressFired = true;
        if (mCurrentDown != null) {
            mListener.onLongPress(mCurrentDown);
        }
    }

    public MiGestureDetector(Context context, GestureDetector.SimpleOnGestureListener listener) {
        mListener = listener;
        ViewConfiguration configuration = ViewConfiguration.get(context);
        int touchSlop = configuration.getScaledTouchSlop();
        mTouchSlopSquare = touchSlop * touchSlop;
        int doubleTapSlop = configuration.getScaledDoubleTapSlop();
        mDoubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
    }

    /**
     * Read only when a down posts the long press, so a change applies from the next gesture.
     */
    public void setLongPressTimeOut(int timeout) {
        mLongPressTimeout = timeout;
    }

    public void setLongPressTouchSlop(int slop) {
        // Takes effect on the next move, even mid-gesture; the double-tap slop stays as
        // configured.
        mTouchSlopSquare = slop * slop;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                boolean handled = false;
                // onDoubleTap gets the first tap's down, and its result is only OR-ed into
                // onDown's result.
                if (mPreviousUp != null && mPreviousDown != null && isDoubleTap(mPreviousDown, mPreviousUp, ev)) {
                    handled = mListener.onDoubleTap(mPreviousDown);
                }
                recycle(mCurrentDown);
                // A copy, since the caller's event may be recycled after dispatch; the old copy is
                // recycled first.
                mCurrentDown = MotionEvent.obtain(ev);
                mLongPressFired = false;
                mMovedOutOfSlop = false;
                mHandler.removeCallbacks(mLongPress);
                mHandler.postDelayed(mLongPress, mLongPressTimeout);
                return mListener.onDown(ev) || handled;
            case MotionEvent.ACTION_MOVE:
                if (mCurrentDown != null && !mMovedOutOfSlop) {
                    float dx = ev.getX() - mCurrentDown.getX();
                    float dy = ev.getY() - mCurrentDown.getY();
                    // Example: slop 8 px gives 64; a move of dx 6, dy 6 gives 72, which ends the
                    // long press and the tap.
                    if (dx * dx + dy * dy > mTouchSlopSquare) {
                        mMovedOutOfSlop = true;
                        mHandler.removeCallbacks(mLongPress);
                    }
                }
                return false;
            case MotionEvent.ACTION_UP:
                mHandler.removeCallbacks(mLongPress);
                boolean tapped = false;
                if (!mLongPressFired && !mMovedOutOfSlop) {
                    tapped = mListener.onSingleTapUp(ev);
                }
                recycle(mPreviousUp);
                recycle(mPreviousDown);
                mPreviousUp = MotionEvent.obtain(ev);
                // These copies stay until the next up replaces them, so a cancelled gesture leaves
                // the previous pair for the double-tap check.
                mPreviousDown = mCurrentDown != null ? MotionEvent.obtain(mCurrentDown) : null;
                return tapped;
            case MotionEvent.ACTION_CANCEL:
                mHandler.removeCallbacks(mLongPress);
                return false;
            default:
                return false;
        }
    }

    private boolean isDoubleTap(MotionEvent firstDown, MotionEvent firstUp, MotionEvent secondDown) {
        // Example: an up at 1000 ms and a second down at 1250 ms pass a 300 ms timeout; distance
        // is then measured between the two downs, not to the up.
        if (secondDown.getEventTime() - firstUp.getEventTime() > mDoubleTapTimeout) {
            return false;
        }
        float dx = firstDown.getX() - secondDown.getX();
        float dy = firstDown.getY() - secondDown.getY();
        return dx * dx + dy * dy < mDoubleTapSlopSquare;
    }

    private static void recycle(MotionEvent event) {
        if (event != null) {
            event.recycle();
        }
    }
}
