/*
 * Adds a bottom upward swipe to the base gesture operations and lets the gesture enter a hold
 * state when the tracker reports a tail-catcher hold. When a pointer lifts or the gesture is
 * cancelled, it asks the system UI proxy for either a long click or a click on display 0. A long
 * click needs the hold state plus the shortcut flag set through setAccessibilityMenuShortcut. A
 * click needs a lift outside the safe area. Nothing is sent when the proxy instance is null.
 */
package com.miui.home.recents;

import android.view.MotionEvent;

public class GestureModeAccessibility extends GestureMode {
    /**
     * Set from outside and read only when the gesture ends.
     */
    private boolean mIsAccessibilityMenuShortcut;

    @Override
    public void updateGestureOperations() {
        super.updateGestureOperations();
        addGestureOperation(GestureOperationHelper.BOTTOM_2_UP);
    }

    @Override
    public boolean isSupportChangeToHoldState() {
        return true;
    }

    @Override
    public boolean isToHoldState() {
        return mTracker.isTailCatcherHold();
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                // The long click takes priority. A hold without the shortcut flag falls through to
                // the click branch when the lift is outside the safe area.
                if (mTracker.isInHoldState() && mIsAccessibilityMenuShortcut) {
                    notifyAccessibilityButtonLongClicked();
                } else if (!mTracker.isSafeArea()) {
                    notifyAccessibilityButtonClicked(0);
                }
        }
    }

    private void notifyAccessibilityButtonClicked(int displayId) {
        SystemUiProxyWrapper systemUiProxyWrapper = MiuiSystemUiProxyWrapper.INSTANCE;
        if (systemUiProxyWrapper != null) {
            systemUiProxyWrapper.notifyAccessibilityButtonClicked(displayId);
        }
    }

    private void notifyAccessibilityButtonLongClicked() {
        SystemUiProxyWrapper systemUiProxyWrapper = MiuiSystemUiProxyWrapper.INSTANCE;
        if (systemUiProxyWrapper != null) {
            systemUiProxyWrapper.notifyAccessibilityButtonLongClicked();
        }
    }

    public void setAccessibilityMenuShortcut(boolean enable) {
        mIsAccessibilityMenuShortcut = enable;
    }
}
