/*
 * Drives app recommendations for CN folders. It fetches two ad lists, a guess list and a cloud
 * list, from the preinstall ad helper, and it reports clicks, views and dislikes back to that
 * helper on a background thread. obtainRequestMode combines needToRequestGuess and
 * needToRequestCloud into bit flags, and requestRecommend splits those flags into the two request
 * paths. Guess results go to the caller's callback, while cloud results go to mCloudCallback,
 * which stores them, starts the cloud cache window and lets later guess requests drop duplicates.
 * Cloud requests are throttled through static fields shared by every instance, and both paths run
 * on one serial executor.
 */
package com.miui.home.folder.commercial.recommend.controller;

import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.miui.home.common.ContextProvider;
import com.miui.home.common.MiuiHomeLog;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.launcher.common.BackgroundThread;
import com.miui.home.common.multithread.UiThread;
import com.miui.home.common.utils.NetWorkUtils;
import com.miui.home.data.IRemoteShortcutInfo;
import com.miui.home.folder.FolderCling;
import com.miui.home.folder.FolderInfo;
import com.miui.home.folder.commercial.CommercialCommons;
import com.miui.home.folder.commercial.cloudsettings.CloudSettingsController;
import com.miui.home.folder.commercial.preinstall.cn.CNFolderPreinstallManager;
import com.miui.home.folder.commercial.recommend.RecommendInfo;
import com.miui.home.folder.commercial.recommend.XOutUtils;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.state.api.IStateCenter;
import com.miui.msa.internal.preinstall.v2.FolderRecommendAdInfo;
import com.miui.msa.internal.preinstall.v2.InternalPreInstallAdHelper;

import java.util.List;
import java.util.function.Consumer;

public class CNRecommendController extends RecommendController {
    /**
     * Elapsed-realtime start of the most recent cloud request and its tag. Because both fields are
     * static, the 5 s throttle in requestCloudRecommend applies across every folder's controller.
     */
    private static long sLastRequestCloudTime = 0;
    private static String sLastRequestCloudTagId;
    /**
     * Wall-clock end of the cloud cache window. While the current time is not past it,
     * requestCloudRecommend does nothing; the initial zero counts as expired.
     */
    private long mCNCloudDataCacheEndTime = 0;
    private long mCNCloudDataExpireEndTime = 0;
    /**
     * In-flight guards so each path has at most one request running; the guess flag is only
     * cleared by onGuessCallback, the cloud flag by mCloudCallback.
     */
    private boolean mIsGuessRequest = false;
    private boolean mIsCloudRequest = false;
    /**
     * The single pending throttled cloud retry, kept so a newer request or a folder opening can
     * cancel it.
     */
    private Runnable mDelayCloudRequest;
    /**
     * Last non-empty cloud result; guess requests filter their results against it.
     */
    private List<RecommendInfo> mCloudList;
    /**
     * Cloud requests always report here rather than to the caller's callback. The flag is reset
     * before the empty check, so an empty or null result still allows the next cloud request.
     */
    private Consumer<List<RecommendInfo>> mCloudCallback = cloudList -> {
        mIsCloudRequest = false;
        if (cloudList == null || cloudList.isEmpty()) {
            return;
        }
        List<RecommendInfo> recommendedInfoList = mRecommendInfoList;
        // The shown list is re-set only when the duplicate filter returns true.
        if (CommercialCommons.filterDuplicatesAd(recommendedInfoList, cloudList)) {
            setRecommendInfo(recommendedInfoList);
        }
        mCloudList = cloudList;
        // The first item's cache time sets the window for the whole list; for example, at now =
        // 1,000,000 ms with a cache time of 60,000 ms, cloud requests are skipped until 1,060,000
        // ms.
        setCNCloudDataCacheEndTime(System.currentTimeMillis() + cloudList.get(0).getCacheTime());
        setCNCloudDataExpireEndTime(cloudList.get(0).getEndTimeInMills());
    };

    public CNRecommendController(FolderInfo folderInfo) {
        super(folderInfo);
    }

    @Override
    public void onXOutClick(FolderCling cling) {
        // Reports the first recommendation as disliked before the display time is reset and the
        // recommend screen is shown again.
        uploadFirstFolderRecommendAdInfo();
        XOutUtils.updateRecommendAppsBeginDisplayTime(mContext);
        if (cling != null) {
            cling.updateRecommendScreenVisibility(true);
        }
    }

