/*
 * Chooses, per app package, between the MIUI relay path and the handoff SDK path, and checks
 * whether the system handoff control service is present in an enabled, privileged package.
 */
package com.xiaomi.dist.handoff.system;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import com.xiaomi.dist.utils.PrivilegedPackageManager;

import java.util.Objects;

class HandoffUtil {
    /**
     * Returns true to use MIUI relay. The checks run in order: an uninstalled package yields the
     * tablet flag, either switch off or no system support yields true, and unreadable SDK metadata
     * yields true. Otherwise the result is true only below version 15_000_000. Example: 14_999_999
     * gives true, 15_000_000 gives false, and a service without the version key counts as 0, so
     * true.
     */
    static boolean useMiuiRelay(boolean isHandoffOpen, boolean isMiuiRelayOpen, Context context,
                                String pkgName) {
        PackageManager pm = context.getPackageManager();
        try {
            Log.i("HandoffUtil", "useMiuiRelay, package version=%s", pm.getPackageInfo(pkgName,
                    PackageManager.GET_META_DATA).getLongVersionCode());
        } catch (Throwable t) {
            Log.e("HandoffUtil", "useMiuiRelay, package not install", t);
            return SystemPropertyUtil.isTablet();
        }

        // 开关未全部打开或系统不支持handoff时使用miui接续
        if (!isHandoffOpen || !isMiuiRelayOpen || !isSupported(context)) {
            Log.i("HandoffUtil", "useMiuiRelay, not support handoff");
            return true;
        }

        int handoffVersion = 0;
        try {
            ServiceInfo sdkServiceInfo = pm.getServiceInfo(
                    new ComponentName(pkgName, "com.xiaomi.dist.handoff.sdk.HandoffClientService"),
                    PackageManager.GET_META_DATA);
            // A missing service component throws from getServiceInfo, and null metaData throws
            // here. Both land in the catch that returns true.
            Object version = sdkServiceInfo == null ? null
                    : sdkServiceInfo.metaData.get("com.xiaomi.dist.handoff.metadata.SDK_VERSION");
            handoffVersion = version == null ? 0 : Integer.parseInt(String.valueOf(version));
        } catch (Throwable t) {
            Log.e("HandoffUtil", "useMiuiRelay, handoffVersion parse error", t);
            return true;
        }

        Log.i("HandoffUtil", "useMiuiRelay, handoffVersion=%s", handoffVersion);
        return handoffVersion < 15_000_000;
    }

    /**
     * Returns the fixed package name only if that package has an enabled service of the control
     * class and the package is privileged. Every other outcome, including a missing package, gives
     * an empty string.
     */
    static String getValidServicePackageName(Context context) {
        Objects.requireNonNull(context);

        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = pm.getPackageInfo("com.milink.service",
                    PackageManager.GET_SERVICES);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("HandoffUtil", "getPackageInfo error, e=%s", e);
            return "";
        }
        if (packageInfo == null || packageInfo.services == null) {
            Log.w("HandoffUtil", "getPackageInfo error, cannot find service");
            return "";
        }

        for (ServiceInfo info : packageInfo.services) {
            if (info == null) {
                continue;
            }
            if (info.isEnabled() && Objects.equals(info.name, "com.xiaomi.dist.handoff.SysHandoffControlService")) {
                if (PrivilegedPackageManager.isPrivilegedPackage(context, info.packageName)) {
                    return "com.milink.service";
                }
            }
        }
        Log.w("HandoffUtil", "service not found");
        return "";
    }

    /**
     * Asks the package manager afresh on every call; no result is cached.
     */
    static boolean isSupported(Context context) {
        boolean isSupport = !TextUtils.isEmpty(getValidServicePackageName(context));
        Log.d("HandoffUtil", "isSupported=" + isSupport);
        return isSupport;
    }
}
