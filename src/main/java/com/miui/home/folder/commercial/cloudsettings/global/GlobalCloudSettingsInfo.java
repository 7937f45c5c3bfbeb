/*
 * Stores the international cloud ad flags per folder type and combines them with a master switch.
 * updateInfo sets the master switch and the refresh mode from the top-level response, then applies
 * each per-tag config to one folder flag or to the user-folder recommendation settings. Every
 * public default query ANDs its flags with the master switch. The master switch starts off, so
 * nothing defaults on until a response enables ads.
 */
package com.miui.home.folder.commercial.cloudsettings.global;

import com.miui.home.common.MiuiHomeLog;
import com.miui.home.common.utils.StreamUtils;
import com.miui.home.folder.commercial.cloudsettings.CloudSettingsInfo;
import com.miui.msa.global.guessyoulike.v1.GlobalCloudAdConfig;
import com.miui.msa.global.guessyoulike.v1.GlobalColudControlInfo;

import java.util.List;

public class GlobalCloudSettingsInfo extends CloudSettingsInfo {
    /**
     * Master switch; it starts false, so every folder default stays off until the first update.
     */
    private boolean mCanFolderSwitchOnAsDefault = false;
    private boolean mIsToolsFolderSwitchOnAsDefault = true;
    private boolean mIsRequestWhenClickRefresh = false;
    private boolean mIsGameFolderGuessYouLikeAdsOn = true;
    private boolean mIsGameFolderPreinstallAdsOn = true;
    private boolean mIsRecommendFolderPreinstallAdOn = true;
    private boolean mIsUserGameFolderGuessYouLikeAdsOn = true;
    /**
     * Holds the user-folder switch and how many user folders it may cover.
     */
    private UserFolderRecommendInfo mUserFolderRecommendInfo = new UserFolderRecommendInfo();

    private boolean canFolderSwitchOnAsDefault() {
        return mCanFolderSwitchOnAsDefault;
    }

