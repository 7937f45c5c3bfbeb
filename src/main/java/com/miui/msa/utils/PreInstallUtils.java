/*
 * Decides whether the installed ad-solution package is new enough for the newer preinstall path by
 * comparing its version code with a fixed threshold.
 */
package com.miui.msa.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.msa.sdk.tool.MLog;
import com.msa.sdk.tool.MsaUtils;

public class PreInstallUtils {

    private static final int MSA_VERSION_NEW_PREINSTALL = 2021040900;
    private static final int PACKAGE_NOT_INSTALL = -1;
    private static final int PACKAGE_DISABLE = -2;

    /**
     * Both sentinels are negative, so a missing or disabled package always reports false; for
     * example, 2021040900 reports true and 2021040899 reports false.
     */
    public static boolean isNewPreinstallVersion(Context context) {
        int versionCode = getVersionCode(context);
        boolean isNew = versionCode >= MSA_VERSION_NEW_PREINSTALL;
        MLog.d("MsaUtils","versionCode=" + versionCode + ",isNew=" + isNew);
        return isNew;
    }

    /**
     * Returns -1 when the package lookup yields null and -2 when the package exists but its
     * application is disabled; otherwise it returns the version code.
     */
    public static int getVersionCode(Context context) {
        PackageInfo pi = MsaUtils.getPackageInfo(context,
                "com.miui.systemAdSolution", 0);
        if (pi == null) {
            return PACKAGE_NOT_INSTALL;
        }
        if (!pi.applicationInfo.enabled) {
            return PACKAGE_DISABLE;
        }
        return pi.versionCode;
    }
}
