/*
 * Drives removal of launcher items: uninstalling apps, hiding apps that their
 * ThirdApplicationConfig allows to be hidden, and deleting non-app items such as folders, widgets
 * and shortcuts. Confirmation dialogs (DeleteDialog for uninstall, RemoveDialog for hide) pass the
 * chosen shortcuts to a consumer, which plays a BoomAnimHelper animation and then calls
 * uninstallApps or hideApps. Apps being uninstalled are tracked in a static weak-reference list
 * and in PendingUninstallTracker. DeleteObserver removes the icon as soon as deletion starts and
 * restores it if the package is still installed after a failed delete. The static
 * isUninstallValid, isHideAppValid and isDeleteValid checks decide which path an item may take,
 * partly based on drawer mode and launcher state.
 */
package com.miui.home.launcher.uninstall;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.miui.home.app.R;
import com.miui.home.common.LauncherSettings;
import com.miui.home.common.messages.LauncherShowUninstallDialogMessage;
import com.miui.home.launcher.common.BackgroundThread;
import com.miui.home.common.utils.HybridController;
import com.miui.home.common.utils.PackageUtils;
import com.miui.home.data.IShortcutInfo;
import com.miui.home.folder.api.IFolderInfoEx;
import com.miui.home.launcher.AnalyticalDataCollector;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.LauncherAppWidgetInfo;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.MIUIWidgetBasicInfo;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.ThirdApplicationConfig;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.gadget.GadgetInfo;
import com.miui.home.launcher.maml.MaMlWidgetInfo;
import com.miui.home.launcher.model.PackageAddTask;
import com.miui.home.launcher.model.PackageRemoveTask;
import com.miui.home.launcher.multiselect.MultiSelectMonitor;
import com.miui.home.library.compat.UserManagerCompat;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.model.api.IFolderInfo;
import com.miui.home.model.api.IModel;
import com.miui.home.model.api.ItemInfo;
import com.miui.home.model.api.PendingUninstallTracker;
import com.miui.launcher.common.PackageDeleteObserverDelegate;
import com.miui.launcher.utils.LauncherUtils;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Supplier;

import miui.os.Build;

public class UninstallController {
    private static final String TAG = "UninstallController";
    /**
     * Single DeleteDialog reused across showDialog calls; it is created lazily with an empty list
     * and null tips, then refilled through updateContent each time it is shown.
     */
    private DeleteDialog mCachedDeleteDialog;
    private BaseLauncher mLauncher;
    /**
     * Static, so it is shared by every controller instance. It holds weak references, so an entry
     * never keeps a ShortcutInfo alive. CopyOnWriteArrayList lets background uninstall tasks and
     * observer callbacks add and remove entries while other code iterates in
     * containInDeleteAppList.
     */
    private static List<WeakReference<ShortcutInfo>> mDeleteAppList = new CopyOnWriteArrayList<>();

    public UninstallController(BaseLauncher launcher) {
        mLauncher = launcher;
    }

    /**
     * Creates the dialog only on the first call; while the cache is set, later calls ignore the
     * launcher argument.
     */
    private DeleteDialog getOrCreateDeleteDialog(BaseLauncher launcher) {
        if (mCachedDeleteDialog == null) {
            mCachedDeleteDialog = new DeleteDialog(launcher, Collections.emptyList(), null);
        }
        return mCachedDeleteDialog;
    }

    /**
     * cached the first dialog for quick display later
     */
    public void preloadDeleteDialog(BaseLauncher launcher) {
        getOrCreateDeleteDialog(launcher);
    }

    /**
     * Drops the cached dialog so that it is recreated on next use
     */
    public void releasePreloadedDialog() {
        mCachedDeleteDialog = null;
    }

