/*
 * Appends ad-backed RemoteShortcutInfo entries after a folder's real apps. refreshPreinstallList
 * turns fetched ads into shortcut infos, stored in mAllPreinstallInfos and keyed by package in
 * mPreinstallInfoMap. onBinded(true) takes the first entries that fit into the visible capacity as
 * mShowingPreinstallList and reports them as viewed, and closing the folder asks the manager for
 * more. The constructor registers the adapter with the folder's manager, which starts the first
 * load.
 */
package com.miui.home.launcher.commercial.preinstall.global;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.miui.home.R;
import com.miui.home.launcher.Application;
import com.miui.home.folder.FolderInfo;
import com.miui.home.launcher.RemoteShortcutInfo;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.commercial.CommercialCommons;
import com.miui.home.launcher.commercial.preinstall.BasePreinstallFolderAdapter;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class GlobalPreinstallableFolderShortcutsAdapter extends BasePreinstallFolderAdapter {

    private static final String TAG = "Launcher.PreinstallableFolderShortcutsAdapterGlobal";

    /**
     * Read once per process from an integer resource; it caps real apps plus shown ads together.
     */
    private static int sVisibleContentCapacity = Application.getInstance().getResources().getInteger(R.integer.folder_content_visible_count);

    private GlobalFolderPreinstallManager mPreinstallManager;

    /**
     * Candidate shortcuts in fetch order, one per distinct package; the leading entries are the
     * ones shown.
     */
    private List<RemoteShortcutInfo> mAllPreinstallInfos = Collections.synchronizedList(new ArrayList());

    /**
     * Maps a package name to its ad; refresh uses it to drop duplicate packages, and view, click
     * and dislike reporting use it to find the ad.
     */
    private HashMap<String, FolderPreinstallAdInfoWrapper> mPreinstallInfoMap = new HashMap<>();

    /**
     * Set when recommendations are switched on, so the next refresh applies even while this folder
     * is open and then rebinds it; cleared after a successful refresh or when the folder closes.
     */
    private boolean mWaitingForNewAds = false;

    public GlobalPreinstallableFolderShortcutsAdapter(Context context, FolderInfo folderInfo) {
        super(context, folderInfo);
        mPreinstallManager = (GlobalFolderPreinstallManager) folderInfo.getPreinstallManager();
        mPreinstallManager.setPreinstallFolderAdapter(this);
    }

    @Override
    protected int getMaxShowingCount() {
        return sVisibleContentCapacity;
    }

    @Override
    protected void loadDrawable(ShortcutInfo itemInfo, ShortcutIcon icon) {
        // The icon is loaded off the UI thread; the callback then sets it on both the info and the
        // icon view.
        AsyncTaskExecutorHelper.execParallel((Void[] voidArr) -> {
                    return itemInfo.getIconDrawable(Application.getLauncherApplication(), null, null);
                },
                (Drawable drawable) -> {
                    itemInfo.setIconDrawable(drawable);
                    icon.setIconDrawable(drawable, null);

                }, null);
    }


    public boolean refreshPreinstallList(List<FolderPreinstallAdInfoWrapper> allAds) {
        // While waiting for new ads, the skip check is bypassed so the refresh always applies.
        if (!mWaitingForNewAds) {
            // Keep the current ads while recommendations are off or this folder is open
            boolean skipRefresh = !mInfo.getPreinstallAdsEnable()
                    || (mLauncher.isFolderOpened() && mLauncher.getFolderCling().getFolderInfo() == mInfo);

            if (skipRefresh) {
                return false;
            }
        }

        // Old infos are reused by position; for example, 2 old infos and 3 new ads mean the first
        // two ads reuse them and the third gets a new info.
        List<RemoteShortcutInfo> oldAllPreinstallInfos = new ArrayList<>(mAllPreinstallInfos);
        mShowingPreinstallList.clear();
        mAllPreinstallInfos.clear();
        mPreinstallInfoMap.clear();
        // Lists are emptied and the view notified before the null check, so an empty or null
        // result clears all ads and still counts as accepted.
        notifyDataSetChangedWithoutUpdateFolderPreviewIcons();

        if (allAds == null || allAds.size() == 0) {
            return true;
        }
        try {

            // allAds is filtered using each wrapper's package name; the following log reports its
            // size after this filter.
            CommercialCommons.filterByLauncherApps(allAds, new CommercialCommons.Extractor<FolderPreinstallAdInfoWrapper>() {
                @Override
                public String getPackageName(FolderPreinstallAdInfoWrapper item) {
                    return item.getPackageName();
                }

            });

            Log.d(TAG, "before show folder preinstall ads, after filter installed apk, folder=("
                    + getFolderInfo().printSimpleIdentity() + "), ads count=" + allAds.size());

            int addedAdsCount = 0;
            // Iterates over a copy because blank or duplicate packages are removed from allAds
            // itself inside the loop.
            for (FolderPreinstallAdInfoWrapper ad : new ArrayList<>(allAds)) {
                String adPackageName = ad.getPackageName();
                if (!TextUtils.isEmpty(adPackageName) && !mPreinstallInfoMap.containsKey(adPackageName)) {
                    RemoteShortcutInfo newInfo;
                    // Reuse existing shortcut infos before creating new ones
                    if (addedAdsCount < oldAllPreinstallInfos.size()) {
                        newInfo = oldAllPreinstallInfos.get(addedAdsCount);
                    } else {
                        newInfo = new RemoteShortcutInfo(15);
                    }
                    // A reused info may still hold a previous ad's icon, so the icon is cleared
                    // before the new icon URI is set.
                    newInfo.setIconDrawable(null);
                    newInfo.setPackageName(ad.getPackageName());
                    newInfo.setLocalIconUri(ad.getIconUri());

                    newInfo.setTitleAndUpdateDB(ad.getTitle(), mLauncher);

                    Intent in = new Intent();
                    // The intent carries the ad's package name in its component.
                    in.setComponent(new ComponentName(ad.getPackageName(), "invalidClassName"));
                    newInfo.mIntent = in;

                    // The container is set to this folder's id so the shortcut belongs to the
                    // folder.
                    newInfo.container = getFolderInfo().id;
                    mAllPreinstallInfos.add(newInfo);
                    mPreinstallInfoMap.put(ad.getPackageName(), ad);
                    addedAdsCount++;
                } else {
                    allAds.remove(ad);
                }
            }

            Log.d(TAG, "before show folder preinstall ads, after remove repeat and invalid ads, folder=("
                    + getFolderInfo().printSimpleIdentity() + "), ads count=" + mAllPreinstallInfos.size());


            // If recommendations were switched on while this folder is open, it rebinds now so the
            // new ads appear without reopening.
            if (mWaitingForNewAds && mLauncher.isFolderOpened() && mLauncher.getFolderCling().getFolderInfo() == mInfo) {
                onBinded(true);
            }
            // Reached only on success; if an exception is thrown, the flag stays set.
            mWaitingForNewAds = false;
            return true;
        } catch (Exception e) {
            Log.e(TAG, "refresh fail", e);
            return false;
        }
    }

    @Override
    protected void onRecommendAppsEnableChanged(boolean enable) {
        if (enable) {
            mWaitingForNewAds = true;
            requestPreinstallAds("recommend apps switch on");
        } else {
            clearPreinstallAds();
        }
    }

    @Override
    public void clearPreinstallAds() {
        super.clearPreinstallAds();
        mAllPreinstallInfos.clear();
        mPreinstallInfoMap.clear();
        notifyDataSetChangedWithoutUpdateFolderPreviewIcons();
    }

    /**
     * Example: capacity 9, 6 real apps and 5 ads give itemCount = min(5, 9 - 6) = 3, placed at
     * cellX 6, 7 and 8.
     */
    @Override
    public void onBinded(boolean opened) {
        if (opened) {
            mShowingPreinstallList.clear();
            int beforeSize = mInfo.count();
            if (beforeSize < sVisibleContentCapacity) {
                int itemCount = Math.min(
                        mAllPreinstallInfos.size(),
                        sVisibleContentCapacity - beforeSize);

                List<FolderPreinstallAdInfoWrapper> showingAds = new ArrayList<>();

                for (int i = 0; i < itemCount; i++) {
                    RemoteShortcutInfo info = mAllPreinstallInfos.get(i);
                    FolderPreinstallAdInfoWrapper ad = mPreinstallInfoMap.get(info.getPackageName());

                    // Shown ads follow the real apps, one cell after another.
                    info.cellX = mInfo.count() + mShowingPreinstallList.size();
                    mShowingPreinstallList.add(info);
                    showingAds.add(ad);
                }
                // The chosen ads are reported as viewed on every open.
                mPreinstallManager.handleView(showingAds);

                Log.d(TAG, "folder will show preinstall, folder=("
                        + getFolderInfo().printSimpleIdentity() + "), count=" + mShowingPreinstallList.size());
            } else {
                Log.d(TAG, "folder will NOT show preinstall because no space, folder=("
                        + getFolderInfo().printSimpleIdentity() + ")");
            }

            notifyDataSetChangedWithoutUpdateFolderPreviewIcons();
        } else {
            // Closing ends any wait and asks for more ads.
            mWaitingForNewAds = false;
            requestPreinstallAds("folder close");
        }
    }

    /**
     * First tries to deliver a pending list, then fetches only when fewer ads are shown than there
     * are free slots; for example, capacity 9, 6 apps and 3 shown means no fetch.
     */
    private void requestPreinstallAds(String reason) {
        mPreinstallManager.beforeRecommendFolderOpen();
        if (mShowingPreinstallList.size() < (sVisibleContentCapacity - mInfo.count())) {
            mPreinstallManager.requestMorePreinstallAds(reason);
        }
    }

    /**
     * Only shown entries match; the ad itself comes from the package map.
     */
    public FolderPreinstallAdInfoWrapper getShowingPreinstallAd(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            for (int i = 0; i < mShowingPreinstallList.size(); i++) {
                RemoteShortcutInfo info = mShowingPreinstallList.get(i);
                if (packageName.equals(info.getPackageName())) {
                    return mPreinstallInfoMap.get(info.getPackageName());
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Load preinstall ads fail", e);
        }
        return null;
    }

    public FolderPreinstallAdInfoWrapper removePreinstallAd(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }

        try {
            // Stays null unless the package is among the shown entries; in that case its map entry
            // is removed as well.
            FolderPreinstallAdInfoWrapper result = null;

            RemoteShortcutInfo removedItem = null;
            for (int i = 0; i < mShowingPreinstallList.size(); i++) {

                RemoteShortcutInfo info = mShowingPreinstallList.get(i);
                if (packageName.equals(info.getPackageName())) {
                    removedItem = info;
                    result = mPreinstallInfoMap.remove(info.getPackageName());
                    mAllPreinstallInfos.remove(result);
                    break;
                }
            }

            // Removes the shortcut info with this package; the loop breaks right after removing,
            // so iteration never continues over the changed list.
            for (RemoteShortcutInfo info : mAllPreinstallInfos) {
                if (packageName.equals(info.getPackageName())) {
                    mAllPreinstallInfos.remove(info);
                    break;
                }
            }

            if (result != null) {
                final RemoteShortcutInfo itemToRemove = removedItem;
                // Callers may be on the background thread, so the shown list is changed and the
                // view refreshed on the UI thread.
                mLauncher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mShowingPreinstallList.remove(itemToRemove);
                        notifyDataSetChangedWithoutUpdateFolderPreviewIcons();
                    }
                });
            }

            return result;
        } catch (Exception e) {
            Log.e(TAG, "remove preinstall ads fail", e);
            return null;
        }
    }

    public void preInstall(RemoteShortcutInfo info) {
        // Adds the clicked ad's shortcut to the workspace through the launcher.
        mLauncher.addPreinstallAppToWorkspace(info);
    }
}
