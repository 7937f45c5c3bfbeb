/*
 * Holds the recommendation data list and the one adapter bound to the recommendation folder, and
 * turns the data into RemoteShortcutInfo entries for that adapter. setPreinstallData stores the
 * data and rebuilds the adapter on the UI thread. App install, preinstall deletion and download
 * start each remove the matching entry and rebuild with the animation flag set. Impressions and
 * clicks go to InternalPreInstallAdHelper on BackgroundThread. The adapter registers itself from
 * its constructor, and until then updateAdapter returns early while any stored data waits for a
 * later rebuild.
 */
package com.miui.home.launcher.commercial.preinstall.cn;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Pair;

import com.miui.home.launcher.Application;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.MiuiHomeLog;
import com.miui.home.launcher.RemoteShortcutInfo;
import com.miui.home.launcher.commercial.CommercialCommons;
import com.miui.home.launcher.commercial.preinstall.FolderPreinstallManager;
import com.miui.home.launcher.commercial.recommend.RecommendInfo;
import com.miui.home.launcher.common.BackgroundThread;
import com.miui.home.launcher.common.Utilities;
import com.miui.msa.internal.preinstall.v2.FolderRecommendAdInfo;
import com.miui.msa.internal.preinstall.v2.InternalPreInstallAdHelper;
import com.miui.msa.utils.FolderUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class CNFolderPreinstallManager extends FolderPreinstallManager {

    private CNPreinstallableFolderShortcutsAdapter mRecommendFolderAdapter;
    /**
     * Holds the caller's list itself, not a copy, so limitCount, removeItem and clear all change
     * that list in place.
     */
    private List<RecommendInfo> mFolderPreinstallAdInfoList;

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

    public void setPreinstallData(List<RecommendInfo> data) {
        if (data == null) {
            return;
        }
        mFolderPreinstallAdInfoList = data;
        //Folder show preinstall ads need change UI in MainThread.
        Utilities.useLauncherToRunOnUiThread(() -> updateAdapter(false));
    }

    /**
     * Needs mRecommendFolderAdapter to be set. For example, with a rest capacity of 3 and 5
     * entries, indices 3 and 4 are dropped. With a capacity of 0, every entry is dropped.
     */
    private void limitCount(List<RecommendInfo> data) {
        // Entries beyond the folder's remaining capacity are removed from the data list itself.
        data.subList(Math.min(mRecommendFolderAdapter.getRestCapacity(), data.size()), data.size()).clear();
    }

    public void setRecommendFolderAdapter(CNPreinstallableFolderShortcutsAdapter adapter) {
        mRecommendFolderAdapter = adapter;
    }

    /**
     * Rebuilds every shown entry from the data list. When the list is empty, the adapter clears
     * its shown entries only if isStartingAnimation is true, so a plain refresh leaves them in
     * place.
     */
    public void updateAdapter(boolean isStartingAnimation) {
        if (mRecommendFolderAdapter == null) {
            return;
        }
        if (mFolderPreinstallAdInfoList == null || mFolderPreinstallAdInfoList.isEmpty()) {
            MiuiHomeLog.log("CNFolderPreinstallManager", "recommend folder will show NO preinstall ads");
            mRecommendFolderAdapter.setData(null, isStartingAnimation);
            return;
        }
        limitCount(mFolderPreinstallAdInfoList);
        List<RemoteShortcutInfo> shortcutInfos = new ArrayList<>();
        // Icon loading starts for each entry as it is built. The callback stores the drawable on
        // the entry so that getView can use it once it arrives.
        Utilities.stream(mFolderPreinstallAdInfoList).forEach(item -> {
            RemoteShortcutInfo shortcutInfo = buildShortcutInfoFromAppstoreAppInfo(item, Application.getInstance(), mRecommendFolderAdapter.getFolderInfo().id);
            shortcutInfos.add(shortcutInfo);
            loadIcon(shortcutInfo, shortcutInfo::setIconDrawable);
        });
        MiuiHomeLog.log("CNFolderPreinstallManager", "recommend folder will show preinstall ads count=" + shortcutInfos.size());
        mRecommendFolderAdapter.setData(shortcutInfos, isStartingAnimation);
    }

    /**
     * The intent carries the recommended package with a fixed class name. The container is set to
     * the folder id given by the caller.
     */
    public static RemoteShortcutInfo buildShortcutInfoFromAppstoreAppInfo(RecommendInfo info, Context context, long container) {
        RemoteShortcutInfo remoteShortcutInfo = new RemoteShortcutInfo(15);
        remoteShortcutInfo.setTitleAndUpdateDB(info.getTitle(), context);
        remoteShortcutInfo.setNetIconUrl(info.getIconUri());
        remoteShortcutInfo.setPackageName(info.getPackageName());
        remoteShortcutInfo.setAppId(info.getId() + "");
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(info.getPackageName(), "invalidClassName");
        intent.setComponent(componentName);
        remoteShortcutInfo.mIntent = intent;
        remoteShortcutInfo.container = container;
        return remoteShortcutInfo;
    }

    /**
     * Removes only the first entry with the package name. When nothing matches, it returns a null
     * item with index 0. When the list exists, the adapter is rebuilt even if nothing was removed.
     */
    private Pair<FolderRecommendAdInfo, Integer> removeItem(String packageName) {
        FolderRecommendAdInfo removed = null;
        int index = 0;
        if (mFolderPreinstallAdInfoList == null) {
            return null;
        }
        for (int i = 0; i < mFolderPreinstallAdInfoList.size(); i++) {
            if (TextUtils.equals(packageName, mFolderPreinstallAdInfoList.get(i).getPackageName())) {
                removed = (FolderRecommendAdInfo) mFolderPreinstallAdInfoList.remove(i).getData();
                index = i;
                break;
            }
        }
        updateAdapter(true);
        return new Pair<>(removed, index);
    }

    @Override
    public void onPreinstallItemDeleted(String packageName) {
        removeItem(packageName);
        // The adapter is captured now so the background task reports against the folder that was
        // current at deletion time. A later setRecommendFolderAdapter(null) does not affect it.
        final CNPreinstallableFolderShortcutsAdapter adapter = mRecommendFolderAdapter;
        BackgroundThread.postAtFrontOfQueue(() -> {
            if (adapter == null) {
                return;
            }
            String type = adapter.getFolderInfo().isHotFolder() ? "1.32.5.3" : "1.32.5.1";
            FolderUtils.addDeleteCount(type);
            FolderUtils.addDeletePackage(type, packageName);
        });
    }

    /**
     * Reports an impression for each shown entry, using its position in the shown list. For
     * example, the entry at shown index 2 is reported with index 2 once a matching data entry is
     * found. Entries with no match are skipped.
     */
    public void handleView() {
        if (mRecommendFolderAdapter == null || mFolderPreinstallAdInfoList == null) {
            return;
        }
        List<RemoteShortcutInfo> recommendShowingList = mRecommendFolderAdapter.getShowingPreinstallList();
        for (int i = 0; i < recommendShowingList.size(); i++) {
            RemoteShortcutInfo item = recommendShowingList.get(i);
            for (int j = 0; j < mFolderPreinstallAdInfoList.size(); j++) {
                if (CommercialCommons.equals(item, mFolderPreinstallAdInfoList.get(j))) {
                    trackViewEvent((FolderRecommendAdInfo) mFolderPreinstallAdInfoList.get(j).getData(), Application.getInstance(), i);
                    break;
                }
            }
        }
    }

    public static void trackViewEvent(FolderRecommendAdInfo info, Context context, int index) {
        BackgroundThread.post(() -> InternalPreInstallAdHelper.getInstance(context).handleView(info, index));
    }

    @Override
    public void onAppAdded(String packageName) {
        removeItem(packageName);
    }

    @Override
    public void handleClick(RemoteShortcutInfo item) {
        if (mRecommendFolderAdapter == null || mFolderPreinstallAdInfoList == null) {
            return;
        }
        // Collects at most one matching entry. If nothing matches, the helper is still called,
        // with an empty list.
        List<FolderRecommendAdInfo> folderRecommendAdInfos = new ArrayList<>();
        for (int i = 0; i < mFolderPreinstallAdInfoList.size(); i++) {
            if (CommercialCommons.equals(item, mFolderPreinstallAdInfoList.get(i))) {
                folderRecommendAdInfos.add((FolderRecommendAdInfo) mFolderPreinstallAdInfoList.get(i).getData());
                break;
            }
        }
        // The position is always 0, and the folder id is passed in the emptyCell slot.
        handleClick(folderRecommendAdInfos, Application.getInstance(), 0, mRecommendFolderAdapter.getFolderInfo().id);
    }

    public static void handleClick(List<FolderRecommendAdInfo> data, Context context, int position, long emptyCell) {
        // Posted to the front of the background queue so the click is handled ahead of work
        // already waiting.
        BackgroundThread.postAtFrontOfQueue(() -> InternalPreInstallAdHelper.getInstance(context).handleClick(data, position, emptyCell));
    }

    public void onAppStartDownload(String packageName) {
        if (mRecommendFolderAdapter == null) {
            return;
        }
        // Stops at the first match that has a launcher. If no launcher exists, the loop keeps
        // scanning and nothing is added or removed.
        List<RemoteShortcutInfo> recommendAppsList = mRecommendFolderAdapter.getShowingPreinstallList();
        for (int i = 0; i < recommendAppsList.size(); i++) {
            RemoteShortcutInfo item = recommendAppsList.get(i);
            if (TextUtils.equals(packageName, item.getAppId())) {
                Launcher launcher = Application.getLauncher();
                if (launcher != null) {
                    launcher.addRecommendAppToFolderWithoutDragAnimation(item);
                    BackgroundThread.postAtFrontOfQueue(() -> {
                        String type = mRecommendFolderAdapter.getFolderInfo().isHotFolder() ? "1.32.5.3" : "1.32.5.1";
                        FolderUtils.addInstallCount(type);
                    });
                    removeItem(item.getPackageName());
                    return;
                }
            }
        }
    }

    public void loadIcon(RemoteShortcutInfo shortcutInfo, Consumer<Drawable> consumer) {
        CommercialCommons.loadIconFromCN(shortcutInfo, consumer);
    }

    /**
     * Clearing the data list also empties the list first given to setPreinstallData, since it is
     * the same object.
     */
    public void clear() {
        if (mFolderPreinstallAdInfoList != null) {
            mFolderPreinstallAdInfoList.clear();
        }
        if (mRecommendFolderAdapter != null) {
            mRecommendFolderAdapter.clearPreinstallAds();
            mRecommendFolderAdapter.notifyDataSetChanged();
        }
    }
}
