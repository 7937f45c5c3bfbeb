/*
 * Reads and writes finder feature switches as integers in Settings.Global, through one
 * ContentResolver taken from the application when the class loads. The query-mode, quick-search
 * and privacy-record keys are prefixed by formatKey, while the recommend-app key is used as it
 * stands. When a prefixed value is missing (-1), a getter looks for the matching flag in
 * DeprecatedPreference. If it finds one, it copies the flag into Settings.Global and deletes the
 * old entry, so the migration happens once. If there is no old flag either, it returns whether the
 * drawer is supported and stores nothing.
 */
package com.mi.appfinder.launcher.storage.settings;

import android.content.ContentResolver;
import android.provider.Settings;
import android.util.Log;

import com.mi.appfinder.launcher.FinderController;
import com.mi.appfinder.launcher.storage.preference.DeprecatedPreference;

public class FinderGlobalConfig {
    private static final String TAG = "HomeFinderSettings";
    private static final String PREF_FORMAT = "com.mi.finder.ui.home.%s";
    /**
     * Set up during class initialisation, so FinderController must already hold its application
     * before any member of this class is first used.
     */
    private static final ContentResolver sResolver =
            FinderController.getInstance().getApplication().getContentResolver();

    // key values
    public static final String K_SETTING_FINDER_QUERY = "setting_finder_query";
    public static final String K_SETTING_QUICK_SEARCH = "setting_quick_search";
    public static final String K_SETTING_RECOMMEND_APP = "com.miui.home.setting_recommend_app";
    public static final String K_BRANCH_PRIVACY_RECORD = "branch_privacy_record";

    /**
     * Example: formatKey("setting_quick_search") gives
     * "com.mi.finder.ui.home.setting_quick_search".
     */
    private static String formatKey(String key) {
        return String.format(PREF_FORMAT, key);
    }

    /**
     * Returns the raw stored value: -1 when it was never written, otherwise the 0 or 1 written by
     * the setter below, so callers must handle three states.
     */
    public static int getSettingRecommendAppEnable() {
        int enable = Settings.Global.getInt(sResolver, K_SETTING_RECOMMEND_APP, -1);
        return enable;
    }

    public static void setSettingRecommendAppEnable(boolean enable) {
        Log.d(TAG, "set recommend: " + enable);
        Settings.Global.putInt(sResolver, K_SETTING_RECOMMEND_APP, enable ? 1 : 0);
    }

    public static boolean isSettingFinderQueryMode() {
        // A value of -1 means nothing has been written under the prefixed key yet.
        int BSO = Settings.Global.getInt(sResolver, formatKey(K_SETTING_FINDER_QUERY), -1);
        if (BSO == -1) {
            if (!DeprecatedPreference.getInstance().contains("branch_switch_on")) {
                // This default is not stored, so every call repeats the check until a value is set
                // or migrated.
                boolean DEFAULT = FinderController.getInstance().isFinderDrawerSupport();
                Log.d(TAG, "BSO: non-migrate, DEFAULT:" + DEFAULT);
                return DEFAULT;
            }
            boolean BSOMigrate =
                    DeprecatedPreference.getInstance().getBoolean("branch_switch_on", false);
            // migrate, if has bso
            BSO = BSOMigrate ? 1 : 0;
            // The migrated value is written to both query mode and the privacy record before the
            // old preference is removed, so later calls read Settings.Global and skip this branch.
            setSettingFinderQueryMode(BSOMigrate);
            setSettingBranchPrivacyRecord(BSOMigrate);

            // clean data
            DeprecatedPreference.getInstance().remove("branch_switch_on");
            Log.i(TAG, "HomeBranch:migrate:BSO:" + BSOMigrate);
        }
        return BSO == 1;
    }

    public static void setSettingFinderQueryMode(boolean enable) {
        Log.d(TAG, "set query: " + enable);
        Settings.Global.putInt(sResolver, formatKey(K_SETTING_FINDER_QUERY), enable ? 1 : 0);
    }

    public static boolean isSettingQuickSearchEnable() {
        int FSED = Settings.Global.getInt(sResolver, formatKey(K_SETTING_QUICK_SEARCH), -1);
        if (FSED == -1) {
            boolean focusedSearchMigrate;
            if (!DeprecatedPreference.getInstance().contains("focus_search_on_enter_drawer")) {
                boolean DEFAULT = FinderController.getInstance().isFinderDrawerSupport();
                Log.d(TAG, "FSED: non-migrate, DEFAULT:" + DEFAULT);
                return DEFAULT;
            }
            // The true default is never used, because contains() has already confirmed the key
            // exists.
            focusedSearchMigrate =
                    DeprecatedPreference.getInstance()
                            .getBoolean("focus_search_on_enter_drawer", true);
            // migrate, if has fsed
            FSED = focusedSearchMigrate ? 1 : 0;

            setSettingQuickSearchEnable(focusedSearchMigrate);

            // clean data
            DeprecatedPreference.getInstance().remove("focus_search_on_enter_drawer");
            Log.i(TAG, "HomeBranch:migrate:FSED:");
        }
        return FSED == 1;
    }

    public static void setSettingQuickSearchEnable(boolean enable) {
        Log.d(TAG, "set quick: " + enable);
        Settings.Global.putInt(sResolver, formatKey(K_SETTING_QUICK_SEARCH), enable ? 1 : 0);
    }

    /**
     * Nothing in this class reads this key back; it is only written, here and during the
     * query-mode migration.
     */
    public static void setSettingBranchPrivacyRecord(boolean enable) {
        Log.d(TAG, "set record:" + enable);
        Settings.Global.putInt(sResolver, formatKey(K_BRANCH_PRIVACY_RECORD), enable ? 1 : 0);
    }
}
