/*
 * A singleton over BaseSharePreference, bound to the preference file "launcher_sharedpreference"
 * with the application taken from BranchImplement. Each method reads or writes one fixed key with
 * a fixed default. A few methods add logic: incrementing a counter, stamping the current time, or
 * one-way flags that only store true.
 */
package com.mi.globallauncher.manager;

import android.annotation.SuppressLint;

import com.miui.privacy.utils.BaseSharePreference;

public class CommercialPreferenceUtils extends BaseSharePreference {
    private static final String PREF_NAME = "launcher_sharedpreference";
    /**
     * Runs on the first getInstance call, when the holder class is initialised. BranchImplement
     * must already hold the application by then.
     */
    private CommercialPreferenceUtils() {
        super(PREF_NAME, BranchImplement.getInstance().getApplication());
    }

    public static CommercialPreferenceUtils getInstance() {
        return Holder.sInstance;
    }

    /**
     * Holder idiom: the JVM initialises this nested class only on first access and does so once
     * across threads, so no explicit locking is needed.
     */
    private static class Holder {
        /**
         * Silences the lint warning about a static field holding an object built with a Context.
         */
        @SuppressLint("StaticFieldLeak")
        private static CommercialPreferenceUtils sInstance = new CommercialPreferenceUtils();
    }

    public boolean hasChangedDrawerMode() {
        return getBoolean("mihome_drawer_mode_changed", false);
    }

    public void setHasChangedDrawerMode(boolean hasChanged) {
        putBoolean("mihome_drawer_mode_changed", hasChanged);
    }

    public boolean needShowSettingTip() {
        // Defaults to true, so the tip counts as needed until hideSettingsTip stores false, and
        // nothing here turns it back on.
        return getBoolean("need_show_setting_tip", true);
    }

    public void hideSettingsTip() {
        putBoolean("need_show_setting_tip", false);
    }

    public int getShowNewFeatureCounts() {
        return getInt("show_new_feature_counts", 0);
    }

    /**
     * Reads and then writes with no locking. For example, a stored 2 becomes 3, and an absent key
     * reads 0 and becomes 1.
     */
    public void updateShowNewFeatureCounts() {
        int count = getShowNewFeatureCounts();
        putInt("show_new_feature_counts", count + 1);
    }

    public void resetShowNewFeatureCounts() {
        putInt("show_new_feature_counts", 0);
    }

    public long getShowNewFeatureTime() {
        return getLong("show_new_feature_time", 0);
    }

    public void updateShowNewFeatureTime() {
        // Stores the current wall-clock time in milliseconds. A reset writes 0, the same as the
        // default, so reset and never-set read the same.
        putLong("show_new_feature_time", System.currentTimeMillis());
    }

    public void resetShowNewFeatureTime() {
        putLong("show_new_feature_time", 0);
    }

    public boolean isDragIconToHomeGuideShow() {
        return getBoolean("drag_icon_to_home_guide", false);
    }

    public void setDragIconToHomeGuideShow() {
        putBoolean("drag_icon_to_home_guide", true);
    }

    public boolean isChangeToDrawerForBranch() {
        return getBoolean("change_to_drawer_for_branch", false);
    }

    public void setChangeToDrawerForBranch() {
        putBoolean("change_to_drawer_for_branch", true);
    }

    public void setEnterFolderTimestamp(long timestamp) {
        putLong("click_folder_timestamp", timestamp);
    }

    public long getEnterFolderTimestamp() {
        return getLong("click_folder_timestamp", 0);
    }

    public void setUpdateDrawerModeForCloudConfig(boolean update) {
        putBoolean("update_drawer_mode_for_cloud_config", update);
    }

    public boolean getUpdateDrawerModeForCloudConfig() {
        return getBoolean("update_drawer_mode_for_cloud_config", false);
    }

    public void setFirstTimeEnterDrawer(boolean firstTime) {
        putBoolean("first_time_enter_drawer", firstTime);
    }

    public boolean isFirstTimeEnterDrawer() {
        // Defaults to false, so a caller that wants "first time" behaviour must store true
        // explicitly before reading it.
        return getBoolean("first_time_enter_drawer", false);
    }

    public void setNewFeatureShowed(boolean show) {
        putBoolean("new_feature_show", show);
    }

    public boolean isNewFeatureShowed() {
        return getBoolean("new_feature_show", false);
    }

    public void setNewFeatureFirstShow(boolean show) {
        putBoolean("new_feature_first_show", show);
    }

    public boolean isNewFeatureFirstShow() {
        return getBoolean("new_feature_first_show", false);
    }

}
