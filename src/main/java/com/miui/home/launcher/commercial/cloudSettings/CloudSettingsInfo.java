package com.miui.home.launcher.commercial.cloudSettings;

import com.miui.home.launcher.MiuiHomeLog;

public abstract class CloudSettingsInfo {
    /**
     * Starts true, so until a cloud update arrives the recommend folder guess-you-like ads count
     * as on.
     */
    protected boolean mIsRecommendGuessYouLikeAdsOn = true;

    protected void setRecommendFolderGuessYouLikeAdsOn(boolean isShow) {
        mIsRecommendGuessYouLikeAdsOn = isShow;
        MiuiHomeLog.log("CloudSettingsInfo", "mIsRecommendGuessYouLikeAdsOn=" + mIsRecommendGuessYouLikeAdsOn);
    }

    // support x out ad, and set protection in period
    public abstract boolean isShowXOut();

    // only cn build support this info
    public abstract boolean isOnlyRequestWhenFolderOpen();

    // only cn build support this info
    public abstract long getXOutProtectionInMillis();

    // only cn build support this info
    public abstract boolean isPremiumPhone();

    // only global build support this info
    public abstract boolean isRequestWhenClickRefresh();
}
