/*
 * Stores the CN cloud control values that folder ad features read. CNCloudSettingsController
 * passes each non-null response to updateInfo, which overwrites every field and logs each new
 * value. Until the first update, the defaults apply: X-out hidden, not premium, no open-only
 * requests and zero protection time, with guess-you-like ads on from the base class.
 */
package com.miui.home.folder.commercial.cloudsettings.cn;

import android.text.TextUtils;

import com.miui.home.common.MiuiHomeLog;
import com.miui.home.folder.commercial.cloudsettings.CloudSettingsInfo;
import com.miui.msa.internal.preinstall.v2.CNColudControlInfo;

public class CNCloudSettingsInfo extends CloudSettingsInfo {
    private boolean mIsShowXOut = false;
    private boolean mIsPremiumPhone = false;
    private boolean mOnlyRequestWhenFolderOpen = false;
    private long mXOutProtectionInMillis = 0;

    /**
     * CN uses the shared guess-you-like flag directly as the recommend-folder switch default.
     */
    public boolean isRecommendFolderSwitchOnAsDefault() {
        return mIsRecommendGuessYouLikeAdsOn;
    }

    /**
     * Each call rewrites all five values from the response, so nothing from an older response is
     * left behind.
     */
    public void updateInfo(CNColudControlInfo cnColudControlInfo) {
        if (cnColudControlInfo != null) {
            // The cloud reports "ad closed", so the flag is inverted: isCloseAd true turns
            // recommendations off.
            setRecommendFolderGuessYouLikeAdsOn(!cnColudControlInfo.isCloseAd());
            // Only the exact query type "GetAdWithOpenFolder" gives true. TextUtils.equals returns
            // false for a null type, so any other or missing value allows requests outside folder
            // open.
            setOnlyRequestWhenFolderOpen(TextUtils.equals("GetAdWithOpenFolder", cnColudControlInfo.getQueryType()));
            setIsShowXOut(cnColudControlInfo.isOpenXout());
            setIsPremiumPhone(cnColudControlInfo.isPremiumPhone());
            setXOutProtectionInMillis(cnColudControlInfo.getxOutProtectionInMillis());
        } else {
            MiuiHomeLog.log("CloudSettingsInfo", "cnColudControlInfo is null");
        }
    }

    private void setXOutProtectionInMillis(long xoutProtectionInMillis) {
        this.mXOutProtectionInMillis = xoutProtectionInMillis;
        MiuiHomeLog.log("CloudSettingsInfo", "mXOutProtectionInMillis=" + mXOutProtectionInMillis);
    }

    private void setIsShowXOut(boolean isShowXOut) {
        this.mIsShowXOut = isShowXOut;
        MiuiHomeLog.log("CloudSettingsInfo", "mIsShowXOut=" + mIsShowXOut);
    }

    public boolean isShowXOut() {
        return mIsShowXOut;
    }

    private void setOnlyRequestWhenFolderOpen(boolean isOnlyRequestWhenFolderOpen) {
        this.mOnlyRequestWhenFolderOpen = isOnlyRequestWhenFolderOpen;
        MiuiHomeLog.log("CloudSettingsInfo", "mOnlyRequestWhenFolderOpen=" + mOnlyRequestWhenFolderOpen);
    }

    public boolean isOnlyRequestWhenFolderOpen() {
        return mOnlyRequestWhenFolderOpen;
    }

    /**
     * On CN builds, tapping refresh never triggers a request.
     */
    @Override
    public boolean isRequestWhenClickRefresh() {
        return false;
    }

    @Override
    public long getXOutProtectionInMillis() {
        return mXOutProtectionInMillis;
    }

    @Override
    public boolean isPremiumPhone() {
        return mIsPremiumPhone;
    }

    /**
     * Public, unlike the other setters, so the premium flag can also be set outside updateInfo.
     */
    public void setIsPremiumPhone(boolean isPremiumPhone) {
        this.mIsPremiumPhone = isPremiumPhone;
        MiuiHomeLog.log("CloudSettingsInfo", "mIsPremiumPhone=" + mIsPremiumPhone);
    }
}
