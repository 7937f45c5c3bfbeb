package com.miui.home.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.miui.home.main.HomeEntry;

/**
 * The lock screen app's stored choices: the preferred home app, run and version markers, the
 * update notice, and "don't ask again" flags.
 */
public class ComponentStore {
    private static final String KEY_FIRST_RUN = "first_run";
    private static final String KEY_STORED_VERSION = "stored_version";
    private static final String KEY_UPDATE_NOTICE_SHOWN = "update_notice_shown_version";
    private static final String KEY_HOME_PACKAGE = "preferred_home_package";
    private static final String KEY_HOME_CLASS = "preferred_home_class";
    private static final String KEY_HOME_LABEL = "preferred_home_label";

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return key != null && prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        if (key != null) {
            prefs(context).edit().putBoolean(key, value).apply();
        }
    }

    public static boolean isFirstRun(Context context) {
        return prefs(context).getBoolean(KEY_FIRST_RUN, true);
    }

    public static void setFirstRunDone(Context context) {
        prefs(context).edit().putBoolean(KEY_FIRST_RUN, false).apply();
    }

    public static int getStoredVersion(Context context) {
        return prefs(context).getInt(KEY_STORED_VERSION, 0);
    }

    public static void setStoredVersion(Context context, int version) {
        prefs(context).edit().putInt(KEY_STORED_VERSION, version).apply();
    }

    /** True until the notice was shown for the installed version. */
    public static boolean shouldShowUpdateNotice(Context context) {
        return prefs(context).getInt(KEY_UPDATE_NOTICE_SHOWN, 0) != VersionUtils.getThemeVersion(context);
    }

    public static void setUpdateNoticeShown(Context context) {
        prefs(context).edit().putInt(KEY_UPDATE_NOTICE_SHOWN, VersionUtils.getThemeVersion(context)).apply();
    }

    /** The stored home app; an empty component when none was chosen. */
    public static HomeEntry getCurrentHome(Context context) {
        SharedPreferences prefs = prefs(context);
        return new HomeEntry(new ComponentName(prefs.getString(KEY_HOME_PACKAGE, ""),
                prefs.getString(KEY_HOME_CLASS, "")), prefs.getString(KEY_HOME_LABEL, ""));
    }

    public static void setPreferredHome(Context context, HomeEntry home) {
        prefs(context).edit()
                .putString(KEY_HOME_PACKAGE, home.componentName.getPackageName())
                .putString(KEY_HOME_CLASS, home.componentName.getClassName())
                .putString(KEY_HOME_LABEL, home.label)
                .apply();
    }
}
