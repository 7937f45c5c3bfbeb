/*
 * Keeps launcher settings in two key-value stores from BaseSharePreference: a shared one under
 * PER_NAME, reached through getInstance and the static Context-taking helpers, and a private one
 * under PER_PRIVATE used by the alignment, recommend-folder, cell-count and cloud-backup flags.
 * Both instances are created together inside Holder, so the private store is ready once
 * getInstance has returned. Most methods are typed getters and setters over fixed keys, each with
 * its own default. Drawer mode combines a stored choice with a system-wide default read from
 * Settings.Global.
 */
package com.miui.home.launcher.common;

import com.miui.home.common.BaseSharePreference;
import android.content.Context;
import android.provider.Settings;

import com.miui.home.launcher.Application;
import com.miui.home.launcher.allapps.LauncherMode;
import com.miui.home.launcher.allapps.LauncherModeController;

import java.util.Set;

public class PreferenceUtils extends BaseSharePreference {
    private static final String KEY_ICON_SIZE_SCALE = "icon_size_scale";
    private static final String KEY_IS_ALL_APPS_DRAWER_MODE_ENABLE = "is_all_apps_drawer_mode_enable";
    private static final String KEY_IS_FIRST_SHOW_PAIR_ICON = "is_first_show_pair_icon";
    private static final String KEY_IS_SHOULD_SHOW_ADD_PAIR_TOAST = "is_should_show_add_pair_toast";
    private static final String PER_NAME = "launcher_sharedpreference";
    private static final String PER_PRIVATE = "launcher_sharedpreference_private";
    /**
     * Second instance, over the PER_PRIVATE store; it is assigned in Holder's static block right
     * after sInstance is built, so it is set whenever getInstance has returned.
     */
    private static PreferenceUtils mPrivate;

    /**
     * Fallbacks for the global drawer setting when no choice is stored; isDrawerModeEnable treats
     * only 1 as drawer mode, so Poco launcher falls back to drawer mode and others to desktop
     * mode.
     */
    private int mDrawerModeDefault = 1;
    private int mDesktopModeDefault = 0;

    /**
     * Initialization-on-demand holder: the class loader builds both instances the first time
     * getInstance touches Holder, which is thread-safe without explicit locking.
     */
    private static class Holder {
        private static PreferenceUtils sInstance = new PreferenceUtils();

        static {
            mPrivate = new PreferenceUtils(PER_PRIVATE);
        }
    }

    private PreferenceUtils() {
        this(PER_NAME);
    }

    private PreferenceUtils(String name) {
        super(name);
    }

    public static PreferenceUtils getInstance() {
        return Holder.sInstance;
    }

