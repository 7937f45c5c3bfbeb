package com.miui.home.util;

import android.os.Environment;

import java.io.File;

/**
 * Where the lock screen app keeps its files on shared storage. Folder paths that callers append
 * file names to end with a separator.
 */
public class LockerPaths {
    private static final String BUILT_IN_THEME_NAME = "default";
    private static final String ONE_KEY_LOCKER_APK = "OneKeyLocker.apk";

    private static String root() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "MiLocker" + File.separator;
    }

    public static boolean isStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static boolean isStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getBuiltInThemeName() {
        return BUILT_IN_THEME_NAME;
    }

    /** The root of the theme folders, without a trailing separator. */
    public static String getThemeRootDir() {
        return root() + "theme";
    }

    public static String getThemeFolder() {
        return getThemeRootDir() + File.separator;
    }

    public static String getThemeBackupDir() {
        return getThemeRootDir() + File.separator + ".backup";
    }

    public static String getResourceFolder() {
        return root() + "resource" + File.separator;
    }

    public static String getResourceDir() {
        return getResourceFolder();
    }

    public static String getLockStyleDir() {
        return root() + "lockstyle";
    }

    public static String getLockStyleSourceDir() {
        return getResourceFolder();
    }

    /** The folder the current lock style is installed to, without a trailing separator. */
    public static String getLockStyleTargetDir() {
        return getLockStyleDir() + File.separator + "advance";
    }

    public static String getOneKeyLockerApkName() {
        return ONE_KEY_LOCKER_APK;
    }

    public static String getOneKeyLockerPath() {
        return root() + "apps" + File.separator + ONE_KEY_LOCKER_APK;
    }
}
