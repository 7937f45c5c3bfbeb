/*
 * Fetches folder app recommendations from the internal preinstall ad helper in two kinds. "Guess"
 * lists serve any folder, while "cloud" lists serve only recommend or hot folders. Views, clicks
 * and dislikes are reported back to that helper on a background thread. requestRecommend picks the
 * kind from a bit mode (1 guess, 2 cloud, 3 both) that obtainRequestMode builds from cache expiry
 * and display conditions. Each kind has a flag that blocks a second request until its callback
 * clears it. Cloud results land in mCloudCallback, which keeps the list and sets the cloud cache
 * end time that gates the next cloud request; guess results drop any ads already in that cloud
 * list.
 */
package com.miui.home.launcher.commercial.recommend.cn;

import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.miui.home.launcher.Application;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.folder.FolderInfo;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.MiuiHomeLog;
import com.miui.home.launcher.RemoteShortcutInfo;
import com.miui.home.launcher.allapps.LauncherModeController;
import com.miui.home.launcher.commercial.CommercialCommons;
import com.miui.home.launcher.commercial.cloudSettings.CloudSettingsController;
import com.miui.home.launcher.commercial.preinstall.cn.CNFolderPreinstallManager;
import com.miui.home.launcher.commercial.recommend.RecommendController;
import com.miui.home.launcher.commercial.recommend.RecommendInfo;
import com.miui.home.launcher.commercial.recommend.XOutUtils;
import com.miui.home.launcher.common.BackgroundThread;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.common.utils.NetWorkUtils;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.msa.internal.preinstall.v2.FolderRecommendAdInfo;
import com.miui.msa.internal.preinstall.v2.InternalPreInstallAdHelper;

import java.util.List;
import java.util.function.Consumer;

public class CNRecommendController extends RecommendController {

    /**
     * Holds the last non-empty cloud result; requestGuessRecommend uses it to drop duplicate ads.
     */
    private List<RecommendInfo> mCloudList;
    private long mLastRequestTime = 0;
    private long mCNCloudDataCacheEndTime = 0; //接口返回的数据缓存结束时间
    private long mCNCloudDataExpireEndTime = 0; //有效期的结束时间
    /**
     * This field is static, as is sLastRequestCloudTagId, so the five-second throttle in
     * requestCloudRecommend is shared by every controller instance.
     */
    private static long sLastRequestCloudTime;
    private static String sLastRequestCloudTagId;

    /**
     * Holds the pending delayed cloud request, which onFolderShowRecommends and the next throttled
     * call remove.
     */
    private Runnable mDelayCloudRequest;
    /**
     * Set while a guess request runs and cleared by onGuessCallback; mIsCloudRequest is cleared by
     * mCloudCallback instead.
     */
    private boolean mIsGuessRequest = false;
    private boolean mIsCloudRequest = false;

    public CNRecommendController(FolderInfo folderInfo) {
        super(folderInfo);
    }

    @Override
    public void onXOutClick() {
        uploadFirstFolderRecommendAdInfo();
        XOutUtils.updateRecommendAppsBeginDisplayTime(mContext);
        Application.getLauncherApplication(mContext);
        Launcher launcher = Application.getLauncher();
        if (launcher != null) {
            // The begin-display time was moved forward first, so this visibility update already
            // sees the new protection window.
            launcher.getFolderCling().updateRecommendScreenVisibility(true);
        }
    }

    protected FolderRecommendAdInfo getFirstFolderRecommendAdInfo() {
        RecommendInfo firstRecommendInfo = getFirstRecommendInfo();
        // The cast relies on each RecommendInfo here wrapping a FolderRecommendAdInfo, which is
        // what both request paths build.
        return firstRecommendInfo != null ? (FolderRecommendAdInfo)firstRecommendInfo.getData() : null;
    }

    private void uploadFirstFolderRecommendAdInfo() {
        FolderRecommendAdInfo firstFolderRecommendAdInfo = getFirstFolderRecommendAdInfo();
        if (firstFolderRecommendAdInfo != null) {
            // The dislike upload is queued on the background thread, so the log line below may
            // print before it runs.
            BackgroundThread.post(() ->
                    InternalPreInstallAdHelper.getInstance(Application.getInstance()).handleDislike(firstFolderRecommendAdInfo, 0));
            MiuiHomeLog.log("RecommendController", "uploadFirstFolderRecommendAdInfo, appName=" + firstFolderRecommendAdInfo.getAppName());
        } else {
            MiuiHomeLog.log("RecommendController", "uploadFirstFolderRecommendAdInfo, the first one is null");
        }
    }

