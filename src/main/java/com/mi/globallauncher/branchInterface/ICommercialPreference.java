/*
 * Typed store for search, guide, drawer and cloud-config preferences. Most entries come as a
 * getter and setter pair, with timestamps as long values and counts as int values. The generic get
 * and put methods reach any key directly, containKey tells whether a key is present, and
 * setupContext supplies a Context.
 */
package com.mi.globallauncher.branchInterface;

import android.content.Context;

public interface ICommercialPreference {
    // quickSearchCloudConfig
    boolean getMiuiQuickSearchCloudConfig();

    void setMiuiQuickSearchCloudConfig(boolean isOpen);

    // branchCloudConfig
    boolean getMiuiBranchCloudConfig();

    void setMiuiBranchCloudConfig(boolean isOpen);

    // newFeatureCloudConfig
    boolean getMiuiShowNewFeatureCloudConfig();

    void setMiuiShowNewFeatureCloudConfig(boolean isOpen);

    // system switch
    boolean isBranchSwitchOn();

    void setBranchSwitchOn(boolean isOpen);
    
    boolean isBranchHasBeenOpened();

    void setBranchHasBeenOpened(boolean opened);

    // new user and old user
    boolean isBranchOpenForNewUsers();

    void setBranchOpenForNewUsers(boolean isNewUsers);

    boolean isRecommendInSearchOpen();

    /**
     * Setter that pairs with isRecommendInSearchOpen.
     */
    void openRecommendInSearch(boolean open);

    boolean shouldShownBranchSearchGuide();

    void setShouldShownBranchSearchGuide(boolean shown);

    boolean isCloudConfigReceived();

    void setCloudConfigReceived(boolean success);

    // if update drawer mode for cloud config
    boolean getUpdateDrawerModeForCloudConfig();

    void setUpdateDrawerModeForCloudConfig(boolean has);

    void setupContext(Context context);

    long getLastGetLocationTime();

    void setGetLocationTime(long timeStamp);
    
    /**
     * defaultValue is a fallback the caller supplies. A stored value equal to it looks the same as
     * an absent key, which containKey can tell apart.
     */
    boolean getBoolean(String key, boolean defaultValue);

    int getInt(String key, int defaultValue);

    long getLong(String key, long defaultValue);

    String getString(String key, String defaultValue);

    void putBoolean(String key, boolean value);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putString(String key, String value);
    
    long getUniSearchPermissionGuideCloseTime();

    void setUniSearchPermissionGuideCloseTime(long timeStamp);
    
    int getUniSearchPermissionGuideCloseCount();

    void setUniSearchPermissionGuideCloseCount(int count);
    
    long getBranchSearchGuideShowTime();

    void setBranchSearchGuideShowTime(long timeStamp);

    // drag icon to home screen guide
    boolean isDragIconToHomeGuideShow();

    /**
     * Takes no argument, and no method here clears the flag, so through this interface it can only
     * be set. The setters for location permission, drawer-for-branch, the two permission buttons
     * and the guide open click work the same way.
     */
    void setDragIconToHomeGuideShow();

    boolean shouldQuickSearchGuideShow();

    void setShouldQuickSearchGuideShow(boolean show);

    long getLastGetSearchHintTime();

    void setLastGetSearchHintTime(long timeStamp);

    void setQuickSearchGuideShowTime(long time);

    boolean isGuildType1AlreadyShow();

    void setGuildType1AlreadyShow(boolean isShow);

    boolean hasRequestedLocationPermission();

    /**
     * One-way like setDragIconToHomeGuideShow: no argument and no reset here.
     */
    void setHasRequestedLocationPermission();

    long getRequestLocationPermissionTime();

    void setRequestLocationPermissionTime(long time);

    boolean hasChangedDrawerMode();

    void setHasChangedDrawerMode(boolean isChanged);

    void setChangeToDrawerForBranch();

    boolean isChangeToDrawerForBranch();

    boolean isFirstTimeEnterDrawer();

    void setFirstTimeEnterDrawer(boolean isFirst);

    void setUniSearchPermissionButtonClicked();

    boolean isUniSearchPermissionButtonClicked();

    void setMaskViewPermissionButtonClicked();

    boolean isMaskViewPermissionButtonClicked();

    void setEnterFolderTimestamp(long timestamp);

    long getEnterFolderTimestamp();

    long getEnterSearchTime();

    void setEnterSearchTime(long timestamp);

    /**
     * The new-feature time and count each have reset, update and get methods. Update takes no
     * value, so the implementation supplies the new time or count itself.
     */
    void resetShowNewFeatureTime();

    void updateShowNewFeatureTime();

    long getShowNewFeatureTime();

    void resetShowNewFeatureCounts();

    void updateShowNewFeatureCounts();

    int getShowNewFeatureCounts();

    boolean isNewFeatureFirstShow();

    void setNewFeatureFirstShow(boolean isFirstShow);

    void enableSearchMaskRecommendConfig(boolean enable);

    boolean isSearchMaskRecommendConfigEnabled();

    void setNewFeatureShowed(boolean isNewFeatureShowed);

    boolean isNewFeatureShowed();

    void setOpenDrawerByDefault(boolean isOpenByDefault);

    boolean openDrawerByDefault();

    /**
     * The cached uuid and its expiry time are stored separately. Nothing here ties them together,
     * so callers read both.
     */
    long getUuidExpireTime();

    void setUuidExpireTime(long timeStamp);

    void setUuidCache(String uuid);

    String getUuidCache();

    boolean isUseMiAppStore();

    void setUseMiAppStore(boolean useMiAppStore);

    void setFocusSearchOnEnterDrawerSwitch(boolean isOpen);

    boolean isFocusSearchOnEnterDrawerSwitchOn();

    boolean isBranchSearchGuideOpenClicked();

    void setBranchSearchGuideOpenClicked();

    void setBranchShowTypeVersion(int version);

    int getBranchShowTypeVersion();

    /**
     * Takes no argument, and no method here turns needShowSettingTip back on.
     */
    void hideSettingsTip();

    boolean needShowSettingTip();

    boolean containKey(String key);
}
