/*
 * A lazily created singleton behind ICommercialPreference that keeps launcher flags, counters,
 * timestamps and a cached string in a private SharedPreferences file named "commercial_pref",
 * opened through device-protected storage. Typed put and get helpers all check mPref first: while
 * it is null, reads return the caller's default and writes are dropped. The named accessors each
 * bind one setting to a fixed key and default through those helpers. A second group forwards to
 * CommercialPreferenceUtils, which keeps its values in a different store. The constructor takes
 * the application from BranchImplement, so that must be set up before the first getInstance call.
 */
package com.mi.globallauncher.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.mi.globallauncher.branchInterface.ICommercialPreference;

class CommercialPreference implements ICommercialPreference {

    /**
     * Volatile is what makes the double-checked locking in getInstance correct: without it another
     * thread could see a non-null reference before the constructor has finished.
     */
    private static volatile CommercialPreference instance = null;

    /**
     * Stays null until setupContext gets a non-null context, and every helper below treats null as
     * "no storage" rather than failing.
     */
    private SharedPreferences mPref;

    private CommercialPreference () {
        // If the application is still null here, mPref stays null, so every read returns its
        // default and every write is lost until setupContext is called again with a real context.
        setupContext(BranchImplement.getInstance().getApplication());
    }

    /**
     * The outer check skips the lock once the instance exists. The inner check stops two threads
     * that both passed the outer check from each building an instance.
     */
    public static ICommercialPreference getInstance() {
        if (instance == null) {
            synchronized (CommercialPreference.class) {
                if (instance == null) {
                    instance = new CommercialPreference();
                }
            }
        }
        return instance;
    }

    @Override
    public void setupContext(Context context) {
        // A null context returns early, so any binding made earlier is kept rather than cleared.
        if (context == null) {
            return;
        }
        // Device-protected storage can be read before the user unlocks the device, which
        // credential-protected storage cannot, so these values are available early in boot.
        Context deviceProtectedStorageContext = context.createDeviceProtectedStorageContext();
        mPref = deviceProtectedStorageContext.getSharedPreferences("commercial_pref",
                Context.MODE_PRIVATE);
    }

    @Override
    public boolean containKey(String key) {
        if (mPref == null) {
            return false;
        }
        return mPref.contains(key);
    }

    @Override
    public void putLong(String key, long value) {
        if (mPref == null) {
            return;
        }
        // Each put opens its own editor. apply() makes the new value visible at once to getters on
        // this SharedPreferences and writes to disk later without reporting success.
        SharedPreferences.Editor prefEditor = mPref.edit();
        prefEditor.putLong(key, value);
        prefEditor.apply();
    }

    @Override
    public long getLong(String key, long defValue) {
        if (mPref == null) {
            return defValue;
        }
        return mPref.getLong(key, defValue);
    }

    @Override
    public void putInt(String key, int value) {
        if (mPref == null) {
            return;
        }
        SharedPreferences.Editor prefEditor = mPref.edit();
        prefEditor.putInt(key, value);
        prefEditor.apply();
    }

    @Override
    public int getInt(String key, int defValue) {
        if (mPref == null) {
            return defValue;
        }
        return mPref.getInt(key, defValue);
    }

    @Override
    public void putString(String key, String value) {
        if (mPref == null) {
            return;
        }
        SharedPreferences.Editor prefEditor = mPref.edit();
        prefEditor.putString(key, value);
        prefEditor.apply();
    }

