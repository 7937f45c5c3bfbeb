/*
 * Loads preinstall ads on the background thread, wraps them, and hands them to the folder adapter
 * on the UI thread; it also reports views, clicks and dislikes back to PreinstallAdHelper. The
 * adapter registered through setPreinstallFolderAdapter is the shared state: loading, refreshing,
 * clicks and removals all check it and do nothing once it is null. A fetched list waits in
 * mReloadPreinstallAdInfos until the adapter accepts it, and beforeRecommendFolderOpen retries a
 * list that was refused. Click and dislike work goes to the front of the background queue, while
 * loads and view reports are posted normally.
 */
package com.miui.home.folder.commercial.preinstall.global;

import android.content.Context;
import android.util.Log;

import com.miui.home.common.ContextProvider;
import com.miui.home.launcher.common.BackgroundThread;
import com.miui.home.common.multithread.UiThread;
import com.miui.home.data.IRemoteShortcutInfo;
import com.miui.home.folder.commercial.preinstall.BasePreinstallFolderAdapter;
import com.miui.home.folder.commercial.preinstall.FolderPreinstallManager;
import com.miui.home.model.api.ItemInfo;
import com.miui.msa.preinstall.v1.PreinstallAdHelper;
import com.miui.msa.preinstall.v1.PreinstallAdInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GlobalFolderPreinstallManager extends FolderPreinstallManager{
    private Context mLauncherApplication;

    /**
     * A single shared instance lets requestMorePreinstallAds remove a pending load before posting
     * again, so a burst of requests leads to one load. Exceptions are logged and not rethrown, so
     * a failing ad helper cannot break the background thread.
     */
    private Runnable mLoadPreinstallAds = new Runnable() {
        @Override
        public void run() {
            try {
                if (mPreinstallFolderAdapter == null) {
                    return;
                }
                // A null result, meaning no free room or no ads, is stored as well, so the refresh
                // that follows still clears the ads the folder is currently showing.
                mReloadPreinstallAdInfos = getPreinstallAdList();
                updatePreinstallApps();
            } catch (Exception e) {
                Log.e("Launcher.GlobalFolderPreinstallManager", "Load preinstall ads fail", e);
            }
        }
    };

    /**
     * Captures the pending list at post time and applies it later on the UI thread. The field is
     * cleared only when the adapter accepts the refresh, so a refused list, for example while the
     * folder is open, stays for beforeRecommendFolderOpen to retry.
     */
    private void updatePreinstallApps() {
        final List<FolderPreinstallAdInfoWrapper> pendingAds = mReloadPreinstallAdInfos;
        UiThread.INSTANCE.useLauncherToRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // This is a reference comparison: if a newer load replaced the field before
                    // this post ran, the stale post does nothing and the newer load's own post
                    // applies its list.
                    if (mPreinstallFolderAdapter == null || pendingAds != mReloadPreinstallAdInfos) {
                        return;
                    }
                    if (mPreinstallFolderAdapter.refreshPreinstallList(mReloadPreinstallAdInfos)) {
                        mReloadPreinstallAdInfos = null;
                    }
                } catch (Exception e) {
                    Log.e("Launcher.GlobalFolderPreinstallManager", "refresh fail", e);
                }
            }
        });
    }
    /**
     * Used only in the load log, and each new request overwrites it, so the log shows the most
     * recent reason.
     */
    private String mRequestAdsReason;
    /**
     * Null while no folder is attached, and every entry point returns early in that case.
     */
    private GlobalPreinstallableFolderShortcutsAdapter mPreinstallFolderAdapter;
    /**
     * The fetched list that has not yet been accepted by the adapter.
     */
    private List<FolderPreinstallAdInfoWrapper> mReloadPreinstallAdInfos;

    public GlobalFolderPreinstallManager() {
        mLauncherApplication = ContextProvider.INSTANCE.getAppContext();
    }

    @Override
    public void onFolderDeleted() {
        if (mPreinstallFolderAdapter != null) {
            setPreinstallFolderAdapter(null);
        }
    }

    /**
     * Attaching an adapter starts a load at once. Passing null only detaches it; loads already
     * queued still run but return early because of the null check.
     */
    public void setPreinstallFolderAdapter(GlobalPreinstallableFolderShortcutsAdapter preinstallFolderAdapter) {
        mPreinstallFolderAdapter = preinstallFolderAdapter;
        if (mPreinstallFolderAdapter != null) {
            requestMorePreinstallAds("folder adapter created");
        }
    }

    /**
     * Reapplies a parked list before the folder opens, and does nothing if there is no list or no
     * adapter.
     */
    public void beforeRecommendFolderOpen() {
        if (mReloadPreinstallAdInfos == null || mPreinstallFolderAdapter == null) {
            return;
        }
        updatePreinstallApps();
    }

    @Override
    public void onLauncherDestroy() {
        setPreinstallFolderAdapter(null);
    }

    @Override
    public void onPreinstallItemDeleted(String packageName) {
        if (mPreinstallFolderAdapter == null) {
            return;
        }
        // Removes the ad on the calling thread and keeps the adapter reference, so the background
        // dislike uses the folder the ad came from even if the adapter is detached later. If the
        // package is not shown, ad is null and handleDislike returns without doing anything.
        final FolderPreinstallAdInfoWrapper ad = mPreinstallFolderAdapter.removePreinstallAd(packageName);
        final GlobalPreinstallableFolderShortcutsAdapter adapter = mPreinstallFolderAdapter;
        BackgroundThread.postAtFrontOfQueue(() -> handleDislike(mLauncherApplication, ad, adapter));
    }

    public void requestMorePreinstallAds(String requestAdsReason) {
        mRequestAdsReason = requestAdsReason;
        BackgroundThread.removeCallbacks(mLoadPreinstallAds);
        BackgroundThread.post(mLoadPreinstallAds);
    }

    /**
     * Requests only as many ads as the adapter has room for. Games folders ask by their global tag
     * id, and all other folders make a plain request. The result is null when there is no room, no
     * context or no ads.
     */
    private List<FolderPreinstallAdInfoWrapper> getPreinstallAdList() {
        if (mLauncherApplication == null || mPreinstallFolderAdapter == null) {
            return null;
        }

        int requestCount = mPreinstallFolderAdapter.getRestCapacity();
        if (requestCount <= 0) {
            return null;
        }
        List<PreinstallAdInfo> preinstallAppEntityList = null;
        if (mPreinstallFolderAdapter.getFolderInfo().isGamesFolder()) {
            preinstallAppEntityList = PreinstallAdHelper.getInstance(mLauncherApplication).getPreinstallAdInfosByTagId(requestCount, mPreinstallFolderAdapter.getFolderInfo().getGlobalFolderTagId());
        } else {
            preinstallAppEntityList = PreinstallAdHelper.getInstance(mLauncherApplication).getPreinstallAdInfos(requestCount);
        }
        Log.d("Launcher.GlobalFolderPreinstallManager", "request folder preinstall ads, folder=(" +
                mPreinstallFolderAdapter.getFolderInfo().printSimpleIdentity() + "), because " +
                mRequestAdsReason + ", request count=" + requestCount + ", result count=" +
                (preinstallAppEntityList != null ? preinstallAppEntityList.size() : "0"));
        return transferToWrapperList(preinstallAppEntityList);
    }

    /**
     * Impressions are reported off the UI thread, and an empty or null list is not reported at
     * all.
     */
    public void handleView(List<FolderPreinstallAdInfoWrapper> adInfos){
        if (adInfos == null || adInfos.isEmpty()) {
            return;
        }
        BackgroundThread.post(() -> {
            try {
                PreinstallAdHelper.getInstance(mLauncherApplication).handleView(getOriginalAdList(adInfos));
            } catch (Exception e) {
                Log.e("Launcher.GlobalFolderPreinstallManager", "handle view fail", e);
            }
        });
    }

    @Override
    public void handleClick(final ItemInfo itemInfo){
        if (mPreinstallFolderAdapter == null) {
            return;
        }

        final FolderPreinstallAdInfoWrapper ad = mPreinstallFolderAdapter.getShowingPreinstallAd(((IRemoteShortcutInfo) itemInfo).getPackageName());
        if (ad == null) {
            return;
        }

        BackgroundThread.postAtFrontOfQueue(() -> {
            try {
                if (handleClick(mLauncherApplication, ad)) {
                    UiThread.INSTANCE.useLauncherToRunOnUiThread(() -> {
                        try {
                            if (mPreinstallFolderAdapter == null) {
                                return;
                            }
                            mPreinstallFolderAdapter.removePreinstallAd(ad.getPackageName());
                            mPreinstallFolderAdapter.preInstall((IRemoteShortcutInfo) itemInfo);
                        } catch (Exception e) {
                            Log.e("Launcher.GlobalFolderPreinstallManager", "handle click fail", e);
                        }
                    });
                }
            } catch (Exception e) {
                Log.e("Launcher.GlobalFolderPreinstallManager", "handle click fail", e);
            }
        });
    }

    @Override
    public void onAppAdded(String pkgName) {
        if (mPreinstallFolderAdapter != null) {
            mPreinstallFolderAdapter.removePreinstallAd(pkgName);
        }
    }

    private boolean handleClick(Context context, FolderPreinstallAdInfoWrapper ad) {
        if (context == null || ad == null) {
            return false;
        }
        return PreinstallAdHelper.getInstance(context).handleClick(getOriginalPreinstallAd(ad));
    }

    /**
     * The adapter is passed in and not read from the field, so the games-folder check uses the
     * folder that showed the ad.
     */
    private void handleDislike(Context context, FolderPreinstallAdInfoWrapper adInfo,
            GlobalPreinstallableFolderShortcutsAdapter adapter){
        if (context == null || adInfo == null) {
            return;
        }
        try {
            if (adapter.getFolderInfo().isGamesFolder()) {
                PreinstallAdHelper.getInstance(context).handleDislikeByTagId(getOriginalPreinstallAd(adInfo), adapter.getFolderInfo().getGlobalFolderTagId());
            } else {
                PreinstallAdHelper.getInstance(context).handleDislike(getOriginalPreinstallAd(adInfo));
            }
        } catch (Exception e) {
            Log.e("Launcher.GlobalFolderPreinstallManager", "handle dislike fail", e);
        }
    }

    /**
     * Null wrappers and wrappers without an ad are skipped. If an exception occurs, the ads
     * collected so far are still returned.
     */
    private List<PreinstallAdInfo> getOriginalAdList(List<FolderPreinstallAdInfoWrapper> adInfos) {
        if (adInfos == null || adInfos.isEmpty()) {
            return null;
        }

        List<PreinstallAdInfo> ads = new ArrayList<>();
        try {
            for (FolderPreinstallAdInfoWrapper adInfo : adInfos) {
                if (adInfo == null) {
                    continue;
                }
                PreinstallAdInfo ad = getOriginalPreinstallAd(adInfo);
                if (ad != null) {
                    ads.add(ad);
                }
            }
        } catch (Exception e) {
            Log.e("Launcher.GlobalFolderPreinstallManager", "get original ads fail", e);
        }
        return ads;
    }

    private PreinstallAdInfo getOriginalPreinstallAd(FolderPreinstallAdInfoWrapper ad) {
        if (ad == null) {
            return null;
        }
        return ad.getOriginalAd();
    }

    /**
     * Returns null for empty input or on failure. Null entries are dropped, so the result can be
     * shorter than the input.
     */
    private List<FolderPreinstallAdInfoWrapper> transferToWrapperList(List<PreinstallAdInfo> adInfos) {
        if (adInfos == null || adInfos.isEmpty()) {
            return null;
        }

        try {
            List<FolderPreinstallAdInfoWrapper> ads = Collections.synchronizedList(new ArrayList<>());
            for (PreinstallAdInfo adInfo : adInfos) {
                FolderPreinstallAdInfoWrapper ad = transferToWrapper(adInfo);
                if (ad != null) {
                    ads.add(ad);
                }
            }
            return ads;
        } catch (Exception e) {
            Log.e("Launcher.GlobalFolderPreinstallManager", "transfer info fail", e);
            return null;
        }
    }

    private FolderPreinstallAdInfoWrapper transferToWrapper(PreinstallAdInfo adInfo) {
        if (adInfo == null) {
            return null;
        }
        return new FolderPreinstallAdInfoWrapper(adInfo);
    }
}
