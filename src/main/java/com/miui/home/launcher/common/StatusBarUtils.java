/*
 * Shows or hides the launcher's status bar on the main thread, but only when sDeviceLevelFromFolme
 * is nonzero and a launcher is given.
 */
package com.miui.home.launcher.common;

import com.miui.home.common.MainThreadExecutor;
import com.miui.home.common.utils.DeviceLevelUtils;
import com.miui.home.launcher.BaseLauncher;

public class StatusBarUtils {
    public static void showStatusBar(BaseLauncher launcher, boolean shouldShow) {
        showStatusBar(launcher, shouldShow, 0);
    }

    public static boolean isHideStatusBarWhenEnterRecents() {
        return DeviceLevelUtils.sDeviceLevelFromFolme != 0;
    }

    public static void showStatusBar(BaseLauncher launcher, boolean shouldShow, long duration) {
        MainThreadExecutor.MAIN_THREAD_EXECUTOR.execute(() -> {
            if (launcher != null && isHideStatusBarWhenEnterRecents()) {
                // A duration of zero or less applies the change at once; a positive one goes
                // through the launcher's delayed call.
                if (duration <= 0) {
                    launcher.showStatusBar(shouldShow);
                } else {
                    launcher.showStatusBarDelay(shouldShow, duration);
                }
            }
        });
    }
}
