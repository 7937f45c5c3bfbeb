package com.miui.home.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Version names of installed packages.
 */
public class AppVersionUtils {
    /** The version name of the package, or an empty string when unknown. */
    public static String getAppVersionName(Context context, String packageName) {
        try {
            String name = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
