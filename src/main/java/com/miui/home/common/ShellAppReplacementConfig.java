/*
 * Finds installed packages whose application meta-data marks them as shell apps, turns each into a
 * ShellAppMeta and caches the list for the process. On first use, findShellAppPackages runs
 * doScanShellApps, which filters packages by the marker key and passes each match to
 * parseFromAppInfo to read the remaining fields. invalidateCache drops the list so the next call
 * scans again.
 */
package com.miui.home.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 壳替换功能相关配置.
 */
public class ShellAppReplacementConfig {
    /**
     * Volatile, so the unlocked read in findShellAppPackages sees a fully built list published
     * under the class lock; null means no scan has run yet.
     */
    private static volatile List<ShellAppMeta> sCachedShellApps;

    /**
     * Builds the per-shell-package preference key by appending the package name to a fixed prefix.
     */
    public static String spKey(String shellPackageName) {
        return "shell_app_replacement_pos_" + shellPackageName;
    }

    public static class ShellAppMeta {
        public final String packageName;
        public final String legacyPackageName;
        public final String targetClass;
        public final String label;
        public final String iconResource;

        ShellAppMeta(String packageName, String legacyPackageName,
                     String targetClass, String label, String iconResource) {
            this.packageName = packageName;
            this.legacyPackageName = legacyPackageName;
            this.targetClass = targetClass;
            this.label = label;
            this.iconResource = iconResource;
        }

        @Override
        public String toString() {
            return "ShellAppMeta{pkg=" + packageName + ", legacy=" + legacyPackageName
                    + ", target=" + targetClass + ", label=" + label
                    + ", iconResource=" + iconResource + "}";
        }
    }

    /**
     * Returns null when the marker is absent or when any of target class, icon or label is empty,
     * so callers receive only complete entries.
     */
    private static ShellAppMeta parseFromAppInfo(Context context, ApplicationInfo appInfo) {
        if (context == null || appInfo == null || appInfo.metaData == null) {
            return null;
        }
        BaseBundle meta = appInfo.metaData;
        String legacyPackageName = meta.getString("com.miui.home.shell_app");
        if (TextUtils.isEmpty(legacyPackageName)) {
            return null;
        }
        String packageName = appInfo.packageName;
        String targetClass = meta.getString("com.miui.home.shell_app.target_class");
        String iconResource = meta.getString("com.miui.home.shell_app.icon");
        // The label may be a plain string or an int resource id; any other type leaves it null,
        // and the entry is rejected below.
        Object labelValue = meta.get("com.miui.home.shell_app.label");
        String label = null;
        if (labelValue instanceof String) {
            label = (String) labelValue;
        } else if (labelValue instanceof Integer) {
            // label 为资源 id 时，从该应用的资源中解析字符串
            try {
                label = context.getPackageManager()
                        .getResourcesForApplication(packageName)
                        .getString((int) labelValue);
            } catch (Exception e) {
                // A failed resolution is logged and leaves label null, which the completeness
                // check then rejects.
                Log.w("ShellAppReplacement", "resolve label string failed for " + packageName, e);
            }
        }
        if (TextUtils.isEmpty(targetClass) || TextUtils.isEmpty(iconResource)
                || TextUtils.isEmpty(label)) {
            Log.w("ShellAppReplacement", "incomplete meta on " + packageName
                    + ": legacy=" + legacyPackageName
                    + ", target=" + targetClass
                    + ", iconResource=" + iconResource
                    + ", label=" + label);
            return null;
        }
        return new ShellAppMeta(packageName, legacyPackageName, targetClass, label, iconResource);
    }

    /**
     * 扫描当前手机已安装列表,  查找所有标记为 壳app 的包并返回.
     * 结果首次扫描后缓存，
     * 调用 {@link #invalidateCache()} 可使缓存失效.
     *
     * @return 成功解析到的壳 app 标识列表, 永不为 null.
     */
    public static List<ShellAppMeta> findShellAppPackages(Context context) {
        // This is the fast path without locking; the check is repeated under the lock so
        // concurrent first callers scan only once.
        List<ShellAppMeta> cached = sCachedShellApps;
        if (cached != null) {
            return cached;
        }
        synchronized (ShellAppReplacementConfig.class) {
            if (sCachedShellApps == null) {
                // An empty result is cached like any other, so a scan that found nothing or got a
                // null context is not retried until invalidateCache.
                sCachedShellApps = Collections.unmodifiableList(doScanShellApps(context));
            }
            return sCachedShellApps;
        }
    }

    private static List<ShellAppMeta> doScanShellApps(Context context) {
        List<ShellAppMeta> result = new ArrayList<>();
        if (context == null) {
            return result;
        }
        try {
            // Disabled components are matched too, and meta-data is requested so the marker key
            // can be read.
            for (PackageInfo pkgInfo : context.getPackageManager().getInstalledPackages(
                    PackageManager.GET_META_DATA
                            | PackageManager.MATCH_DISABLED_COMPONENTS)) {
                if (pkgInfo == null || pkgInfo.applicationInfo == null) {
                    continue;
                }
                if (pkgInfo.applicationInfo.metaData == null) {
                    continue;
                }
                // This cheap check on the marker key skips the full parse for unmarked packages.
                if (TextUtils.isEmpty(pkgInfo.applicationInfo.metaData.getString(
                        "com.miui.home.shell_app"))) {
                    continue;
                }
                ShellAppMeta meta = parseFromAppInfo(context, pkgInfo.applicationInfo);
                if (meta != null) {
                    result.add(meta);
                }
            }
        } catch (Exception e) {
            // Any exception ends the whole scan, but entries added before it are still returned.
            Log.e("ShellAppReplacement", "findShellAppPackages failed", e);
        }
        return result;
    }

    /**
     * 使 {@link #findShellAppPackages(Context)} 的缓存列表失效.
     */
    public static void invalidateCache() {
        // This only clears the reference; a caller already past the null check still returns the
        // old list.
        sCachedShellApps = null;
    }

}
