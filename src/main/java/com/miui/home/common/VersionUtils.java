package com.miui.home.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Versions of the platform and of this app, as the lock screen and theme screens check them.
 */
public class VersionUtils {
    /** The lowest platform the lock screen runs on. */
    private static final int MIN_SDK = Build.VERSION_CODES.ICE_CREAM_SANDWICH;

    public static boolean isSdkSupported() {
        return Build.VERSION.SDK_INT >= MIN_SDK;
    }

    /** Platforms from ICS on take the newer fullscreen screen. */
    public static boolean isNewVersion() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /** This app's version code, which marks the built-in theme it carries; 0 when unknown. */
    public static int getThemeVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? (int) info.getLongVersionCode() : 0;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null && info.versionName != null ? info.versionName : "";
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
