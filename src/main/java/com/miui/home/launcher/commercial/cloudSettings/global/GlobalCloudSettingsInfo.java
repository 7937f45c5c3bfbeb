/*
 * Holds the international cloud settings. A master flag, set from the record's top-level
 * isCloseAd, gates every per-folder default, and the per-folder flags come from a list of tagged
 * configs. updateInfo sets the master and refresh flags, then walks the configs, routing each by
 * tag id to one setter; the getters combine a per-folder flag with the master. Before the first
 * update the master is false, so every default getter reads off although most per-folder flags
 * start true. X-out, folder-open-only, protection and premium queries give fixed answers here.
 */
package com.miui.home.launcher.commercial.cloudSettings.global;

import com.miui.home.launcher.MiuiHomeLog;
import com.miui.home.launcher.commercial.cloudSettings.CloudSettingsInfo;
import com.miui.home.launcher.common.Utilities;
import com.miui.msa.global.guessyoulike.v1.GlobalCloudAdConfig;
import com.miui.msa.global.guessyoulike.v1.GlobalColudControlInfo;

import java.util.List;

public class GlobalCloudSettingsInfo extends CloudSettingsInfo {

    /**
     * Master gate combined with each per-folder default getter below; the user-folder limit count
     * is the one value it does not gate.
     */
    private boolean mCanFolderSwitchOnAsDefault = false;

    /**
     * Per-folder flags start true, so once the master opens, a folder kind counts as on unless a
     * config closes it. A tag missing from a later record keeps the flag's earlier value.
     */
    private boolean mIsToolsFolderSwitchOnAsDefault = true;

    /**
     * Set only from the record's refresh field; stays false until a fetch says otherwise.
     */
    private boolean mIsRequestWhenClickRefresh = false;

    private boolean mIsGameFolderGuessYouLikeAdsOn = true;

    private boolean mIsGameFolderPreinstallAdsOn = true;

    private boolean mIsRecommendFolderPreinstallAdOn = true;

    private boolean mIsUserGameFolderGuessYouLikeAdsOn = true;

    /**
     * Starts off with a limit of one; both values change only through the user-folder tag.
     */
    private UserFolderRecommendInfo mUserFolderRecommendInfo = new UserFolderRecommendInfo();

    public GlobalCloudSettingsInfo() {
    }

    private boolean canFolderSwitchOnAsDefault() {
        return mCanFolderSwitchOnAsDefault;
    }

    private void setCanFolderSwitchOnAsDefault(boolean value) {
        this.mCanFolderSwitchOnAsDefault = value;
        MiuiHomeLog.log("CloudSettingsInfo", "mCanFolderSwitchOnAsDefault=" + mCanFolderSwitchOnAsDefault);
    }

    @Override
    public boolean isRequestWhenClickRefresh() {
        return mIsRequestWhenClickRefresh;
    }

    @Override
    public boolean isShowXOut() {
        return false;
    }

    @Override
    public boolean isOnlyRequestWhenFolderOpen() {
        // Fixed on this build; the cloud record is not consulted for it.
        return true;
    }

    @Override
    public long getXOutProtectionInMillis() {
        return 0L;
    }

    @Override
    public boolean isPremiumPhone() {
        return false;
    }

    private void setToolsFolderSwitchOnAsDefault(boolean isToolsFolderSwitchOnAsDefault) {
        this.mIsToolsFolderSwitchOnAsDefault = isToolsFolderSwitchOnAsDefault;
        MiuiHomeLog.log("CloudSettingsInfo", "mIsToolsFolderSwitchOnAsDefault=" + mIsToolsFolderSwitchOnAsDefault);
    }

    private void setIsRequestWhenClickRefresh(boolean isRequestWhenClickRefresh) {
        this.mIsRequestWhenClickRefresh = isRequestWhenClickRefresh;
        MiuiHomeLog.log("CloudSettingsInfo", "mIsRequestWhenClickRefresh=" + mIsRequestWhenClickRefresh);
    }

    private void setIsGameFolderGuessYouLikeAdsOn(boolean isGameFolderGuessYouLikeAdsOn) {
        this.mIsGameFolderGuessYouLikeAdsOn = isGameFolderGuessYouLikeAdsOn;
        MiuiHomeLog.log("CloudSettingsInfo", "mIsGameFolderGuessYouLikeAdsOn=" + mIsGameFolderGuessYouLikeAdsOn);
    }

    private void setIsGameFolderPreinstallAdsOn(boolean isGameFolderPreinstallAdsOn) {
        this.mIsGameFolderPreinstallAdsOn = isGameFolderPreinstallAdsOn;
        MiuiHomeLog.log("CloudSettingsInfo", "mIsGameFolderPreinstallAdsOn=" + mIsGameFolderPreinstallAdsOn);
    }

    private void setIsRecommendFolderPreinstallAdOn(boolean isRecommendFolderPreinstallAdOn) {
        this.mIsRecommendFolderPreinstallAdOn = isRecommendFolderPreinstallAdOn;
        MiuiHomeLog.log("CloudSettingsInfo", "mIsRecommendFolderPreinstallAdOn=" + mIsRecommendFolderPreinstallAdOn);
    }

    private void setIsUserGameFolderGuessYouLikeAdsOn(boolean isUserGameFolderGuessYouLikeAdsOn) {
        this.mIsUserGameFolderGuessYouLikeAdsOn = isUserGameFolderGuessYouLikeAdsOn;
        MiuiHomeLog.log("CloudSettingsInfo", "mIsUserGameFolderGuessYouLikeAdsOn=" + mIsUserGameFolderGuessYouLikeAdsOn);
    }