    /**
     * Resets the shared in-progress list, then records each shortcut. Applications are uninstalled
     * on a parallel background task; any other item is deleted from the launcher directly on the
     * calling thread. Because the list is cleared first, entries from an earlier batch whose
     * observers have not fired yet are dropped.
     */
    public void uninstallApps(List<ShortcutInfo> tmpShortcuts) {
        mDeleteAppList.clear();
        for (ShortcutInfo info : tmpShortcuts) {
            addShortcutInfoToDeleteAppList(info);
            if (info.isApplication()) {
                AsyncTaskExecutorHelper.execParallel(v -> {
                    uninstallApp(info);
                    return null;
                }, null, null);
            } else {
                deleteItem(info);
            }
        }
    }

    /**
     * Returns true when an uninstall was started or the app was queued for hiding. Returns false
     * on null input, an empty package name, a thrown exception, or when neither uninstall nor hide
     * is allowed. Passing false to both checks means drawer mode and launcher state are not
     * consulted.
     */
    public boolean uninstallApp(ShortcutInfo info) {
        if (info == null) {
            return false;
        }
        if (TextUtils.isEmpty(info.getPackageName())) {
            Log.d(TAG, "uninstall app fail, because "
                    + info.printDetail() + " package name empty");
            return false;
        }
        if (isUninstallValid(info, mLauncher, false)) {
            String packageName = info.getPackageName();
            try {
                // For an XSpace user only that copy is deleted. Otherwise any relative XSpace copy
                // is deleted first, with no observer, then the package is deleted for the
                // shortcut's user with an observer. Building DeleteObserver already removes the
                // icon and records the shortcut, before the delete finishes.
                if (LauncherUtils.isXSpaceUser(info.getUser())) {
                    LauncherUtils.deletePackageAsXspaceUser(mLauncher, packageName,
                            new DeleteObserver(mLauncher, info));
                } else {
                    //Uninstall the xspace app if it had.
                    if (LauncherUtils.hasRelativeXSpaceApp(mLauncher, packageName)) {
                        LauncherUtils.deletePackageAsXspaceUser(mLauncher, packageName, null);
                    }
                    LauncherUtils.deletePackageAsUser(mLauncher, packageName,
                            new DeleteObserver(mLauncher, info), info.getUserId(),
                            4);
                }
                
                // Analytics tracking needs the intent, so shortcuts without one are skipped.
                if (info.mIntent != null) {
                    AnalyticalDataCollector.trackDeletedShortCut(info);
                }
                
                announceDeleted(info);
                return true;
            } catch (Exception e) {
                Log.e(TAG, "Can not uninstallApp: " + packageName, e);
                return false;
            }
        } else if (isHideAppValid(info, mLauncher, false)) {
            hideApp(info, mLauncher);
            announceDeleted(info);
            return true;
        }
        return false;
    }

    /**
     * Duplicates are detected by equals against live referents. Adding the same shortcut twice,
     * here and again from DeleteObserver, therefore leaves one entry.
     */
    private static void addShortcutInfoToDeleteAppList(ShortcutInfo info) {
        if (info != null && !containInDeleteAppList(info)) {
            mDeleteAppList.add(new WeakReference<>(info));
        }
    }

    /**
     * Removes only the first matching entry and reports whether one was found; a null argument
     * returns false without scanning. Removing inside the for-each is allowed because the iterator
     * walks a snapshot of the list.
     */
    private static boolean removeShortcutInfoInDeleteAppList(ShortcutInfo info) {
        if (info == null) {
            return false;
        }

        for (WeakReference<ShortcutInfo> infoRef : mDeleteAppList) {
            if (Objects.equals(infoRef.get(), info)) {
                mDeleteAppList.remove(infoRef);
                return true;
            }
        }

        return false;
    }

