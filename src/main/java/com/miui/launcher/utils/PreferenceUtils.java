/*
 * Wraps one private SharedPreferences file in device-protected storage, with typed get and put
 * helpers keyed by caller strings. Every call reopens the file through a device-protected context
 * made from the given context. Writes use apply, which updates the in-memory values at once and
 * saves to disk in the background, so a following get sees the write even before it is stored.
 */
package com.miui.launcher.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class PreferenceUtils {
    public static final String CURRENT_WALLPAPER_INFO = "currentWallpaperInfo";
    private static final String PREF_NAME = "launcher_sharedpreference";
    public static final String APP_VERSION = "app_version";

    private PreferenceUtils() {
    }

    public static void putLong(Context context, String key, long value) {
        getSharedPreferences(context).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return getSharedPreferences(context).getLong(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getSharedPreferences(context).getBoolean(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        getSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return getSharedPreferences(context).getString(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return getSharedPreferences(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        getSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static void putFloat(Context context, String key, float value) {
        getSharedPreferences(context).edit().putFloat(key, value).apply();
    }

    public static float getFloat(Context context, String key, float value) {
        return getSharedPreferences(context).getFloat(key, value);
    }

    /**
     * All helpers share this one file, so a key must be read with the getter that matches the type
     * it was written with; another type's getter throws ClassCastException.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        return getContext(context).getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static Context getContext(Context context) {
        // Device-protected storage is available before the user first unlocks the device, so these
        // values can be read early after boot.
        return context.createDeviceProtectedStorageContext();
    }

    public static void removeKey(Context context, String key) {
        SharedPreferences sp = getSharedPreferences(context);
        // The contains check avoids opening an editor when there is nothing to remove.
        if (sp.contains(key)) {
            sp.edit().remove(key).apply();
        }
    }

    public static boolean contains(Context context, String key) {
        return getSharedPreferences(context).contains(key);
    }

    public static void putStringSet(Context context, String key, Set<String> value) {
        getSharedPreferences(context).edit().putStringSet(key, value).apply();
    }

    public static Set<String> getStringSet(Context context, String key, Set<String> defValue) {
        // Returns defValue when the key is missing.
        return getSharedPreferences(context).getStringSet(key, defValue);
    }
}
