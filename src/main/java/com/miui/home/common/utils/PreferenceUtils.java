/*
 * Wraps two preference files built on BaseSharePreference: a default one reached through
 * getInstance and a private one held in mPrivate. Both are created when the nested Holder class
 * first loads, on the first getInstance call. Static helpers forward to the default instance,
 * while typed instance methods map each setting to a fixed key, some in the default file and some
 * in the private one. isDrawerModeEnable falls back to a Settings.Global value when no choice is
 * stored.
 */
package com.miui.home.common.utils;

import android.content.Context;
import android.provider.Settings;

import com.miui.home.common.BaseSharePreference;
import com.miui.home.common.ContextProvider;

import java.util.Set;

public class PreferenceUtils extends BaseSharePreference {
    /**
     * Assigned only by Holder's static block, so it is null until getInstance has been called
     * once. Instance methods that use it run on an instance getInstance created, by which point it
     * is set.
     */
    private static PreferenceUtils mPrivate;
    /**
     * Defaults passed to Settings.Global by isDrawerModeEnable when no choice is stored: 1 for
     * tablets, 0 otherwise.
     */
    private int mDrawerModeDefault = 1;
    private int mDesktopModeDefault = 0;

    private static class Holder {
        /**
         * Lazy and thread-safe through class loading: the JVM runs this initializer, then the
         * static block, once, when getInstance first touches Holder.
         */
        private static PreferenceUtils sInstance = new PreferenceUtils();

        static {
            mPrivate = new PreferenceUtils("launcher_sharedpreference_private");
        }
    }

    private PreferenceUtils() {
        this("launcher_sharedpreference");
    }

    private PreferenceUtils(String fileName) {
        super(fileName);
    }

    public static PreferenceUtils getInstance() {
        return Holder.sInstance;
    }

    /**
     * The Context parameter of these static helpers is ignored. Every call goes to the default
     * file, never the private one.
     */
    public static void putLong(Context context, String key, long value) {
        getInstance().putLong(key, value);
    }

