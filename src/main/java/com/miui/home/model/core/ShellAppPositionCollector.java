/*
 * Records where each shell_app legacy package's shortcuts sit in the favorites table and saves
 * them to shared preferences. collectIfNeeded lists the packages and passes each legacy name to
 * collectOne. collectOne skips a package whose preference key already exists and otherwise saves
 * the set built by queryPositions. Because the key from spKey persists, a package is collected at
 * most once.
 */
package com.miui.home.model.core;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.miui.home.common.LauncherSettings;
import com.miui.home.common.ShellAppReplacementConfig;
import com.miui.home.common.utils.PreferenceUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 采集 shell_app 对应 legacy 包在 favorites 表中的位置，并按包写入 SP。
 */
public class ShellAppPositionCollector {

    /**
     * @param rebuildingDefault 为 true 表示本次启动正在重建默认 workspace，跳过采集。
     */
    public static void collectIfNeeded(Context context, boolean rebuildingDefault) {
        if (context == null) {
            return;
        }
        // Returning here writes no keys, so a later call without the rebuild flag can still
        // collect every package.
        if (rebuildingDefault) {
            Log.d("ShellAppReplacement", "skip collect: rebuilding default workspace");
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        List<ShellAppReplacementConfig.ShellAppMeta> metas = ShellAppReplacementConfig.findShellAppPackages(context);
        Log.d("ShellAppReplacement", "scanned " + metas.size() + " shell_app packages");
        for (ShellAppReplacementConfig.ShellAppMeta meta : metas) {
            // Each package has its own try block, so a failed query or preference write is logged
            // and the loop goes on to the rest.
            try {
                collectOne(resolver, meta.legacyPackageName);
            } catch (Exception e) {
                Log.e("ShellAppReplacement",
                        "collect failed: " + meta.legacyPackageName, e);
            }
        }
    }

    private static void collectOne(ContentResolver resolver, String placeholderPackage) {
        String placeholderKey = ShellAppReplacementConfig.spKey(placeholderPackage);
        PreferenceUtils pref = PreferenceUtils.getInstance();

        // 仅在 SP key 不存在时才采集：已经写过的不再覆盖。
        if (pref.contains(placeholderKey)) {
            return;
        }

        // An empty set is still written, so a package with no matching rows also gets its key and
        // is not queried again.
        Set<String> placeholderPositions = queryPositions(resolver, placeholderPackage);
        pref.putStringSetForce(placeholderKey, placeholderPositions);
        Log.d("ShellAppReplacement", "collected " + placeholderPositions.size()
                + " positions for legacy " + placeholderPackage + ": " + placeholderPositions);
    }

    private static Set<String> queryPositions(ContentResolver resolver, String placeholderPackage) {
        Set<String> result = new HashSet<>();
        Cursor cursor = null;
        try {
            // Only rows with itemType 0 whose intent text contains component=<package>/ match. The
            // slash stops a package name from matching longer names that merely start with it.
            cursor = resolver.query(LauncherSettings.Favorites.CONTENT_URI,
                    new String[]{
                            "container",
                            "screen",
                            "cellX",
                            "cellY"
                    },
                    "itemType=? AND intent LIKE ?",
                    new String[]{
                            String.valueOf(0),
                            "%component=" + placeholderPackage + "/%"
                    },
                    null);
            // A null cursor leaves the result empty, and that empty set is then stored.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long container = cursor.getLong(0);
                    long screen = cursor.getLong(1);
                    int cellx = cursor.getInt(2);
                    int celly = cursor.getInt(3);
                    // For container 10, screen 2 and cell (1, 3), the entry is "10|2|1|3". The set
                    // keeps identical positions only once.
                    result.add(container + "|" + screen + "|" + cellx + "|" + celly);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
}
