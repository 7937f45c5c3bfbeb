/*
 * Reports which launcher flavor is built and which home activity the system treats as default.
 * isMiuiLauncher is the negation of isPocoLauncher, which returns false. The package checks
 * compare a home package name with fixed strings. isUsePocoHomeAsDefaultHome resolves the home
 * intent through the given context; the other two checks use getCurrentDefaultHome, which asks
 * PackageManagerWrapper for a preferred home and otherwise falls back to the highest-priority
 * candidate.
 */
package com.miui.home.common.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;

import com.android.systemui.shared.recents.system.ActivityManagerWrapper;
import com.android.systemui.shared.recents.system.PackageManagerWrapper;

import java.util.ArrayList;

public class BuildConfigUtils {

    public static boolean isMiuiLauncher() {
        return !isPocoLauncher();
    }

    public static boolean isPocoLauncher() {
        return false;
    }

    public static boolean isUsePocoHomeAsDefaultHome(Context context) {
        return TextUtils.equals(getDefaultHomePackageName(context), "com.mi.android.globallauncher");
    }

    public static boolean isUsePocoHomeAsCurrentDefaultHome() {
        return TextUtils.equals(getCurrentDefaultHomePackageName(), "com.mi.android.globallauncher");
    }

    public static boolean isUseMiuiHomeAsDefaultHome(Context context) {
        return TextUtils.equals(getCurrentDefaultHomePackageName(), "com.miui.home");
    }

    /**
     * Resolves ACTION_MAIN with CATEGORY_HOME and matches both direct-boot-aware and
     * direct-boot-unaware components, so the user's lock state does not filter the result. Returns
     * null when nothing resolves.
     */
    public static ResolveInfo getDefaultHomeResolveInfo(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = context.getPackageManager()
                .resolveActivity(intent, PackageManager.MATCH_DIRECT_BOOT_AWARE | PackageManager.MATCH_DIRECT_BOOT_UNAWARE);
        return resolveInfo;
    }

    public static String getDefaultHomePackageName(Context context) {
        ResolveInfo resolveInfo = getDefaultHomeResolveInfo(context);
        if (resolveInfo == null) {
            return null;
        }
        return resolveInfo.activityInfo.packageName;
    }

    public static ComponentName getCurrentDefaultHome() {
        ArrayList<ResolveInfo> homeActivities = new ArrayList<>();
        // homeActivities is passed in empty for the wrapper to fill, and the fallback loop below
        // reads it.
        ComponentName topComponent =
                PackageManagerWrapper
                        .getInstance()
                        .getHomeActivities(homeActivities);
        Log.i("BuildConfigUtils", "getCurrentDefaultHome, defaultHome: " + topComponent);
        if (topComponent != null) {
            return topComponent;
        }
        // The fallback picks the highest priority, and a tie at the current top yields null until
        // a strictly higher priority appears. Priorities 0, 5, 5 give null, while 5, 5, 7 give the
        // priority-7 component.
        int topPriority = Integer.MIN_VALUE;
        for (ResolveInfo info : homeActivities) {
            if (info.priority > topPriority) {
                topComponent =
                        ActivityManagerWrapper
                                .getInstance()
                                .getComponentName(info.activityInfo);
                topPriority = info.priority;
            } else if (info.priority == topPriority) {
                // a tie at the top priority means there is no single default home
                topComponent = null;
            }
        }
        Log.i("BuildConfigUtils", "getCurrentDefaultHome, topComponent: " + topComponent);
        return topComponent;
    }

    /**
     * Returns null when getCurrentDefaultHome finds no single default.
     */
    public static String getCurrentDefaultHomePackageName() {
        ComponentName currentDefaultHome = getCurrentDefaultHome();
        if (currentDefaultHome != null) {
            return currentDefaultHome.getPackageName();
        }
        return null;
    }
}
