/*
 * Fetches, shows and tracks global-region recommended apps for a folder, with the ads loaded and
 * reported through GlobalGuessYouLikeAdHelper. requestRecommend builds a GlobalFolderInfo from the
 * folder, loads ads on a parallel task, wraps them as RecommendInfo and hands the list to the
 * caller's consumer. Opening a folder runs requestRecommendWhenOpenFolder, then
 * onFolderShowRecommends, which either requests fresh data or shows cached data that has not
 * expired. canRecommendSwitchShow decides whether recommendations may appear at all. mFolderInfo,
 * mContext and mRecommendScreenCb come from RecommendController.
 */
package com.miui.home.folder.commercial.recommend.controller;

import android.graphics.drawable.Drawable;

import com.miui.home.common.ContextProvider;
import com.miui.home.common.MiuiHomeLog;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.launcher.common.BackgroundThread;
import com.miui.home.common.utils.NetWorkUtils;
import com.miui.home.data.IRemoteShortcutInfo;
import com.miui.home.folder.FolderCling;
import com.miui.home.folder.FolderInfo;
import com.miui.home.folder.ShortcutsAdapter;
import com.miui.home.folder.commercial.CommercialCommons;
import com.miui.home.folder.commercial.preinstall.global.GlobalPreinstallableFolderShortcutsAdapter;
import com.miui.home.folder.commercial.privacy.PrivacyAuthorizationObserver;
import com.miui.home.folder.commercial.recommend.RecommendInfo;
import com.miui.home.folder.commercial.recommend.RecommendScreenCallBack;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.state.api.IStateCenter;
import com.miui.msa.global.guessyoulike.v1.GlobalFolderInfo;
import com.miui.msa.global.guessyoulike.v1.GlobalFolderRecommendAdInfo;
import com.miui.msa.preinstall.v1.GlobalGuessYouLikeAdHelper;

import java.util.List;
import java.util.function.Consumer;

public class GlobalRecommendController extends RecommendController {

    public GlobalRecommendController(FolderInfo folderInfo) {
        super(folderInfo);
    }

    @Override
    public void onXOutClick(FolderCling cling) {
        // The global variant has no close button for recommendations, so calling this always
        // throws.
        throw new UnsupportedOperationException("golbal hasn't folder recommend xout");
    }

    @Override
    public void trackViewEvent(RecommendInfo recommendInfo, int index) {
        // Each item's data must be a GlobalFolderRecommendAdInfo, otherwise the cast throws inside
        // the posted task.
        BackgroundThread.post(() ->
                GlobalGuessYouLikeAdHelper.getInstance(mContext).handleView((GlobalFolderRecommendAdInfo) recommendInfo.getData(), index));
    }

    @Override
    public void handleClick(List<RecommendInfo> recommendInfoList, int index, long appInstallId) {
        // The whole list is mapped to its ad objects so the helper gets the full list as well as
        // the clicked index and the install id.
        BackgroundThread.post(() -> GlobalGuessYouLikeAdHelper.getInstance(mContext).handleClick(CommercialCommons.getFromRecommendInfoList(recommendInfoList,
                recommendInfo -> (GlobalFolderRecommendAdInfo) recommendInfo.getData()), index, appInstallId));
    }

    @Override
    public void requestRecommend(FolderInfo currentFolder, Consumer<List<RecommendInfo>> callBack, int maxCount) {
        AsyncTaskExecutorHelper.execParallel(unused -> {
            GlobalFolderInfo globalFolderInfo = buildFolderInfoUsedToRequestAdList(currentFolder);
            List<GlobalFolderRecommendAdInfo> recommendAdInfoList = GlobalGuessYouLikeAdHelper.getInstance(mContext).loadGlobalFolderRecommendAdInfo(globalFolderInfo);
            // A null result is logged as "null" instead of a size, so a failed load can be told
            // apart from an empty one.
            MiuiHomeLog.log("RecommendController", "Global Recommend InfoList size " + (recommendAdInfoList == null ? "null" : recommendAdInfoList.size()));
            // Each ad is wrapped through the RecommendInfo constructor reference, and
            // filterRequestedAdList then runs on that same list before it is returned.
            List<RecommendInfo> realRecommendInfoList = CommercialCommons.buildRecommendInfoList(recommendAdInfoList, RecommendInfo::new);
            CommercialCommons.filterRequestedAdList(realRecommendInfoList);
            return realRecommendInfoList;
        }, callBack, null);
        MiuiHomeLog.log("RecommendController", "request global folder recommend data");
    }