    @Override
    public void trackViewEvent(RecommendInfo info, int index) {
        BackgroundThread.post(() -> {
            InternalPreInstallAdHelper.getInstance(mContext).handleView((FolderRecommendAdInfo) info.getData(), index);
        });
    }

    /*
     * @param objectList 曝光的AdData列表
     * @param outListIndex 点击的AdData记录位于objectList里的索引
     * @param playTime 用户观看广告的时长
     * */
    @Override
    public void handleClick(List<RecommendInfo> objectList, int outListIndex, long playTime) {
        BackgroundThread.post(() -> {
            // Unwraps each RecommendInfo to its ad object for the helper, which also receives the
            // clicked index and the play time.
            List<FolderRecommendAdInfo> adInfoList = CommercialCommons.getFromRecommendInfoList(
                    objectList, info -> (FolderRecommendAdInfo)info.getData());
            InternalPreInstallAdHelper.getInstance(mContext).handleClick(adInfoList, outListIndex, playTime);
        });
    }

    public void requestGuessRecommend(FolderInfo folderInfo, Consumer<List<RecommendInfo>> callback) {
        //防止重复请求
        if (mIsGuessRequest) {
            return;
        }
        // The flag is set before queuing and stays set until onGuessCallback, so a pending guess
        // load blocks later ones even if it returns null.
        mIsGuessRequest = true;

        // Runs on the shared folder recommend serial executor, so guess and cloud loads run one
        // after another; the value returned here is passed to callback.
        AsyncTaskExecutorHelper.execSerial((t) -> {
            com.miui.msa.internal.preinstall.v2.FolderInfo info = buildFolerInfoUsedToRequestAdList(folderInfo, 1);

            //请求数据
            List<FolderRecommendAdInfo> adInfoList = InternalPreInstallAdHelper.getInstance(mContext).loadFolderRecommendAdInfo(info);
            MiuiHomeLog.log("RecommendController", "Guess AdInfoList " + (adInfoList == null ? "null" : adInfoList.size()));

            // The mapper returns null for a null ad instead of wrapping it.
            List<RecommendInfo> result = CommercialCommons.buildRecommendInfoList(adInfoList, adData -> {
                if (adData != null) {
                    return new RecommendInfo(adData);
                }
                return null;
            });

            CommercialCommons.filterRequestedAdList(result);
            // Ads already in the last cloud list are removed, so the same app is not offered by
            // both kinds.
            CommercialCommons.filterDuplicatesAd(result, mCloudList);

            // An empty list is reported to the callback as null.
            return result == null || result.isEmpty() ? null : result;

        }, callback, null, AsyncTaskExecutorHelper.getFolderRecommendSerialExecutor());
        MiuiHomeLog.log("RecommendController", "request CN guess data");
    }

    @Override
    public void onGuessCallback() {
        mIsGuessRequest = false;
    }

