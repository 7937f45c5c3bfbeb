/*
 * Recreates home-screen shortcuts for replacement packages at cell positions that were saved in
 * preferences for a legacy package, but only once that legacy package is no longer installed.
 * installPendingShortcuts scans the candidates and hands each one to processEntry. processEntry
 * checks whether the legacy package is still installed and reads the saved position set. installAt
 * posts the actual work to the launcher's handler: it builds an install-shortcut intent, turns it
 * into a ShortcutInfo and adds it to the hotseat or the workspace. The shared state is the
 * preference string set stored under spKey, and removeFromSpSet drops each handled entry so that
 * every saved position is attempted at most once.
 */
package com.miui.home.launcher.shortcuts;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.miui.home.common.ShellAppReplacementConfig;
import com.miui.home.common.ShellAppReplacementConfig.ShellAppMeta;
import com.miui.home.common.utils.PreferenceUtils;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.model.api.ILauncherModel;
import com.miui.home.model.api.IModel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 影子应用替换桌面快捷方式安装器
 */
public class ShellAppShortcutInstaller {

    /**
     * The inner try keeps one failing candidate from stopping the rest; the outer try also covers
     * failures of the package scan itself.
     */
    public static void installPendingShortcuts(BaseLauncher launcher) {
        Log.d("ShellAppReplacement", "installPendingShortcuts start");
        try {
            List<ShellAppMeta> candidates = ShellAppReplacementConfig.findShellAppPackages(launcher);
            Log.d("ShellAppReplacement", "scanned " + candidates.size() + " shell_app packages");
            for (ShellAppMeta app : candidates) {
                try {
                    processEntry(launcher, app);
                } catch (Exception e) {
                    Log.e("ShellAppReplacement", "Error processing: " + app.packageName, e);
                }
            }
        } catch (Exception e) {
            Log.e("ShellAppReplacement", "installPendingShortcuts failed", e);
        }
    }

    private static void processEntry(BaseLauncher launcher, ShellAppMeta app) {
        // The key is derived from the legacy package name, so saved positions are grouped per
        // legacy package rather than per replacement package.
        String spKey = ShellAppReplacementConfig.spKey(app.legacyPackageName);

        // While the legacy package is still installed, no shortcut is added. Any saved positions
        // are discarded as a whole key, so a later uninstall will find nothing to replay.
        if (isPackageInstalled(launcher.getPackageManager(), app.legacyPackageName)) {
            if (PreferenceUtils.getInstance().contains(spKey)) {
                Log.d("ShellAppReplacement", "legacy still installed, clean SP: " + app.legacyPackageName);
                PreferenceUtils.getInstance().remove(spKey);
            } else {
                Log.d("ShellAppReplacement", "legacy still installed, skip: " + app.legacyPackageName);
            }
            return;
        }

        // The null default lets a missing key and an empty set both end processing here.
        Set<String> positions = PreferenceUtils.getInstance().getStringSet(spKey, null);
        Log.d("ShellAppReplacement", "processEntry " + app.packageName
                + " (legacy=" + app.legacyPackageName + "), positions=" + positions);
        if (positions == null || positions.isEmpty()) {
            return;
        }

        // The loop iterates over a copy so it does not depend on the set returned by preferences
        // while entries for the same key are removed and rewritten.
        for (String posStr : new HashSet<>(positions)) {
            Position pos = Position.parse(posStr);
            // Unparsable entries are dropped at once so they are not retried on the next scan.
            if (pos == null) {
                Log.w("ShellAppReplacement", "Corrupted position entry, skip: " + posStr);
                removeFromSpSet(spKey, posStr);
                continue;
            }
            installAt(launcher, app, pos, spKey, posStr);
        }
    }

