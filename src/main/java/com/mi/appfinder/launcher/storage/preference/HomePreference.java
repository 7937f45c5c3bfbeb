/*
 * Provides one LocalConfig over a preference file opened in normal, not device-protected, storage.
 * It also moves the two pull-down search keys from that file into SearchConfig. A key is removed
 * from the old file only after it has been copied.
 */
package com.mi.appfinder.launcher.storage.preference;

import android.text.TextUtils;
import android.util.Log;

/**
 * SharedPreference 工具类，用于 Home 存储相关内容
 */
@Deprecated
public class HomePreference {
    private static final String TAG = "FinderHomePreference";

    /**
     * Home SharedPreference 文件名
     */
    private static final String PREF_NAME = "launcher_sharedpreference";


    private static volatile LocalConfig mInstance;

    /**
     * 用于初始化 {@link LocalConfig}
     *
     * @param configFileName 用于区分用户配置的 SharedPreferences 文件名，为空时使用默认文件名
     * @return 返回 {@link LocalConfig}
     */
    public static LocalConfig getInstance(String configFileName) {
        // The file name matters only on the first call; later calls return the first instance
        // whatever name they pass. An empty name falls back to PREF_NAME.
        if (mInstance == null) {
            synchronized (HomePreference.class) {
                if (mInstance == null) {
                    if (TextUtils.isEmpty(configFileName)) {
                        configFileName = PREF_NAME;
                    }
                    mInstance = new PreferencesLocalConfig(configFileName, false);
                }
            }
        }
        return mInstance;
    }

    /**
     * 迁移 {@link HomePreference} 中的下拉搜索栏相关配置项到 {@link SearchConfig}，并在迁移完成后删除旧的配置项
     *
     * @param fileName sp 文件名
     */
    public static void migrateHomePreference(String fileName) {
        LocalConfig sharedPreferences = getInstance(fileName);
        try {
            if (sharedPreferences.contains(SearchConfig.PREF_KEY_PULL_DOWN_GUIDE_TIPS)) {
                int numberOfTimesPullDown = sharedPreferences.getInt(SearchConfig.PREF_KEY_PULL_DOWN_GUIDE_TIPS, -1);
                // A stored -1 counts as no valid value. If SearchConfig already holds the key, its
                // value wins. In both cases the old key is left in place.
                if (numberOfTimesPullDown != -1 && !SearchConfig.getInstance().contains(SearchConfig.PREF_KEY_PULL_DOWN_GUIDE_TIPS)) {
                    SearchConfig.getInstance().putInt(SearchConfig.PREF_KEY_PULL_DOWN_GUIDE_TIPS, numberOfTimesPullDown);
                    sharedPreferences.remove(SearchConfig.PREF_KEY_PULL_DOWN_GUIDE_TIPS);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "migrate PULL_DOWN_GUIDE_TIPS via HomePreference error: ", e);
        }

        // Each key is moved in its own try block, so a failure on the first, such as a value of
        // another type, does not skip the second.
        try {
            if (sharedPreferences.contains(SearchConfig.PREF_KEY_PULL_DOWN_SETTING_STATE) &&
                    !SearchConfig.getInstance().contains(SearchConfig.PREF_KEY_PULL_DOWN_SETTING_STATE)) {
                // contains was checked just above, so the false default is used only if the stored
                // value cannot be read as a boolean.
                SearchConfig.getInstance().putBoolean(SearchConfig.PREF_KEY_PULL_DOWN_SETTING_STATE, sharedPreferences.getBoolean(SearchConfig.PREF_KEY_PULL_DOWN_SETTING_STATE, false));
                sharedPreferences.remove(SearchConfig.PREF_KEY_PULL_DOWN_SETTING_STATE);
            }
        } catch (Exception e) {
            Log.e(TAG, "migrate PULL_DOWN_SETTING_STATE via HomePreference error: ", e);
        }
    }
}