    /**
     * Example: with the guess-you-like tag closed, the preinstall tag open and the master open,
     * this gives true; with the master closed it is false whatever the tags say.
     */
    public boolean isRecommendFolderSwitchOnAsDefault() {
        // on when either guess-you-like (1.302.4.1) or preinstall (1.302.4.2) ads are on
        return (mIsRecommendGuessYouLikeAdsOn || mIsRecommendFolderPreinstallAdOn)
                && canFolderSwitchOnAsDefault();
    }

    public boolean isRecommendFolderGuessYouLikeAdsOnAsDefault() {
        // Only the guess-you-like flag counts, so this can be false while
        // isRecommendFolderSwitchOnAsDefault is true.
        return mIsRecommendGuessYouLikeAdsOn && canFolderSwitchOnAsDefault();
    }

    public boolean isToolsFolderSwitchOnAsDefault() {
        return mIsToolsFolderSwitchOnAsDefault && canFolderSwitchOnAsDefault();
    }

    public boolean isGamesFolderSwitchOnAsDefault() {
        // on when either guess-you-like (1.302.4.13) or preinstall (1.302.4.12) ads are on
        return (mIsGameFolderGuessYouLikeAdsOn || mIsGameFolderPreinstallAdsOn)
                && canFolderSwitchOnAsDefault();
    }

    public boolean isGameFolderGuessYouLikeAdsOnAsDefault() {
        return mIsGameFolderGuessYouLikeAdsOn && canFolderSwitchOnAsDefault();
    }

    public int getShowRecommendUserFolderMaxCount() {
        // Not gated by the master flag; the controller reads it only after
        // isUserFolderShowRecommendAppsAsDefault returns true.
        return mUserFolderRecommendInfo.getLimitCount();
    }

    public boolean isUserFolderShowRecommendAppsAsDefault() {
        return mUserFolderRecommendInfo.isSwitchOnAsDefault()
                && canFolderSwitchOnAsDefault();
    }

    public boolean isUserGameFolderSwitchOnAsDefault() {
        return mIsUserGameFolderGuessYouLikeAdsOn && canFolderSwitchOnAsDefault();
    }

    public void updateInfo(GlobalColudControlInfo globalColudControlInfo) {
        if (globalColudControlInfo != null) {
            // true means can not switch on as default, so here we need to reverse the value
            setCanFolderSwitchOnAsDefault(!globalColudControlInfo.isCloseAd());

            // Needs an exact match on the literal; null or any other value turns refresh-click
            // requests off.
            setIsRequestWhenClickRefresh("query".equals(globalColudControlInfo.getRefresh()));

            updateEveryFolderInfo(globalColudControlInfo);
        } else {
            MiuiHomeLog.log("CloudSettingsInfo", "globalCloudControlInfo is null");
        }
    }

    private void updateEveryFolderInfo(GlobalColudControlInfo globalColudControlInfo) {
        // A null list skips the walk and leaves every per-folder flag as it was; a null entry is
        // logged and skipped.
        List<GlobalCloudAdConfig> configs = globalColudControlInfo.getConfigs();
        MiuiHomeLog.log("CloudSettingsInfo", "configs=" + (configs == null ? "null" : configs.size()));
        if (configs != null) {
            Utilities.stream(configs).forEach(globalCloudAdConfig -> {
                if (globalCloudAdConfig != null) {
                    String tagId = globalCloudAdConfig.getTagId();
                    boolean on = !globalCloudAdConfig.isCloseAd();
                    // Read for every entry but stored only for the user-folder tag.
                    int count = globalCloudAdConfig.getCount();
                    // Each tag id goes to one setter; an id matching none of the seven listed is
                    // ignored.
                    if ("1.302.4.1".equals(tagId)) {
                        setRecommendFolderGuessYouLikeAdsOn(on);
                    } else if ("1.302.4.9".equals(tagId)) {
                        setToolsFolderSwitchOnAsDefault(on);
                    } else if ("1.302.4.10".equals(tagId)) {
                        mUserFolderRecommendInfo.setSwitchOnAsDefault(on);
                        // Becomes the slot limit the controller applies to its sorted user
                        // folders, so zero leaves every user folder off.
                        mUserFolderRecommendInfo.setLimitCount(count);
                    } else if ("1.302.4.13".equals(tagId)) {
                        setIsGameFolderGuessYouLikeAdsOn(on);
                    } else if ("1.302.4.12".equals(tagId)) {
                        setIsGameFolderPreinstallAdsOn(on);
                    } else if ("1.302.4.2".equals(tagId)) {
                        setIsRecommendFolderPreinstallAdOn(on);
                    } else if ("1.302.4.18".equals(tagId)) {
                        setIsUserGameFolderGuessYouLikeAdsOn(on);
                    }
                } else {
                    MiuiHomeLog.log("CloudSettingsInfo", "GlobalCloudAdConfig is null");
                }
            });
        }
    }

    /**
     * Pairs the user-folder switch with how many user folders it covers.
     */
    class UserFolderRecommendInfo {
        private boolean mIsSwitchOnAsDefault = false;

        private int mLimitCount = 1;

        public UserFolderRecommendInfo() {}

        public boolean isSwitchOnAsDefault() {
            return mIsSwitchOnAsDefault;
        }

        public void setSwitchOnAsDefault(boolean isSwitchOnAsDefault) {
            this.mIsSwitchOnAsDefault = isSwitchOnAsDefault;
            MiuiHomeLog.log("CloudSettingsInfo", "mIsSwitchOnAsDefault=" + mIsSwitchOnAsDefault);
        }

        public int getLimitCount() {
            return mLimitCount;
        }

        public void setLimitCount(int limitCount) {
            this.mLimitCount = limitCount;
            MiuiHomeLog.log("CloudSettingsInfo", "mLimitCount=" + mLimitCount);
        }
    }
}
