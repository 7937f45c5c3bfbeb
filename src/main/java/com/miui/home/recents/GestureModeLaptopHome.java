/*
 * Home-screen gesture mode for the laptop layout. It registers three- and four-finger mouse swipes
 * when recents is available and allows a hold state. When a finger lifts or the gesture is
 * cancelled, it either triggers the all-apps home action or toggles recents.
 */
package com.miui.home.recents;

import android.util.Log;
import android.view.MotionEvent;

import com.miui.home.launcher.Application;
import com.miui.home.launcher.Launcher;

public class GestureModeLaptopHome extends GestureMode {
    @Override
    public void updateGestureOperations() {
        BaseRecentsImpl recentsImpl = Application.getLauncherApplication().getRecentsImpl();
        Log.d("GestureModeLaptop", "updateGestureOperations");
        if (recentsImpl != null) {
            Log.d("GestureModeLaptop", "updateGestureOperations:addGestureOperation");
            addGestureOperation(GestureOperationHelper.SCREEN_3_UP_MOUSE);
            addGestureOperation(GestureOperationHelper.SCREEN_4_UP_MOUSE);
        }
    }

    @Override
    public boolean isSupportChangeToHoldState() {
        return true;
    }

    @Override
    public void onTouchEvent(MotionEvent motionEvent) {
        super.onTouchEvent(motionEvent);
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            // This runs after the base handler has processed the same event, so the tracker's up
            // type is read afterward.
            case MotionEvent.ACTION_POINTER_UP: {
                Launcher launcher = Application.getLauncher();
                if (launcher != null) {
                    // Up type 10 toggles recents; any other up type is handled as a home-button
                    // press by the laptop all-apps controller.
                    if (mTracker.getUpType() != 10) {
                        launcher.getLaptopAllAppsController().onHomeButtonPressed();
                    } else {
                        launcher.showOrHideRecent();
                    }
                }
            }
        }
    }
}