    protected FolderRecommendAdInfo getFirstFolderRecommendAdInfo() {
        RecommendInfo recommendInfo = getFirstRecommendInfo();
        // Assumes every RecommendInfo in this controller wraps a FolderRecommendAdInfo; any other
        // payload would fail the cast.
        return recommendInfo != null ? (FolderRecommendAdInfo) recommendInfo.getData() : null;
    }

    private void uploadFirstFolderRecommendAdInfo() {
        FolderRecommendAdInfo firstData = getFirstFolderRecommendAdInfo();
        if (firstData != null) {
            BackgroundThread.post(() -> InternalPreInstallAdHelper.getInstance(ContextProvider.INSTANCE.getAppContext()).handleDislike(firstData, 0));
            MiuiHomeLog.log("RecommendController", "uploadFirstFolderRecommendAdInfo, appName=" + firstData.getAppName());
        } else {
            MiuiHomeLog.log("RecommendController", "uploadFirstFolderRecommendAdInfo, the first one is null");
        }
    }

    @Override
    public void trackViewEvent(RecommendInfo info, int index) {
        // The cast and the helper call run later on the background thread, so a wrong payload type
        // fails there, not in the caller.
        BackgroundThread.post(() -> InternalPreInstallAdHelper.getInstance(mContext).handleView((FolderRecommendAdInfo) info.getData(), index));
    }

    @Override
    public void handleClick(List<RecommendInfo> dataList, int clickPosition, long dragDuration) {
        BackgroundThread.post(() -> {
            // The list is converted when the background task runs, so dataList is read on that
            // thread after this method returns.
            List<FolderRecommendAdInfo> list = CommercialCommons.getFromRecommendInfoList(dataList, data -> {
                return (FolderRecommendAdInfo) data.getData();
            });
            InternalPreInstallAdHelper.getInstance(mContext).handleClick(list, clickPosition, dragDuration);
        });
    }

    public void requestGuessRecommend(FolderInfo folderInfo, Consumer<List<RecommendInfo>> finish) {
        // A second guess request while one is pending is dropped, not queued, and its callback is
        // never called.
        if (mIsGuessRequest) {
            return;
        }
        mIsGuessRequest = true;
        AsyncTaskExecutorHelper.execSerial(unused -> {
            // Mode 1 selects the guess tag, which also covers folders that are neither recommend
            // nor hot.
            com.miui.msa.internal.preinstall.v2.FolderInfo folderInfoCN = buildFolerInfoUsedToRequestAdList(folderInfo, 1);
            List<FolderRecommendAdInfo> folderRecommendAdInfoList
                    = InternalPreInstallAdHelper.getInstance(mContext).loadFolderRecommendAdInfo(folderInfoCN);
            MiuiHomeLog.log("RecommendController", "Guess AdInfoList " + (folderRecommendAdInfoList == null
                    ? "null" : folderRecommendAdInfoList.size()));
            List<RecommendInfo> recommendInfoList = CommercialCommons.buildRecommendInfoList(
                    folderRecommendAdInfoList, adInfo -> adInfo != null ? new RecommendInfo(adInfo) : null);
            CommercialCommons.filterRequestedAdList(recommendInfoList);
            // Drops guess items against the stored cloud list so the two lists do not repeat each
            // other.
            CommercialCommons.filterDuplicatesAd(recommendInfoList, mCloudList);
            // An empty list is turned into null, so the callback receives either a non-empty list
            // or null.
            return recommendInfoList != null && !recommendInfoList.isEmpty()
                    ? recommendInfoList : null;
        }, finish, null, AsyncTaskExecutorHelper.getFolderRecommendSerialExecutor());
        MiuiHomeLog.log("RecommendController", "request CN guess data");
    }

    @Override
    public void onGuessCallback() {
        mIsGuessRequest = false;
    }