    /**
     * Cleared references yield null, so they never match a non-null info.
     */
    public static boolean containInDeleteAppList(IShortcutInfo info) {
        for (WeakReference<ShortcutInfo> infoRef : mDeleteAppList) {
            if (Objects.equals(infoRef.get(), info)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Marks each package in the confirmed batch before the animation and uninstall begin;
     * DeleteObserver.onPackageDeleted unmarks it. Null items and null package names are skipped.
     */
    private static void markPendingUninstall(List<ShortcutInfo> shortcutInfos) {
        for (ShortcutInfo info : shortcutInfos) {
            if (info != null && info.getPackageName() != null) {
                PendingUninstallTracker.mark(info.getPackageName());
            }
        }
    }

    /**
     * Shows a RemoveDialog whose positive button carries the remove label; confirming animates the
     * chosen icons and then hides them through hideApps.
     */
    public void hideAppWidthDialog(List<ShortcutInfo> tmpShortcuts, BaseLauncher launcher, String tips) {
        BaseUninstallDialog dialog = new RemoveDialog(launcher, tmpShortcuts, tips);
        dialog.setPositiveConsumer(new Consumer<List<ShortcutInfo>>() {
            @Override
            public void accept(List<ShortcutInfo> delShortcuts) {
                BoomAnimHelper.iconBoomAnim(launcher, delShortcuts,
                        () -> hideApps(delShortcuts, launcher));
            }
        });
        dialog.setPositiveButTitle(R.string.system_shortcuts_icon_remove);
        dialog.show();
    }
    
    /**
     * Hides each item whose config allows it. Otherwise the item is deleted only when
     * isDeleteValid passes, and left in place if it does not. Both checks use the overloads that
     * consult drawer mode.
     */
    public void hideApps(List<ShortcutInfo> delShortcuts, BaseLauncher launcher) {
        for (int i = 0; i < delShortcuts.size(); i++) {
            ShortcutInfo info = delShortcuts.get(i);
            if (isHideAppValid(info, launcher)) {
                hideApp(info, launcher);
            } else {
                if (isDeleteValid(info, launcher)) {
                    deleteItem(info);
                }
            }
        }
    }
    
    /**
     * Runs on BackgroundThread. It stores the package, class name and the user's serial number in
     * the hidden-app table, then closes the app's notifications if its config asks for that.
     */
    public void hideApp(ShortcutInfo shortcutInfo, BaseLauncher launcher) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                IModel.Companion.getInstance().getLauncherHideApp().addHideApp(launcher.getContentResolver(),
                        shortcutInfo.getPackageName(), shortcutInfo.getClassName(),
                        UserManagerCompat.getInstance(launcher).getSerialNumberForUser(shortcutInfo.getUser()));
                if (isHiddenAppDisableNotifications(shortcutInfo)) {
                    IModel.Companion.getInstance().getLauncherHideApp().closeHiddenAppNotifications(shortcutInfo, launcher);
                }
            }
        });
    }

    public void deleteItems(List<ShortcutInfo> delShortcuts) {
        for (ShortcutInfo info : delShortcuts) {
            deleteItem(info);
        }
    }

    /**
     * Clears the multi-select check mark of each child of a folder being removed; the cast assumes
     * every folder child is a ShortcutInfo.
     */
    private void deleteItemFromMultiSelectMonitor(IFolderInfo folderInfo) {
        for (IShortcutInfo info : folderInfo.getContents()) {
            MultiSelectMonitor.getMonitor().uncheckShortcut((ShortcutInfo) info);
        }
    }

    /**
     * Dispatches on itemType to the matching launcher removal call. It then tracks shortcut
     * analytics, may send a broadcast, and finally posts the accessibility announcement. Null
     * input returns immediately.
     */
    public void deleteItem(ItemInfo info) {
        if (info == null) {
            return;
        }
        // Type 15 items are not removed here. Instead, the preinstall manager of the folder found
        // by the item's container id is told the package was deleted.
        if (info.itemType == 15) {
            ShortcutInfo shortcutInfo = (ShortcutInfo) info;
            ((IFolderInfoEx) mLauncher.getFolderInfoById(info.container)).getPreinstallManager()
                    .onPreinstallItemDeleted(shortcutInfo.getPackageName());
        } else {
            // For these types, folder contents are removed from the database before the folder
            // itself is removed, and multi-select marks are cleared. A folder in the workspace
            // leaves a gap that fillEmpty is asked to fill using the folder's item info.
            if (info.itemType == 2
                    || info.itemType == 21
                    || info.itemType == 22) {
                IFolderInfo folderInfo = (IFolderInfo) info;
                mLauncher.getModel().deleteUserFolderContentsFromDatabase(mLauncher, info);
                deleteItemFromMultiSelectMonitor(folderInfo);
                mLauncher.removeFolder(folderInfo);
                if (info.isInWorkspace()) {
                    mLauncher.fillEmpty(folderInfo.getItemInfo());
                }
            } else if (info.itemType == 4) {
                LauncherAppWidgetInfo widgetInfo = (LauncherAppWidgetInfo) info;
                mLauncher.removeAppWidget(widgetInfo);
            } else if (info.itemType == 0) {
                mLauncher.removeShortcutIcon((ShortcutInfo) info, true);
            } else if(info.itemType == 5){
                mLauncher.removeGadgets(Collections.singletonList(((GadgetInfo) info)));
            } else if (info.itemType == 19) {
                mLauncher.removeMaMl((MaMlWidgetInfo) info);
            } else if (info.itemType == 23) {
                mLauncher.removeServiceDelivery(info);
            } else if (Utilities.isHybirdApp(info)) {
                ShortcutInfo shortcutInfo = (ShortcutInfo) info;
                HybridController.trackDelete(shortcutInfo);
                mLauncher.removeShortcutIcon(shortcutInfo, true);
            } else if (info.itemType != 6 &&
                    info.itemType != 20) {
                mLauncher.removeShortcutIcon((ShortcutInfo) info, true);
            }
        }

        if (info instanceof ShortcutInfo) {
            ShortcutInfo shortcutInfo = (ShortcutInfo) info;
            if (shortcutInfo.mIntent != null) {
                AnalyticalDataCollector.trackDeletedShortCut(shortcutInfo);
            }
        }

        // Type 1 items from the hard-coded package trigger a broadcast restricted to that package,
        // sent from the background thread.
        if (info.itemType == 1
                && "com.xiaomi.market".equals(((ShortcutInfo)info).getPackageName())) {
            BackgroundThread.post(new Runnable() {
                @Override
                public void run() {
                    Intent shortCutDeleted = new Intent("android.intent.action.ACTION_MARKET_RECOMMEND_SHORTCUT_DELETED");
                    shortCutDeleted.setPackage("com.xiaomi.market");
                    mLauncher.sendBroadcast(shortCutDeleted);
                }
            });
        }
        announceDeleted(info);
    }

    /**
     * Announces only when the item supplies non-empty announce text. The message is built lazily
     * through the Supplier by formatting announce_for_delete_item with that text.
     */
    public static void announceDeleted(ItemInfo info) {
        if (!TextUtils.isEmpty(info.getAnnounceForDelete())) {
            Utilities.announceForAccessibility(new Supplier<String>() {
                @Override
                public String get() {
                    return Application.getInstance().getString(R.string.announce_for_delete_item
                            , info.getAnnounceForDelete());
                }
            });
        }
    }
    
    /**
     * Reuses the cached dialog of the launcher's own controller, refilled with the new shortcuts
     * and tips. Confirming marks the packages as pending, plays the boom animation and then
     * uninstalls. The show event is posted on the event bus right after show(), whatever the user
     * later chooses.
     */
    public static void showDialog(BaseLauncher launcher, List<ShortcutInfo> tmpShortcuts, String tips) {
        DeleteDialog dialog = launcher.getUninstallController().getOrCreateDeleteDialog(launcher);
        dialog.updateContent(tmpShortcuts, tips);
        dialog.setPositiveConsumer(new Consumer<List<ShortcutInfo>>() {
            @Override
            public void accept(List<ShortcutInfo> delShortcuts) {
                markPendingUninstall(delShortcuts);
                BoomAnimHelper.iconBoomAnim(launcher, delShortcuts,
                        () -> launcher.getUninstallController().uninstallApps(delShortcuts));
            }
        });
        dialog.setPositiveButTitle(R.string.uninstall);
        dialog.show();

        AsyncTaskExecutorHelper.getEventBus().post(new LauncherShowUninstallDialogMessage());
    }

    /**
     * If any shortcut in the batch may be hidden, the whole batch goes to the hide dialog and
     * nothing is deleted here. For example, three shortcuts where only the second is hideable
     * still open the dialog with all three. Otherwise selection marks are cleared and every item
     * is deleted once the animation ends.
     */
    public static void deleteWithBoomAnim(BaseLauncher launcher, List<ShortcutInfo> shortcuts, boolean isHotSeat, String tipContent) {
        for (ShortcutInfo info : shortcuts) {
            if (isHideAppValid(info, launcher)) {
                launcher.getUninstallController().hideAppWidthDialog(shortcuts, launcher, tipContent);
                return;
            }
        }

        //clear the selection mark before deleting
        for (ShortcutInfo info : shortcuts) {
            info.setIsChecked(false);
        }
        BoomAnimHelper.doBoomAnim(launcher, shortcuts,
                () -> launcher.getUninstallController().deleteItems(shortcuts), isHotSeat);
    }

    /**
     * Passes pos and isHotSeat through to the widget animation; the widget is removed through
     * deleteItem when the animation finishes.
     */
    public static void deleteMiuiWidgetWithBoomAnim(BaseLauncher launcher, MIUIWidgetBasicInfo tmpShortcut,
                                              int[] pos, boolean isHotSeat) {
        BoomAnimHelper.widgetDoBoomAnim(launcher, tmpShortcut,
                () -> launcher.getUninstallController().deleteItem(tmpShortcut), pos, isHotSeat);
    }

    public static boolean isUninstallValid(ItemInfo info, BaseLauncher launcher) {
        return isUninstallValid(info, launcher, true);
    }
    /**
     * True only for applications or hybrid apps that report they can be deleted. With
     * isCheckDrawerMode set, a launcher in drawer mode also requires the ALL_APPS state. A null
     * launcher returns false.
     */
    public static boolean isUninstallValid(ItemInfo info, BaseLauncher launcher,
                                            boolean isCheckDrawerMode) {
        if (launcher == null) {
            return false;
        }
        if ((info.isApplication() || Utilities.isHybirdApp(info))
                && info.canBeDeleted(launcher)) {
            if (isCheckDrawerMode) {
                return !launcher.isDrawerMode() || launcher.isInState(LauncherState.ALL_APPS);
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * In drawer mode, the NORMAL state allows any delete and every other state defers to
     * isHideAppValid. Outside drawer mode, applications and folders defer to isHideAppValid and
     * every other item may be deleted.
     */
    public static boolean isDeleteValid(ItemInfo info, BaseLauncher launcher) {
        if (launcher == null) {
            return false;
        }
        if (launcher.isDrawerMode()) {
            if (launcher.isInState(LauncherState.NORMAL)) {
                return true;
            } else {
                return isHideAppValid(info, launcher);
            }
        } else {
            if (info.isApplication() || info instanceof IFolderInfo) {
                return isHideAppValid(info, launcher);
            } else {
                return true;
            }
        }
    }

    public static boolean isHideAppValid(ItemInfo info, BaseLauncher launcher) {
        return isHideAppValid(info, launcher, true);
    }
    /**
     * Requires a ShortcutInfo whose ThirdApplicationConfig has the hide flag set, reading the
     * global variant on international builds. The drawer-mode condition mirrors isUninstallValid.
     * Even then, a class name listed among the config's prohibited hidden activities returns
     * false.
     */
    public static boolean isHideAppValid(ItemInfo info, BaseLauncher launcher, boolean isCheckDrawerMode) {
        if ((info instanceof ShortcutInfo)
                && (!isCheckDrawerMode || (!launcher.isDrawerMode() || launcher.isInState(LauncherState.ALL_APPS)))) {
            ShortcutInfo shortcutInfo = (ShortcutInfo) info;
            ThirdApplicationConfig config = shortcutInfo.getThirdApplicationConfig();
            boolean result = config != null;
            boolean canHideAppItem = result && (Build.IS_INTERNATIONAL_BUILD ? config.getGlobalHideAppItem()
                    : config.getHideAppItem());
            if (result && canHideAppItem) {
                String[] prohibitHiddenActivities = config.getProhibitHiddenActivities();
                if (prohibitHiddenActivities != null) {
                    for (String prohibitHiddenActivity : prohibitHiddenActivities) {
                        if (TextUtils.equals(prohibitHiddenActivity, shortcutInfo.getClassName())) {
                            return false;
                        }
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * True when the shortcut's config produces a non-null delete tip for that shortcut; any other
     * item type returns false.
     */
    public static boolean isSecondConfirmationDialog(ItemInfo info, BaseLauncher launcher) {
        if (info instanceof ShortcutInfo) {
            ShortcutInfo shortcutInfo = (ShortcutInfo) info;
            ThirdApplicationConfig config = shortcutInfo.getThirdApplicationConfig();
            boolean result = config != null && config.getDeleteTip(shortcutInfo) != null;
            return result;
        }
        return false;
    }

    /**
     * A missing config counts as not disabling notifications.
     */
    private boolean isHiddenAppDisableNotifications(ShortcutInfo info) {
        return info.getThirdApplicationConfig() != null
                && info.getThirdApplicationConfig().getHiddenAppNotificationsItem();
    }

    /**
     * Observer for one package delete. It holds only weak references, so a pending delete does not
     * keep the launcher or the shortcut alive.
     */
    private static class DeleteObserver extends PackageDeleteObserverDelegate {

        private final WeakReference<BaseLauncher> mLauncherRef;
        private final WeakReference<ShortcutInfo> mShortcutInfoRef;

        public DeleteObserver(BaseLauncher launcher, ShortcutInfo shortcutInfo) {
            mLauncherRef = new WeakReference<>(launcher);
            mShortcutInfoRef = new WeakReference<>(shortcutInfo);
            // Called from the constructor, so the icon removal is queued as soon as the observer
            // is built, before any result is reported.
            onPackageStartDelete(shortcutInfo);
        }

        private void onPackageStartDelete(final ShortcutInfo shortcutInfo) {
            Log.d(TAG, "delete apps icon before delete success");
            //delete apps icon before delete success
            IModel.Companion.getInstance().getLauncherModel().enqueueModelUpdateTask(
                    new PackageRemoveTask(shortcutInfo.getPackageName(), shortcutInfo.getUser()));
            addShortcutInfoToDeleteAppList(shortcutInfo);
        }

        /**
         * Unmarks the pending package and removes the shortcut from the in-progress list on every
         * call. If either weak reference has cleared, nothing more happens. Return code 1 deletes
         * the launcher's stored entries for that package and user. Any other code re-adds the icon
         * and shows a toast on the UI thread, but only when the package is still installed.
         */
        @Override
        public void onPackageDeleted(String packageName, int returnCode) {
            PendingUninstallTracker.unmark(packageName);
            final BaseLauncher launcher = mLauncherRef.get();
            ShortcutInfo info = mShortcutInfoRef.get();

            removeShortcutInfoInDeleteAppList(info);

            if (launcher != null && info != null) {
                if (returnCode == 1) {
                    LauncherSettings.deletePackage(launcher, packageName, info.getUser());
                } else {
                    if (PackageUtils.isAlreadyInstalled(packageName, launcher.getApplicationContext())) {
                        Log.d(TAG, "delete failed and restore apps icon");
                        // delete failed and restore apps icon
                        IModel.Companion.getInstance().getLauncherModel().enqueueModelUpdateTask(
                                new PackageAddTask(packageName, info.getUser()));
                        launcher.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showImprovedToast(launcher,
                                        R.string.failed_to_delete_temporary, 0);
                            }
                        });
                    } else {
                        Log.d(TAG, "app is not already installed");
                        return;
                    }
                }
            }
        }
    }
}
