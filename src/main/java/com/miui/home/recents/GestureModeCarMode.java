/*
 * Registers only the bottom upward swipe. When the gesture ends or is cancelled, it injects a home
 * key down and up on the context's display if the tracker's up type is 5, or 10 with the lift
 * outside the safe area. It does not call the base touch handler.
 */
package com.miui.home.recents;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.miui.home.launcher.common.Utilities;

public class GestureModeCarMode extends GestureMode {
    @Override
    public void updateGestureOperations() {
        addGestureOperation(GestureOperationHelper.BOTTOM_1_UP);
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int upType = mTracker.getUpType();
                boolean checkKeyEventInject = (upType == 5) || (upType == 10 && !mTracker.isSafeArea());
                if (checkKeyEventInject) {
                    Utilities.injectDownAndUpKeyEvent(KeyEvent.KEYCODE_HOME, Utilities.getDisplayId(mContext));
                }
                break;
        }
    }
}
