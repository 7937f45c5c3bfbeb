/*
 * Holds the mainland cloud switches, which start false or zero, plus the inherited guess-you-like
 * flag, which starts true, until updateInfo copies a fetched CNColudControlInfo into them. Each
 * setter logs the new value, and the getters answer the shared CloudSettingsInfo queries. The
 * refresh-click query is fixed to false on this build.
 */
package com.miui.home.launcher.commercial.cloudSettings.cn;

import android.text.TextUtils;

import com.miui.home.launcher.MiuiHomeLog;
import com.miui.home.launcher.commercial.cloudSettings.CloudSettingsInfo;
import com.miui.msa.internal.preinstall.v2.CNColudControlInfo;

public class CNCloudSettingsInfo extends CloudSettingsInfo {

    private boolean mIsShowXOut = false;

    private boolean mIsPremiumPhone = false;

    private boolean mOnlyRequestWhenFolderOpen = false;

    private long mXOutProtectionInMillis = 0L;

    public CNCloudSettingsInfo() {
    }

    @Override
    public boolean isRequestWhenClickRefresh() {
        return false;
    }

    public boolean isRecommendFolderSwitchOnAsDefault() {
        // This is the inherited guess-you-like flag, so the recommend switch default and the
        // guess-you-like default are a single value.
        return mIsRecommendGuessYouLikeAdsOn;
    }

    public void updateInfo(CNColudControlInfo cnColudControlInfo) {
        if (cnColudControlInfo != null) {
            // isCloseAd true means ads are closed, so it is inverted to get the on flag. Every
            // field is overwritten here and none is kept from before.
            setRecommendFolderGuessYouLikeAdsOn(!cnColudControlInfo.isCloseAd());
            // Needs an exact literal match; a null or any other query type turns folder-open-only
            // requests off.
            setOnlyRequestWhenFolderOpen(TextUtils.equals("GetAdWithOpenFolder", cnColudControlInfo.getQueryType()));
            setIsShowXOut(cnColudControlInfo.isOpenXout());
            setIsPremiumPhone(cnColudControlInfo.isPremiumPhone());
            // Stored as given with no range check, so zero or a negative value is kept as is.
            setXOutProtectionInMillis(cnColudControlInfo.getxOutProtectionInMillis());
        } else {
            MiuiHomeLog.log("CloudSettingsInfo", "cnColudControlInfo is null");
        }
    }

    private void setXOutProtectionInMillis(long xOutProtectionInMillis) {
        this.mXOutProtectionInMillis = xOutProtectionInMillis;
        MiuiHomeLog.log("CloudSettingsInfo", "mXOutProtectionInMillis=" + mXOutProtectionInMillis);
    }

    private void setIsShowXOut(boolean isShowXOut) {
        this.mIsShowXOut = isShowXOut;
        MiuiHomeLog.log("CloudSettingsInfo", "mIsShowXOut=" + mIsShowXOut);
    }

    @Override
    public boolean isShowXOut() {
        return mIsShowXOut;
    }

    private void setOnlyRequestWhenFolderOpen(boolean onlyRequestWhenFolderOpen) {
        this.mOnlyRequestWhenFolderOpen = onlyRequestWhenFolderOpen;
        MiuiHomeLog.log("CloudSettingsInfo", "mOnlyRequestWhenFolderOpen=" + mOnlyRequestWhenFolderOpen);
    }

    @Override
    public boolean isOnlyRequestWhenFolderOpen() {
        return mOnlyRequestWhenFolderOpen;
    }

    @Override
    public long getXOutProtectionInMillis() {
        return mXOutProtectionInMillis;
    }

    @Override
    public boolean isPremiumPhone() {
        return mIsPremiumPhone;
    }

    public void setIsPremiumPhone(boolean isPremiumPhone) {
        this.mIsPremiumPhone = isPremiumPhone;
        MiuiHomeLog.log("CloudSettingsInfo", "mIsPremiumPhone=" + mIsPremiumPhone);
    }
}