    public void requestCloudRecommend(FolderInfo folderInfo, Consumer<List<RecommendInfo>> finish) {
        // Only recommend and hot folders have a cloud tag; other folders would get an empty tag
        // from getTagIdByFolderInfo.
        if (!folderInfo.isRecommendFolder() && !folderInfo.isHotFolder()) {
            return;
        }
        // Nothing is done while the cached cloud data is still valid or a cloud request is already
        // running.
        if (!isCloudCachedDataExpired() || mIsCloudRequest) {
            return;
        }

        String tagId = getTagIdByFolderInfo(folderInfo, 2);
        // A request for another tag within 5s of the last one is postponed until the 5s have passed
        if (!tagId.equals(sLastRequestCloudTagId)
                && SystemClock.elapsedRealtime() - sLastRequestCloudTime < 5000) {
            // Only one delayed retry is kept; a newer throttled call replaces the older one.
            if (mDelayCloudRequest != null) {
                BackgroundThread.removeCallbacks(mDelayCloudRequest);
            }
            // The retry re-enters this method, so the cache, in-flight and throttle checks all run
            // again when it fires.
            mDelayCloudRequest = () -> requestCloudRecommend(folderInfo, finish);
            // Waits out the rest of the 5 s window: with the last request at 10,000 ms and now at
            // 13,000 ms, the delay is 5000 - 3000 = 2000 ms.
            long delay = 5000 - (SystemClock.elapsedRealtime() - sLastRequestCloudTime);
            BackgroundThread.postDelayed(mDelayCloudRequest, delay);
            return;
        }
        // The time and tag are recorded before the async work starts, so the throttle counts from
        // when a request begins, not when it finishes.
        setLastRequestCloudTime(SystemClock.elapsedRealtime());
        setLastRequestCloudTagId(tagId);
        mIsCloudRequest = true;
        AsyncTaskExecutorHelper.execSerial(unused -> {
            com.miui.msa.internal.preinstall.v2.FolderInfo folderInfoCN
                    = buildFolerInfoUsedToRequestAdList(folderInfo, 2);
            List<FolderRecommendAdInfo> folderRecommendAdInfoList
                    = InternalPreInstallAdHelper.getInstance(mContext).loadFolderRecommendAdInfo(folderInfoCN);
            MiuiHomeLog.log("RecommendController", "Cloud InfoList size" + (folderRecommendAdInfoList == null
                    ? "null" : folderRecommendAdInfoList.size()) + " ,folder is open: "
                    + folderInfo.isOpened());
            List<RecommendInfo> recommendInfoList = CommercialCommons.buildRecommendInfoList(
                    folderRecommendAdInfoList, RecommendInfo::new);
            CommercialCommons.filterRequestedAdList(recommendInfoList);
            // The result is discarded if the switch was turned off, the folder closed, or the
            // first item's tag is not one of the two cloud tags while the request was running.
            if (recommendInfoList == null
                    || recommendInfoList.isEmpty()
                    || !isRecommendSwitchOn()
                    || !checkTagId(recommendInfoList.get(0).getTagId())
                    || !folderInfo.isOpened()) {
                return null;
            }
            // Accepted cloud items are also passed to the folder's preinstall manager before being
            // returned to mCloudCallback.
            setPreinstallAdList(recommendInfoList, folderInfo);
            return recommendInfoList;
        }, finish, null, AsyncTaskExecutorHelper.getFolderRecommendSerialExecutor());
        MiuiHomeLog.log("RecommendController", "request CN cloud data");
    }

    private boolean checkTagId(String tagId) {
        // Accepts only the tags getTagIdByFolderInfo produces for mode 2.
        return "1.32.5.1".equals(tagId) || "1.32.5.3".equals(tagId);
    }

    @Override
    public void requestRecommend(FolderInfo folderInfo, Consumer<List<RecommendInfo>> finish, int mode) {
        MiuiHomeLog.log("RecommendController", " mode " + mode);
        // Mode is the bit set from obtainRequestMode: 1 guess, 2 cloud, 3 both. Any other value
        // does nothing. The cloud path ignores finish and reports to mCloudCallback.
        switch (mode) {
            case 1:
                requestGuessRecommend(folderInfo, finish);
                break;
            case 2:
                requestCloudRecommend(folderInfo, mCloudCallback);
                break;
            case 3:
                requestGuessRecommend(folderInfo, finish);
                requestCloudRecommend(folderInfo, mCloudCallback);
                break;
        }
    }

