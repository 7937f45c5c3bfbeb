/*
 * Recognises a tap from raw touch events that must be passed in order through onDetectEvent. A
 * down records the time and position, and a move past the touch slop clears that record. An up
 * reports a click to the listener only if the record survived and less than 350 ms have passed.
 * The state is then cleared for the next gesture.
 */
package com.miui.miuiwidget.servicedelivery.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class ClickDetector {

    /**
     * Taps lasting 350 ms or longer are not reported.
     */
    private static final long LONG_CLICK_TIMEOUT_DEFAULT = 350;

    private final int mTouchSlop;

    private float mDownX;

    private float mDownY;

    private long mDownTimeMillis;

    private OnClickDetectListener mDetectListener;

    public ClickDetector(Context context) {
        this.mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void onDetectEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownTimeMillis = System.currentTimeMillis();
                mDownX = event.getX();
                mDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The comparison is >=, so a move of exactly mTouchSlop pixels on either axis
                // cancels the tap.
                if (Math.abs(event.getX() - mDownX) >= mTouchSlop
                        || Math.abs(event.getY() - mDownY) >= mTouchSlop) {
                    reset();
                }
                break;
            case MotionEvent.ACTION_UP:
                // A down time of 0 means no down was recorded or the finger moved past the slop.
                if (mDownTimeMillis == 0 || mDetectListener == null) {
                    return;
                }
                long duration = System.currentTimeMillis() - mDownTimeMillis;
                // For example, an up 200 ms after the down reports a click, and an up at 350 ms
                // does not.
                if (duration < LONG_CLICK_TIMEOUT_DEFAULT) {
                    mDetectListener.onClickDetected();
                }
            // There is no break above, so an up falls through to reset here after any report.
            case MotionEvent.ACTION_CANCEL:
            default:
                reset();
                break;
        }
    }

    private void reset() {
        mDownTimeMillis = 0;
        mDownX = 0;
        mDownY = 0;
    }

    public void setDetectListener(OnClickDetectListener listener) {
        this.mDetectListener = listener;
    }

    public interface OnClickDetectListener {

        void onClickDetected();
    }
}
