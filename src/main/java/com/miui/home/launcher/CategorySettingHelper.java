/*
 * Holds two flags in the app_category_settings preferences file behind a lazily made singleton;
 * each call fetches the preferences from the Application instance.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.content.SharedPreferences;

import com.miui.home.model.api.ICategorySettingHelper;

/**
 * Remembers, in the launcher's preferences, whether the app categories were set up and whether
 * they may still be updated from the category service.
 */
public class CategorySettingHelper implements ICategorySettingHelper {
    private static final String PREFS = "app_category_settings";
    private static final String KEY_INIT_DONE = "init_app_category_done";
    private static final String KEY_UPDATE_ENABLE = "app_category_update_enable";
    private static volatile CategorySettingHelper sInstance;

    public static CategorySettingHelper getInstance() {
        // Double-checked locking: the volatile field lets the unlocked first read see a fully
        // built instance, and the lock makes sure only one gets built.
        if (sInstance == null) {
            synchronized (CategorySettingHelper.class) {
                if (sInstance == null) {
                    sInstance = new CategorySettingHelper();
                }
            }
        }
        return sInstance;
    }

    private SharedPreferences prefs() {
        return Application.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isInitAppCategory() {
        return prefs().getBoolean(KEY_INIT_DONE, false);
    }

    public void setInitAppCategoryDone() {
        prefs().edit().putBoolean(KEY_INIT_DONE, true).apply();
    }

    public boolean isAppCategoryUpdateEnable() {
        // Updates count as enabled until disableAppCategoryUpdateEnable stores false.
        // Initialization counts as not done until it is set.
        return prefs().getBoolean(KEY_UPDATE_ENABLE, true);
    }

    @Override
    public void disableAppCategoryUpdateEnable() {
        prefs().edit().putBoolean(KEY_UPDATE_ENABLE, false).apply();
    }

    public void clear() {
        // apply writes to disk in the background; afterwards both flags read as their defaults
        // again.
        prefs().edit().clear().apply();
    }
}
