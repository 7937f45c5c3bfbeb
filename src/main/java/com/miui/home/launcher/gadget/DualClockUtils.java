/*
 * Rebuilds backed-up clock gadget files so that they match the current dual clock decision.
 * shouldUseDualClock combines the system setting, the platform level and a time zone comparison
 * into one flag. updateBackup walks the backup directory of each listed gadget type and deletes
 * stale files whose names carry the backup prefix. It then refills each deleted slot from either
 * the system dual clock file or the theme's clock. A file counts as stale when it is older than
 * either of two timestamps kept in system settings. setDualClockLastModifiedTime writes one of
 * those timestamps, so callers use it to mark every existing backup as outdated.
 */
package com.miui.home.launcher.gadget;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.miui.home.launcher.Application;
import com.miui.home.launcher.common.Utilities;
import com.miui.launcher.utils.MiuiSettingsUtils;

import java.io.File;
import java.util.Calendar;
import java.util.TimeZone;

import miuix.core.util.FileUtils;

/**
 * Replaces the backed up clock gadget files either with the preset dual clock or with the clock of the
 * current theme, depending on whether the dual clock is enabled and the current time zone differs from
 * the resident one.
 */
public class DualClockUtils {

    /**
     * Gadget types scanned by updateBackup. getDualClockFile maps 6 to the 2x4 dual clock file and
     * 8 to the 3x4 one.
     */
    private final static int[] CLOCK_GADGET_TYPE = new int[]{
            6,
            8,
    };

    /**
     * Dual clock is only supported from API 28 (P) upwards; on older releases isDualClockEnable is
     * false whatever the setting says.
     */
    public static boolean isSupportDualClock() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public static boolean isDualClockEnable(Context context) {
        // The setting defaults to false, so a device that never wrote "auto_dual_clock" counts as
        // disabled.
        return isSupportDualClock() && MiuiSettingsUtils.getBooleanFromSystem(context.getContentResolver(), "auto_dual_clock", false);
    }

    public static String getDualClockResidentTimeZone(Context context) {
        return MiuiSettingsUtils.getStringFromSystem(context.getContentResolver(), "resident_timezone");
    }

    /**
     * True only when enabled and both zone IDs are non-empty and differ. For example, current
     * "Asia/Tokyo" with resident "Europe/Paris" gives true. An unset resident zone, or identical
     * IDs, gives false.
     */
    public static boolean shouldUseDualClock() {
        boolean isDualClockEnable = DualClockUtils.isDualClockEnable(Application.getInstance());
        Log.d("Launcher.DualClock", "isDualClockEnable:" + isDualClockEnable);
        if (!isDualClockEnable) {
            return false;
        } else {
            TimeZone currentTimeZone = Calendar.getInstance().getTimeZone();
            String residentTimeZone = DualClockUtils.getDualClockResidentTimeZone(Application.getInstance());
            Log.d("Launcher.DualClock", "current:" + currentTimeZone.getID() + ",resident:" + residentTimeZone);
            return !TextUtils.isEmpty(residentTimeZone) && !TextUtils.isEmpty(currentTimeZone.getID()) && !TextUtils.equals(currentTimeZone.getID(), residentTimeZone);
        }
    }

    public static boolean updateBackup(Context context) {
        return updateBackup(context, false);
    }

