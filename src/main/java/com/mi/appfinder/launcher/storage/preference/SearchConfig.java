/*
 * Holds key names for the pull-down search settings. It lazily creates one LocalConfig over the
 * device-protected "SearchConfig" file with double-checked locking.
 * HomePreference.migrateHomePreference copies two of these keys into it from the older preference
 * file.
 */
package com.mi.appfinder.launcher.storage.preference;

/**
 * 下拉搜索页功能配置类
 */
public class SearchConfig {
    private static final String PREF_NAME = "SearchConfig";
    public static final String PREF_LAST_LAUNCHER_VERSION = "key_last_launcher_version";
    public static final String PREF_KEY_PULL_DOWN_GUIDE_TIPS = "key_pull_down_guide_tips";
    public static final String PREF_KEY_PULL_DOWN_SETTING_STATE = "key_pull_down_setting_state";
    public static final String PREF_KEY_IS_FIRST_SET_SWIPE_DOWN_SEARCH = "key_is_first_set_swipe_down_search";

    private static volatile LocalConfig mInstance;

    public static LocalConfig getInstance() {
        if (mInstance == null) {
            synchronized (SearchConfig.class) {
                if (mInstance == null) {
                    mInstance = new PreferencesLocalConfig(PREF_NAME, true);
                }
            }
        }
        return mInstance;
    }
}
