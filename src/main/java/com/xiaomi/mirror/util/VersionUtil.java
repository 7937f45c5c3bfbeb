/*
 * Reads the mirror package's application meta-data and reports whether its feature_version integer
 * is at least 1.
 */
package com.xiaomi.mirror.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class VersionUtil {

    public static String TAG = "VersionUtil";

    public static String KEY_FEATURE_VERSION = "feature_version";

    public static boolean mirrorSupportOS2Version (Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo appInfo = null;
        boolean result = false;
        try {
            appInfo = packageManager.getApplicationInfo(AppUtil.PACKAGE_NAME_MIRROR,
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is only logged, so appInfo stays null and the method returns
            // false.
            Log.e(TAG, "name not found", e);
        }
        if (appInfo != null && appInfo.metaData != null) {
            // Bundle.getInt returns 0 when the key is absent, which gives false; for example, a
            // value of 2 gives true.
            int version = appInfo.metaData.getInt(KEY_FEATURE_VERSION);
            result = version >= 1;
        }
        return result;

    }
}
