package com.miui.home.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.mi.preinstall.AutoInstallsParser;
import com.miui.home.ItemIcon;
import com.miui.home.app.R;
import com.miui.home.common.EventBusHandlerHolder;
import com.miui.home.common.MiuiHomeLog;
import com.miui.home.common.utils.DeviceLevelUtils;
import com.miui.home.common.utils.DeviceTypeUtils;
import com.miui.home.common.utils.ItemInfoConfigurationUtil;
import com.miui.home.common.utils.MamlCompat;
import com.miui.home.common.utils.StreamUtils;
import com.miui.home.data.IAppInfo;
import com.miui.home.data.ILauncherAppWidgetInfo;
import com.miui.home.data.IMaMlWidgetInfo;
import com.miui.home.dragdrop.DragListener;
import com.miui.home.dragdrop.DropAnimationListener;
import com.miui.home.dragdrop.ShortcutMenuDragListener;
import com.miui.home.folder.api.FolderOpenCloseCallback;
import com.miui.home.folder.api.IFolder;
import com.miui.home.folder.api.IFolderIcon;
import com.miui.home.folder.api.IFolderInfoEx;
import com.miui.home.icon.IShortcutIcon;
import com.miui.home.icon.api.IIcon;
import com.miui.home.isolate.PackageInstallerCompat;
import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;
import com.miui.home.launcher.IronSource.IronSourceManager;
import com.miui.home.launcher.allapps.LauncherMode;
import com.miui.home.launcher.allapps.LauncherModeController;
import com.miui.home.launcher.allapps.settings.AllAppsSettingHelper;
import com.miui.home.launcher.common.ReadWriteLockHelper;
import com.miui.home.launcher.common.UnlockAnimationStateMachine;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.common.WidgetManagerUtils;
import com.miui.home.launcher.gadget.MaMlPendingHostView;
import com.miui.home.launcher.gadget.MaMlUtil;
import com.miui.home.launcher.hotseats.HotSeats;
import com.miui.home.launcher.maml.MaMlWidgetInfo;
import com.miui.home.launcher.overlay.assistant.AssistantInstallController;
import com.miui.home.launcher.util.ViewRootImplHook;
import com.miui.home.launcher.widget.MIUIWidgetCompat;
import com.miui.home.model.api.Callbacks;
import com.miui.home.model.api.IFolderInfo;
import com.miui.home.model.api.ILauncherModel;
import com.miui.home.model.api.IModel;
import com.miui.home.model.api.ItemInfo;
import com.miui.home.model.api.appinstall.IRussiaPreInstallUtils;
import com.miui.home.state.api.StateListener;
import com.miui.home.temp_business_api.ILauncher;
import com.miui.launcher.sosc.interfaces.SoscingListener;
import com.miui.launcher.utils.LauncherUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import miuix.appcompat.app.AlertDialog;

