package com.miui.home.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Which version of the built-in lock style is installed, and whether it must be installed again.
 */
public class LockStyleSettings {
    /** The lock style version this app carries. */
    public static final int LOCK_STYLE_VERSION = 12;

    private static final String FILE = "lock_style";
    private static final String KEY_VERSION = "lock_style_version";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** The installed version, or -1 when none was installed. */
    public static int getLockStyleVersion(Context context) {
        return prefs(context).getInt(KEY_VERSION, -1);
    }

    public static void updateLockStyleVersion(Context context) {
        prefs(context).edit().putInt(KEY_VERSION, LOCK_STYLE_VERSION).apply();
    }

    /** True when the installed lock style is not the one this app carries. */
    public static boolean needsReset(Context context) {
        return getLockStyleVersion(context) != LOCK_STYLE_VERSION;
    }

    /** Forgets the installed version, so the lock style is installed again. */
    public static void resetLockStyle(Context context) {
        prefs(context).edit().remove(KEY_VERSION).apply();
    }
}
