package com.miui.home.launcher.common;

import com.miui.home.launcher.BaseLauncher;

/**
 * The device-level checks of {@link com.miui.home.common.utils.DeviceLevelUtils}, plus the
 * status bar calls that the recents transitions make by device level.
 */
public class DeviceLevelUtils extends com.miui.home.common.utils.DeviceLevelUtils {

    /** Whether the status bar hides while recents shows. */
    public static boolean isHideSBRecents() {
        return StatusBarUtils.isHideStatusBarWhenEnterRecents();
    }

    public static void showStatusBar(BaseLauncher launcher, boolean shouldShow, long duration) {
        StatusBarUtils.showStatusBar(launcher, shouldShow, duration);
    }
}
