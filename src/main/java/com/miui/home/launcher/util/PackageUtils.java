/*
 * Checks through the launcher apps compat layer whether a package is installed.
 */
package com.miui.home.launcher.util;

import android.content.Context;

import com.miui.home.library.compat.LauncherAppsCompat;

public class PackageUtils {
    /**
     * Only the calling process's own user is queried, and a non-null application info means
     * installed.
     */
    public static boolean isAlreadyInstalled(String pkg, Context context) {
        // 786432 = MATCH_DIRECT_BOOT_AWARE | MATCH_DIRECT_BOOT_UNAWARE
        return LauncherAppsCompat.getInstance(context).getApplicationInfo(pkg, 786432, android.os.Process.myUserHandle()) != null;
    }
}
