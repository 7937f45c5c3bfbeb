/*
 * Loads ads for one folder and delivers them to that folder's adapter. requestMorePreinstallAds
 * queues a single shared background Runnable, dropping any copy still pending. That Runnable asks
 * PreinstallAdHelper for as many ads as the adapter has free slots, wraps them into
 * mReloadPreinstallAdInfos, and hands them to the adapter on the UI thread. The pending list is
 * kept until the adapter accepts it, and beforeRecommendFolderOpen retries delivery. View, click
 * and dislike events go back to the helper on the background thread as unwrapped ad objects, and
 * clearing the adapter stops further delivery.
 */
package com.miui.home.launcher.commercial.preinstall.global;

import android.content.Context;
import android.util.Log;

import com.miui.home.launcher.Application;
import com.miui.home.launcher.RemoteShortcutInfo;
import com.miui.home.launcher.commercial.preinstall.FolderPreinstallManager;
import com.miui.home.launcher.common.BackgroundThread;
import com.miui.home.launcher.common.Utilities;
import com.miui.msa.preinstall.v1.PreinstallAdHelper;
import com.miui.msa.preinstall.v1.PreinstallAdInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GlobalFolderPreinstallManager extends FolderPreinstallManager {

    private static final String TAG = "Launcher.GlobalFolderPreinstallManager";

    /**
     * Captured once in the constructor and passed to PreinstallAdHelper; if it is null,
     * getPreinstallAdList returns null and click and dislike reporting do nothing.
     */
    private Application mLauncherApplication;

    /**
     * The one folder adapter being fed; while it is null, most entry points return early.
     */
    private GlobalPreinstallableFolderShortcutsAdapter mPreinstallFolderAdapter;

    /**
     * Ads fetched but not yet accepted by the adapter. It is written on the background thread and
     * read and cleared on the UI thread, and it stays set after a rejected refresh so
     * beforeRecommendFolderOpen can retry.
     */
    private List<FolderPreinstallAdInfoWrapper> mReloadPreinstallAdInfos;

    /**
     * Used only in the load log line; each request overwrites it, so coalesced requests log the
     * last reason given.
     */
    private String mRequestAdsReason;

    public GlobalFolderPreinstallManager() {
        mLauncherApplication = Application.getLauncherApplication();
    }

    @Override
    public void onFolderDeleted() {
        if (mPreinstallFolderAdapter != null) {
            setPreinstallFolderAdapter(null);
        }
    }

    /**
     * A non-null adapter triggers an immediate load; passing null only detaches, so a load already
     * queued finds no adapter and stores nothing.
     */
    public void setPreinstallFolderAdapter(GlobalPreinstallableFolderShortcutsAdapter adapter) {
        mPreinstallFolderAdapter = adapter;
        if (adapter != null) {
            requestMorePreinstallAds("folder adapter created");
        }
    }

    /**
     * Retries delivery of a previously fetched list; does nothing when no list is pending or no
     * adapter is set.
     */
    public void beforeRecommendFolderOpen() {
        if (mReloadPreinstallAdInfos == null) {
            return;
        }

        if (mPreinstallFolderAdapter == null) {
            return;
        }
        updatePreinstallApps();
    }

    private void updatePreinstallApps() {
        // Captured when the task is posted; the UI task compares by identity, so if a newer load
        // replaced the field in between, this task exits and the newer task does the refresh.
        final List<FolderPreinstallAdInfoWrapper> pendingAds = mReloadPreinstallAdInfos;
        Utilities.useLauncherToRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mPreinstallFolderAdapter == null || pendingAds != mReloadPreinstallAdInfos) {
                        return;
                    }
                    // The pending list is cleared only when the adapter accepts it; on false
                    // (recommendations off, or this folder open) it is kept for a later retry.
                    if (mPreinstallFolderAdapter.refreshPreinstallList(mReloadPreinstallAdInfos)) {
                        mReloadPreinstallAdInfos = null;
                    }

                } catch (Exception e) {
                    Log.e(TAG, "refresh fail", e);
                }
            }
        });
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
        // Removal runs on the calling thread; the dislike report is posted ahead of other queued
        // background work.
        FolderPreinstallAdInfoWrapper removeAd = mPreinstallFolderAdapter.removePreinstallAd(packageName);
        // Captured so the dislike uses this folder's games tag even if mPreinstallFolderAdapter is
        // cleared before the task runs.
        GlobalPreinstallableFolderShortcutsAdapter adapter = mPreinstallFolderAdapter;
        BackgroundThread.postAtFrontOfQueue(() -> handleDislike(mLauncherApplication, removeAd, adapter));
    }

    /**
     * A single shared instance lets requestMorePreinstallAds remove a queued copy, so repeated
     * requests before it runs collapse into one fetch.
     */
    private Runnable mLoadPreinstallAds = new Runnable() {

        @Override
        public void run() {
            try {
                if (mPreinstallFolderAdapter != null) {
                    // A null result (no free slots or no ads) is still delivered, and the adapter
                    // treats it as an empty list and clears its current ads.
                    mReloadPreinstallAdInfos = getPreinstallAdList();
                    updatePreinstallApps();
                }
            } catch (Exception e) {
                 Log.e(TAG, "Load preinstall ads fail", e);
            }
        }
    };

    public void requestMorePreinstallAds(String reason) {
        mRequestAdsReason = reason;
        BackgroundThread.removeCallbacks(mLoadPreinstallAds);
        BackgroundThread.post(mLoadPreinstallAds);
    }

    private List<FolderPreinstallAdInfoWrapper> getPreinstallAdList() {
        if (mLauncherApplication == null || mPreinstallFolderAdapter == null) {
            return null;
        }
        // Asks only for the adapter's free slots; for example, 3 free slots request 3 ads, and 0
        // or fewer skip the request entirely.
        int requestCount = mPreinstallFolderAdapter.getRestCapacity();
        if (requestCount <= 0) {
            return null;
        }
        List<PreinstallAdInfo> result;
        // Games folders fetch by the folder's tag id; other folders use the untagged request.
        if (mPreinstallFolderAdapter.getFolderInfo().isGamesFolder()) {
             result = PreinstallAdHelper.getInstance(mLauncherApplication).getPreinstallAdInfosByTagId(requestCount, mPreinstallFolderAdapter.getFolderInfo().getGlobalFolderTagId());
        } else {
             result = PreinstallAdHelper.getInstance(mLauncherApplication).getPreinstallAdInfos(requestCount);
        }

        Log.d(TAG, "request folder preinstall ads, folder=("
                + mPreinstallFolderAdapter.getFolderInfo().printSimpleIdentity()
                + "), because " + mRequestAdsReason + ", request count=" + requestCount + ", result count=" + (result == null ? "0" : result.size()));
        return transferToWrapperList(result);
    }

    /**
     * Reports ads as viewed on the background thread; null wrappers are dropped when the list is
     * unwrapped.
     */
    public void handleView(List<FolderPreinstallAdInfoWrapper> showingAds) {
        if (showingAds == null || showingAds.isEmpty()) {
            return;
        }

        BackgroundThread.post(() -> {
            try {
                PreinstallAdHelper.getInstance(mLauncherApplication).handleView(getOriginalAdList(showingAds));
            } catch (Exception e) {
                Log.e(TAG, "handle view fail", e);
            }
        });
    }


    @Override
    public void handleClick(RemoteShortcutInfo info) {
        if (mPreinstallFolderAdapter == null) {
            return;
        }
        // Only ads currently shown in the folder are considered, so clicks on other shortcuts are
        // ignored.
        FolderPreinstallAdInfoWrapper clickedAd = mPreinstallFolderAdapter.getShowingPreinstallAd(info.getPackageName());
        if (clickedAd != null) {
            BackgroundThread.postAtFrontOfQueue(() -> {
                try {
                    // When the helper reports the click as handled, the ad leaves the folder's
                    // lists and the shortcut is passed to the adapter's preInstall.
                    if (handleClick(mLauncherApplication, clickedAd)) {
                        mPreinstallFolderAdapter.removePreinstallAd(clickedAd.getPackageName());
                        mPreinstallFolderAdapter.preInstall(info);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "handle click fail", e);
                }
            });
        }
    }

    @Override
    public void onAppAdded(String packageName) {
        if (mPreinstallFolderAdapter != null) {
            mPreinstallFolderAdapter.removePreinstallAd(packageName);
        }
    }

    private boolean handleClick(Context context, FolderPreinstallAdInfoWrapper clickedAd) {
        if (context == null || clickedAd == null) {
            return false;
        }
        return PreinstallAdHelper.getInstance(context).handleClick(getOriginalPreinstallAd(clickedAd));
    }

    private void handleDislike(Context context, FolderPreinstallAdInfoWrapper removeAd) {
        handleDislike(context, removeAd, mPreinstallFolderAdapter);
    }

    private void handleDislike(Context context, FolderPreinstallAdInfoWrapper removeAd,
            GlobalPreinstallableFolderShortcutsAdapter adapter) {
        if (context == null || removeAd == null) {
            return;
        }
        try {
            if (adapter.getFolderInfo().isGamesFolder()) {
                PreinstallAdHelper.getInstance(context).handleDislikeByTagId(getOriginalPreinstallAd(removeAd), adapter.getFolderInfo().getGlobalFolderTagId());
            } else {
                PreinstallAdHelper.getInstance(context).handleDislike(getOriginalPreinstallAd(removeAd));
            }
        } catch (Exception e) {
            Log.e(TAG, "handle dislike fail", e);
        }
    }

    private List<PreinstallAdInfo> getOriginalAdList(List<FolderPreinstallAdInfoWrapper> showingAds) {
        // Null wrappers and wrappers without an original ad are skipped; if an exception is
        // thrown, the entries collected so far are returned.
        if (showingAds == null || showingAds.isEmpty()) {
            return null;
        }
        List<PreinstallAdInfo> result = new ArrayList<>();
        try {
            for (FolderPreinstallAdInfoWrapper ad : showingAds) {
                if (ad == null) {
                    continue;
                }
                PreinstallAdInfo original = getOriginalPreinstallAd(ad);
                if (original != null) {
                    result.add(original);
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "get original ads fail", e);
        }
        return result;
    }

    private PreinstallAdInfo getOriginalPreinstallAd(FolderPreinstallAdInfoWrapper wrapper) {
        if (wrapper == null) {
            return null;
        }
        return wrapper.getOriginalAd();
    }

    private List<FolderPreinstallAdInfoWrapper> transferToWrapperList(List<PreinstallAdInfo> result) {
        // Returns null instead of an empty list when nothing was fetched or conversion throws; the
        // adapter then clears its ads.
        if (result == null || result.isEmpty()) {
            return null;
        }
        try {
            // The adapter later removes filtered entries from this list while refreshing.
            List<FolderPreinstallAdInfoWrapper> list = Collections.synchronizedList(new ArrayList<FolderPreinstallAdInfoWrapper>());
            for (PreinstallAdInfo adInfo : result) {
                FolderPreinstallAdInfoWrapper item = transferToWrapper(adInfo);
                if (item != null) {
                    list.add(item);
                }
            }
            return list;
        } catch (Exception e) {
            Log.e(TAG, "transfer info fail", e);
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
