package com.miui.home.recents;

import android.content.res.Resources;
import android.view.MotionEvent;

/**
 * Reads the navigation gesture while the screen is pinned: a swipe up from the bottom that
 * travels a fifth of the screen height ends the pinning, once per gesture.
 */
public class ScreenPinnedInputConsumer {
    private float mDownY;
    private boolean mTriggered;

    public void onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getRawY();
                mTriggered = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float threshold = Resources.getSystem().getDisplayMetrics().heightPixels / 5f;
                if (!mTriggered && mDownY - event.getRawY() > threshold) {
                    mTriggered = true;
                    ScreenPinnedHelper.INSTANCE.stopScreenPinning(true);
                }
                break;
            default:
                break;
        }
    }
}
