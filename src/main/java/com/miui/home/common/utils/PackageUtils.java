/*
 * Two static helpers: one trims a flattened component string to its package name, the other asks
 * LauncherAppsCompat whether a package resolves for the current user.
 */
package com.miui.home.common.utils;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.miui.home.library.compat.LauncherAppsCompat;

public class PackageUtils {
    public static String getPackageNameFromComponentString(String componentString) {
        if (TextUtils.isEmpty(componentString)) {
            return "";
        }
        // 47 is the character '/'. For example, "com.a/.Main" gives "com.a", and a string with no
        // slash is returned whole.
        int indexOf = componentString.indexOf(47);
        if (indexOf < 0) {
            return componentString;
        }
        return componentString.substring(0, indexOf);
    }

    public static boolean isAlreadyInstalled(String packageName, Context context) {
        return LauncherAppsCompat.getInstance(context).getApplicationInfo(packageName, 786432, Process.myUserHandle()) != null;
    }
}
