package com.miui.home.launcher;

import android.app.FragmentManager;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserHandle;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;
import com.android.systemui.fsgesture.IFsGestureService;
import com.miui.home.ItemIcon;
import com.miui.home.LauncherDecoupleHelper;
import com.miui.home.app.R$string;
import com.miui.home.common.EventBusHandlerHolder;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.multithread.BackgroundThread;
import com.miui.home.common.utils.StreamUtils;
import com.miui.home.data.IAppInfo;
import com.miui.home.data.IGadgetInfo;
import com.miui.home.data.IItemInfo;
import com.miui.home.data.IRemoteShortcutInfo;
import com.miui.home.data.IShortcutInfo;
import com.miui.home.data.pending.PendingSource;
import com.miui.home.dragdrop.DragListener;
import com.miui.home.dragdrop.DropAnimationListener;
import com.miui.home.dragdrop.DropTarget;
import com.miui.home.dragdrop.ShortcutMenuDragListener;
import com.miui.home.folder.api.FolderOpenCloseCallback;
import com.miui.home.folder.api.IFolder;
import com.miui.home.folder.api.IFolderCling;
import com.miui.home.folder.api.IFolderIcon;
import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;
import com.miui.home.launcher.common.ConflictsManager;
import com.miui.home.launcher.common.UnlockAnimationStateMachine;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.hotseats.HotSeats;
import com.miui.home.launcher.marketautoinstall.MarketAutoInstallShortcutInfo;
import com.miui.home.launcher.multiselect.MultiSelectMonitor;
import com.miui.home.launcher.newInstallIndicator.NewInstallIndicatorControllerInstance;
import com.miui.home.launcher.progress.ProgressManager;
import com.miui.home.launcher.progress.ProgressShortcutInfo;
import com.miui.home.launcher.widget.WidgetsPreviewPage;
import com.miui.home.model.api.Callbacks;
import com.miui.home.model.api.IFolderInfo;
import com.miui.home.model.api.ILauncherModel;
import com.miui.home.model.api.ItemInfo;
import com.miui.home.recents.BroadcastUpdateGestureWindowManager;
import com.miui.home.state.api.CancelShortcutMenuReason;
import com.miui.home.state.api.EditStateChangeReason;
import com.miui.home.state.api.StateListener;
import com.miui.home.temp_business_api.ILauncher;
import com.miui.launcher.sosc.interfaces.SoscingListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class BaseLauncher extends BaseDraggingActivity implements View.OnClickListener, View.OnLongClickListener, Callbacks, ItemIcon.OnSlideVerticallyListener, WallpaperColorChangedListener, DragListener, EventBusHandlerHolder, DropAnimationListener, StateListener, ShortcutMenuDragListener, SoscingListener, ILauncher, FolderOpenCloseCallback {

    public IFolder mFolderManager;
    protected ILauncherModel mModel;
    UnlockAnimationStateMachine mUnlockAnimationStateMachine;
    private ApplicationsMessage mApplicationsMessage;
    private IFolderCling mFolderCling;
    private boolean mIsGoogleMinusScreenShowing;
    private IFsGestureService myInterface;
    private Bundle mSavedState;
    private Workspace mWorkspace;
    private HotSeats mHotSeats;
    private boolean mWorkspaceLoading = true;
    private boolean mWaitingForResult;
    private boolean mIsVisible;
    private Set<LauncherAppWidgetInfo> mWidgetItems = new HashSet<>();
    private DragController mDragController;
    private ConflictsManager mTipConflictsManager = new ConflictsManager();
    protected boolean mCreatedSuccessfully = false;
    private boolean mSkipResetFsGestureViewState = false;
    private IconContainerFetcher mIconContainerFetcher = new IconContainerFetcher();
    private LauncherLifecycleLog mLifecycleLog = new LauncherLifecycleLog(this);
    private boolean mOverlayANRGuardActive = false;
    private Runnable mCloseFolderRunnable = new Runnable() {
        @Override
        public void run() {
            if (BaseLauncher.this.isFolderOpened()) {
                BaseLauncher.this.closeFolder();
            }
        }
    };

    @Override
    public void bindAppsRemoved(List<? extends IAppInfo> removedList, List<? extends IAppInfo> items) {
        // remove app info from shortcut info
        List<ShortcutInfo> originShortcutInfos = StreamUtils.covertToInfo(getAllLoadedShortcut());
        if (originShortcutInfos.isEmpty()) {
            return;
        }
        Supplier<Stream<ShortcutInfo>> originStream = () -> StreamUtils.stream(originShortcutInfos);
        Supplier<Stream<ShortcutInfo>> removedStream = () -> StreamUtils.stream(removedList);
        // Each removed app is matched against every loaded shortcut. The suppliers give a fresh
        // stream on each pass, because a Java stream can be consumed only once.
        removedStream.get().forEach(removedInfo -> originStream.get().filter(it -> canRemoveItemIcon(it, removedInfo)).forEach(icon -> removeItemIcon(icon, removedInfo)));
    }

    private void removeItemIcon(ShortcutInfo icon, ShortcutInfo removedInfo) {
        // The removed info's runtime status flags are copied onto the icon before removal, so
        // needRemoveFromDB sees them.
        icon.setRuntimeStatusFlags(removedInfo.getRuntimeStatusFlags());
        Log.d("Launcher", "remove icon when bind apps removed:" + icon.printDetail());
        removeShortcutIcon(icon, needRemoveFromDB(icon));
        MultiSelectMonitor.getMonitor().unCheckShortcut(icon.getPackageName());
    }

    /**
     * A shortcut matches only for the same user. Then either its component name equals the removed
     * one, or its pair package names the removed package.
     */
    private boolean canRemoveItemIcon(ShortcutInfo icon, ShortcutInfo removedInfo) {
        // filter icon for different user
        if (!Utilities.equalsUser(icon.user, removedInfo.getUser())) {
            return false;
        }
        // fast match component name
        ComponentName itemComponentName = icon.getComponentName();
        if (itemComponentName != null && itemComponentName.equals(removedInfo.getComponentName())) {
            return true;
        }
        // match pair package name
        return canRemovePairIcon(icon, removedInfo.getPackageName());
    }

    private boolean canRemovePairIcon(ShortcutInfo icon, String targetPackageName) {
        String extraPairPackageName = icon.getExtraPairPackageName();
        return extraPairPackageName != null && extraPairPackageName.equals(targetPackageName);
    }

    @Override
    public void bindAppsChanged(List<IAppInfo> removed, List<IAppInfo> added, List<IAppInfo> updates) {
        List<ShortcutInfo> removeInfos = StreamUtils.covertToInfo(removed);
        List<ShortcutInfo> addInfos = StreamUtils.covertToInfo(added);

        // Drag items are reset whenever a drag is in progress and anything is added or removed.
        resetDragItemIfNeed(removeInfos, addInfos);

        // update icons held by some containers, like folder icon
        updateIconWhenInstallForSomeContainer(removeInfos, addInfos);

        if (added != null && !added.isEmpty()) {
            // set pending shortcut if needed, means processing
            pendingAllItems(addInfos, true);
        }

        // The removal step is skipped when the container dropped every removed item above.
        if (null != removed && !removeInfos.isEmpty()) {
            if (isInShortcutMenuState()) {
                // An open shortcut menu is cancelled before icons disappear from under it.
                cancelShortcutMenu(7, new CancelShortcutMenuReason("cancel_drag"));
            }
            removeAppsFromAllApps(removeInfos);
            bindAppsRemoved(removeInfos, addInfos);
        }
        if (null != added && !added.isEmpty()) {
            bindAddedShortcuts(addInfos);
            bindAppsAdded(added);

            // delete pending shortcut if need, means processed
            pendingAllItems(addInfos, false);
        }
        if (null != updates && !updates.isEmpty()) {
            bindAppsUpdated(updates);
        }
        LauncherDecoupleHelper.INSTANCE.onAppsChanged(removeInfos);
    }

    @Override
    public void onPackageModified(String packageName, UserHandle user, Callbacks.PackageModificationType type) {
        if (!DeviceConfigs.isChinaMobileDevice()){
            return;
        }
        if (Callbacks.PackageModificationType.ADDED == type) {
            ChinaMobileWidgetProviderHelper.INSTANCE.notifyChinaMobileWidgetAppInstalled(packageName);
        }
        if (Callbacks.PackageModificationType.REMOVED == type ) {
            ChinaMobileWidgetProviderHelper.INSTANCE.notifyChinaMobileWidgetAppUninstalled(packageName);
        }
    }

    private void updateIconWhenInstallForSomeContainer(List<AppInfo> removes, List<AppInfo> adds) {
        if (removes == null || adds == null) {
            return;
        }
        if (removes.isEmpty() || adds.isEmpty()) {
            return;
        }
        // Every (removed, added) combination is tried. The matches are collected into a list
        // first, because the input lists are changed only afterwards and cannot be edited while
        // they are being streamed. For example, 2 removed and 3 added give 6 pairs.
        removes.stream()
                .flatMap(remove -> adds.stream().map(add -> new Pair<>(remove, add)))
                .collect(Collectors.toList())
                .stream()
                .filter(pair -> {
                    Optional<IconContainer> iconContainerFromItemInfo = mIconContainerFetcher.getIconContainerFromItemInfo(pair.first.getBuddyIconView());
                    if (iconContainerFromItemInfo.isPresent()) {
                        IconContainer iconContainer = iconContainerFromItemInfo.get();
                        if (iconContainer.updateIconWhenInstall(pair.first, pair.second)) {
                            iconContainer.updateItemInfo(pair.first, pair.second);
                            return true;
                        }
                    }
                    return false;
                })
                .collect(Collectors.toList())
                .forEach(pair -> {
                    removes.remove(pair.first);
                    adds.remove(pair.second);
                });
    }

    private void removeAppsFromAllApps(List<AppInfo> removeList) {
        for (IShortcutInfo resolveInfo : removeList) {
            // Progress and market auto-install placeholders are skipped here, so only real app
            // entries are unbound from all apps.
            if (!(resolveInfo instanceof ProgressShortcutInfo) &&
                    !(resolveInfo instanceof MarketAutoInstallShortcutInfo)) {
                bindAppInfosRemoved(resolveInfo.getComponentName(), resolveInfo.getUser());
            }
        }
    }

    private void resetDragItemIfNeed(List<AppInfo> removeInfos, List<AppInfo> addInfos) {
        if (!mDragController.isDragging()) {
            return;
        }
        if (addInfos != null && !addInfos.isEmpty()) {
            resetDragItems();
            return;
        }
        if (removeInfos != null && !removeInfos.isEmpty()) {
            resetDragItems();
        }
    }

    public void pendingAllItems(List<? extends ItemInfo> infos, boolean isStart) {
        // Null entries are skipped. The size is read once, so the list must not change during the
        // loop.
        int count = infos.size();
        for (int i = 0; i < count; i++) {
            ItemInfo item = infos.get(i);
            if (item != null) {
                if (isStart) {
                    item.startPending(findMyPendingSource(item));
                } else {
                    item.finishPending();
                }
            }
        }
    }

    @Override
    public void workspaceScaleCellScreen() {
        getWorkspace().scaleCellScreen();
    }

    @Override
    public PendingSource findMyPendingSource(IItemInfo itemInfo) {
        BaseLauncher launcher = Application.getLauncher();
        long container = itemInfo.getContainer();
        if (launcher == null) {
            return null;
        }
        // -100 is the desktop container, -101 the hotseat
        if (container == -100L) {
            return launcher.getWorkspace().getCellLayoutById(itemInfo.getScreenId());
        } else if (container != -101L) {
            return launcher.getFolderIcon(launcher.getFolderInfoById(container));
        } else {
            return null;
        }
    }

    public void bindShortcutsRemoved(ArrayList<IShortcutInfo> shortcuts) {
        // The drag is cancelled first so nothing stays attached to a shortcut that is being
        // removed.
        this.mDragController.cancelDrag();
        List<ShortcutInfo> removeIteminfos = StreamUtils.covertToInfo(shortcuts);
        for (ShortcutInfo itemInfo : removeIteminfos) {
            // A positive container id means the shortcut sits in a folder, so it is also taken out
            // of that folder's info.
            if (itemInfo.container > 0) {
                IFolderInfo folderInfo = getParentFolderInfo(itemInfo);
                if (folderInfo != null) {
                    folderInfo.remove(itemInfo.id, NewInstallIndicatorControllerInstance.getController().canFolderShowIndicator());
                }
            }
        }
        mWorkspace.removeShortcuts(removeIteminfos);
        mHotSeats.removeShortcuts(removeIteminfos);
        for (ShortcutInfo item : removeIteminfos) {
            removeFromAppsList(item);
        }
    }

    public void bindGadgetsRemoved(ArrayList<IGadgetInfo> gadgetInfos) {
        this.mDragController.cancelDrag();
        removeGadgets(StreamUtils.covertToInfo(gadgetInfos));
    }

    public boolean isElementInEditForNoWord() {
        return getWorkspace().isInNormalEditingMode() && !getWorkspace().isInLayoutPreviewMode();
    }

    @Override
    public void updateFolderMessage(IFolderInfo folderInfo) {
        mApplicationsMessage.updateFolderMessage(folderInfo);
    }

    @Override
    public void updateFolderMessage(IFolderInfo folderInfo, IFolderIcon folderIcon) {
        mApplicationsMessage.updateFolderMessage(folderInfo, folderIcon.asType(ItemIcon.class));
    }

    public void dumpState() {
        Log.d("Launcher", "BEGIN launcher2 dump state for launcher " + this);
        Log.d("Launcher", "mSavedState=" + mSavedState);
        Log.d("Launcher", "mWorkspaceLoading=" + mWorkspaceLoading);
        Log.d("Launcher", "mWaitingForResult=" + mWaitingForResult);
        Log.d("Launcher", "mWidgetItems.size=" + mWidgetItems.size());
        Log.d("Launcher", "mFolders.size=" + mFolderManager.size());
        mModel.dumpState();
        Log.d("Launcher", "END launcher2 dump state");
    }

    @Override
    public void notifyBackGestureStatus() {
        Log.d("Launcher", "notifyBackGestureStatus");
        // Any refresh still queued is removed first, so bursts of calls collapse into one pending
        // run on the background thread.
        BackgroundThread.removeCallbacks(mFsGestureStatusRefreshRunnable);
        BackgroundThread.post(mFsGestureStatusRefreshRunnable);
    }

    // === ALPHA RECOVERY + OVERLAY ANR GUARD ===

    private Handler mHandler = new Handler();

    /**
     * OverlayANRGuard: safety net restoring alpha when it is stuck at 0
     * while the launcher is visible, unfocused and the overlay is closed.
     */
    private void checkAlphaRecovery() {
        // Only recovers when all four hold: window alpha exactly 0, the activity visible, no
        // window focus, and overlay progress exactly 0 (overlay closed). Float.compare treats -0f
        // as different from 0f, so a progress of -0f will not trigger recovery, and the initial
        // -1f never does.
        if (getWindow().getAttributes().alpha == 0f && mIsVisible && !mWindowFocus &&
                Float.compare(mOverLayoutProgress, 0f) == 0) {
            android.util.Log.w("Launcher", "OverlayANRGuard: alpha=0 persisted 3000ms after resume, recovering");
            setLauncherWindowAlpha(1f);
        }
    }

    /**
     * Set alpha with protection against unintended alpha=0.
     * Three layers: ActivityManager.isUserAMonkey() + mOverlayANRGuardActive + focus-fallback.
     */
    public void setLauncherWindowAlpha(float alpha) {
        // First layer: a request for alpha 0 is dropped while the guard flag is set or while a
        // monkey test drives the device. Any nonzero alpha always passes this check.
        if (alpha == 0f && (mOverlayANRGuardActive || android.app.ActivityManager.isUserAMonkey())) {
            android.util.Log.w("Launcher", "OverlayANRGuard: blocked setLauncherWindowAlpha=0, guard active or monkey");
            return;
        }
        // Second layer: alpha 0 is refused when focus has been gone for more than 1000ms, e.g.
        // focus lost at t=5000 and the request at t=6200 gives 1200ms and is blocked.
        // mLastFocusLostTime starts at 0, so before any focus loss the elapsed time is the whole
        // uptime and this check blocks once uptime passes one second.
        if (alpha == 0f && !mWindowFocus && android.os.SystemClock.uptimeMillis() - mLastFocusLostTime > 1000L) {
            android.util.Log.w("Launcher", "OverlayANRGuard: blocked alpha=0, " +
                    (android.os.SystemClock.uptimeMillis() - mLastFocusLostTime) + "ms since focus lost");
            // Arming the guard makes every later alpha-0 request stop at the first check until
            // focus returns and handleWindowFocusGained clears it.
            setOverlayANRGuardActive(true);
            // Deferred to the handler so the overlay scroll reset runs after the current call
            // returns. It re-checks the flag, because focus may have come back and cleared the
            // guard in between.
            mHandler.post(() -> {
                if (mOverlayANRGuardActive && mWorkspace != null) {
                    mWorkspace.onOverlayScrollChanged(0f);
                    mOverLayoutProgress = 0f;
                    mIsGoogleMinusScreenShowing = false;
                }
            });
            return;
        }
        // The window attributes are written back only on a real change, so repeated calls with the
        // same alpha do no window update.
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        if (attrs.alpha != alpha) {
            attrs.alpha = alpha;
            getWindow().setAttributes(attrs);
            // A stack trace is logged for the fully hidden and fully shown values so the caller
            // that set them can be found.
            if (alpha == 0f || alpha == 1f) {
                android.util.Log.e("Launcher", "setLauncherWindowAlpha=" + alpha, new Throwable());
            }
        }
    }

    /**
     * Set overlay ANR guard active/inactive.
     */
    public void setOverlayANRGuardActive(boolean active) {
        mOverlayANRGuardActive = active;
        android.util.Log.d("Launcher", "OverlayANRGuard: active=" + active);
    }

    // === WINDOW FOCUS TRACKING ===

    private long mLastFocusLostTime = 0;
    private boolean mWindowFocus = false;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mLifecycleLog.onWindowFocusChanged(hasFocus);
        // Focus changes that arrive before creation has finished are only logged, so mWindowFocus
        // and the skip flag keep their earlier values.
        if (!mCreatedSuccessfully) {
            return;
        }

        if (hasFocus) {
            handleWindowFocusGained();
        } else {
            handleWindowFocusLost();
        }
        // Set after the handlers run, so during handleWindowFocusGained mWindowFocus still holds
        // the old value.
        mWindowFocus = hasFocus;
        mSkipResetFsGestureViewState = false;
    }

    private void handleWindowFocusGained() {
        mUnlockAnimationStateMachine.onWindowFocus();
        // The guard is cleared before alpha is restored. The 1f request would pass either way, but
        // the order leaves nothing blocking later alpha changes once focus is back.
        setOverlayANRGuardActive(false);
        setLauncherWindowAlpha(1f);
        BroadcastUpdateGestureWindowManager.getInstance().clearBroadcastUpdateGestureWindows();
        // With no bound gesture service, a bind is started. Otherwise the back-gesture status is
        // refreshed after 100ms.
        if (myInterface == null) {
            startAndBindServiceIfNeed();
        } else {
            mHandler.postDelayed(() -> notifyBackGestureStatus(), 100L);
        }
    }

    private void handleWindowFocusLost() {
        // Uptime timestamp of the focus loss; setLauncherWindowAlpha measures the 1000ms window
        // from it.
        mLastFocusLostTime = android.os.SystemClock.uptimeMillis();
        if (isInShortcutMenuState()) {
            setEditingState(7, new EditStateChangeReason("event_lock"));
        }
    }

    // === FOLDER MANAGEMENT ===

    @Override
    public IFolderInfo getFolderInfoById(long id) {
        return mFolderManager.get(id);
    }

    public IFolderInfo getFolderInfoByTitle(String title, boolean useNullInsteadOfDefault) {
        return mFolderManager.getFolderInfoByTitle(title, useNullInsteadOfDefault);
    }

    private void tellAllFoldersWhenAppAdded(String pkg) {
        mFolderManager.tellAllFoldersWhenAppAdded(pkg);
    }

    /** @return true if a duplicate icon exists and a toast is shown */
    public boolean checkDuplicateIconWhenRecommendAdded(ShortcutInfo toAddShortcutInfo) {
        // Duplicates are checked by package name alone. If a folder is open, it is closed and the
        // existing icon is located after 230ms, once the close has had time to run.
        final ShortcutInfo shortcutInfo = getFirstAppInfo(toAddShortcutInfo.getPackageName(), true);
        if (shortcutInfo != null) {
            Toast.makeText(this, R$string.app_already_exist, 500).show();
            if (mFolderCling.isOpened()) {
                closeFolder();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        locateAppInner(shortcutInfo);
                    }
                }, 230);
            }
            return true;
        }
        return false;
    }

    public boolean addRecommendAppToFolderWithDragAnimation(View view) {
        ProgressShortcutInfo newShortcutInfo = prepareForRecommendAppToFolder((RemoteShortcutInfo) view.getTag());
        if (newShortcutInfo != null) {
            view.setTag(newShortcutInfo);
            DropTarget dropTarget = (DropTarget) mFolderCling.getFolder().getContent();
            mDragController.startAutoDrag(new View[]{view}, mFolderCling.getRecommendScreenDragSource(), dropTarget,
                    0, 4);
            return true;
        }
        return false;
    }

    @Override
    public boolean addRecommendAppToFolderWithoutDragAnimation(IRemoteShortcutInfo item) {
        ProgressShortcutInfo newShortcutInfo = prepareForRecommendAppToFolder((RemoteShortcutInfo) item);
        if (newShortcutInfo != null) {
            IFolderInfo folderInfo = mFolderCling.getFolderInfo();
            folderInfo.add(newShortcutInfo, true, getLauncherMode(), NewInstallIndicatorControllerInstance.getController().canFolderShowIndicator());
            folderInfo.notifyDataSetChanged();
            getFolderCling().scrollToLast();
            return true;
        }
        return false;
    }

    @Override
    public void addPreinstallAppToWorkspace(IRemoteShortcutInfo item) {
        // Only item type 15 is handled. The container is forced to the desktop (-100) before
        // preparation, and the app is located 100ms after it is added.
        if (((RemoteShortcutInfo) item).itemType != 15) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IRemoteShortcutInfo irsi = item;
                // place on the desktop
                ((RemoteShortcutInfo) irsi).container = -100L;
                ItemInfo info = prepareForRecommendAppToFolder((RemoteShortcutInfo) irsi);
                if (info != null) {
                    addItemToWorkspace(info, info.screenId, info.container, info.cellX, info.cellY, null);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            locateApp(item.getPackageName() + "/");
                        }
                    }, 100);
                }
            }
        });
    }

    /**
     * This returns null when the package already has an icon. Otherwise the new placeholder starts
     * out not started, is added to the apps list, is stored in the database, and is bound for
     * progress updates.
     */
    private ProgressShortcutInfo prepareForRecommendAppToFolder(RemoteShortcutInfo shortcutInfo) {
        if (checkDuplicateIconWhenRecommendAdded(shortcutInfo)) {
            return null;
        }
        ProgressShortcutInfo newShortcutInfo = new ProgressShortcutInfo(this, shortcutInfo.getPackageName(),
                shortcutInfo.getLocalIconUri(), Utilities.getMarketPackageName(), shortcutInfo.container);
        newShortcutInfo.setStarted(false);
        newShortcutInfo.setTitleAndUpdateDB(shortcutInfo.getTitle(null), this);
        addToAppsList(newShortcutInfo);

        mModel.insertItemToDatabase(getApplicationContext(), newShortcutInfo);
        ProgressManager.getManager(this).bindAppProgressItem(newShortcutInfo, false);
        return newShortcutInfo;
    }

    // === SHORTCUT MENU MANAGEMENT ===

    private ShortcutMenuLayer mShortcutMenuLayer;

    @Override
    public ShortcutMenuLayer getShortcutMenuLayer() {
        return this.mShortcutMenuLayer;
    }

    // === MINUS ONE SCREEN ===

    private MinusOneScreenView mMinusOneScreenView;

    public MinusOneScreenView getMinusOneScreenView() {
        return this.mMinusOneScreenView;
    }

    // === TIP/CONFLICT MANAGEMENT ===

    public ConflictsManager getTipConflictsManager() {
        return this.mTipConflictsManager;
    }

    // === WIDGET DIALOG ===

    private WidgetsPreviewPage mWidgetsPreviewPage;

    public boolean isWidgetThumbnailViewShowing() {
        // 0 is View.VISIBLE.
        return this.mWidgetsPreviewPage != null && this.mWidgetsPreviewPage.getVisibility() == 0;
    }

    // === LAUNCHER MENU ===

    private LauncherMenuHelper mLauncherMenuHelper;
    private TransitionEffectMenu mTransitionEffectMenu = null;

    public boolean isLauncherDialogShowing() {
        if (isLauncherMenuShowing()) {
            return true;
        }
        return isTransitionMenuShowing();
    }

    public LauncherMenuHelper getLauncherMenuHelper() {
        if (this.mLauncherMenuHelper == null) {
            this.mLauncherMenuHelper = new LauncherMenuHelper(this);
        }
        return this.mLauncherMenuHelper;
    }

    public void showTransitionMenu() {
        FragmentManager fragmentManager = getFragmentManager();
        // Nothing is shown once the fragment state is saved, since a menu shown after that point
        // could be lost.
        if (fragmentManager != null && fragmentManager.isStateSaved()) {
            return;
        }
        if (mTransitionEffectMenu == null) {
            mTransitionEffectMenu = new TransitionEffectMenu(this);
        } else if (isTransitionMenuShowing()) {
            mTransitionEffectMenu.dismiss();
        }
        mTransitionEffectMenu.show();
    }

    public void dismissTransitionMenu() {
        if (isTransitionMenuShowing()) {
            mTransitionEffectMenu.dismiss();
        }
        mTransitionEffectMenu = null;
    }

    @Override
    public void closeFolder(IFolderInfo folderInfo) {
        // Only the folder that is currently open is closed. A close that is still pending is
        // removed first, so repeated calls queue just one close.
        if (isFolderOpened() && folderInfo == mFolderCling.getFolder().getInfo()) {
            mHandler.removeCallbacks(mCloseFolderRunnable);
            mHandler.post(mCloseFolderRunnable);
        }
    }

    private float mOverLayoutProgress = -1f;
}