    @Override
    public String getString(String key, String defValue) {
        if (mPref == null) {
            return defValue;
        }
        return mPref.getString(key, defValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        if (mPref == null) {
            return defaultValue;
        }
        return mPref.getBoolean(key, defaultValue);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        if (mPref == null) {
            return;
        }
        SharedPreferences.Editor prefEditor = mPref.edit();
        prefEditor.putBoolean(key, value);
        prefEditor.apply();
    }

    @Override
    public boolean isBranchOpenForNewUsers() {
        return getBoolean("branch_open", false);
    }

    @Override
    public void setBranchOpenForNewUsers(boolean open) {
        putBoolean("branch_open", open);
    }

    @Override
    public boolean isBranchHasBeenOpened() {
        return getBoolean("branch_has_been_opened", false);
    }

    @Override
    public void setBranchHasBeenOpened(boolean hasBeenOpened) {
        putBoolean("branch_has_been_opened", hasBeenOpened);
    }

    @Override
    public long getLastGetLocationTime() {
        return getLong("get_location_time", 0);
    }

    @Override
    public void setGetLocationTime(long time) {
        putLong("get_location_time", time);
    }

    @Override
    public long getLastGetSearchHintTime() {
        return getLong("last_get_search_hint_time", 0);
    }

    @Override
    public void setLastGetSearchHintTime(long time) {
        putLong("last_get_search_hint_time", time);
    }

    @Override
    public int getUniSearchPermissionGuideCloseCount() {
        return getInt("uni_search_permission_close", 0);
    }

    @Override
    public void setUniSearchPermissionGuideCloseCount(int count) {
        putInt("uni_search_permission_close", count);
    }

    @Override
    public long getUniSearchPermissionGuideCloseTime() {
        return getLong("uni_search_permission_close_time", 0);
    }

    @Override
    public void setUniSearchPermissionGuideCloseTime(long time) {
        putLong("uni_search_permission_close_time", time);
    }

    @Override
    public boolean isUniSearchPermissionButtonClicked() {
        return getBoolean("uni_search_permission_button_clicked", false);
    }

    /**
     * One-way setters like this one only store true. Nothing here resets the key except a generic
     * putBoolean with the same key.
     */
    @Override
    public void setUniSearchPermissionButtonClicked() {
        putBoolean("uni_search_permission_button_clicked", true);
    }

    @Override
    public boolean hasRequestedLocationPermission() {
        return getBoolean("requested_location_permission", false);
    }

    @Override
    public void setHasRequestedLocationPermission() {
        putBoolean("requested_location_permission", true);
    }

    @Override
    public long getRequestLocationPermissionTime() {
        return getLong("request_location_permission_time", 0);
    }

    @Override
    public void setRequestLocationPermissionTime(long time) {
        putLong("request_location_permission_time", time);
    }

    @Override
    public boolean isMaskViewPermissionButtonClicked() {
        return getBoolean("mask_view_permission_button_clicked", false);
    }

    @Override
    public void setMaskViewPermissionButtonClicked() {
        putBoolean("mask_view_permission_button_clicked", true);
    }

    @Override
    public boolean isRecommendInSearchOpen() {
        return getBoolean("search_mask_recommend_switch", true);
    }

    @Override
    public void openRecommendInSearch(boolean open) {
        putBoolean("search_mask_recommend_switch", open);
    }

    @Override
    public boolean isFocusSearchOnEnterDrawerSwitchOn() {
        return getBoolean("focus_search_on_enter_drawer", false);
    }

    @Override
    public void setFocusSearchOnEnterDrawerSwitch(boolean isSwitchOn) {
        putBoolean("focus_search_on_enter_drawer", isSwitchOn);
    }

    @Override
    public boolean shouldShownBranchSearchGuide() {
        return getBoolean("show_branch_search_guide", true);
    }

    @Override
    public void setShouldShownBranchSearchGuide(boolean shown) {
        putBoolean("show_branch_search_guide", shown);
    }

    @Override
    public long getBranchSearchGuideShowTime() {
        return getLong("branch_search_guide_show_time", 0);
    }

    @Override
    public void setBranchSearchGuideShowTime(long time) {
        putLong("branch_search_guide_show_time", time);
    }

    @Override
    public boolean isBranchSearchGuideOpenClicked() {
        return getBoolean("branch_search_guide_open", false);
    }

    @Override
    public void setBranchSearchGuideOpenClicked() {
        putBoolean("branch_search_guide_open", true);
    }

    @Override
    public long getEnterSearchTime() {
        return getLong("enter_search_time", 0);
    }

    @Override
    public void setEnterSearchTime(long time) {
        putLong("enter_search_time", time);
    }

    @Override
    public boolean shouldQuickSearchGuideShow() {
        return getBoolean("quick_search_guide_show", false);
    }

    @Override
    public void setShouldQuickSearchGuideShow(boolean show) {
        putBoolean("quick_search_guide_show", show);
    }

    /**
     * There is no matching getter here, so this value is read back through getLong with the same
     * key. It is separate from the boolean key used by setShouldQuickSearchGuideShow.
     */
    @Override
    public void setQuickSearchGuideShowTime(long time) {
        putLong("quick_search_guide_show_time", time);
    }

    @Override
    public boolean isSearchMaskRecommendConfigEnabled() {
        return getBoolean("search_mask_recommend_config", false);
    }

    @Override
    public void enableSearchMaskRecommendConfig(boolean enabled) {
        putBoolean("search_mask_recommend_config", enabled);
    }

    @Override
    public boolean getMiuiBranchCloudConfig() {
        return getBoolean("miui_branch_cloud_config", false);
    }

    @Override
    public void setMiuiBranchCloudConfig(boolean enabled) {
        putBoolean("miui_branch_cloud_config", enabled);
    }

    @Override
    public boolean getMiuiQuickSearchCloudConfig() {
        return getBoolean("miui_quick_search_cloud_config", false);
    }

    @Override
    public void setMiuiQuickSearchCloudConfig(boolean enabled) {
        putBoolean("miui_quick_search_cloud_config", enabled);
    }

    @Override
    public boolean getMiuiShowNewFeatureCloudConfig() {
        return getBoolean("miui_show_new_feature", false);
    }

    @Override
    public void setMiuiShowNewFeatureCloudConfig(boolean enabled) {
        putBoolean("miui_show_new_feature", enabled);
    }

    @Override
    public void setUuidExpireTime(long expireTime) {
        putLong("uuid_expire", expireTime);
    }

    @Override
    public long getUuidExpireTime() {
        return getLong("uuid_expire", 0);
    }

    @Override
    public void setUuidCache(String uuidCache) {
        putString("uuid_cache", uuidCache);
    }

    @Override
    public String getUuidCache() {
        return getString("uuid_cache", "");
    }

    @Override
    public boolean openDrawerByDefault() {
        return getBoolean("open_drawer_by_default", false);
    }

    @Override
    public void setOpenDrawerByDefault(boolean enabled) {
        putBoolean("open_drawer_by_default", enabled);
    }

    @Override
    public boolean isGuildType1AlreadyShow() {
        return getBoolean("branch_guide_1_show", false);
    }

    @Override
    public void setGuildType1AlreadyShow(boolean show) {
        putBoolean("branch_guide_1_show", show);
    }

    @Override
    public boolean isCloudConfigReceived() {
        return getBoolean("is_cloud_config_received", false);
    }

    @Override
    public void setCloudConfigReceived(boolean receivedSucessfully) {
        putBoolean("is_cloud_config_received", receivedSucessfully);
    }

    @Override
    public boolean isBranchSwitchOn() {
        return getBoolean("branch_switch_on", false);
    }

    @Override
    public void setBranchSwitchOn(boolean isOn) {
        putBoolean("branch_switch_on", isOn);
    }

    @Override
    public boolean hasChangedDrawerMode() {
        return CommercialPreferenceUtils.getInstance().hasChangedDrawerMode();
    }

    @Override
    public void setHasChangedDrawerMode(boolean hasChanged) {
        CommercialPreferenceUtils.getInstance().setHasChangedDrawerMode(hasChanged);
    }

    @Override
    public boolean needShowSettingTip() {
        return CommercialPreferenceUtils.getInstance().needShowSettingTip();
    }

    @Override
    public void hideSettingsTip() {
        CommercialPreferenceUtils.getInstance().hideSettingsTip();
    }

    @Override
    public int getShowNewFeatureCounts() {
        return CommercialPreferenceUtils.getInstance().getShowNewFeatureCounts();
    }

    @Override
    public void updateShowNewFeatureCounts() {
        CommercialPreferenceUtils.getInstance().updateShowNewFeatureCounts();
    }

    @Override
    public void resetShowNewFeatureCounts() {
        CommercialPreferenceUtils.getInstance().resetShowNewFeatureCounts();
    }

    @Override
    public long getShowNewFeatureTime() {
        return CommercialPreferenceUtils.getInstance().getShowNewFeatureTime();
    }

    @Override
    public void updateShowNewFeatureTime() {
        CommercialPreferenceUtils.getInstance().updateShowNewFeatureTime();
    }

    @Override
    public void resetShowNewFeatureTime() {
        CommercialPreferenceUtils.getInstance().resetShowNewFeatureTime();
    }

    @Override
    public boolean isDragIconToHomeGuideShow() {
        return CommercialPreferenceUtils.getInstance().isDragIconToHomeGuideShow();
    }

    @Override
    public void setDragIconToHomeGuideShow() {
        CommercialPreferenceUtils.getInstance().setDragIconToHomeGuideShow();
    }

    @Override
    public boolean isChangeToDrawerForBranch() {
        return CommercialPreferenceUtils.getInstance().isChangeToDrawerForBranch();
    }

    @Override
    public void setChangeToDrawerForBranch() {
        CommercialPreferenceUtils.getInstance().setChangeToDrawerForBranch();
    }

    @Override
    public void setEnterFolderTimestamp(long timestamp) {
        CommercialPreferenceUtils.getInstance().setEnterFolderTimestamp(timestamp);
    }

    @Override
    public long getEnterFolderTimestamp() {
        return CommercialPreferenceUtils.getInstance().getEnterFolderTimestamp();
    }

    @Override
    public void setUpdateDrawerModeForCloudConfig(boolean update) {
        CommercialPreferenceUtils.getInstance().setUpdateDrawerModeForCloudConfig(update);
    }

    @Override
    public boolean getUpdateDrawerModeForCloudConfig() {
        return CommercialPreferenceUtils.getInstance().getUpdateDrawerModeForCloudConfig();
    }

    @Override
    public void setFirstTimeEnterDrawer(boolean firstTime) {
        CommercialPreferenceUtils.getInstance().setFirstTimeEnterDrawer(firstTime);
    }

    @Override
    public boolean isFirstTimeEnterDrawer() {
        return CommercialPreferenceUtils.getInstance().isFirstTimeEnterDrawer();
    }

    @Override
    public void setNewFeatureShowed(boolean show) {
        CommercialPreferenceUtils.getInstance().setNewFeatureShowed(show);
    }

    @Override
    public boolean isNewFeatureShowed() {
        return CommercialPreferenceUtils.getInstance().isNewFeatureShowed();
    }

    @Override
    public void setNewFeatureFirstShow(boolean show) {
        CommercialPreferenceUtils.getInstance().setNewFeatureFirstShow(show);
    }

    @Override
    public boolean isNewFeatureFirstShow() {
        return CommercialPreferenceUtils.getInstance().isNewFeatureFirstShow();
    }

    @Override
    public int getBranchShowTypeVersion() {
        return getInt("is_show_branch_new_version", 1);
    }

    @Override
    public void setBranchShowTypeVersion(int version) { putInt("is_show_branch_new_version", version); }

    @Override
    public boolean isUseMiAppStore() {
        return getBoolean("use_mi_app_store", false);
    }

    @Override
    public void setUseMiAppStore(boolean enabled) {
        putBoolean("use_mi_app_store", enabled);
    }

}
