package com.miui.home.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * What the platform offers to the lock screen and theme screens, decided by its API level.
 */
public class DeviceFeatures {
    public static boolean isIcsOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /** Platforms before Honeycomb have no built-in action bar and use the compat one. */
    public static boolean usesSherlockActionBar() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isSherlockActionBar() {
        return usesSherlockActionBar();
    }

    /** The compat action bar overlaps content before ICS, which then needs padding. */
    public static boolean needsActionBarPadding() {
        return !isIcsOrLater();
    }

    public static boolean needsCompatMode() {
        return !isIcsOrLater();
    }

    public static boolean useThreadPoolExecutor() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean supportsKeyguardLockedQuery() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /** The version name of this app, or an empty string when unknown. */
    public static String getAppVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Names the device by maker and model. */
    public static String getDeviceTag(Context context) {
        return Build.MANUFACTURER + "_" + Build.MODEL;
    }
}
