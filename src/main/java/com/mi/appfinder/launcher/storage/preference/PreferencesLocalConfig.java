/*
 * Adapts SharedPreferences to LocalConfig. The constructor rejects an empty file name, switches to
 * device-protected storage when asked, and opens the file in private mode. If no context is
 * available, preferences stays null and every method falls back: reads return the given default,
 * getAll returns null, contains returns false, and writes and removals do nothing. Writes go
 * through apply, so the new value is visible to reads in this process at once, while the disk
 * write happens in the background.
 */
package com.mi.appfinder.launcher.storage.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.mi.appfinder.launcher.FinderController;

import java.util.Map;
import java.util.Set;

/**
 * 基于 SharedPreferences 的 {@link LocalConfig} 实现
 */
class PreferencesLocalConfig implements LocalConfig {

    private SharedPreferences preferences;

    public PreferencesLocalConfig(String configFileName, boolean isDeviceProtected) {
        // Both null and empty names fail here with IllegalArgumentException, before any context is
        // touched.
        if (TextUtils.isEmpty(configFileName)) {
            throw new IllegalArgumentException("configFileName: " + configFileName + " 为空 不合法！");
        }
        Context context = FinderController.getInstance().getApplication();
        // Device-protected storage can be read before the user first unlocks the device, which
        // credential-protected storage cannot.
        if (isDeviceProtected) {
            context = context.createDeviceProtectedStorageContext();
        }
        // A null context leaves preferences null, which puts every method into its no-op or
        // default path.
        if (context == null) {
            return;
        }
        preferences = context.getSharedPreferences(configFileName, Context.MODE_PRIVATE);
    }

    @Override
    public Map<String, ?> getAll() {
        // When no file is open, the result is null, not an empty map, so callers must check for
        // null.
        return preferences == null ? null : preferences.getAll();
    }

    @Override
    public String getString(String key, String defaultValue) {
        return preferences == null ? defaultValue : preferences.getString(key, defaultValue);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return preferences == null ? defaultValue : preferences.getInt(key, defaultValue);
    }

    @Override
    public long getLong(String key, long defaultValue) {
        return preferences == null ? defaultValue : preferences.getLong(key, defaultValue);
    }

    @Override
    public float getFloat(String key, float defaultValue) {
        return preferences == null ? defaultValue : preferences.getFloat(key, defaultValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences == null ? defaultValue : preferences.getBoolean(key, defaultValue);
    }

    @Override
    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        return preferences == null ? defaultValue : preferences.getStringSet(key, defaultValue);
    }

    @Override
    public void putString(String key, String value) {
        if (preferences == null) {
            return;
        }
        // Each put makes its own editor and applies at once, so writing several keys gives several
        // separate apply calls rather than one atomic batch.
        preferences.edit().putString(key, value).apply();
    }


    @Override
    public void putInt(String key, int value) {
        if (preferences == null) {
            return;
        }
        preferences.edit().putInt(key, value).apply();
    }

    @Override
    public void putLong(String key, long value) {
        if (preferences == null) {
            return;
        }
        preferences.edit().putLong(key, value).apply();
    }

    @Override
    public void putFloat(String key, float value) {
        if (preferences == null) {
            return;
        }
        preferences.edit().putFloat(key, value).apply();

    }

    @Override
    public void putBoolean(String key, boolean value) {
        if (preferences == null) {
            return;
        }
        preferences.edit().putBoolean(key, value).apply();

    }

    @Override
    public void putStringSet(String key, Set<String> value) {
        if (preferences == null) {
            return;
        }
        preferences.edit().putStringSet(key, value).apply();
    }

    @Override
    public boolean contains(String key) {
        // When no file is open, every key reads as absent.
        return preferences != null && preferences.contains(key);
    }

    @Override
    public void remove(String key) {
        if (preferences == null) {
            return;
        }
        preferences.edit().remove(key).apply();
    }

    @Override
    public void clear() {
        if (preferences == null) {
            return;
        }
        // clear empties only this file; other LocalConfig instances are unaffected.
        preferences.edit().clear().apply();
    }
}
