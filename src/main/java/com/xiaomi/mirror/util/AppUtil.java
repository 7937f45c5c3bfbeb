/*
 * Reports whether a package is installed, and tells a missing package apart from a caller that
 * lacks the QUERY_ALL_PACKAGES permission. The status of the mirror package is kept in a static
 * field so that later calls skip the package lookup.
 */
package com.xiaomi.mirror.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.IntDef;

public class AppUtil {

    public static final String PACKAGE_NAME_MIRROR = "com.xiaomi.mirror";

    @IntDef({InstallStatus.UNKNOWN, InstallStatus.INSTALLED, InstallStatus.NOT_INSTALLED, InstallStatus.NO_PERMISSION})
    public @interface InstallStatus {
        int UNKNOWN = 0;
        int INSTALLED = 1;
        int NOT_INSTALLED = 2;
        int NO_PERMISSION = 3;
    }

    /**
     * Starts at 0, which equals UNKNOWN, so the first call to getMirrorInstallStatus always does
     * the lookup.
     */
    private static int sMirrorInstalledStatus;

    @InstallStatus
    public static int getInstallStatus(Context context, String packageName) {
        // A null or empty name counts as not installed, and the package manager is not queried.
        if (TextUtils.isEmpty(packageName)) {
            return InstallStatus.NOT_INSTALLED;
        }
        PackageManager packageManager = context.getPackageManager();
        // The permission is checked for this app's own package; without it the lookup is skipped
        // and NO_PERMISSION is returned.
        if (packageManager.checkPermission(Manifest.permission.QUERY_ALL_PACKAGES, context.getPackageName())
                == PackageManager.PERMISSION_GRANTED) {
            try {
                // Flags are 0 because only existence matters; a NameNotFoundException means the
                // package is absent.
                packageManager.getPackageInfo(packageName, 0);
                return InstallStatus.INSTALLED;
            } catch (PackageManager.NameNotFoundException ignored) {
                return InstallStatus.NOT_INSTALLED;
            }
        }
        return InstallStatus.NO_PERMISSION;
    }

    // The result is cached after the first lookup.
    @InstallStatus
    public static int getMirrorInstallStatus(Context context) {
        // getInstallStatus never returns UNKNOWN, so a NO_PERMISSION result is also kept and is
        // never re-checked.
        if (sMirrorInstalledStatus == InstallStatus.UNKNOWN) {
            sMirrorInstalledStatus = AppUtil.getInstallStatus(context, AppUtil.PACKAGE_NAME_MIRROR);
        }
        return sMirrorInstalledStatus;
    }

}
