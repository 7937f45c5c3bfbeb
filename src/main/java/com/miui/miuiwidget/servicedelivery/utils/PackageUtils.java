/*
 * Static helpers that ask the PackageManager about another app by package name: whether it is
 * installed, what its display label is, and whether it has a launch intent. Failed lookups are
 * logged and become false or an empty string instead of being thrown.
 */
package com.miui.miuiwidget.servicedelivery.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

public class PackageUtils {

    private static final String TAG = "PackageUtils";

    private PackageUtils() {}

    /**
     * A null context or an empty name returns false before the PackageManager is called. A package
     * that is not installed lands in the catch and also gives false.
     */
    public static boolean checkInstall(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "package not found packageName: " + packageName);
        }
        return false;
    }

    public static String getAppName(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo applicationInfo =
                    pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // Loads the label from the application info. A package that is not installed yields ""
            // rather than null.
            return applicationInfo.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "package not found " + packageName);
            return "";
        }
    }

    public static boolean hasLaunchIntent(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        // Catches any exception, not only a missing package, so any failed lookup gives false.
        try {
            return context.getPackageManager().
                    getLaunchIntentForPackage(packageName) != null;
        } catch (Exception e) {
            Log.e(TAG, "hasLaunchIntent(" + packageName + ")", e);
        }
        return false;
    }
}
