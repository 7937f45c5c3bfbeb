/*
 * Runs one-off data migrations when the launcher's saved version changes, treating an oldVersion
 * below 0 as nothing saved. Saved versions below 41300000 get their drawer-related database files
 * moved into the per-mode database paths that LauncherModeController supplies, renamed by
 * changeDrawerDatabaseName and relocated through moveFile. Upgrading from exactly 41511417 on a
 * build with IS_ORANGE_BUILD set turns drawer mode off when the user never set it and a global
 * setting enables the drawer by default.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.provider.Settings;

import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.utils.PreferenceUtils;
import com.miui.home.launcher.allapps.LauncherModeController;

import java.io.File;

import miuix.core.util.FileUtils;

class LauncherVersionUtils {
    static void onUpgrade(Context context, int oldVersion, int newVersion) {
        boolean hasSavedVersion = oldVersion > -1;
        if (hasSavedVersion && oldVersion < 41300000) {
            moveDrawerDatabaseFile(context);
        }

        if (hasSavedVersion && oldVersion == 41511417 && oldVersion < newVersion && DeviceConfigs.IS_ORANGE_BUILD) {
            if (!PreferenceUtils.getInstance().hasSetDrawerModeEnable()
                    && Settings.Global.getInt(context.getContentResolver(), "miui_home_drawer_default_enable", 0) == 1) {
                PreferenceUtils.getInstance().setDrawerModeEnable(false);
            }
        }
    }

    private static void moveDrawerDatabaseFile(Context context) {
        // "foo" only serves to reach the database directory through its parent; the filter keeps
        // names ending in .db or .drawer.
        String[] names = context.getDatabasePath("foo").getParentFile().list((dir, name) -> {
            return name.endsWith(".db") || name.endsWith(".drawer");
        });
        if (names != null && names.length != 0) {
            for (String name : names) {
                // A .db file without _drawer stays where it is, and a .db file with _drawer goes
                // to the drawer path. A .drawer file goes to the drawer path if its name contains
                // _drawer and to the desktop path otherwise.
                if (name.endsWith(".db")) {
                    if (name.contains("_drawer")) {
                        moveFile(context.getDatabasePath(name), LauncherModeController.DRAWER.getLauncherDatabasePath(context, changeDrawerDatabaseName(name)));
                    }
                } else if (name.endsWith(".drawer")) {
                    if (name.contains("_drawer")) {
                        moveFile(context.getDatabasePath(name), LauncherModeController.DRAWER.getLauncherDatabasePath(context, changeDrawerDatabaseName(name)));
                    } else {
                        moveFile(context.getDatabasePath(name), LauncherModeController.DESKTOP.getLauncherDatabasePath(context, changeDrawerDatabaseName(name)));
                    }
                }
            }
        }
    }

    /**
     * Strips the .drawer suffix first, then the first _drawer, so "2_drawer.drawer" becomes
     * "2_drawer" and then "2", and "5.drawer" becomes "5".
     */
    private static String changeDrawerDatabaseName(String databaseName) {
        if (databaseName.endsWith(".drawer")) {
            databaseName = databaseName.substring(0, databaseName.indexOf(".drawer"));
        }

        if (databaseName.contains("_drawer")) {
            //  1_drawer.db -> 1.db  or like  41000000_1_drawer.db -> 41000000_1.db
            int idx = databaseName.indexOf("_drawer") + "_drawer".length();
            databaseName = databaseName.substring(0, idx - "_drawer".length())
                    + databaseName.substring(idx);
        }
        return databaseName;
    }

    /**
     * An existing destination is deleted before copying; otherwise its parent directories are
     * created. The source is deleted only when copyFile reports success, so a failed copy leaves
     * the original file in place.
     */
    private static void moveFile(File src, File dest) {
        if (dest.exists()) {
            dest.delete();
        } else {
            File parent = dest.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
        }
        if (FileUtils.copyFile(src, dest)) {
            src.delete();
        }
    }
}
