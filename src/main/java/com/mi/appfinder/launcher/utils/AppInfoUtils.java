/*
 * Static helpers for build, region, locale and host-app information. The host package name,
 * version name and version code are fetched lazily from the application through FinderController
 * and cached in static fields. A failed lookup is logged and leaves the cache unset, so the next
 * call tries again.
 */
package com.mi.appfinder.launcher.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.mi.appfinder.launcher.FinderController;

import java.util.Locale;

public class AppInfoUtils {
    private static final String TAG = "HomeFinderUtils";

    private static String homePackageName;
    private static String homeVersionName;

    /**
     * -1 means the code has not been loaded yet; it also stays -1 after a failed lookup.
     */
    private static int homeVersionCode = -1;

    private static final String PACKAGE_LAUNCHER_MIUI = "com.miui.home";
    private static final String PACKAGE_LAUNCHER_POCO = "com.mi.android.globallauncher";

    /**
     * Falls back to "unknown" when Build.VERSION.INCREMENTAL is null or empty.
     */
    public static String getMiuiVersion() {
        String version = Build.VERSION.INCREMENTAL;
        if (TextUtils.isEmpty(version)) {
            version = "unknown";
        }
        return version;
    }

    /**
     * Reads the "ro.miui.region" system property and returns defaultValue as the fallback.
     */
    public static String getMiuiRegion(String defaultValue) {
        return SystemPropertyUtils.getSystemProperty("ro.miui.region", defaultValue);
    }

    /**
     * The check turns a null language into "", so callers never receive null.
     */
    public static String getLanguage() {
        String lang = Locale.getDefault().getLanguage();
        if (TextUtils.isEmpty(lang)) {
            lang = "";
        }
        return lang;
    }

    public static String getHomeVersionName() {
        // A null or empty cache triggers a new PackageManager lookup; if the lookup throws, null
        // is returned.
        if (TextUtils.isEmpty(homeVersionName)) {
            try {
                homeVersionName = FinderController.getInstance()
                        .getApplication().getPackageManager()
                        .getPackageInfo(getHomePackageName(), 0).versionName;
            } catch (Exception e) {
                Log.e(TAG,"getHomeVersionName",e);
            }
        }
        return homeVersionName;
    }

    public static int getHomeVersionCode() {
        if (homeVersionCode == -1) {
            try {
                homeVersionCode = FinderController.getInstance()
                        .getApplication()
                        .getPackageManager()
                        .getPackageInfo(getHomePackageName(), 0).versionCode;
            } catch (Exception e) {
                Log.e(TAG,"getHomeVersionCode",e);
            }
        }
        return homeVersionCode;
    }

    /** HOME搜索使用的包名 */
    public static String getHomePackageName() {
        // The package name is the hosting application's own, so isPocoLauncher and isMiuiLauncher
        // depend on which app this code runs inside.
        if (homePackageName != null) {
            return homePackageName;
        }
        return homePackageName = FinderController.getInstance().getApplication().getPackageName();
    }

    public static boolean isPocoLauncher() {
        return PACKAGE_LAUNCHER_POCO.equals(getHomePackageName());
    }

    public static boolean isMiuiLauncher() {
        return PACKAGE_LAUNCHER_MIUI.equals(getHomePackageName());
    }

    /**
     * A missing setting reads as 0 and counts as not provisioned, and any exception also yields
     * false.
     */
    public static boolean isProvisioned(Context context) {
        try {
            return Settings.Global.getInt(
                    context.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 0)
                    != 0;
        } catch (Exception e) {
            Log.e(TAG,"isProvisioned",e);
            return false;
        }
    }
}