    public static long getLong(Context context, String key, long defValue) {
        return getInstance().getLong(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getInstance().putBoolean(key, value);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getInstance().getBoolean(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        getInstance().putString(key, value);
    }

    public static String getString(Context context, String key, String defValue) {
        return getInstance().getString(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return getInstance().getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        getInstance().putInt(key, value);
    }

    public static void commitInt(Context context, String key, int value) {
        getInstance().putIntForce(key, value);
    }

    public static void putFloat(Context context, String key, float value) {
        getInstance().putFloat(key, value);
    }

    public static void removeKey(Context context, String key) {
        getInstance().remove(key);
    }

    public static boolean removeKeyForce(Context context, String key) {
        return getInstance().removeForce(key);
    }

    public static boolean contains(Context context, String key) {
        return getInstance().contains(key);
    }

    public static void putStringSet(Context context, String key, Set<String> set) {
        getInstance().putStringSet(key, set);
    }

    public static Set<String> getStringSet(Context context, String key, Set<String> set) {
        return getInstance().getStringSet(key, set);
    }

    public static String getValue(Context context, String key) {
        return getInstance().getValue(key);
    }

    public float getIconSizeScaleFromSP(float defValue) {
        return getFloat("icon_size_scale", defValue);
    }

    public void setIconSizeScale(float scale) {
        putFloat("icon_size_scale", scale);
    }

    public boolean hasSetDrawerModeEnable() {
        return contains("is_all_apps_drawer_mode_enable");
    }

    public boolean hasSetLayoutType() {
        return contains("pref_key_layout_type");
    }

    public boolean isDrawerModeEnable(boolean isTablet) {
        // Checks for the stored key in the default file, and a stored value always wins over the
        // system setting.
        boolean hasSetDrawerModeEnable = getInstance().hasSetDrawerModeEnable();
        int defaultValue = 0;
        if (hasSetDrawerModeEnable) {
            return getBoolean("is_all_apps_drawer_mode_enable", false);
        }
        Context appContext = ContextProvider.INSTANCE.getAppContext();
        String key = "miui_home_drawer_default_enable";
        if (!isTablet) {
            defaultValue = mDesktopModeDefault;
        } else {
            defaultValue = mDrawerModeDefault;
        }
        // Only an exact 1 counts as enabled. A tablet with no stored key and no global setting
        // gets default 1 and returns true, a phone in that state gets 0 and returns false, and a
        // stored global value of 2 returns false.
        if (Settings.Global.getInt(appContext.getContentResolver(), key, defaultValue) == 1) {
            return true;
        }
        return false;
    }

    public void setDrawerModeEnable(boolean isDrawer) {
        putBoolean("is_all_apps_drawer_mode_enable", isDrawer);
    }

    public void setIsOnUpgradeMiui15(boolean isOnUpgrade) {
        putBoolean("on_upgrade_miui15", isOnUpgrade);
    }

    public boolean getIsOnUpgradeMiui15() {
        return getBoolean("on_upgrade_miui15", false);
    }

    /**
     * The align-screen, recommend-folder, cloud-backup and recorded-cell-count flags live in the
     * private file. Each getter and setter pair must use the same instance, or a written value is
     * never read back.
     */
    public boolean shouldAlignScreen() {
        return mPrivate.getBoolean("should_align_screen", false);
    }

    public void setShouldAlignScreen(boolean isShouldAlignScreen) {
        mPrivate.putBoolean("should_align_screen", isShouldAlignScreen);
    }

    public String getIgnoreAlignScreenList() {
        return getString("ignore_align_screen_list", null);
    }

    public void setIgnoreAlignScreenList(String ignoreAlignScreenList) {
        putString("ignore_align_screen_list", ignoreAlignScreenList);
    }

    public long getSearchBarDataUpdateTime() {
        return getLong("key_search_bar_data_update_time", 0);
    }

    public void setSearchBarDataUpdateTime(long updateTime) {
        putLong("key_search_bar_data_update_time", updateTime);
    }

    public String getSearchBarData() {
        return getString("key_search_bar_data_from_provider_new", "");
    }

    public void setSearchBarData(String json) {
        putString("key_search_bar_data_from_provider_new", json);
    }

    public String getSearchBarDataFromCloud() {
        return getString("key_search_bar_data_from_cloud", "");
    }

    public void setSearchBarDataFromCloud(String json) {
        putString("key_search_bar_data_from_cloud", json);
    }
    
    public int getSearchBarTestHash() {
        return getInt("key_search_bar_test_hash", 0);
    }

    public void setSearchBarTestHash(int hash) {
        putInt("key_search_bar_test_hash", hash);
    }

    public void setAddRecommendFolderIfNeed(boolean needAddRecommendFolder) {
        mPrivate.putBoolean("key_need_add_recommend_folder", needAddRecommendFolder);
    }

    public boolean getAddRecommendFolderIfNeed() {
        return mPrivate.getBoolean("key_need_add_recommend_folder", false);
    }

    public int getDrawerTransparencyType() {
        return getInt("drawer_transparency_type", 0);
    }

    /**
     * Defaults to false. setIsFirstShowPairIcon can only set it to true, written through
     * putBooleanForce.
     */
    public boolean isFirstShowPairIcon() {
        return getBoolean("is_first_show_pair_icon", false);
    }

    public void setIsFirstShowPairIcon() {
        putBooleanForce("is_first_show_pair_icon", true);
    }

    /**
     * Defaults to true until setIsShouldShowAddPairToast stores false; nothing in this class sets
     * it back.
     */
    public boolean isShouldShowAddPairToast() {
        return getBoolean("is_should_show_add_pair_toast", true);
    }

    public void setIsShouldShowAddPairToast() {
        putBooleanForce("is_should_show_add_pair_toast", false);
    }

    /**
     * The caller supplies the key, so any number of backup flags share the private file, and a key
     * never written reads as false.
     */
    public void setIsCloudBackUpOrReplacement(String key, boolean value) {
        mPrivate.putBooleanForce(key, value);
    }

    public boolean isCloudBackUpOrReplacement(String key) {
        return mPrivate.getBoolean(key, false);
    }

    public void setRecordedCellCount(boolean isRecorded) {
        mPrivate.putBoolean("grid_upgrade_record_cell_count", isRecorded);
    }

    public boolean isRecordedCellCount() {
        return mPrivate.getBoolean("grid_upgrade_record_cell_count", false);
    }
}
