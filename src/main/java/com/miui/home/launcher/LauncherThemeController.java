/*
 * Forwards an event string to every MaML widget view held in the launcher's mMaMlViews collection.
 */
package com.miui.home.launcher;

import com.miui.home.launcher.maml.MaMlWidgetView;

class LauncherThemeController {
    private BaseLauncher mLauncher;

    LauncherThemeController(BaseLauncher launcher) {
        mLauncher = launcher;
    }

    public void sendEvent(String event) {
        for (MaMlWidgetView view : mLauncher.mMaMlViews) {
            view.sendEvent(event);
        }
    }
}
