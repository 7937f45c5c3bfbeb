/*
 * Shows wrapped preinstall ads after a folder's real items. Each accepted ad is kept as a remote
 * shortcut in mAllPreinstallInfos and mapped back to its wrapper by package name in
 * mPreinstallInfoMap. On binding, the first shortcuts that fit are copied into
 * mShowingPreinstallList. The constructor registers the adapter with the folder's
 * GlobalFolderPreinstallManager, which starts a load and later calls refreshPreinstallList on the
 * UI thread. The manager also calls removePreinstallAd when an ad is clicked, dismissed or its app
 * is installed, and closing the folder asks for more ads.
 */
package com.miui.home.folder.commercial.preinstall.global;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.miui.home.common.ContextProvider;
import com.miui.home.common.R;
import com.miui.home.common.multithread.UiThread;
import com.miui.home.data.IRemoteShortcutInfo;
import com.miui.home.data.IShortcutInfo;
import com.miui.home.folder.FolderInfo;
import com.miui.home.folder.commercial.CommercialCommons;
import com.miui.home.folder.commercial.preinstall.BasePreinstallFolderAdapter;
import com.miui.home.icon.IShortcutIcon;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.model.api.infofactory.IItemInfoFactory;
import com.miui.home.state.api.IStateCenter;
import com.miui.home.temp_business_api.ILauncher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class GlobalPreinstallableFolderShortcutsAdapter extends BasePreinstallFolderAdapter {
    private HashMap<String, FolderPreinstallAdInfoWrapper> mPreinstallInfoMap = new HashMap<>();
    private GlobalFolderPreinstallManager mPreinstallManager;
    private List<IRemoteShortcutInfo> mAllPreinstallInfos = Collections.synchronizedList(new ArrayList<>());
    /**
     * Read once for all instances; it is the total number of visible slots shared by folder items
     * and ads.
     */
    private static int sVisibleContentCapacity = ContextProvider.INSTANCE.getAppContext().getResources().getInteger(R.integer.folder_content_visible_count);
    /**
     * Set when recommendations are switched on. It lets the next refresh bypass the open-folder
     * guard and rebind an open folder immediately.
     */
    private boolean mWaitingForNewAds = false;

    public GlobalPreinstallableFolderShortcutsAdapter(Context context, FolderInfo info) {
        super(context, info);
        // The folder's manager must be the global one, or this cast fails; registering here
        // triggers the first ad load.
        mPreinstallManager = (GlobalFolderPreinstallManager) info.getPreinstallManager();
        mPreinstallManager.setPreinstallFolderAdapter(this);
    }

    @Override
    protected void loadDrawable(IShortcutInfo itemInfo, IShortcutIcon shortcutIcon) {
        // The icon is loaded in parallel away from the caller, then set on both the item and its
        // icon view once it is ready.
        AsyncTaskExecutorHelper.execParallel(v ->
                    itemInfo.getIconDrawable(ContextProvider.INSTANCE.getAppContext(), null),
                (drawable) -> {
                    itemInfo.setIconDrawable(drawable);
                    shortcutIcon.setIconDrawable(drawable, null);
                }, null);
    }

    @Override
    protected int getMaxShowingCount() {
        return sVisibleContentCapacity;
    }

    /**
     * A false return tells the manager to keep its list for a later retry. Unless new ads are
     * awaited, the refresh is refused when ads are disabled for the folder, or when this folder is
     * open while a folder is open, so the contents do not change under the user.
     */
    public boolean refreshPreinstallList(List<FolderPreinstallAdInfoWrapper> adInfos) {
        if (!mWaitingForNewAds && (!mInfo.getPreinstallAdsEnable() || IStateCenter.Companion.getInstance().isFolderOpened() && mInfo.isOpened())) {
            return false;
        }

        // Existing shortcut objects are copied before clearing, so new ads can reuse them by
        // position instead of always creating new ones.
        List<IRemoteShortcutInfo> reusableInfos = new ArrayList<>(mAllPreinstallInfos);
        mShowingPreinstallList.clear();
        mAllPreinstallInfos.clear();
        mPreinstallInfoMap.clear();
        notifyDataSetChangedWithoutUpdateFolderPreviewIcons();

        // With no ads the folder is left empty of ads and the refresh counts as accepted.
        if (adInfos == null || adInfos.size() == 0) {
            return true;
        }
        try {
            // The extractor only supplies each ad's package name for the filter; the logged count
            // is read after it runs.
            CommercialCommons.filterByLauncherApps(adInfos, new CommercialCommons.Extractor<FolderPreinstallAdInfoWrapper>() {
                @Override
                public String getPackageName(FolderPreinstallAdInfoWrapper folderPreinstallAdInfoWrapper) {
                    return folderPreinstallAdInfoWrapper.getPackageName();
                }
            });
            Log.d("Launcher.PreinstallableFolderShortcutsAdapterGlobal", "before show folder preinstall ads, after filter installed apk, folder=(" +
                    getFolderInfo().printSimpleIdentity() + "), ads count=" + adInfos.size());

            // The loop iterates over a copy because rejected ads are removed from adInfos itself,
            // which is the manager's pending list; removing from the list being iterated would
            // throw ConcurrentModificationException.
            List<FolderPreinstallAdInfoWrapper> tempAdInfos = new ArrayList<>(adInfos);
            int adIndex = 0;
            Iterator<FolderPreinstallAdInfoWrapper> iterator = tempAdInfos.iterator();
            while (iterator.hasNext()) {
                FolderPreinstallAdInfoWrapper ad = iterator.next();
                String packageName = ad.getPackageName();
                // The map is filled inside the loop, so a repeated package is rejected. For
                // example, ads A, B, A give shortcuts for A and B, the second A is removed, and
                // adIndex ends at 2.
                if (!TextUtils.isEmpty(packageName) && !mPreinstallInfoMap.containsKey(packageName)) {
                    IRemoteShortcutInfo remoteShortcutInfo;
                    // adIndex counts only accepted ads, so old shortcuts are reused in order, and
                    // new ones are created once the old ones run out.
                    if (adIndex < reusableInfos.size()) {
                        remoteShortcutInfo = reusableInfos.get(adIndex);
                    } else {
                        remoteShortcutInfo = IItemInfoFactory.Companion.getInstance().createRemoteShortcutInfo(15);
                    }
                    // The icon is cleared so a reused shortcut does not keep showing the previous
                    // ad's drawable before the new icon URI is loaded.
                    remoteShortcutInfo.setIconDrawable(null);
                    remoteShortcutInfo.setPackageName(ad.getPackageName());
                    remoteShortcutInfo.setLocalIconUri(ad.getIconUri());
                    remoteShortcutInfo.setTitleAndUpdateDB(ad.getTitle(), ContextProvider.INSTANCE.getActivity());

                    // The app is not installed yet, so the component only carries the package name
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(ad.getPackageName(), "invalidClassName"));
                    remoteShortcutInfo.setIntent(intent);
                    // The container is set to this folder's id, which ties the shortcut to this
                    // folder.
                    remoteShortcutInfo.setContainer(getFolderInfo().id);

                    mAllPreinstallInfos.add(remoteShortcutInfo);
                    mPreinstallInfoMap.put(ad.getPackageName(), ad);
                    adIndex++;
                } else {
                    adInfos.remove(ad);
                }
            }
            Log.d("Launcher.PreinstallableFolderShortcutsAdapterGlobal", "before show folder preinstall ads, after remove repeat and invalid ads, folder=(" +
                    getFolderInfo().printSimpleIdentity() + "), ads count=" + mAllPreinstallInfos.size());

            // When ads were switched on while the folder is open, rebinding shows them at once.
            // The flag is cleared only on success, so after an exception the next refresh may
            // still bypass the guard.
            if (mWaitingForNewAds && mInfo.isOpened()) {
                onBinded(true);
            }
            mWaitingForNewAds = false;
            return true;
        } catch (Exception e) {
            Log.e("Launcher.PreinstallableFolderShortcutsAdapterGlobal", "refresh fail", e);
            return false;
        }
    }

    @Override
    public void onRecommendAppsEnableChanged(boolean enable) {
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
        // Clears this adapter's own lists as well as whatever the base class clears, then redraws
        // without touching the preview icons.
        mAllPreinstallInfos.clear();
        mPreinstallInfoMap.clear();
        notifyDataSetChangedWithoutUpdateFolderPreviewIcons();
    }

    @Override
    public void onBinded(boolean binded) {
        // On bind, the showing list is rebuilt from the front of all ads, limited to the free
        // slots. For example, with a capacity of 9, 6 folder items and 5 ads, min(5, 3) = 3 ads
        // are shown at cellX 6, 7 and 8. Those ads are then reported as viewed. On unbind, the
        // waiting flag is cleared and more ads are requested.
        if (binded) {
            mShowingPreinstallList.clear();
            if (mInfo.count() < sVisibleContentCapacity) {
                List<FolderPreinstallAdInfoWrapper> itemViews = new ArrayList<>();
                int requstCount = Math.min(mAllPreinstallInfos.size(), sVisibleContentCapacity - mInfo.count());
                for (int index = 0; index < requstCount; index++) {
                    IRemoteShortcutInfo remoteShortcutInfo = mAllPreinstallInfos.get(index);
                    FolderPreinstallAdInfoWrapper ad = mPreinstallInfoMap.get(remoteShortcutInfo.getPackageName());
                    remoteShortcutInfo.setCellX(mInfo.count() + mShowingPreinstallList.size());
                    mShowingPreinstallList.add(remoteShortcutInfo);
                    itemViews.add(ad);
                }
                mPreinstallManager.handleView(itemViews);
                Log.d("Launcher.PreinstallableFolderShortcutsAdapterGlobal", "folder will show preinstall, folder=(" +
                        getFolderInfo().printSimpleIdentity() + "), count=" + mShowingPreinstallList.size());
            } else {
                Log.d("Launcher.PreinstallableFolderShortcutsAdapterGlobal", "folder will NOT show preinstall because no space, folder=(" +
                        getFolderInfo().printSimpleIdentity() + ")");
            }
            notifyDataSetChangedWithoutUpdateFolderPreviewIcons();
        } else {
            mWaitingForNewAds = false;
            requestPreinstallAds("folder close");
        }
    }

    /**
     * Any parked list is applied first. New ads are requested only while fewer ads are shown than
     * there are free slots; the apply step is posted to the UI thread, so this size check sees the
     * list as it is now.
     */
    private void requestPreinstallAds(String requestAdsReason) {
        mPreinstallManager.beforeRecommendFolderOpen();
        if (mShowingPreinstallList.size() < sVisibleContentCapacity - mInfo.count()) {
            mPreinstallManager.requestMorePreinstallAds(requestAdsReason);
        }
    }

    /**
     * Only ads currently shown are searched, so a package that is held but not shown returns null.
     */
    public FolderPreinstallAdInfoWrapper getShowingPreinstallAd(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }

        try {
            int index = 0;
            while (index < mShowingPreinstallList.size()) {
                IRemoteShortcutInfo info = mShowingPreinstallList.get(index);
                if (packageName.equals(info.getPackageName())) {
                    return mPreinstallInfoMap.get(info.getPackageName());
                }
                index++;
            }
        } catch (Exception e) {
            Log.e("Launcher.PreinstallableFolderShortcutsAdapterGlobal", "Load preinstall ads fail", e);
        }
        return null;
    }

    /**
     * Only a shown ad yields a non-null result. Its map entry is removed, and the shortcut for the
     * package is removed from the full list whether or not it was shown.
     */
    public FolderPreinstallAdInfoWrapper removePreinstallAd(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }

        try {
            IRemoteShortcutInfo removedItem = null;
            FolderPreinstallAdInfoWrapper removedAd = null;
            int index = 0;
            while (index < mShowingPreinstallList.size()) {
                IRemoteShortcutInfo info = mShowingPreinstallList.get(index);
                if (packageName.equals(info.getPackageName())) {
                    removedAd = mPreinstallInfoMap.remove(info.getPackageName());
                    mAllPreinstallInfos.remove(removedAd);
                    removedItem = info;
                    break;
                }
                index++;
            }
            // Removing during for-each is followed at once by break, so the iterator is never
            // advanced after the change and no ConcurrentModificationException is thrown.
            for (IRemoteShortcutInfo info : mAllPreinstallInfos) {
                if (packageName.equals(info.getPackageName())) {
                    mAllPreinstallInfos.remove(info);
                    break;
                }
            }
            if (removedAd != null) {
                final IRemoteShortcutInfo itemToRemove = removedItem;
                // The shown item is removed and the view refreshed on the UI thread, so the change
                // reaches the visible list there.
                UiThread.INSTANCE.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mShowingPreinstallList.remove(itemToRemove);
                        notifyDataSetChangedWithoutUpdateFolderPreviewIcons();
                    }
                });
            }
            return removedAd;
        } catch (Exception e) {
            Log.e("Launcher.PreinstallableFolderShortcutsAdapterGlobal", "remove preinstall ads fail", e);
        }
        return null;
    }
    /**
     * Hands the clicked ad's shortcut to the launcher so it is added to the workspace.
     */
    public void preInstall(IRemoteShortcutInfo info) {
        ILauncher.Companion.getInstance().addPreinstallAppToWorkspace(info);
    }
}
