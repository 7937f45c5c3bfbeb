/*
 * Keeps the recommended-app list for one folder and pushes it into the registered adapter as
 * remote shortcuts. setPreinstallData stores the list and posts updateAdapter to the UI thread;
 * updateAdapter trims the list to the adapter's free slots, builds shortcuts, starts icon loads
 * and hands them over. Installs, deletions and added apps remove the matching entry and refresh
 * the adapter. View, click and stat reports are posted to the background thread. The adapter
 * registers itself from its constructor, and folder deletion or launcher destroy detaches it.
 */
package com.miui.home.folder.commercial.preinstall.cn;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Pair;

import com.miui.home.common.ContextProvider;
import com.miui.home.common.MiuiHomeLog;
import com.miui.home.launcher.common.BackgroundThread;
import com.miui.home.common.multithread.UiThread;
import com.miui.home.common.utils.StreamUtils;
import com.miui.home.data.IRemoteShortcutInfo;
import com.miui.home.folder.commercial.CommercialCommons;
import com.miui.home.folder.commercial.preinstall.FolderPreinstallManager;
import com.miui.home.folder.commercial.recommend.RecommendInfo;
import com.miui.home.model.api.ItemInfo;
import com.miui.home.model.api.infofactory.IItemInfoFactory;
import com.miui.home.temp_business_api.ILauncher;
import com.miui.msa.internal.preinstall.v2.FolderRecommendAdInfo;
import com.miui.msa.internal.preinstall.v2.InternalPreInstallAdHelper;
import com.miui.msa.utils.FolderUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class CNFolderPreinstallManager extends FolderPreinstallManager {

    /**
     * Set by the adapter's constructor and reset to null on folder deletion or launcher destroy;
     * most methods return early while it is null.
     */
    private CNPreinstallableFolderShortcutsAdapter mRecommendFolderAdapter;
    /**
     * This is the caller's list object, not a copy, so limitCount and removeItem change the
     * caller's list too.
     */
    private List<RecommendInfo> mFolderPreinstallAdInfoList;

    public void clear() {
        if (mFolderPreinstallAdInfoList != null) {
            mFolderPreinstallAdInfoList.clear();
        }

        if (mRecommendFolderAdapter != null) {
            mRecommendFolderAdapter.clearPreinstallAds();
            mRecommendFolderAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFolderDeleted() {
        if (mRecommendFolderAdapter != null) {
            setRecommendFolderAdapter(null);
        }
    }

    @Override
    public void onLauncherDestroy() {
        setRecommendFolderAdapter(null);
    }

    public void setPreinstallData(List<RecommendInfo> recommendInfoList) {
        // A null list is ignored and the previous data is kept; an empty list is stored and clears
        // the shown ads, because isEmpty() becomes addToQueueAtFront.
        if (recommendInfoList == null) {
            return;
        }
        this.mFolderPreinstallAdInfoList = recommendInfoList;
        UiThread.INSTANCE.useLauncherToRunOnUiThread(() -> {
            updateAdapter(recommendInfoList.isEmpty());
        });
    }

    /**
     * Example: with 2 free slots and 5 infos, restCap is 2 and subList(2, 5).clear() drops the
     * last three. Needs a non-null adapter, which updateAdapter checks first.
     */
    private void limitCount(List<RecommendInfo> recommendInfos) {
        int allAppsSize = recommendInfos.size();
        int restCap = Math.min(mRecommendFolderAdapter.getRestCapacity(), allAppsSize);
        if (allAppsSize > restCap) {
            recommendInfos.subList(restCap, allAppsSize).clear();
        }
    }

    public void setRecommendFolderAdapter(CNPreinstallableFolderShortcutsAdapter recommendFolderAdapter) {
        this.mRecommendFolderAdapter = recommendFolderAdapter;
    }

    public void updateAdapter(boolean addToQueueAtFront) {
        if (mRecommendFolderAdapter == null) {
            return;
        }
        if (mFolderPreinstallAdInfoList == null || mFolderPreinstallAdInfoList.isEmpty()) {
            MiuiHomeLog.log("CNFolderPreinstallManager", "recommend folder will show NO preinstall ads");
            // With a null list the adapter clears its shown ads only when addToQueueAtFront is
            // true; otherwise the current ads stay.
            mRecommendFolderAdapter.setData(null, addToQueueAtFront);
            return;
        }

        // Trimming happens in the stored list itself, so dropped entries are gone for later
        // updates as well.
        limitCount(mFolderPreinstallAdInfoList);
        List<IRemoteShortcutInfo> recommendShortcutInfoList = new ArrayList<>();
        StreamUtils.stream(mFolderPreinstallAdInfoList).forEach(item -> {
            IRemoteShortcutInfo shortcutInfo = buildShortcutInfoFromAppstoreAppInfo(item, ContextProvider.INSTANCE.getAppContext(), mRecommendFolderAdapter.getFolderInfo().id);
            recommendShortcutInfoList.add(shortcutInfo);
            // The drawable is cached on the shortcut when it loads; getView uses a cached drawable
            // directly and otherwise starts its own load.
            loadIcon(shortcutInfo, drawable -> {
                shortcutInfo.setIconDrawable(drawable);
            });
        });

        MiuiHomeLog.log("CNFolderPreinstallManager", "recommend folder will show preinstall ads count=" + recommendShortcutInfoList.size());
        mRecommendFolderAdapter.setData(recommendShortcutInfoList, addToQueueAtFront);
    }

    /**
     * Builds a remote shortcut from one recommendation. The numeric id becomes the app id string
     * that onAppStartDownload later compares against.
     */
    public static IRemoteShortcutInfo buildShortcutInfoFromAppstoreAppInfo(RecommendInfo ad, Context context, long folderId) {
        // item type 15: preinstall recommendation shortcut
        IRemoteShortcutInfo shortcutInfo = IItemInfoFactory.Companion.getInstance()
                .createRemoteShortcutInfo(15);
        shortcutInfo.setTitleAndUpdateDB(ad.getTitle(), context);
        shortcutInfo.setNetIconUrl(ad.getIconUri());
        shortcutInfo.setPackageName(ad.getPackageName());
        shortcutInfo.setAppId("" + ad.getId());
        Intent intent = new Intent();
        // The component carries the package name, and its class part is a fixed literal string.
        intent.setComponent(new ComponentName(ad.getPackageName(), "invalidClassName"));
        shortcutInfo.setIntent(intent);
        shortcutInfo.setContainer(folderId);
        return shortcutInfo;
    }

    @SuppressWarnings("unchecked")
    private Pair<FolderRecommendAdInfo, Integer> removeItem(String pkgName) {
        if (mFolderPreinstallAdInfoList == null) {
            return null;
        }

        FolderRecommendAdInfo item = null;
        int index = 0;
        for (int i = 0; i < mFolderPreinstallAdInfoList.size(); i++) {
            if (TextUtils.equals(pkgName, (mFolderPreinstallAdInfoList.get(i)).getPackageName())) {
                item = (FolderRecommendAdInfo) mFolderPreinstallAdInfoList.remove(i).getData();
                index = i;
                break;
            }
        }
        updateAdapter(true);
        return new Pair<>(item, index);
    }

    @Override
    public void onPreinstallItemDeleted(String pkgName) {
        removeItem(pkgName);
        // The stat task uses the adapter captured here, because mRecommendFolderAdapter may be set
        // to null before it runs on the background thread.
        final CNPreinstallableFolderShortcutsAdapter adapter = mRecommendFolderAdapter;
        BackgroundThread.postAtFrontOfQueue(() -> {
            if (adapter == null) {
                return;
            }
            // The stat code depends only on whether the folder is a hot folder.
            String statCode = adapter.getFolderInfo().isHotFolder() ?
                    "1.32.5.3" : "1.32.5.1";
            FolderUtils.addDeleteCount(statCode);
            FolderUtils.addDeletePackage(statCode, pkgName);
        });
    }

    /**
     * Reports a view for each shown shortcut that has a matching recommendation, using its shown
     * index as the position. Only the first match per shortcut counts.
     */
    public void handleView() {
        if (mRecommendFolderAdapter == null || mFolderPreinstallAdInfoList == null) {
            return;
        }
        List<IRemoteShortcutInfo> recommendShortcutInfoList = mRecommendFolderAdapter.getShowingPreinstallList();
        for (int i = 0; i < recommendShortcutInfoList.size(); i++) {
            IRemoteShortcutInfo item = recommendShortcutInfoList.get(i);
            for (int j = 0; j < mFolderPreinstallAdInfoList.size(); j++) {
                if (CommercialCommons.equals(item, mFolderPreinstallAdInfoList.get(j))) {
                    CNFolderPreinstallManager.trackViewEvent((FolderRecommendAdInfo)
                            mFolderPreinstallAdInfoList.get(j).getData(), ContextProvider.INSTANCE.getAppContext(), i);
                    break;
                }
            }
        }
    }

    public static void trackViewEvent(FolderRecommendAdInfo ad, Context context, int position) {
        // Posted to the background thread rather than run on the caller's thread.
        BackgroundThread.post(() -> {
            InternalPreInstallAdHelper.getInstance(context).handleView(ad, position);
        });
    }

    @Override
    public void onAppAdded(String pkgName) {
        removeItem(pkgName);
    }

    @Override
    public void handleClick(ItemInfo itemInfo) {
        // Callers must pass an IRemoteShortcutInfo, or the cast fails.
        IRemoteShortcutInfo shortcutInfo = (IRemoteShortcutInfo) itemInfo;
        if (mRecommendFolderAdapter != null && mFolderPreinstallAdInfoList != null) {
            // The list holds at most the first matching ad. If nothing matches, an empty list is
            // still reported at position 0.
            List<FolderRecommendAdInfo> recommendAdInfoList = new ArrayList<>();
            for (int i = 0; i < mFolderPreinstallAdInfoList.size(); i++) {
                if (CommercialCommons.equals(shortcutInfo, mFolderPreinstallAdInfoList.get(i))) {
                    recommendAdInfoList.add((FolderRecommendAdInfo) mFolderPreinstallAdInfoList.get(i).getData());
                    break;
                }
            }

            handleClick(recommendAdInfoList, ContextProvider.INSTANCE.getAppContext(), 0, mRecommendFolderAdapter.getFolderInfo().id);
        }
    }

    public static void handleClick(List<FolderRecommendAdInfo> list, Context context, int position, long containId) {
        // Click reports go to the front of the background queue, ahead of pending work, unlike
        // view reports.
        BackgroundThread.postAtFrontOfQueue(() -> {
            InternalPreInstallAdHelper.getInstance(context).handleClick(list, position, containId);
        });
    }

    /**
     * Matches the download's id against each shown shortcut's app id. The first match is moved
     * into the folder as a real app, counted as an install and removed from the recommendations.
     */
    public void onAppStartDownload(String netId) {
        if (mRecommendFolderAdapter == null) {
            return;
        }
        List<IRemoteShortcutInfo> recommendShortcutInfoList = mRecommendFolderAdapter.getShowingPreinstallList();
        for (int i = 0; i < recommendShortcutInfoList.size(); i++) {
            IRemoteShortcutInfo item = recommendShortcutInfoList.get(i);
            // If no launcher instance exists, nothing is moved or removed for the matching item.
            if (TextUtils.equals(netId, item.getAppId()) && ILauncher.Companion.getInstance() != null) {
                ILauncher.Companion.getInstance().addRecommendAppToFolderWithoutDragAnimation(item);
                BackgroundThread.postAtFrontOfQueue(() -> {
                    String statCode = mRecommendFolderAdapter.getFolderInfo().isHotFolder() ?
                            "1.32.5.3" : "1.32.5.1";

                    FolderUtils.addInstallCount(statCode);
                });
                removeItem(item.getPackageName());
                // Returning right after removeItem means the loop never continues over a list that
                // updateAdapter has just replaced.
                return;
            }
        }
    }

    public void loadIcon(IRemoteShortcutInfo info, Consumer<Drawable> setDrawableToIcon) {
        CommercialCommons.loadIconFromCN(info, setDrawableToIcon);
    }
}