public class BaseLauncher extends BaseDraggingActivity implements View.OnClickListener,
        View.OnLongClickListener, Callbacks, ItemIcon.OnSlideVerticallyListener,
        WallpaperColorChangedListener, DragListener, EventBusHandlerHolder,
        DropAnimationListener, StateListener, ShortcutMenuDragListener, SoscingListener,
        ILauncher, FolderOpenCloseCallback {

    protected ILauncherModel mModel;
    private LauncherMode mLauncherMode = LauncherModeController.getCurrentMode();
    private AssistantInstallController mAssistantOverlayInstallController;
    UnlockAnimationStateMachine mUnlockAnimationStateMachine;
    ViewRootImplHook mViewRootImplHook;
    private boolean mInAutoFilling = false;
    private Set<MaMlWidgetInfo> mMaMlItems = new HashSet<>();
    private Set<LauncherAppWidgetInfo> mWidgetItems = new HashSet<>();
    private final HashSet<ShortcutInfo> mAllLoadedShortcut = new HashSet<>();
    private ReadWriteLockHelper mReadWriteLockHelper = new ReadWriteLockHelper();
    private HotSeats mHotSeats;
    public IFolder mFolderManager;
    private Workspace mWorkspace;
    private DragController mDragController;
    private Handler mHandler = new Handler();
    private LauncherLifecycleLog mLifecycleLog = new LauncherLifecycleLog(this);
    private boolean mShowUserPresentAnimation = true;

    public void bindAddedShortcuts(List<AppInfo> shortcuts) {
        for (AppInfo app : shortcuts) {
            ShortcutInfo info = app.makeShortcut();
            // An intent without a component yields an empty package name, which no restore, PAI or
            // IronSource check can match.
            String packageName = info.mIntent.getComponent() == null ? "" : info.mIntent.getComponent().getPackageName();
            if (onlyAddIconToDrawer(info, packageName)) {
                continue;
            }
            if (!mLauncherMode.canAddToWorkspace(StreamUtils.covertToInfo(getAllLoadedShortcut()), info)) {
                continue;
            }
            if (info.mIntent != null) {
                Log.d("Launcher", "add item to launcher when bind apps added, info=" + info.printDetail());
                // Container -101 places the shortcut in the hotseat, where its cellX is the only
                // coordinate that matters; every other container falls through to the workspace
                // path.
                if (info.container == -101L) {
                    addItemToHotseats(info, info.cellX, null);
                } else {
                    // Apps flagged for the recommend folder are removed from the IronSource list
                    // before the folder lookup, so the redirect happens only once per package,
                    // even when no such folder exists and the item stays where it was.
                    if (!TextUtils.isEmpty(packageName) && IronSourceManager.isInstallToRecommendFolder(packageName)) {
                        IronSourceManager.removePackageName(packageName);
                        IFolderInfo folderInfo = getFolderInfoByTitle("com.miui.home:string/default_folder_title_recommend", false);
                        if (folderInfo != null) {
                            // Using the folder's current count as cellX appends the shortcut after
                            // the last item; for example, a folder holding 4 items gets the new
                            // one at cellX 4.
                            info.cellX = folderInfo.count();
                            info.container = folderInfo.getItemInfo().id;
                        }
                        Log.d("Launcher", "bindAddedShortcuts, move item because ironSource, info=" + info.printDetail());
                    }
                    addItemToWorkspace(info, info.screenId, info.container, info.cellX, info.cellY, null);
                }
            }
        }
        // Folder notifications and the preinstall callback are posted to the handler so they run
        // after every shortcut in this batch has been added. They receive the original list,
        // including shortcuts skipped above.
        mHandler.post(() -> {
            for (ShortcutInfo shortcut : shortcuts) {
                tellAllFoldersWhenAppAdded(shortcut.getPackageName());
                IRussiaPreInstallUtils.Companion.getInstance().onBindAddedShortcut(shortcut);
            }
        });
    }

    /**
     * Returns true when the shortcut should go to the app drawer only and not be placed on the
     * workspace or hotseat.
     */
    public boolean onlyAddIconToDrawer(ShortcutInfo shortcutInfo, String packageName) {
        PackageInstallerCompat packageInstallerCompat = PackageInstallerCompat.getInstance(Application.getInstance());
        // In drawer mode, an app being restored is removed from the restoring set here, so this
        // branch applies once per package. Only items whose container is -1 go on to the
        // workspace.
        if (isDrawerMode() && packageInstallerCompat.isRestoringApp(packageName)) {
            packageInstallerCompat.removeRestoringApps(packageName);
            return shortcutInfo.container != -1L;
        }
        // Items with a concrete container, such as a folder or the hotseat, are always placed.
        // Only -1 and -100 depend on the drawer settings.
        if (shortcutInfo.container != -1L && shortcutInfo.container != -100L) {
            return false;
        }
        // In drawer mode, a new app reaches the workspace only when auto-add is on or the package
        // is a PAI package.
        return isDrawerMode() && !AllAppsSettingHelper.getInstance().isAutoAddNewAppShortcut()
                && !AutoInstallsParser.isPAIPackageName(Application.getInstance(), packageName);
    }

    public void bindAppsAdded(List<IAppInfo> apps) {
        List<AppInfo> covertToInfo = StreamUtils.covertToInfo(apps);
        getAllAppsStore().addApps(covertToInfo);
    }

    @Override
    public void bindAppsUpdated(List<IAppInfo> apps) {
        List<AppInfo> covertToInfo = StreamUtils.covertToInfo(apps);
        getAllAppsStore().updateApps(covertToInfo);
        bindShortcutsChangedOnAppUpdate(covertToInfo);
    }

    public void bindShortcutsChangedOnAppUpdate(List<AppInfo> apps) {
        // The shortcut set is walked under the read lock, so writers to it wait until every match
        // has been refreshed.
        mReadWriteLockHelper.runRead(() -> {
            HashSet<Long> folderIds = new HashSet<>();
            for (ShortcutInfo shortcutInfo : mAllLoadedShortcut) {
                for (AppInfo appInfo : apps) {
                    // Only application and deep shortcuts are refreshed, and only when both the
                    // user and the component match the updated app.
                    if (!shortcutInfo.isApplication() && !shortcutInfo.isDeepShortcut() ||
                        !appInfo.user.equals(shortcutInfo.user) ||
                        !appInfo.componentName.equals(shortcutInfo.getComponentName())) {
                        continue;
                    }
                    shortcutInfo.setRuntimeStatusFlags(appInfo.getRuntimeStatusFlags());
                    if (!shortcutInfo.isDeepShortcut()) {
                        shortcutInfo.setTitle(appInfo.getTitle(null));
                        shortcutInfo.setLabel(appInfo.getLabel());
                    }
                    // Clearing the drawable on app shortcuts forces updateIcon to reload it. Deep
                    // shortcuts keep their own icon.
                    shortcutInfo.setIconDrawable(shortcutInfo.isDeepShortcut() ?
                            shortcutInfo.getIconDrawable() : null);
                    shortcutInfo.setApplicationConfig(appInfo.componentName);
                    shortcutInfo.setInstallerPackageName(appInfo.getInstallerPackageName());
                    bindShortcutsChanged(Collections.singletonList(shortcutInfo), shortcutInfo.user);
                    // Folders are collected into a set so each folder's preview is refreshed once,
                    // however many of its items changed.
                    if (shortcutInfo.isInFolder() && !folderIds.contains(shortcutInfo.container)) {
                        folderIds.add(shortcutInfo.container);
                    }
                }
            }
            // Preview refresh runs after all shortcuts are updated, so the previews show the new
            // icons.
            bindFolderPreviewIconsChanged(folderIds);
        });
    }

    private void bindFolderPreviewIconsChanged(HashSet<Long> folderIds) {
        for (Long id : folderIds) {
            IFolderInfo folderInfo = mFolderManager.get(id);
            if (folderInfo != null) {
                folderInfo.refreshPreviewIcons();
            }
        }
    }

    public void bindShortcutsChanged(List<ShortcutInfo> appInfos, UserHandle user) {
        if (!appInfos.isEmpty()) {
            for (ShortcutInfo info : appInfos) {
                info.updateIcon(this);
            }
        }
    }

    public void bindAppInfosRemoved(ComponentName componentName, UserHandle user) {
        getAllAppsStore().removeApps(componentName, user);
        if (componentName != null) {
            IRussiaPreInstallUtils.Companion.getInstance().onAppInfoRemoved(componentName.getPackageName());
        }
    }

    @Override
    public void bindAppWidgetRemoved(ArrayList<ILauncherAppWidgetInfo> iLauncherAppWidgetInfos) {
        for (ILauncherAppWidgetInfo iLauncherAppWidgetInfo : iLauncherAppWidgetInfos) {
            removeAppWidget((LauncherAppWidgetInfo) iLauncherAppWidgetInfo);
        }
    }

    @Override
    public void bindAppWidgetUpdated(ArrayList<ILauncherAppWidgetInfo> iLauncherAppWidgetInfos) {
        for (ILauncherAppWidgetInfo iInfo : iLauncherAppWidgetInfos) {
            LauncherAppWidgetInfo info = (LauncherAppWidgetInfo) iInfo;
            bindWidgetsUpdated(info);
        }
    }

    @Override
    public void bindMamlWidgetRemoved(List<IMaMlWidgetInfo> iMaMlWidgetInfos) {
        for (IMaMlWidgetInfo iMaMlWidgetInfo : iMaMlWidgetInfos) {
            removeMaMl((MaMlWidgetInfo) iMaMlWidgetInfo);
        }
    }

    @Override
    public void bindMamlWidgetUpdate(String packageFileName, int type) {
        // Only MaML widgets whose productId equals the updated package file name are rewritten and
        // saved.
        List<MaMlWidgetInfo> updatedWidgets = getMaMlItems().stream().filter(info ->
                TextUtils.equals(packageFileName, ((MaMlWidgetInfo)info).productId))
                .collect(Collectors.toList());
        // The database is written only when the update reports success. On failure the stored rows
        // stay as they were.
        if (MIUIWidgetCompat.updateMaMlInfo(this, StreamUtils.covertToInfo(updatedWidgets), packageFileName, type)) {
            for (MaMlWidgetInfo widgetInfo : updatedWidgets) {
                mModel.updateItemInDatabase(this, widgetInfo);
            }
        }
    }

    @Override
    public void bindScreenAdded(long screenId, int index, int size) {
        if (mWorkspace != null) {
            mWorkspace.bindScreenAdded(screenId, index, size);
        }
    }

    @Override
    public void bindScreenRemoved(long screenId) {
        if (mWorkspace != null) {
            mWorkspace.bindScreenRemoved(screenId);
        }
    }

    @Override
    public void bindScreenTrim() {
        if (mWorkspace != null) {
            mWorkspace.checkAllScreensToSelfDelete();
            mWorkspace.checkInsertNewScreen();
        }
    }

    private void bindWidgetsUpdated(@NonNull LauncherAppWidgetInfo item) {
        if (item.hostView == null) {
            Log.w("Launcher", "bindWidgetsUpdated info.hostView == null!");
            return;
        }
        AppWidgetProviderInfo info = AppWidgetManager.getInstance(this)
                .getAppWidgetInfo(item.appWidgetId);
        // A pending host view means the widget was waiting for its provider, so it is rebuilt
        // rather than just retitled.
        if (item.hostView.getHostView() instanceof PendingAppWidgetHostView) {
            restoreWidget(item, info);
        } else if (item.isMIUIWidget && info != null && item.isMIUIWidget) {
            item.hostView.getTitleView().setText(item.appName);
        }
    }

    private void restoreWidget(@NonNull final LauncherAppWidgetInfo item,
                               @Nullable AppWidgetProviderInfo info) {
        Log.d("Launcher", "restoreWidget widget = " + item.getProvider());
        // When the provider is still not registered, the placeholder stays in place and only a
        // warning is logged.
        if (info != null) {
            final View view = item.hostView;
            // The old placeholder view is captured before the rebuild and fades out over 200 ms.
            // It is detached from its parent only when the fade ends.
            ObjectAnimator transition = ObjectAnimator.ofFloat(view, "alpha", 0.0F)
                    .setDuration(200L);
            transition.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation, boolean isReverseTransition) {
                    ViewGroup parent = (ViewGroup) view.getParent();
                    if (parent != null) {
                        parent.removeView(view);
                    }
                }
            });
            transition.start();
            // addAppWidgetToWorkspace gives item a new hostView, which then fades in from alpha 0
            // over the same 200 ms.
            addAppWidgetToWorkspace(item);

            item.hostView.setAlpha(0.0F);
            item.hostView.animate().alpha(1.0F)
                    .setDuration(200L).start();
        } else {
            Log.w("Launcher", "restore widget failure: failure to find widget: " + item.mLabel);
        }
    }

    public void updateWidgetProgress(String appPackage, int maxProgress, int currProgress) {
        // update widget download progress
        for (LauncherAppWidgetInfo info : mWidgetItems) {
            // Progress goes only to widgets being restored from the given package. Widgets already
            // bound are left alone.
            if (info.isRestore() && info.packageName.equals(appPackage)) {
                info.setProgress(currProgress);
                if (info.hostView.getHostView() instanceof PendingAppWidgetHostView) {
                    ((PendingAppWidgetHostView) info.hostView.getHostView()).updateProgress(maxProgress, currProgress);
                }
            }
        }
        // update MaML download progress
        for (MaMlWidgetInfo info : mMaMlItems) {
            if (TextUtils.equals(appPackage, info.appPackage)
                    && info.hostView.getHostView() instanceof MaMlPendingHostView) {
                ((MaMlPendingHostView) info.hostView.getHostView()).updateProgress(maxProgress, currProgress);
            }
        }
    }

    public void installMaMl(MaMlWidgetInfo pendingInfo) {
        if (pendingInfo.hostView.getHostView() instanceof MaMlPendingHostView) {
            // The download file name is the MaML tag, followed by "." and the title when a title
            // exists.
            String fileName = pendingInfo.maMlTag;
            if (pendingInfo.getTitle() != null) {
                fileName += "." + pendingInfo.getTitle().toString();
            }
            MaMlUtil.startMaMlDownload(getApplicationContext(), MaMlUtil.MaMlDownloadParams.create(pendingInfo.productId, fileName,
                    pendingInfo.maMlDownloadUrl, pendingInfo.versionCode, (int)pendingInfo.mtzSizeInKb));
        }
    }

    public void installWidget(LauncherAppWidgetInfo pendingInfo) {
        installWidget(pendingInfo, false);
    }

    public void installWidget(LauncherAppWidgetInfo pendingInfo, boolean showTools) {
        Bundle extra = new Bundle();
        // A result of -1 from the assistant installer means it did not handle the request, so the
        // user is asked in a dialog. Cancel drops the pending install for that package.
        if (mAssistantOverlayInstallController.requestInstall(pendingInfo, showTools ||
                ItemInfoConfigurationUtil.isShowDownloadWaringDialog(pendingInfo.addSource), extra) == -1) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.guide_install_app_title)
                    .setMessage(R.string.guide_install_app_msg)
                    .setNegativeButton(R.string.cancel_btn_label, (dialog, which) ->
                            cancelInstallWidget(pendingInfo.packageName))
                    .setPositiveButton(R.string.confirm_btn_label, (dialog, which) ->
                            WidgetManagerUtils.installWidget(this, pendingInfo))
                    .create().show();
        }
    }

    private void notifyFancyIconPresent() {
        sendPresentCommand(mWorkspace.getCurrentCellLayout());
        sendPresentCommand(mHotSeats);
    }

    private void sendPresentCommand(ViewGroup container) {
        if (container == null) {
            return;
        }
        // Children are walked from last to first. Only shortcut icons receive the present command,
        // and a null container is skipped.
        for (int i = container.getChildCount() - 1; i >= 0; --i) {
            View child = container.getChildAt(i);
            if (child instanceof IShortcutIcon) {
                MamlCompat.onPresent(((IShortcutIcon) child).getIconDrawable());
            }
        }
    }

    private boolean shouldShowInSosc() {
        boolean showUserPresentAnimationInSosc = true;
        // On fold devices the unlock animation is suppressed while the screen is in SOSC split.
        // Other devices always allow it.
        if (DeviceTypeUtils.isFoldDevice()) {
            showUserPresentAnimationInSosc = !LauncherSoscController.getInstance().
                    getSoscEvent().isSoscSplit();
        }
        return showUserPresentAnimationInSosc;
    }

    @Override
    public boolean shouldShowUserPresentAnimation() {
        boolean canShow = mShowUserPresentAnimation &&
                !DeviceLevelUtils.isLowLevelOrLiteDeviceOrSpecialDevice() &&
                !DeviceLevelUtils.isLowAnimationRate() &&
                !isInEditing() && isInState(LauncherState.NORMAL) &&
                !isActivityLocked() && !isWorkspaceLocked() &&
                !isWorkspaceLoading() && !isInMultiWindowMode() && shouldShowInSosc();
        // Failures are logged with the launcher-state conditions so it is possible to tell which
        // one blocked the animation.
        if (!canShow) {
            Log.d("Launcher", "shouldShowUserPresentAnimation " + " mShowUserPresentAnimation: " + mShowUserPresentAnimation
                + ", isInEditing: " + isInEditing() + ", isInState(NORMAL): " + isInState(LauncherState.NORMAL)
                + ", isActivityLocked: " + isActivityLocked() + ", isWorkspaceLocked: " + isWorkspaceLocked()
                + ", isWorkspaceLoading: " + isWorkspaceLoading());
        }
        return canShow;
    }

    public boolean shouldShowAlphaAnimation() {
        MiuiHomeLog.debug("Launcher", "shouldShowAlphaAnimation " +
                "supportSetAnimationRate " + DeviceLevelUtils.supportSetAnimationRate()
                + ", rate " + DeviceLevelUtils.isLowAnimationRate());

        // The alpha animation is used only when the device supports setting the animation rate and
        // that rate is currently low.
        return DeviceLevelUtils.supportSetAnimationRate() && DeviceLevelUtils.isLowAnimationRate();
    }

    private boolean prepairUserPersentAnimation() {
        if (getUserPresentAnimation().shouldShowAnimation()) {
            getUserPresentAnimation().prepareAnimation();
            mLifecycleLog.prepareUserPresentAnimation();
            return true;
        }
        return false;
    }

    public boolean prepareAnimationForUnlock() {
        boolean result = prepairUserPersentAnimation();
        // A traversal is scheduled after preparing, so the prepared state is drawn before the
        // unlock shows.
        if (mViewRootImplHook != null) {
            mViewRootImplHook.scheduleTraversal();
        }

        return result;
    }

    public IFolderInfo getParentFolderInfo(ShortcutInfo si) {
        if (si == null) {
            MiuiHomeLog.logE("Launcher", "ShortcutInfo is null");
            return null;
        }
        // Items on the workspace (-100) or hotseat (-101) have no parent folder. Any other
        // container id is looked up as a folder id.
        if (si.container == -101L
                || si.container == -100L) {
            return null;
        }
        return (IFolderInfo) mFolderManager.get(si.container);
    }

    public IFolderIcon getFolderIcon(IFolderInfo folderInfo) {
        if (folderInfo == null) {
            return null;
        }
        // A folder's icon is found on the workspace by tag, or on the hotseat through its buddy
        // view. Folders in any other container have no icon here.
        if (folderInfo.getItemInfo().container == -100L) {
            return (IFolderIcon) mWorkspace.findViewWithTag(folderInfo);
        } else if (folderInfo.getItemInfo().container == -101L) {
            return ((IFolderInfoEx) folderInfo).getBuddyIconView();
        } else {
            return null;
        }
    }

    public IFolderIcon getParentFolderIcon(ShortcutInfo si) {
        IFolderInfo fi = getParentFolderInfo(si);
        return getFolderIcon(fi);
    }

    public void fillEmpty(final ItemInfo deletedInfo) {
        Log.d("Launcher", "Start filling empty cell");
        // Only a 1x1 deletion is refilled, because larger gaps cannot be filled by shifting single
        // cells.
        if (deletedInfo.spanX != 1 || deletedInfo.spanY != 1) {
            Log.d("Launcher", "The deleted item is so big, don't fill empty");
            return;
        }
        if (!Utilities.enableAutoFillEmpty()) {
            Log.d("Launcher", "The switch of auto filling empty doesn't turn on");
            return;
        }
        if (IModel.Companion.getInstance().getLauncherProvider().isNeedAlignScreen()) {
            Log.d("Launcher", "Desktop layout upgrade, don't fill empty cell");
            return;
        }
        // The fill runs later on the handler, and it is skipped if a drag has started by then, so
        // it does not move cells under the drag.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDragController.isDragging()) {
                    Log.d("Launcher", "Fail to fill empty cell, because it is dragging :" +
                            mDragController.isDragging());
                    return;
                }
                // mInAutoFilling is true only while fillEmptyCellAuto runs on this thread, so work
                // triggered from within the fill can detect it.
                mInAutoFilling = true;
                mWorkspace.fillEmptyCellAuto(deletedInfo);
                mInAutoFilling = false;
            }
        });
    }

    @Override
    public View addItem(ItemInfo info, boolean animation) {
        return addItem(info, animation, false);
    }

    View addItem(ItemInfo info, boolean animation, boolean waitInIdle) {
        if (info instanceof ShortcutInfo) {
            addToAppsList((ShortcutInfo) info);
        }
        View view = null;
        // The hotseat check comes before the type checks, so any item in container -101 goes to
        // the hotseat whatever its type.
        if (info.container == -101L) {
            view = mHotSeats.addDesktopIcon(info, info.cellX, true);
        } else if (info instanceof ShortcutInfo) {
            view = addShortcut((ShortcutInfo) info, animation, waitInIdle);
        } else if (info instanceof IFolderInfo) {
            view = IIcon.Impl.instance.createDesktopIcon(mWorkspace.getCurrentCellLayout(), info);
            mWorkspace.addInScreen(view, info.screenId, info.cellX, info.cellY, 1, 1, false, true, waitInIdle);
        }
        return view;
    }

    public void onViewAddToScreen(View view, int screenType, long screenId, boolean animation) {
        // While the lock screen shows with the unlock animation prepared, the animation is
        // prepared again so the newly added view takes part. Otherwise the view fades in only
        // after loading, when the activity is resumed and animation is requested.
        if (getUserPresentAnimation().isPreparedAnimation() && mUnlockAnimationStateMachine.isLockScreen()) {
            Log.d("Launcher", "onViewAddToScreen , prepare new add view lock animation !");
            getUserPresentAnimation().prepareAnimation();
        } else {
            if (!isWorkspaceLoading() && LauncherUtils.isResumed(this) && animation) {
                view.setAlpha(0.0F);
                view.animate().alpha(1.0F).start();
            }
        }
    }
}
