/*
 * Keeps whether automatic checking of all updates is on, in the default shared preferences; it
 * counts as on until setAutoCheckAll stores false.
 */
package com.miui.home.common;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Whether the app checks for updates of everything by itself.
 */
public class UpdateSettings {
    private static final String KEY_AUTO_CHECK_ALL = "auto_check_all";

    public static boolean isAutoCheckAll(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_AUTO_CHECK_ALL, true);
    }

    public static void setAutoCheckAll(Context context, boolean autoCheck) {
        // apply() updates the in-memory value at once and writes to disk in the background.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_AUTO_CHECK_ALL, autoCheck).apply();
    }
}