    private void setCanFolderSwitchOnAsDefault(boolean canFolderSwitchOnAsDefault) {
        this.mCanFolderSwitchOnAsDefault = canFolderSwitchOnAsDefault;
        MiuiHomeLog.log("CloudSettingsInfo", "mCanFolderSwitchOnAsDefault=" + mCanFolderSwitchOnAsDefault);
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
     * On if guess-you-like or preinstall ads are on for the recommend folder, and only with the
     * master switch on; for example, guess-you-like off and preinstall on gives true.
     */
    public boolean isRecommendFolderSwitchOnAsDefault() {
        return (mIsRecommendGuessYouLikeAdsOn || mIsRecommendFolderPreinstallAdOn) && canFolderSwitchOnAsDefault();
    }

    /**
     * Unlike the switch default, this ignores the preinstall flag.
     */
    public boolean isRecommendFolderGuessYouLikeAdsOnAsDefault() {
        return mIsRecommendGuessYouLikeAdsOn && canFolderSwitchOnAsDefault();
    }

    public boolean isToolsFolderSwitchOnAsDefault() { // 为你推荐的工具应用
        return mIsToolsFolderSwitchOnAsDefault && canFolderSwitchOnAsDefault();
    }

    public boolean isGamesFolderSwitchOnAsDefault() { // 游戏文件夹
        return (mIsGameFolderGuessYouLikeAdsOn || mIsGameFolderPreinstallAdsOn) && canFolderSwitchOnAsDefault();
    }

    public boolean isGameFolderGuessYouLikeAdsOnAsDefault() { // 游戏文件夹
        return mIsGameFolderGuessYouLikeAdsOn && canFolderSwitchOnAsDefault();
    }

    /**
     * Used as the stream limit when selecting user folders.
     */
    public int getShowRecommendUserFolderMaxCount() {
        return mUserFolderRecommendInfo.getLimitCount();
    }

    public boolean isUserFolderShowRecommendAppsAsDefault() { // 其它自定义文件夹
        return mUserFolderRecommendInfo.isSwitchOnAsDefault() && canFolderSwitchOnAsDefault();
    }

    /**
     * Reads only the user-game guess-you-like flag; no preinstall flag exists for user game
     * folders.
     */
    public boolean isUserGameFolderSwitchOnAsDefault() {
        return mIsUserGameFolderGuessYouLikeAdsOn && canFolderSwitchOnAsDefault();
    }

    /**
     * A null response changes nothing.
     */
    public void updateInfo(GlobalColudControlInfo globalCloudControlInfo) {
        if (globalCloudControlInfo != null) {
            setCanFolderSwitchOnAsDefault(!globalCloudControlInfo.isCloseAd());
            // Only the exact string "query" turns on refresh-triggered requests; null or any other
            // value turns them off.
            setIsRequestWhenClickRefresh("query".equals(globalCloudControlInfo.getRefresh()));
            updateEveryFolderInfo(globalCloudControlInfo);
        } else {
            MiuiHomeLog.log("CloudSettingsInfo", "globalCloudControlInfo is null");
        }
    }

    /**
     * Per-folder flags change only when their tag is present, so a tag left out of a response
     * keeps its earlier value, and unknown tags are ignored.
     */
    private void updateEveryFolderInfo(GlobalColudControlInfo globalCloudControlInfo) {
        List<GlobalCloudAdConfig> configs = globalCloudControlInfo.getConfigs();
        MiuiHomeLog.log("CloudSettingsInfo", "configs=" + (configs == null ? "null" : configs.size()));
        if (configs != null) {
            StreamUtils.stream(configs).forEach((globalCloudAdConfig) -> {
                if (globalCloudAdConfig != null) {
                    final String tagId = globalCloudAdConfig.getTagId();
                    final boolean isOn = !globalCloudAdConfig.isCloseAd();
                    // The count is read for every config but used only by the user-folder tag.
                    final int count = globalCloudAdConfig.getCount();

                    if ("1.302.4.1".equals(tagId)) { // 全包“为你推荐”文件夹
                        setRecommendFolderGuessYouLikeAdsOn(isOn);
                    } else if ("1.302.4.9".equals(tagId)) { // 全包“为你推荐的工具应用”文件夹
                        setToolsFolderSwitchOnAsDefault(isOn);
                    } else if ("1.302.4.10".equals(tagId)) { // 用户自建文件夹
                        mUserFolderRecommendInfo.setSwitchOnAsDefault(isOn);
                        // The limit comes straight from the cloud count; 0 means no user folder
                        // gets recommendations.
                        mUserFolderRecommendInfo.setLimitCount(count);
                    } else if ("1.302.4.13".equals(tagId)) { // 全包游戏文件夹
                        setIsGameFolderGuessYouLikeAdsOn(isOn);
                    } else if ("1.302.4.12".equals(tagId)) {  // 全包游戏文件夹
                        setIsGameFolderPreinstallAdsOn(isOn);
                    } else if ("1.302.4.2".equals(tagId)) {
                        // Preinstall ad flag for the recommend folder, combined with
                        // guess-you-like in isRecommendFolderSwitchOnAsDefault.
                        setIsRecommendFolderPreinstallAdOn(isOn);
                    } else if ("1.302.4.18".equals(tagId)) {
                        // Read by isUserGameFolderSwitchOnAsDefault.
                        setIsUserGameFolderGuessYouLikeAdsOn(isOn);
                    }
                } else {
                    MiuiHomeLog.log("CloudSettingsInfo", "GlobalCloudAdConfig is null");
                }
            });
        }
    }

    /**
     * Until its tag arrives, the user-folder switch is off with a limit of one folder.
     */
    class UserFolderRecommendInfo {
        private boolean mIsSwitchOnAsDefault = false;
        private int mLimitCount = 1;

        public boolean isSwitchOnAsDefault() {
            return mIsSwitchOnAsDefault;
        }

        public void setSwitchOnAsDefault(boolean switchOnAsDefault) {
            this.mIsSwitchOnAsDefault = switchOnAsDefault;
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

    @Override
    public boolean isRequestWhenClickRefresh() {
        return mIsRequestWhenClickRefresh;
    }

    @Override
    public boolean isShowXOut() {
        // International builds never show X-out, always request only when a folder opens, and
        // report zero protection time and a non-premium phone.
        return false;
    }

    @Override
    public boolean isOnlyRequestWhenFolderOpen() {
        return true;
    }

    @Override
    public long getXOutProtectionInMillis() {
        return 0;
    }

    @Override
    public boolean isPremiumPhone() {
        return false;
    }
}
