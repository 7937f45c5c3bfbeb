package com.miui.home.library.compat;

import android.content.pm.ActivityInfo;
import android.content.pm.LauncherActivityInfo;

/**
 * Reads details of a launchable activity that LauncherActivityInfo does not expose directly.
 */
public class LauncherActivityInfoCompat {
    /** The icon resource of the activity, falling back to its application's; 0 when none. */
    public static int getIconResource(LauncherActivityInfo info) {
        ActivityInfo activityInfo = info.getActivityInfo();
        return activityInfo != null ? activityInfo.getIconResource() : 0;
    }
}