    public void requestCloudRecommend(FolderInfo folderInfo, Consumer<List<RecommendInfo>> callback) {
        // Cloud data exists only for recommend and hot folders; other folders return without
        // touching the running flag.
        if (!folderInfo.isRecommendFolder() && !folderInfo.isHotFolder()) {
            return;
        }

        // The request is skipped while cached cloud data is still valid or another cloud request
        // is running.
        if (!isCloudCachedDataExpired() || mIsCloudRequest) {
            return;
        }

        String cloudTag = getTagIdByFolderInfo(folderInfo, 2);
        //上次请求的标签和这次相同，直接请求。否则在请求过了5秒之后才可请求
        if (!cloudTag.equals(sLastRequestCloudTagId) && SystemClock.elapsedRealtime() - sLastRequestCloudTime < 5000) {
            // Only the newest delayed request is kept here so onFolderShowRecommends can cancel
            // it; an earlier posted one is removed first.
            if (mDelayCloudRequest != null) {
                BackgroundThread.removeCallbacks(mDelayCloudRequest);
            }
            // The delayed retry runs this whole method again, so the expiry, running and throttle
            // checks are redone when it fires.
            mDelayCloudRequest = () -> requestCloudRecommend(folderInfo, callback);
            long delay = 5000 - (SystemClock.elapsedRealtime() - sLastRequestCloudTime);
            BackgroundThread.postDelayed(mDelayCloudRequest, delay);
            return;
        }
        // Time and tag are recorded before the load starts, so a call for a different tag within
        // five seconds is delayed even while this load runs.
        setLastRequestCloudTime(SystemClock.elapsedRealtime());
        setLastRequestCloudTagId(cloudTag);

        mIsCloudRequest = true;

        AsyncTaskExecutorHelper.execSerial((t) -> {
            com.miui.msa.internal.preinstall.v2.FolderInfo info = buildFolerInfoUsedToRequestAdList(folderInfo, 2);

            //请求数据
            List<FolderRecommendAdInfo> adInfoList = InternalPreInstallAdHelper.getInstance(mContext).loadFolderRecommendAdInfo(info);
            MiuiHomeLog.log("RecommendController", "Cloud InfoList size" + (adInfoList == null ? "null" : adInfoList.size()) + " ,folder is open: " + folderInfo.isOpened());

            List<RecommendInfo> result = CommercialCommons.buildRecommendInfoList(adInfoList, adData -> new RecommendInfo(adData));
            CommercialCommons.filterRequestedAdList(result);

            // Results are dropped if the user turned the switch off while the load was running.
            if (result == null || result.isEmpty() || !isRecommendSwitchOn()) {
                return null;
            }

            // Only the first item's tag is checked, and it must be one of the two tags
            // getTagIdByFolderInfo gives for request type 2.
            String tagId = result.get(0).getTagId();
            if (!checkTagId(tagId)) {
                return null;
            }

            //检验请求是否发生在文件夹打开时刻
            if (!folderInfo.isOpened()) {
                return null;
            }

            // Only a non-empty, tag-checked list reaches this point, so setPreinstallAdList takes
            // its setPreinstallData branch here.
            setPreinstallAdList(result, folderInfo);

            return result;

        }, callback, null, AsyncTaskExecutorHelper.getFolderRecommendSerialExecutor());
        MiuiHomeLog.log("RecommendController", "request CN cloud data");
    }

    private boolean checkTagId(String tagId) {
        return "1.32.5.1".equals(tagId) || "1.32.5.3".equals(tagId);
    }

    @Override
    public void requestRecommend(FolderInfo info, Consumer<List<RecommendInfo>> callback, int mode) {
        MiuiHomeLog.log("RecommendController", " mode " + mode);
        // Mode 3 runs guess and then cloud; 0 or any other value does nothing. Cloud results
        // always go to mCloudCallback, never to the caller's callback.
        switch (mode) {
            case 1:
                requestGuessRecommend(info, callback);
                break;
            case 2:
                requestCloudRecommend(info, mCloudCallback);
                break;
            case 3:
                requestGuessRecommend(info, callback);
                requestCloudRecommend(info,mCloudCallback);
                break;
        }
    }

    @Override
    protected String getTrackKey(int requestMode) {
        // The key depends on both folder kind and mode; any other case, including mode 0, gets the
        // plain key "request".
        if (mFolderInfo.isRecommendFolder()) {
            switch (requestMode) {
                case 1:
                    return "recommend_guess_request";
                case 2:
                    return "recommend_cloud_request";
                case 3:
                    return "recommend_all_request";
            }
        } else if (mFolderInfo.isHotFolder()) {
            switch (requestMode) {
                case 1:
                    return "hot_guess_request";
                case 2:
                    return "hot_cloud_request";
                case 3:
                    return "hot_all_request";
            }
        }
        return "request";
    }

    public boolean needToRequestCloud() {
        if (!canRecommendSwitchShow()) {
            MiuiHomeLog.log("RecommendController", "don't request, because recommend screen can't show");
            return false;
        }

        if (isCloudCachedDataExpired()) {
            MiuiHomeLog.log("RecommendController", "request, because cloud cached data expired");
            return true;
        }

        return false;
    }

    public boolean needToRequestGuess() {
        if (!canRecommendSwitchShow()) {
            MiuiHomeLog.log("RecommendController", "don't request, because recommend screen can't show");
            return false;
        }

        // Guess data is needed if the base cache expired or too few items remain; the log also
        // reports the cloud expiry for reference.
        if (isCachedDataExpired() || isRecommendDataTooFew()) {
            MiuiHomeLog.log("RecommendController", "request, because cached data expired " + isCachedDataExpired() + " recommend data too few " + isRecommendDataTooFew() + " cloud data expired "+ isCloudCachedDataExpired());
            return true;
        }

        return false;
    }

