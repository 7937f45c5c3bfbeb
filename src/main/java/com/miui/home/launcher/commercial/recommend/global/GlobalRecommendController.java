/*
 * Supplies folder app recommendations from the global ad helper. requestRecommend builds a
 * GlobalFolderInfo from the folder, loads ad infos on a parallel task, wraps each one in a
 * RecommendInfo, filters the list and passes it to the caller's callback. View and click events
 * are posted to BackgroundThread and sent to the same helper, with the ad data taken back out of
 * each RecommendInfo. Data is requested only while the folder is open. Whether the recommend
 * switch may show depends on device config, elderly mode and privacy consent.
 */
package com.miui.home.launcher.commercial.recommend.global;

import android.graphics.drawable.Drawable;

import com.miui.home.launcher.Application;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.folder.FolderInfo;
import com.miui.home.launcher.MiuiHomeLog;
import com.miui.home.launcher.RemoteShortcutInfo;
import com.miui.home.launcher.ShortcutsAdapter;
import com.miui.home.launcher.allapps.LauncherModeController;
import com.miui.home.launcher.commercial.CommercialCommons;
import com.miui.home.launcher.commercial.preinstall.global.GlobalPreinstallableFolderShortcutsAdapter;
import com.miui.home.launcher.commercial.privacy.PrivacyAuthorizationObserver;
import com.miui.home.launcher.commercial.recommend.RecommendController;
import com.miui.home.launcher.commercial.recommend.RecommendInfo;
import com.miui.home.launcher.common.BackgroundThread;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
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
    public void onXOutClick() {
        // Global folder recommend don't support xout click
        throw new UnsupportedOperationException("golbal hasn't folder recommend xout");
    }

    @Override
    public void trackViewEvent(final RecommendInfo info, final int displayPos) {
        // The cast requires that each RecommendInfo here wraps a GlobalFolderRecommendAdInfo, as
        // requestRecommend builds them; other data would throw on the background thread.
        BackgroundThread.post(() -> GlobalGuessYouLikeAdHelper.getInstance(mContext).handleView((GlobalFolderRecommendAdInfo) info.getData(), displayPos));
    }

    @Override
    public void handleClick(final List<RecommendInfo> recommendInfoList, final int position, final long videoProgress) {
        // The whole list is mapped to ad infos and passed with the clicked position and video
        // progress, so the helper receives all shown items, not just the clicked one.
        BackgroundThread.post(() -> GlobalGuessYouLikeAdHelper.getInstance(mContext).handleClick(CommercialCommons.getFromRecommendInfoList(recommendInfoList, recommendInfo -> (GlobalFolderRecommendAdInfo) recommendInfo.getData()),
                position, videoProgress));
    }

    @Override
    public void requestRecommend(FolderInfo folderInfo, Consumer<List<RecommendInfo>> resultCallback, int lastShow) {
        // The load runs off the calling thread and its list goes to resultCallback; the log line
        // below fires as soon as the task is queued, not when it finishes.
        AsyncTaskExecutorHelper.execParallel(ignore -> {
            GlobalFolderInfo globalFolderInfo = buildFolderInfoUsedToRequestAdList(folderInfo);
            List<GlobalFolderRecommendAdInfo> globalFolderRecommendAdInfos = GlobalGuessYouLikeAdHelper.getInstance(mContext).loadGlobalFolderRecommendAdInfo(globalFolderInfo);
            List<RecommendInfo> result = CommercialCommons.buildRecommendInfoList(globalFolderRecommendAdInfos, adInfo -> new RecommendInfo(adInfo));
            CommercialCommons.filterRequestedAdList(result);
            return result;
        }, resultCallback, null);
        MiuiHomeLog.log("RecommendController", "request global folder recommend data");
    }

    private GlobalFolderInfo buildFolderInfoUsedToRequestAdList(FolderInfo folderInfo) {
        GlobalFolderInfo globalFolderInfo = new GlobalFolderInfo();
        globalFolderInfo.setFolderTitle(folderInfo.getFolderNameUsedToRequestFolderAdList(mContext));
        globalFolderInfo.setPackages(folderInfo.getPackageNameList());
        // Tag ids are set only when the folder has them, so a folder without tags sends just its
        // title and packages.
        if (folderInfo.getGlobalFolderTagIdToRequestRecommendAd() != null) {
            globalFolderInfo.setTagIds(folderInfo.getGlobalFolderTagIdToRequestRecommendAd());
        }
        return globalFolderInfo;
    }

    @Override
    public void loadIcon(RemoteShortcutInfo remoteShortcutInfo, Consumer<Drawable> resultCallback) {
        CommercialCommons.loadIconFromGlobal(remoteShortcutInfo, resultCallback);
    }

    /**
     * Returns false while no observer instance exists. When consent is withheld, it also clears
     * preinstalled ads from a GlobalPreinstallableFolderShortcutsAdapter, so this check changes
     * the folder's contents.
     */
    private boolean isPrivacyPolicyAllow() {
        PrivacyAuthorizationObserver privacyAuthorizationObserver = PrivacyAuthorizationObserver.getInstance();
        if (privacyAuthorizationObserver == null) {
            return false;
        }
        boolean privacyPolicyAllow = privacyAuthorizationObserver.getPrivacyPolicyAllow();
        if (!privacyPolicyAllow) {
            ShortcutsAdapter adapter = mFolderInfo.getAdapter(Application.getLauncherApplication());
            if (adapter instanceof GlobalPreinstallableFolderShortcutsAdapter) {
                ((GlobalPreinstallableFolderShortcutsAdapter) adapter).clearPreinstallAds();
            }
        }
        return privacyPolicyAllow;
    }

    @Override
    public boolean canRecommendSwitchShow() {
        // The privacy check sits last, so its ad-clearing side effect runs only when the three
        // device and mode conditions already pass.
        return DeviceConfig.isAppStoreEnabled() && DeviceConfig.isRecommendServerEnable()
                && !LauncherModeController.isElderlyManMode() && isPrivacyPolicyAllow();
    }

    @Override
    public void onCurrentScreenShowing() {
        // global folder will only request when open
        MiuiHomeLog.log("RecommendController", "folder display but only request when folder open");
    }

    @Override
    public void onRecommendAppRemoved() {
        // A replacement is requested only while the folder is open, which matches
        // onCurrentScreenShowing never requesting.
        if (mFolderInfo.isOpened()) {
            requestRecommendWithCheck();
            MiuiHomeLog.log("RecommendController", "onRecommendAppRemoved, try to request recommend app data");
        } else {
            MiuiHomeLog.log("RecommendController", "onRecommendAppRemoved, folder is closed and don't request data when folder is closed");
        }
    }

    @Override
    public boolean canShowOldRecommendData() {
        // An expire time of -1 means the data never expires. Otherwise old data may show only
        // before that time, and in both cases only if data exists; for example, expire time 1000
        // and now 999 gives haveData().
        return (getViewExpireTime() == -1 || System.currentTimeMillis() < getViewExpireTime()) && haveData();
    }
}
