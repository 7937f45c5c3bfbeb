/*
 * Reads the platform status bar height once, caches it in a static field, and reads a global
 * settings flag.
 */
package com.miui.home.common.utils;

import android.content.Context;

import com.miui.launcher.utils.MiuiSettingsUtils;

public class StatusBarUtils {
    /**
     * -1 means not yet read. If the android dimen is not found, the value stays -1, so the lookup
     * repeats on the next call and -1 is returned.
     */
    private static int sStatusBarHeight = -1;

    public static int getStatusBarHeight(Context context) {
        if (sStatusBarHeight == -1) {
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                sStatusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return sStatusBarHeight;
    }

    public static boolean isForceFSGNavBar(Context context) {
        return MiuiSettingsUtils.getGlobalBoolean(context.getContentResolver(), "force_fsg_nav_bar");
    }
}