    public int obtainRequestMode() {
        int mode = 0;
        // Examples: guess needed and cloud still cached gives 1 | 0 = 1; both needed gives 1 | 2 =
        // 3. Neither needed gives 0, which requestRecommendWithCheck skips.
        mode |= needToRequestGuess() ? 1 : 0;
        mode |= needToRequestCloud() ? 2 : 0;
        return mode;
    }

    public long getCNCloudDataCacheEndTime() {
        return mCNCloudDataCacheEndTime;
    }

    public com.miui.msa.internal.preinstall.v2.FolderInfo buildFolerInfoUsedToRequestAdList(FolderInfo innerFolderInfo, int requestType) {
        com.miui.msa.internal.preinstall.v2.FolderInfo target = new com.miui.msa.internal.preinstall.v2.FolderInfo();
        target.setFolderTitle(innerFolderInfo.getFolderNameUsedToRequestFolderAdList(mContext));
        target.setPackages(innerFolderInfo.getPackageNameList());

        // 按文件夹类型和请求类型区分的标识
        String tagId = getTagIdByFolderInfo(innerFolderInfo, requestType);
        target.setTagId(tagId);

        return target;
    }

    /**
     * Request type 2 gives a tag only for recommend and hot folders. Type 1 also gives one for
     * every other folder. Anything else falls through to an empty tag.
     */
    private String getTagIdByFolderInfo(FolderInfo innerFolderInfo, int requestType) {
        if (requestType == 2) {
            if (innerFolderInfo.isRecommendFolder()) {
                return "1.32.5.1";
            } else if (innerFolderInfo.isHotFolder()) {
                return "1.32.5.3";
            }
        } else if (requestType == 1) {
            if (innerFolderInfo.isRecommendFolder()) {
                return "1.32.5.2";
            } else if (innerFolderInfo.isHotFolder()) {
                return "1.32.5.4";
            } else {
                return "1.32.5.5";
            }
        }
        return "";
    }

    private void setPreinstallAdList(List<RecommendInfo> cloudList, FolderInfo folderInfo) {
        if (folderInfo.isRecommendFolder() || folderInfo.isHotFolder()) {
            if (cloudList == null || cloudList.isEmpty()) {
                MiuiHomeLog.log("RecommendController", "recommend folder, clear preinstall ads");
                // Clearing is posted to the UI thread through the launcher, while
                // setPreinstallData below runs on the current thread.
                Utilities.useLauncherToRunOnUiThread(() -> ((CNFolderPreinstallManager)folderInfo.getPreinstallManager()).clear());
            } else {
                MiuiHomeLog.log("RecommendController", "recommend folder, get preinstall ads count=" + cloudList.size());
                ((CNFolderPreinstallManager)folderInfo.getPreinstallManager()).setPreinstallData(cloudList);
            }
        }
    }

    @Override
    public void loadIcon(RemoteShortcutInfo info, Consumer<Drawable> callback) {
        CommercialCommons.loadIconFromCN(info, callback);
    }

    @Override
    public boolean canRecommendSwitchShow() {
        // All six conditions must hold, including the X-out window from XOutUtils and a live
        // internet connection.
        return DeviceConfig.isAppStoreEnabled() && DeviceConfig.isRecommendServerEnable()
                && XOutUtils.canRecommendSwitchShow(mContext)
                && !LauncherModeController.isElderlyManMode()
                && !CloudSettingsController.getInstance().getCloudSettingsInfo().isPremiumPhone()
                && Utilities.getIsConnectedToTheInternet();
    }

    @Override
    public void onRecommendAppRemoved() {
        // When the cloud setting allows requests only while the folder is open, a removal in a
        // closed folder waits for the next open.
        if (!mFolderInfo.isOpened() && CloudSettingsController.getInstance().getCloudSettingsInfo().isOnlyRequestWhenFolderOpen()) {
            MiuiHomeLog.log("RecommendController", "onRecommendAppRemoved, folder is closed and don't request data when folder is closed");
            return;
        }

        requestRecommendWithCheck();
        MiuiHomeLog.log("RecommendController", "onRecommendAppRemoved, try to request recommend app data");
    }