    /**
     * The static helpers ignore the Context argument and always go to the shared PER_NAME store,
     * never to mPrivate.
     */
    public static void putLong(Context context, String key, long value) {
        getInstance().putLong(key, value);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return getInstance().getLong(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getInstance().putBoolean(key, value);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getInstance().getBoolean(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        getInstance().putString(key, value);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getInstance().getString(key, defaultValue);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getInstance().getInt(key, defaultValue);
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

    public static boolean contains(Context context, String key) {
        return getInstance().contains(key);
    }

    public static void putStringSet(Context context, String key, Set<String> values) {
        getInstance().putStringSet(key, values);
    }

    public static Set<String> getStringSet(Context context, String key, Set<String> defaultValue) {
        return getInstance().getStringSet(key, defaultValue);
    }

    public static String getValue(Context context, String key) {
        return getInstance().getValue(key);
    }

    /**
     * Returns defaultScale while KEY_ICON_SIZE_SCALE has never been written.
     */
    public float getIconSizeScaleFromSP(float defaultScale) {
        return getFloat(KEY_ICON_SIZE_SCALE, defaultScale);
    }

    /** The stored icon scale, 1 when none was stored. */
    public float getIconSizeScale() {
        return getIconSizeScaleFromSP(1.0f);
    }

    /** Whether the stored items under the mode's key are laid out for a vertical grid; true until set. */
    public boolean isVerticalScreenDataInDatabase(String key) {
        return getBoolean(key, true);
    }

    public void setIsVerticalScreenData(String key, boolean isVertical) {
        putBoolean(key, isVertical);
    }

    public void setIconSizeScale(float iconSizeScale) {
        putFloat(KEY_ICON_SIZE_SCALE, iconSizeScale);
    }

    /**
     * True once setDrawerModeEnable has written the key, whatever value it wrote;
     * isDrawerModeEnable uses this to let a stored choice override the global default.
     */
    public boolean hasSetDrawerModeEnable() {
        return contains(KEY_IS_ALL_APPS_DRAWER_MODE_ENABLE);
    }

    /**
     * Checks only that the key exists; this class never writes it.
     */
    public boolean hasSetLayoutType() {
        return contains("pref_key_layout_type");
    }

    /**
     * A stored choice always wins; otherwise the Settings.Global value decides. For example, with
     * no stored key, a launcher that is not Poco and the global value unset, the fallback is 0, so
     * the result is false.
     */
    public boolean isDrawerModeEnable() {
        if (getInstance().hasSetDrawerModeEnable())
            return getBoolean(KEY_IS_ALL_APPS_DRAWER_MODE_ENABLE, false);
            // Utilities.isPocoLauncher() : Poco launcher defaults to drawer mode, others to desktop mode
        return Settings.Global.getInt(Application.getInstance().getContentResolver(),
                "miui_home_drawer_default_enable", Utilities.isPocoLauncher() ? mDrawerModeDefault : mDesktopModeDefault) == 1;
    }

    public void setDrawerModeEnable(boolean isAllAppsDrawerModeEnable) {
        putBoolean(KEY_IS_ALL_APPS_DRAWER_MODE_ENABLE, isAllAppsDrawerModeEnable);
    }

    public void setIsOnUpgradeMiui15(boolean value) {
        putBoolean("on_upgrade_miui15", value);
    }

    /** Whether the items kept for laptop mode still have to be rearranged. */
    public void setNeedHandleLaptopData(boolean needHandle) {
        putBoolean("need_handle_laptop_data", needHandle);
    }

    public boolean getIsOnUpgradeMiui15() {
        return getBoolean("on_upgrade_miui15", false);
    }

    /**
     * Kept in the private store, unlike the ignore list below, which lives in the shared store.
     */
    public boolean shouldAlignScreen() {
        return mPrivate.getBoolean("should_align_screen", false);
    }

    public void setShouldAlignScreen(boolean value) {
        mPrivate.putBoolean("should_align_screen", value);
    }

    public String getIgnoreAlignScreenList() {
        return getString("ignore_align_screen_list", null);
    }

    public void setIgnoreAlignScreenList(String value) {
        putString("ignore_align_screen_list", value);
    }

    public long getSearchBarDataUpdateTime() {
        return getLong("key_search_bar_data_update_time", 0);
    }

    public void setSearchBarDataUpdateTime(long searchBarDataUpdateTime) {
        putLong("key_search_bar_data_update_time", searchBarDataUpdateTime);
    }

    public String getSearchBarData() {
        return getString("key_search_bar_data_from_provider_new", "");
    }

    public void setSearchBarData(String searchBarData) {
        putString("key_search_bar_data_from_provider_new", searchBarData);
    }

    public String getSearchBarDataFromCloud() {
        return getString("key_search_bar_data_from_cloud", "");
    }

    public void setSearchBarDataFromCloud(String searchBarData) {
        putString("key_search_bar_data_from_cloud", searchBarData);
    }

    public int getSearchBarTestHash() {
        return getInt("key_search_bar_test_hash", 0);
    }

    public void setSearchBarTestHash(int hash) {
        putInt("key_search_bar_test_hash", hash);
    }

    public void setAddRecommendFolderIfNeed(boolean needAdd) {
        mPrivate.putBoolean("key_need_add_recommend_folder", needAdd);
    }

    public boolean getAddRecommendFolderIfNeed() {
        return mPrivate.getBoolean("key_need_add_recommend_folder", false);
    }

    public int getDrawerTransparencyType() {
        return getInt("drawer_transparency_type", 0);
    }

    /**
     * False until setIsFirstShowPairIcon runs; that setter can only write true, so through this
     * class the flag only moves one way.
     */
    public boolean isFirstShowPairIcon() {
        return getBoolean(KEY_IS_FIRST_SHOW_PAIR_ICON, false);
    }

    public void setIsFirstShowPairIcon() {
        putBooleanForce(KEY_IS_FIRST_SHOW_PAIR_ICON, true);
    }

    /**
     * Defaults to true, and setIsShouldShowAddPairToast can only write false, so once cleared this
     * check stays false.
     */
    public boolean isShouldShowAddPairToast() {
        return getBoolean(KEY_IS_SHOULD_SHOW_ADD_PAIR_TOAST, true);
    }

    public void setIsShouldShowAddPairToast() {
        putBooleanForce(KEY_IS_SHOULD_SHOW_ADD_PAIR_TOAST, false);
    }

    /**
     * Keyed by a caller-supplied prefix in the private store; setAllModeIsCloudBackUpOrReplacement
     * supplies one prefix per launcher mode.
     */
    public void setIsCloudBackUpOrReplacement(String prekey, boolean isReplacement) {
        mPrivate.putBooleanForce(prekey, isReplacement);
    }

    public boolean isCloudBackUpOrReplacement(String prekey) {
        return mPrivate.getBoolean(prekey, false);
    }

    public void setRecordedCellCount(boolean value) {
        mPrivate.putBoolean("grid_upgrade_record_cell_count", value);
    }

    public boolean isRecordedCellCount() {
        return mPrivate.getBoolean("grid_upgrade_record_cell_count", false);
    }

    /**
     * Writes the same flag under the key of every mode returned by
     * LauncherModeController.getAllModes, so isCloudBackUpOrReplacement then gives the same answer
     * for each of those modes.
     */
    public void setAllModeIsCloudBackUpOrReplacement(boolean isReplacement) {
        LauncherMode[] launcherModes = LauncherModeController.getAllModes();
        for (LauncherMode mode : launcherModes) {
            setIsCloudBackUpOrReplacement(mode.getCloudBackUpOrReplacementPreKey(), isReplacement);
        }
    }
}
