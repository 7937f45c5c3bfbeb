package com.miui.home.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the update checker remembers: the day it last checked and the version the user chose to
 * skip.
 */
public class UpdatePreferences {
    private static final String FILE = "update_preferences";
    private static final String KEY_LAST_CHECK_DATE = "last_check_date";
    private static final String KEY_IGNORED_VERSION = "ignored_version";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** The last check day as written by the checker, or an empty string. */
    public static String getLastCheckDate(Context context) {
        return prefs(context).getString(KEY_LAST_CHECK_DATE, "");
    }

    public static void setLastCheckDate(Context context, String date) {
        prefs(context).edit().putString(KEY_LAST_CHECK_DATE, date).apply();
    }

    /** The skipped version, or -1 when none. */
    public static int getIgnoredVersion(Context context) {
        return prefs(context).getInt(KEY_IGNORED_VERSION, -1);
    }

    public static void setIgnoredVersion(Context context, int version) {
        prefs(context).edit().putInt(KEY_IGNORED_VERSION, version).apply();
    }
}