    @Override
    public void requestRecommendWithCheck() {
        int mode = obtainRequestMode();
        if (mode != 0) {
            try {
                requestRecommendImmediately(mode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onFolderShowRecommends() {
        // Any throttled cloud request still pending is dropped, and the checks below decide
        // afresh.
        if (mDelayCloudRequest != null) {
            BackgroundThread.removeCallbacks(mDelayCloudRequest);
            mDelayCloudRequest = null;
        }

        // 1. 检查是否需要请求云端数据
        if (needToRequestCloud()) {
            MiuiHomeLog.log("RecommendController", "folder open, request cloud app list");
            requestRecommendImmediately(2);
        }

        // 2. 检查是否需要刷新
        if (needToRequestGuess()) {
            MiuiHomeLog.log("RecommendController", "folder open, request guess app list");
            requestRecommendImmediately(1);
        } else {
            // The guess data is still fresh here, so preloadAndRefresh runs. The old list is shown
            // again only if it is unexpired, has items, the screen may show and a callback is set.
            preloadAndRefresh();
            if (canShowOldRecommendData() && canRecommendScreenShow() && mRecommendScreenCb != null) {
                mRecommendScreenCb.setRecommendScreenVisibility(true);
            }
        }
    }

    @Override
    public boolean canShowOldRecommendData() {
        return !isCachedDataExpired() && haveData();
    }

    public void setCNCloudDataCacheEndTime(long cNCloudDataCacheEndTime) {
        mCNCloudDataCacheEndTime = cNCloudDataCacheEndTime;
    }

    private boolean isCloudCachedDataExpired() {
        // With an end time of 0, as at start or after the switch is turned off, this is true, so
        // the next cloud request is not held back by the cache.
        return System.currentTimeMillis() > getCNCloudDataCacheEndTime();
    }

    public void setCNCloudDataExpireEndTime(long cNCloudDataExpireEndTime) {
        mCNCloudDataExpireEndTime = cNCloudDataExpireEndTime;
    }

    public static void setLastRequestCloudTime(long time) {
        sLastRequestCloudTime = time;
    }

    public static void setLastRequestCloudTagId(String tagId) {
        sLastRequestCloudTagId = tagId;
    }

    @Override
    public void onSwitchChangedByUser(boolean isOn) {
        super.onSwitchChangedByUser(isOn);
        if (!isOn) {
            // Turning the switch off resets the cache end and the throttle time, so the next cloud
            // request is not blocked by old cached data.
            mCNCloudDataCacheEndTime = 0;
            setLastRequestCloudTime(0);
        }
    }

    private Consumer<List<RecommendInfo>> mCloudCallback = cloudList -> {
        // The running flag is cleared first, so even an empty or null result allows the next cloud
        // request.
        mIsCloudRequest = false;

        if (cloudList == null || cloudList.isEmpty()) {
            return;
        }

        // Guess items that duplicate the new cloud list are removed, and the list is set again
        // only when filtering changed something.
        if (CommercialCommons.filterDuplicatesAd(mRecommendInfoList, cloudList)) {
            setRecommendInfo(mRecommendInfoList);
        }
        mCloudList = cloudList;

        // For example, a cache time of 600000 ms sets the end ten minutes from now. Until then,
        // isCloudCachedDataExpired blocks new cloud requests.
        setCNCloudDataCacheEndTime(System.currentTimeMillis() + cloudList.get(0).getCacheTime());
        setCNCloudDataExpireEndTime(cloudList.get(0).getEndTimeInMills());
    };

    @Override
    public void requestRecommendWhenOpenFolder(Launcher launcher) {
        if (!isRecommendSwitchOn()) {
            MiuiHomeLog.log("RecommendController", "Don't request, folder recommend switch off");
            return;
        }

        // Online, a request runs unless the device is a premium phone. Offline, only the old
        // cached list is shown, under the same premium check.
        if (NetWorkUtils.isConnected(mContext)) {
            if (!CloudSettingsController.getInstance().getCloudSettingsInfo().isPremiumPhone()) {
                MiuiHomeLog.log("RecommendController", "folder open and try to request recommend list");
                onFolderShowRecommends();
            } else {
                MiuiHomeLog.log("RecommendController", "Don't request, is premium phone");
            }
        } else {
            if (!CloudSettingsController.getInstance().getCloudSettingsInfo().isPremiumPhone()) {
                MiuiHomeLog.log("RecommendController", "network not connected, try to show old recommendData");
                showOldRecommendData(launcher);
            } else {
                MiuiHomeLog.log("RecommendController", "Don't request, network not connected and is premium phone");
            }
        }
    }
}