    @Override
    protected String getTrackKey(int mode) {
        // Folders that are neither recommend nor hot, and modes other than 1 to 3, keep the
        // generic key.
        String key = "request";
        if (mFolderInfo.isRecommendFolder()) {
            switch (mode) {
                case 1:
                    key = "recommend_guess_request";
                    break;
                case 2:
                    key = "recommend_cloud_request";
                    break;
                case 3:
                    key = "recommend_all_request";
                    break;
                default:
                    break;
            }
        } else if (mFolderInfo.isHotFolder()) {
            switch (mode) {
                case 1:
                    key = "hot_guess_request";
                    break;
                case 2:
                    key = "hot_cloud_request";
                    break;
                case 3:
                    key = "hot_all_request";
                    break;
                default:
                    break;
            }
        }
        return key;
    }

    public boolean needToRequestCloud() {
        // Cloud data is needed only when the screen may show and the cloud cache window has ended.
        boolean result = false;
        if (canRecommendSwitchShow()) {
            if (isCloudCachedDataExpired()) {
                result = true;
                MiuiHomeLog.log("RecommendController", "request, because cloud cached data expired");
            }
        } else {
            MiuiHomeLog.log("RecommendController", "don't request, because recommend screen can't show");
        }
        return result;
    }

    public boolean needToRequestGuess() {
        boolean result = false;
        if (canRecommendSwitchShow()) {
            // Guess data is requested when the general cache has expired or too few items remain,
            // independently of the cloud cache.
            if (isCachedDataExpired() || isRecommendDataTooFew()) {
                result = true;
                MiuiHomeLog.log("RecommendController", "request, because cached data expired "
                        + isCachedDataExpired() + " recommend data too few " + isRecommendDataTooFew()
                        + " cloud data expired " + isCloudCachedDataExpired());
            }
        } else {
            MiuiHomeLog.log("RecommendController", "don't request, because recommend screen can't show");
        }
        return result;
    }

    public int obtainRequestMode() {
        // For example, expired guess data with a valid cloud cache gives 1, and both expired gives
        // 1 | 2 = 3.
        int mode = 0;
        if (needToRequestGuess()) {
            mode = mode | 1;
        }
        if (needToRequestCloud()) {
            mode = mode | 2;
        }
        return mode;
    }

    public long getCNCloudDataCacheEndTime() {
        return mCNCloudDataCacheEndTime;
    }

    public com.miui.msa.internal.preinstall.v2.FolderInfo buildFolerInfoUsedToRequestAdList(FolderInfo folderInfo, int mode) {
        com.miui.msa.internal.preinstall.v2.FolderInfo folderInfoCN = new com.miui.msa.internal.preinstall.v2.FolderInfo();
        folderInfoCN.setFolderTitle(folderInfo.getFolderNameUsedToRequestFolderAdList(mContext));
        folderInfoCN.setPackages(folderInfo.getPackageNameList());
        folderInfoCN.setTagId(getTagIdByFolderInfo(folderInfo, mode));
        return folderInfoCN;
    }

    private String getTagIdByFolderInfo(FolderInfo folderInfo, int mode) {
        // Modes other than 1 and 2 give an empty tag, as does mode 2 for a folder that is neither
        // recommend nor hot.
        String tagId = "";
        if (mode == 2) {
            if (folderInfo.isRecommendFolder()) {
                tagId = "1.32.5.1";
            } else if (folderInfo.isHotFolder()) {
                tagId = "1.32.5.3";
            }
        } else if (mode == 1) {
            if (folderInfo.isRecommendFolder()) {
                tagId = "1.32.5.2";
            } else if (folderInfo.isHotFolder()) {
                tagId = "1.32.5.4";
            } else {
                tagId = "1.32.5.5";
            }
        }
        return tagId;
    }

    private void setPreinstallAdList(List<RecommendInfo> adList, FolderInfo folderInfo) {
        if (!folderInfo.isRecommendFolder() && !folderInfo.isHotFolder()) {
            return;
        }
        // A non-empty list replaces the preinstall data directly, on the calling thread.
        if (adList != null && !adList.isEmpty()) {
            MiuiHomeLog.log("RecommendController", "recommend folder, get preinstall ads count=" + adList.size());
            ((CNFolderPreinstallManager) folderInfo.getPreinstallManager()).setPreinstallData(adList);
            return;
        }
        MiuiHomeLog.log("RecommendController", "recommend folder, clear preinstall ads");
        // Clearing touches the folder UI, so it runs on the UI thread
        UiThread.INSTANCE.post(() -> ((CNFolderPreinstallManager) folderInfo
                .getPreinstallManager()).clear());
    }

