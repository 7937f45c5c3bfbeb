/*
 * Static get and put helpers over one private SharedPreferences file, pai_config_common, which
 * holds the preinstall report's done flag and retry count. Each call looks the file up again by
 * name. The getters return the caller's default when the key is absent or the lookup gives null.
 */
package com.mi.preinstall;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Used to store preinstall local status.
 */
public class PAISharedPreferencesUtil {
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("pai_config_common", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            return sharedPreferences.getBoolean(key, defaultValue);
        }
        return defaultValue;
    }

    /**
     * apply updates the in-memory value at once and writes to disk asynchronously, so a following
     * get in the same process sees the new value before it is saved.
     */
    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("pai_config_common", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            sharedPreferences.edit().putBoolean(key, value).apply();
        }
    }

    public static int getInt(Context context, String key, int defaultValue) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("pai_config_common", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            return sharedPreferences.getInt(key, defaultValue);
        }
        return defaultValue;
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("pai_config_common", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            sharedPreferences.edit().putInt(key, value).apply();
        }
    }
}
