/*
 * Lazily creates one LocalConfig over the device-protected "commercial_pref" file and exposes two
 * key names for use with it.
 */
package com.mi.appfinder.launcher.storage.preference;

/**
 * 特殊需求配置项
 */
@Deprecated
public class DeprecatedPreference {

    /**
     * 配置文件
     */
    private static final String PREF_NAME = "commercial_pref";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile LocalConfig mInstance = null;

    public static LocalConfig getInstance() {
        if (mInstance == null) {
            synchronized (DeprecatedPreference.class) {
                if (mInstance == null) {
                    mInstance = new PreferencesLocalConfig(PREF_NAME, true);
                }
            }
        }
        return mInstance;
    }

    public static final String FOCUS_SEARCH_ON_ENTER_DRAWER = "focus_search_on_enter_drawer";

    public static final String BRANCH_SWITCH_ON = "branch_switch_on";

}