    /**
     * Returns true if at least one backup file was deleted, even when its replacement then failed.
     * With force set, every prefixed file is rebuilt regardless of its timestamps.
     */
    public static boolean updateBackup(Context context, boolean force) {
        boolean shouldUseDualClock = shouldUseDualClock();
        boolean changed = false;
        for (int clockGadgetType : CLOCK_GADGET_TYPE) {
            ConfigableGadget.BackupManager backupManager = new ConfigableGadget.BackupManager(clockGadgetType);
            File backupDir = new File(backupManager.getBackupDir(context));
            if (backupDir.isDirectory()) {
                File[] files = backupDir.listFiles();
                if (files != null) {
                    // Both stored times default to 0 when unset, and no modification time is below
                    // 0, so without force only files older than a recorded change qualify. For
                    // example, a file modified at 1000 with the dual clock toggled at 2000 gives
                    // 1000 < 2000, so it is rebuilt.
                    long clockLastModifiedTime = getClockLastModifiedTime(context, "clock_changed_time_" + backupManager.getSizeDescript());
                    long dualClockLastModifiedTime = getDualClockLastModifiedTime(context);
                    String backupNamePrefix = backupManager.getBackupNamePrefix();
                    for (File file : files) {
                        String name = file.getName();
                        long lastModifiedTime = file.lastModified();
                        if (name.startsWith(backupNamePrefix) && (force || lastModifiedTime < dualClockLastModifiedTime || lastModifiedTime < clockLastModifiedTime)) {
                            // Replacement is attempted only after a successful delete; a file that
                            // cannot be deleted is left in place and does not set changed.
                            if (file.delete()) {
                                boolean replaceResult;
                                boolean hasThemeFile = new File(backupManager.getPathInTheme()).exists();
                                boolean hasDualClockFile = isDualClockExits(clockGadgetType);
                                // A theme clock takes precedence. The system dual clock is copied
                                // only when the theme has no file at its path and the dual clock
                                // file for this type exists.
                                if (shouldUseDualClock && !hasThemeFile && hasDualClockFile) {
                                    replaceResult = replaceToDualClock(file, getDualClockFile(clockGadgetType));
                                } else {
                                    replaceResult = replaceToThemeClock(file, backupManager.getPathInTheme());
                                }
                                Log.d("Launcher.DualClock", "shouldUseDualClock:" + shouldUseDualClock + ",hasThemeFile:" + hasThemeFile + ",hasDualClockFile:" + hasDualClockFile + ",result:" + replaceResult + ",gadget:" + clockGadgetType);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }
        return changed;
    }

    static boolean replaceToDualClock(File copyTo, File copyFrom) {
        return FileUtils.copyFile(copyFrom, copyTo);
    }

    private static boolean replaceToThemeClock(File copyTo, String copyFrom) {
        return Utilities.extract(copyTo.getAbsolutePath(), copyFrom, copyFrom);
    }

    private static long getClockLastModifiedTime(Context context, String key) {
        ContentResolver resolver = context.getContentResolver();
        // Missing keys read as 0, which makes the staleness comparison in updateBackup never
        // trigger for that key.
        return Settings.System.getLong(resolver, key, 0);
    }

    private static long getDualClockLastModifiedTime(Context context) {
        ContentResolver resolver = context.getContentResolver();
        return Settings.System.getLong(resolver, "last_change_dual_clock_enable", 0);
    }

    /**
     * Storing a newer time here makes every backup file modified before it eligible for rebuilding
     * on the next updateBackup call.
     */
    public static void setDualClockLastModifiedTime(Context context, long value) {
        ContentResolver resolver = context.getContentResolver();
        Settings.System.putLong(resolver, "last_change_dual_clock_enable", value);
    }

    static File getDualClockFile(int clockGadgetType) {
        if (clockGadgetType == 6) {
            return new File("/system/media/theme/.data/content/dual_clock_2x4/dual_clock.mrc");
        } else if (clockGadgetType == 8) {
            return new File("/system/media/theme/.data/content/dual_clock_3x4/dual_clock.mrc");
        }
        // Other gadget types have no dual clock file; isDualClockExits checks for this null.
        return null;
    }

    static boolean isDualClockExits(int gadgetType) {
        File dualClockFile = getDualClockFile(gadgetType);
        return dualClockFile != null && dualClockFile.exists();
    }

    static boolean isDualClockFile(File backupFile) {
        // Reads the "dualClock" flag from the gadget info built from the backup file's Uri.
        return new GadgetInfo(Uri.fromFile(backupFile)).getBoolean("dualClock");
    }

}
