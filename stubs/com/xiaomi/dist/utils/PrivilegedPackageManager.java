package com.xiaomi.dist.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/** Stand-in for the distributed SDK's package check (not served): asks the package manager whether an app is privileged. */
public final class PrivilegedPackageManager {
    private PrivilegedPackageManager() {
    }

    public static boolean isPrivilegedPackage(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0).isPrivilegedApp();
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