    /**
     * This only posts the work, so the install runs later on the handler's thread after
     * processEntry has returned. The finally block removes the position entry on every path,
     * whether the shortcut was installed, was a duplicate, failed or returned early.
     */
    private static void installAt(BaseLauncher launcher, ShellAppMeta app, Position pos, String spKey, String posStr) {
        launcher.getHandler().post(() -> {
            try {
                Intent shortcutData = buildInstallShortcutIntent(launcher, app);
                if (shortcutData == null) {
                    return;
                }

                ILauncherModel model = IModel.Companion.getInstance().getLauncherModel();
                ShortcutInfo shortcutInfo = (ShortcutInfo) model.getShortcutInfoIgnoreDuplication(shortcutData, 1);
                if (shortcutInfo == null) {
                    Log.w("ShellAppReplacement", "Failed to construct ShortcutInfo for: " + app.packageName);
                    return;
                }
                // The icon is attributed to the replacement package, not to the package named in
                // the icon resource string.
                shortcutInfo.setIconPackage(app.packageName);

                if (!model.isDupShortcut(shortcutInfo)) {
                    // Container -101 is routed to addItemToHotseats, which uses only cellX. Every
                    // other container goes to the workspace with its screenId, cellX and cellY.
                    if (pos.container == -101L) {
                        launcher.addItemToHotseats(shortcutInfo, pos.cellX, null);
                    } else {
                        launcher.addItemToWorkspace(shortcutInfo, pos.screenId, pos.container, pos.cellX, pos.cellY, null);
                    }
                    Log.d("ShellAppReplacement", "Shortcut installed: " + app.packageName
                            + " at container=" + pos.container
                            + " screen=" + pos.screenId
                            + " cellX=" + pos.cellX + " cellY=" + pos.cellY);
                } else {
                    Log.d("ShellAppReplacement", "duplicate shortcut, skip: " + app.packageName);
                }
            } catch (Exception e) {
                Log.e("ShellAppReplacement", "Failed to install shortcut at position", e);
            } finally {
                // This also runs when buildInstallShortcutIntent returns null, so an entry with a
                // bad icon resource is discarded too.
                removeFromSpSet(spKey, posStr);
            }
        });
    }

    /**
     * The result is a launch intent for app.targetClass, with NEW_TASK and RESET_TASK_IF_NEEDED
     * set, wrapped in shortcut name and icon extras. It returns null when iconResource is null or
     * lacks a package prefix.
     */
    private static Intent buildInstallShortcutIntent(BaseLauncher launcher, ShellAppMeta app) {
        Intent target = new Intent(Intent.ACTION_MAIN);
        target.setComponent(new ComponentName(app.packageName, app.targetClass));
        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        String raw = app.iconResource;
        if (raw == null) {
            Log.w("ShellAppReplacement", "iconResource is null: " + app.packageName);
            return null;
        }
        // Example: "com.example:drawable/icon" has its colon at index 11, giving package
        // "com.example". A colon at index 0, or none at all (-1), is rejected.
        int firstColon = raw.indexOf(':');
        if (firstColon <= 0) {
            Log.w("ShellAppReplacement", "invalid iconResource format (expect pkg:type/name): " + raw);
            return null;
        }
        Intent.ShortcutIconResource iconRes = new Intent.ShortcutIconResource();
        iconRes.packageName = raw.substring(0, firstColon);
        // The resource name keeps the full "pkg:type/name" string, prefix included.
        iconRes.resourceName = raw;

        Intent data = new Intent();
        data.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
        data.putExtra(Intent.EXTRA_SHORTCUT_NAME, app.label);
        data.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        return data;
    }

    private static boolean isPackageInstalled(PackageManager pm, String pkg) {
        // A null or empty name counts as not installed; NameNotFoundException is the only failure
        // mapped to false.
        if (TextUtils.isEmpty(pkg)) return false;
        try {
            pm.getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** 移除 SP 中的一个 position 条目；集合空则连 key 一起 remove */
    private static synchronized void removeFromSpSet(String spKey, String posStr) {
        // The method is static synchronized so that concurrent callers cannot interleave this
        // read-copy-write. It writes a fresh set rather than modifying the one that was read.
        Set<String> set = PreferenceUtils.getInstance().getStringSet(spKey, null);
        if (set == null) return;
        Set<String> newSet = new HashSet<>(set);
        // Nothing is written when the entry is already gone.
        if (!newSet.remove(posStr)) return;
        // Removing the key when the set becomes empty makes processEntry see null next time.
        if (newSet.isEmpty()) {
            PreferenceUtils.getInstance().remove(spKey);
        } else {
            PreferenceUtils.getInstance().putStringSetForce(spKey, newSet);
        }
    }

    /**
     * 解析 position 字符串。
     * 格式："container|screenId|cellX|cellY"
     */
    private static class Position {
        final long container;
        final long screenId;
        final int cellX;
        final int cellY;

        Position(long container, long screenId, int cellX, int cellY) {
            this.container = container;
            this.screenId = screenId;
            this.cellX = cellX;
            this.cellY = cellY;
        }

        /**
         * Example: "5|3|2|4" gives container 5, screen 3, cellX 2, cellY 4. Three parts, or a
         * trailing "|" (split drops trailing empty strings), or any non-numeric part gives null.
         */
        static Position parse(String entry) {
            if (entry == null) return null;
            String[] parts = entry.split("\\|");
            if (parts.length != 4) return null;
            try {
                return new Position(
                        Long.parseLong(parts[0]),
                        Long.parseLong(parts[1]),
                        Integer.parseInt(parts[2]),
                        Integer.parseInt(parts[3])
                );
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }
}
