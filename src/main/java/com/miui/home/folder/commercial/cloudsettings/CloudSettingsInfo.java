/*
 * Holds the cloud ad flags that the region-specific settings subclasses share. The
 * recommend-folder guess-you-like flag lives here because both subclasses read it; every other
 * flag comes from the abstract getters.
 */
package com.miui.home.folder.commercial.cloudsettings;

import com.miui.home.common.MiuiHomeLog;

public abstract class CloudSettingsInfo {
    /**
     * Defaults to on until a cloud response sets it, so folders can behave as enabled before the
     * first successful fetch.
     */
    protected boolean mIsRecommendGuessYouLikeAdsOn = true;

    protected void setRecommendFolderGuessYouLikeAdsOn(boolean isRecommendGuessYouLikeAdsOn) {
        this.mIsRecommendGuessYouLikeAdsOn = isRecommendGuessYouLikeAdsOn;
        MiuiHomeLog.log("CloudSettingsInfo", "mIsRecommendGuessYouLikeAdsOn=" + mIsRecommendGuessYouLikeAdsOn);
    }

    public abstract boolean isShowXOut();
    public abstract boolean isOnlyRequestWhenFolderOpen();
    public abstract boolean isRequestWhenClickRefresh();
    public abstract long getXOutProtectionInMillis();
    public abstract boolean isPremiumPhone();
}