    @Override
    public void loadIcon(IRemoteShortcutInfo info, Consumer<Drawable> iconCallback) {
        CommercialCommons.loadIconFromCN(info, iconCallback);
    }

    @Override
    public boolean canRecommendSwitchShow() {
        // Every condition must hold; the checks short-circuit in this order, so the network check
        // runs only when the earlier ones pass.
        return DeviceConfigs.isAppStoreEnabled()
                && DeviceConfigs.isRecommendServerEnable()
                && XOutUtils.canRecommendSwitchShow(mContext)
                && !IStateCenter.Companion.getInstance().isElderlyManMode()
                && !CloudSettingsController.getInstance().getCloudSettingsInfo().isPremiumPhone()
                && NetWorkUtils.getIsConnectedToTheInternet()
                && !mFolderInfo.isWorkFolder();
    }

    @Override
    public void onRecommendAppRemoved() {
        // When the cloud setting restricts requests to an open folder, a removal in a closed
        // folder triggers no request.
        if (!mFolderInfo.isOpened() && CloudSettingsController.getInstance()
                .getCloudSettingsInfo().isOnlyRequestWhenFolderOpen()) {
            MiuiHomeLog.log("RecommendController", "onRecommendAppRemoved, folder is closed and don't request data when folder is closed");
        } else {
            requestRecommendWithCheck();
            MiuiHomeLog.log("RecommendController", "onRecommendAppRemoved, try to request recommend app data");
        }
    }

    @Override
    public void requestRecommendWithCheck() {
        // Mode 0 means neither list needs refreshing, so no request is made. Exceptions from the
        // request are printed and swallowed so the caller carries on.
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
        // Opening the folder checks for data at once, so any throttled retry still waiting is
        // dropped.
        if (mDelayCloudRequest != null) {
            BackgroundThread.removeCallbacks(mDelayCloudRequest);
            mDelayCloudRequest = null;
        }
        if (needToRequestCloud()) {
            MiuiHomeLog.log("RecommendController", "folder open, request cloud app list");
            requestRecommendImmediately(2);
        }
        // The cloud request is started first. When guess data is still fresh, the cached list is
        // refreshed and the screen is shown if old data may be displayed.
        if (needToRequestGuess()) {
            MiuiHomeLog.log("RecommendController", "folder open, request guess app list");
            requestRecommendImmediately(1);
        } else {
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

    public void setCNCloudDataCacheEndTime(long endTime) {
        mCNCloudDataCacheEndTime = endTime;
    }

    private boolean isCloudCachedDataExpired() {
        return System.currentTimeMillis() > getCNCloudDataCacheEndTime();
    }

    public void setCNCloudDataExpireEndTime(long endTime) {
        mCNCloudDataExpireEndTime = endTime;
    }

    public static void setLastRequestCloudTime(long lastRequestTime) {
        sLastRequestCloudTime = lastRequestTime;
    }

    public static void setLastRequestCloudTagId(String tagId) {
        sLastRequestCloudTagId = tagId;
    }

    @Override
    public void onSwitchChangedByUser(boolean isChecked) {
        super.onSwitchChangedByUser(isChecked);
        // Turning the switch off zeroes the cache end and the throttle time, so when it is turned
        // back on the cloud cache counts as expired and the 5 s throttle normally no longer blocks
        // a request.
        if (!isChecked) {
            mCNCloudDataCacheEndTime = 0;
            setLastRequestCloudTime(0);
        }
    }

    @Override
    public void requestRecommendWhenOpenFolder() {
        // With the switch off, nothing is requested or shown.
        if (!isRecommendSwitchOn()) {
            MiuiHomeLog.log("RecommendController", "Don't request, folder recommend switch off");
            return;
        }
        // When online, the full request check runs; when offline, only cached data is shown.
        // Premium phones get neither.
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
                showOldRecommendData();
            } else {
                MiuiHomeLog.log("RecommendController", "Don't request, network not connected and is premium phone");
            }
        }
    }
}
