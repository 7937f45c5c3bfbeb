package com.miui.privacy.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Stand-in for the privacy library's preference base (not served): typed reads and writes on one preference file. */
public class BaseSharePreference {
    private final SharedPreferences mPreferences;

    protected BaseSharePreference(String name, Context context) {
        mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    protected boolean getBoolean(String key, boolean def) {
        return mPreferences.getBoolean(key, def);
    }

    protected void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    protected int getInt(String key, int def) {
        return mPreferences.getInt(key, def);
    }

    protected void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    protected long getLong(String key, long def) {
        return mPreferences.getLong(key, def);
    }

    protected void putLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }
}