    private GlobalFolderInfo buildFolderInfoUsedToRequestAdList(FolderInfo folderInfo) {
        GlobalFolderInfo globalFolderInfo = new GlobalFolderInfo();
        globalFolderInfo.setFolderTitle(folderInfo.getFolderNameUsedToRequestFolderAdList(mContext));
        globalFolderInfo.setPackages(folderInfo.getPackageNameList());
        // Tag ids are set only when the folder has them, so a null value never replaces
        // GlobalFolderInfo's own default.
        if (folderInfo.getGlobalFolderTagIdToRequestRecommendAd() != null) {
            globalFolderInfo.setTagIds(folderInfo.getGlobalFolderTagIdToRequestRecommendAd());
        }

        return globalFolderInfo;
    }

    @Override
    public void loadIcon(IRemoteShortcutInfo recommendAdItemInfo, Consumer<Drawable> callBack) {
        CommercialCommons.loadIconFromGlobal(recommendAdItemInfo, callBack);
    }

    /**
     * Returns false when no observer instance exists. When consent is refused, preinstalled ads
     * already in a global preinstallable folder are cleared, so this check has a side effect.
     */
    private boolean isPrivacyPolicyAllow() {
        PrivacyAuthorizationObserver privacyAuthorizationObserver = PrivacyAuthorizationObserver.getInstance();
        boolean canShow = false;
        if (privacyAuthorizationObserver != null) {
            canShow = privacyAuthorizationObserver.getPrivacyPolicyAllow();
            if (!canShow) {
                ShortcutsAdapter shortcutsAdapter = mFolderInfo.getAdapter(ContextProvider.INSTANCE.getAppContext());
                if (shortcutsAdapter instanceof GlobalPreinstallableFolderShortcutsAdapter) {
                    ((GlobalPreinstallableFolderShortcutsAdapter) shortcutsAdapter).clearPreinstallAds();
                }
            }
        }

        return canShow;
    }

    @Override
    public boolean canRecommendSwitchShow() {
        // The && chain stops at the first false value, so the privacy check, and any ad clearing
        // it does, runs only after the app-store, server and elderly-mode checks pass.
        return DeviceConfigs.isAppStoreEnabled() && DeviceConfigs.isRecommendServerEnable()
                && !IStateCenter.Companion.getInstance().isElderlyManMode() && isPrivacyPolicyAllow() && NetWorkUtils.getIsConnectedToTheInternet()
                && !mFolderInfo.isWorkFolder();
    }

    @Override
    public void onRecommendAppRemoved() {
        //  文件夹打开时才重新请求推荐数据
        if (mFolderInfo.isOpened()) {
            requestRecommendWithCheck();
            MiuiHomeLog.log("RecommendController", "onRecommendAppRemoved, try to request recommend app data");
        } else {
            MiuiHomeLog.log("RecommendController", "onRecommendAppRemoved, folder is closed and don't request data when folder is closed");
        }
    }

    @Override
    public boolean canShowOldRecommendData() {
        //  超过有效期也不显示旧数据
        return (getViewExpireTime() == -1L || System.currentTimeMillis() < getViewExpireTime()) && haveData();
    }

    @Override
    public void onFolderShowRecommends() {
        //  需要时优先请求服务器，否则显示已有的推荐数据
        if (needToRequest()) {
            MiuiHomeLog.log("RecommendController", "folder open, request recommend app list");
            // Cached data is not shown on this path; whatever the request returns takes its place.
            requestRecommendImmediately(-1);
        } else {
            // The screen is made visible only if the cached data is still valid, the screen may
            // show and a callback is registered; otherwise nothing is shown.
            preloadAndRefresh();
            if (canShowOldRecommendData() && canRecommendScreenShow() && mRecommendScreenCb != null) {
                mRecommendScreenCb.setRecommendScreenVisibility(true);
            }
        }
    }

    @Override
    public void requestRecommendWhenOpenFolder() {
        if (!isRecommendSwitchOn()) {
            MiuiHomeLog.log("RecommendController", "Don't request, folder recommend switch off");
            return;
        }

        // This uses isConnected, while canRecommendSwitchShow uses a different internet check.
        // With no connection, cached data is shown instead of sending a request.
        if (NetWorkUtils.isConnected(mContext)) {
            MiuiHomeLog.log("RecommendController", "folder open and try to request recommend list");
            onFolderShowRecommends();
        } else {
            MiuiHomeLog.log("RecommendController", "network not connected, try to show old recommendData");
            showOldRecommendData();
        }
    }
}
