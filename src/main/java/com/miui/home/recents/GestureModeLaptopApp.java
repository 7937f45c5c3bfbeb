/*
 * Adjusts the app-side gesture mode for a laptop layout. App-to-app and app-to-home gestures
 * finish through the parent, and then the dock controller is told whether the launcher is visible.
 * It registers a bottom single-finger swipe up plus three- and four-finger mouse swipes up, and it
 * turns off recents entry, closing-icon lookup, top-window cropping and quick switch.
 */
package com.miui.home.recents;

import android.util.Log;

import com.miui.home.launcher.Application;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.dock.v3.dependencies.GlobalGestureDispatcherImpl;

public class GestureModeLaptopApp extends GestureModeApp {
    public GestureModeLaptopApp(GlobalGestureDispatcherImpl globalGestureDispatcherImpl) {
        super(globalGestureDispatcherImpl);
    }

    @Override
    public void performAppToApp(int quickswitchTaskIndex) {
        super.performAppToApp(quickswitchTaskIndex);
        // The launcher and its dock controller can both be absent; in that case the visibility
        // flag is simply not updated.
        if (mLauncher != null && mLauncher.getDockController() != null) {
            mLauncher.getDockController().isLauncherVisible(false);
        }
    }

    /**
     * With no tracker, laptop mode is allowed; otherwise it is refused while the tracker reports
     * an animation toward either the launcher or recents.
     */
    public boolean isAllowUseLaptopMode() {
        if (mTracker == null) {
            return true;
        }

        return !this.mTracker.getIsAnimatingToLauncher() && !this.mTracker.getIsAnimatingToRecents();
    }

    @Override
    public void updateGestureOperations() {
        BaseRecentsImpl recentsImpl = Application.getLauncherApplication().getRecentsImpl();
        Log.d("GestureModeLaptop", "updateGestureOperations");
        // Operations are only added once the recents implementation exists; before that, this call
        // adds nothing.
        if (recentsImpl != null) {
            Log.d("GestureModeLaptop", "updateGestureOperations:addGestureOperation");
            addGestureOperation(GestureOperationHelper.BOTTOM_1_UP);
            addGestureOperation(GestureOperationHelper.SCREEN_3_UP_MOUSE);
            addGestureOperation(GestureOperationHelper.SCREEN_4_UP_MOUSE);
        }
    }

    @Override
    public void performAppToHome() {
        super.performAppToHome();
        if (mLauncher != null && mLauncher.getDockController() != null) {
            mLauncher.getDockController().isLauncherVisible(true);
        }
    }

    @Override
    public boolean isAllowEnterToRecents() {
        return false;
    }

    @Override
    public boolean needFindClosingShortcutIcon() {
        return false;
    }

    @Override
    public boolean supportTopWindowCrop() {
        return false;
    }

    @Override
    public boolean isSupportQuickSwitchGesture() {
        return false;
    }
}
