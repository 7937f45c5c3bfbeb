package com.miui.home.launcher;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import com.miui.home.ItemIcon;
import com.miui.home.common.EventBusHandlerHolder;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.messages.AllAppsSettingChangeMessage;
import com.miui.home.common.messages.LauncherLoadingState;
import com.miui.home.common.utils.OneTrackInterfaceUtils;
import com.miui.home.common.utils.PreferenceUtils;
import com.miui.home.common.utils.StreamUtils;
import com.miui.home.common.utils.Utils;
import com.miui.home.common.workprofile.WorkProfileHelper;
import com.miui.home.customview.AbstractFloatingView;
import com.miui.home.data.ScreenInfo;
import com.miui.home.dragdrop.DragListener;
import com.miui.home.dragdrop.DropAnimationListener;
import com.miui.home.dragdrop.ShortcutMenuDragListener;
import com.miui.home.folder.api.FolderOpenCloseCallback;
import com.miui.home.folder.api.IFolder;
import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.allapps.LauncherModeController;
import com.miui.home.launcher.anim.NoWordSwitchAnimHelper;
import com.miui.home.launcher.common.ReadWriteLockHelper;
import com.miui.home.launcher.common.messages.FirstScreenLoadFinishedMessage;
import com.miui.home.launcher.compat.UserPresentLoadingAnimation;
import com.miui.home.launcher.gadget.Gadget;
import com.miui.home.launcher.gadget.GadgetFactory;
import com.miui.home.launcher.hotseats.HotSeats;
import com.miui.home.launcher.maml.MaMlWidgetInfo;
import com.miui.home.launcher.maml.MaMlWidgetView;
import com.miui.home.launcher.newInstallIndicator.NewInstallIndicatorControllerInstance;
import com.miui.home.launcher.progress.ProgressManager;
import com.miui.home.launcher.search.QuickSearchBarWidgetView;
import com.miui.home.launcher.search.SearchEdgeLayout;
import com.miui.home.launcher.servicedeliver.ServiceDeliveryInfo;
import com.miui.home.launcher.shortcuts.ShellAppShortcutInstaller;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.model.api.Callbacks;
import com.miui.home.model.api.IFolderInfo;
import com.miui.home.model.api.ILauncherModel;
import com.miui.home.model.api.ILauncherProvider;
import com.miui.home.model.api.IModel;
import com.miui.home.model.api.ItemInfo;
import com.miui.home.model.api.appinstall.IRussiaFileUtils;
import com.miui.home.multithread.LauncherAsyncTaskExecutorHelper;
import com.miui.home.state.api.StateListener;
import com.miui.home.temp_business_api.ILauncher;
import com.miui.launcher.common.AppUsageStat;
import com.miui.launcher.sosc.interfaces.SoscingListener;
import com.miui.launcher.utils.CollectionUtils;
import com.miui.launcher.utils.PkgUsageStatsUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

public class BaseLauncher extends BaseDraggingActivity implements View.OnClickListener, View.OnLongClickListener, Callbacks, ILauncher, FolderOpenCloseCallback, ItemIcon.OnSlideVerticallyListener, WallpaperColorChangedListener, DragListener, EventBusHandlerHolder, DropAnimationListener, StateListener, ShortcutMenuDragListener, SoscingListener {
    private Bundle mSavedState;
    protected ILauncherModel mModel;
    private Workspace mWorkspace;
    private WorkspaceThumbnailView mWorkspacePreview;
    private HotSeats mHotSeats;
    public IFolder mFolderManager;
    public ArrayList<Gadget> mGadgets = new ArrayList<>();
    public ArrayList<MaMlWidgetView> mMaMlViews = new ArrayList<>();
    private AppWidgetManager mAppWidgetManager;
    private DragLayer mDragLayer;

    private DropTargetBar mDropTargetBar;
    private UserPresentLoadingAnimation mLoadingAnimation;
    private boolean mIsLauncherReady;
    private AllAppsContainerView mAppsView;
    private boolean mWorkspaceLoading = true;
    private boolean mFirstScreenLoaded = false;
    private boolean mExecuteFinishLoading = false;
    private Set<MaMlWidgetInfo> mMaMlItems = new HashSet<>();
    private Set<LauncherAppWidgetInfo> mWidgetItems = new HashSet<>();
    private Set<ServiceDeliveryInfo> mServiceDeliveryItems = new HashSet<>();
    private ReadWriteLockHelper mReadWriteLockHelper = new ReadWriteLockHelper();
    private ArrayList<ItemInfo> mPosInvalidItems = new ArrayList<>();
    private ArrayList<ShortcutInfo> mNewInstalledApps = new ArrayList<>();
    private boolean mIconAnimatingAbort = false;
    private long mLastPauseTimeForNewInstall = -1;
    private final HashSet<ShortcutInfo> mAllLoadedShortcut = new HashSet<>();
    private LauncherAppWidgetHost mAppWidgetHost;
    private LauncherAppWidgetHost mQuickSearchBarWidgetHost;
    private SearchEdgeLayout mSearchEdgeLayout;
    private ShortcutMenuLayer mShortcutMenuLayer;

    public boolean isCurrentScreenNeedAlignIconsToTop() {
        return mWorkspace != null && mWorkspace.isCurrentScreenNeedAlignIconsToTop();
    }

    public Workspace getWorkspace() {
        return mWorkspace;
    }

    public WorkspaceThumbnailView getWorkspacePreview() {
        return mWorkspacePreview;
    }

    public HotSeats getHotSeats() {
        return mHotSeats;
    }

    public DropTargetBar getDropTargetBar() {
        return mDropTargetBar;
    }

    public SearchEdgeLayout getSearchEdgeLayout() {
        return mSearchEdgeLayout;
    }

    public boolean updateWallpaperOffset(float xOffset, float yOffset, float xStep, float yStep) {
        return mDragLayer.updateWallpaperOffset(xOffset, yOffset, xStep, yStep);
    }

    @Override
    public void prepareBeforeBindItems() {
        GadgetFactory.updateGadgetBackup(this);
        if (DeviceConfigs.isChinaMobileDevice()) {
            ChinaMobileWidgetProviderHelper.INSTANCE.notifyChinaMobileLauncherDefaultConfig();
        }
    }

    /**
     * Tears down everything from the previous bind before a reload. MaMl views and gadgets get
     * onDestroy before their lists are cleared, so no live view outlives its list entry.
     */
    private void clearForReload() {
        mWidgetItems.clear();
        for (MaMlWidgetView maMlWidgetView : mMaMlViews) {
            maMlWidgetView.onDestroy();
        }
        mMaMlViews.clear();
        mMaMlItems.clear();
        mReadWriteLockHelper.runWrite(mAllLoadedShortcut::clear);
        mNewInstalledApps.clear();
        mFolderManager.clear();
        for (Gadget gadget : mGadgets) {
            gadget.onDestroy();
        }
        mGadgets.clear();
        mHotSeats.removeAllDesktopIcons();
        mWorkspace.clearScreens();
        mServiceDeliveryItems.clear();
    }

    @Override
    public void startLoading() {
        mIsLauncherReady = false;
        mWorkspaceLoading = true;
        ScreenLoaderHelper.getInstance().resetLoadStatus();
        mExecuteFinishLoading = false;
        WallpaperUtils.useCache();
        // Open floating views are closed before the reload clears their content. The drag layer
        // stays hidden until firstScreenLoadFinished makes it visible and plays the loading
        // animation.
        AbstractFloatingView.closeOpenViews(getDragLayer(), true, 6927);
        clearForReload();
        mPosInvalidItems.clear();
        mWorkspace.startLoading();
        mHotSeats.startLoading();
        addHomeFeedContainer();
        addOrRemoveNewHome();
        WorkProfileHelper.init(this);
        mDragLayer.setVisibility(View.INVISIBLE);
        NoWordSwitchAnimHelper.INSTANCE.onLauncherStartLoading();
    }

    @Override
    public void bindScreens(ArrayList<ScreenInfo> screens) {
        // Only the default screen stays visible while loading. The others are hidden here and
        // shown again in firstScreenLoadFinished.
        mWorkspace.firstLoadScreens(screens);
        for (int i = 0; i < mWorkspace.getScreenCount(); i++) {
            long id = mWorkspace.getScreenIdByIndex(i);
            if (!mWorkspace.isDefaultScreen(id)) {
                mWorkspace.getScreen(i).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void startBinding() {
        // Gadgets are told of the state change before the list is emptied. Clearing the list first
        // would leave them without the notice.
        notifyGadgetStateChanged(3);
        mGadgets.clear();
    }

    @Override
    public void firstScreenLoadFinished(boolean multiPackageQuery) {
        // The visibility checks keep the loading animation from playing again if this runs twice.
        if (mDragLayer.getVisibility() != View.VISIBLE) {
            mDragLayer.setVisibility(View.VISIBLE);
            mLoadingAnimation.prepareLoadingAnimation(null);
            mLoadingAnimation.showAnimationAndDismissLoading();
        }
        if (mShortcutMenuLayer.getVisibility() != View.VISIBLE) {
            mShortcutMenuLayer.setVisibility(View.VISIBLE);
        }

        AsyncTaskExecutorHelper.getEventBus().post(new FirstScreenLoadFinishedMessage());
        for (int i = 0; i < mWorkspace.getScreenCount(); i++) {
            long id = mWorkspace.getScreenIdByIndex(i);
            if (!mWorkspace.isDefaultScreen(id)) {
                mWorkspace.getScreen(i).setVisibility(View.VISIBLE);
            } else {
                mWorkspace.updateCurrentScreenWallpaperColor();
            }
        }

        NoWordSwitchAnimHelper.INSTANCE.onLauncherFinishLoading();

        mFirstScreenLoaded = true;
        ScreenLoaderHelper.getInstance().firstScreenLoaded();
    }

    @Override
    public void bindItem(ItemInfo itemInfo) {
        // Folders are registered before placement so that shortcuts bound later can look up their
        // parent folder by container id.
        if (itemInfo instanceof IFolderInfo) {
            mFolderManager.put(itemInfo.id, (IFolderInfo) itemInfo);
        }
        long container = itemInfo.container;
        // -101 is the hotseat container
        if (container == -101L) {
            addItemToHotseats(itemInfo, itemInfo.cellX, true, null);
        } else if (itemInfo instanceof ShortcutInfo && isFolderIdValid(container)) {
            getParentFolderInfo((ShortcutInfo) itemInfo).add((ShortcutInfo) itemInfo, getLauncherMode(), NewInstallIndicatorControllerInstance.getController().canFolderShowIndicator());
            addToAppsList((ShortcutInfo) itemInfo);
        } else {
            addItemToWorkspace(itemInfo, itemInfo.screenId, itemInfo.container, itemInfo.cellX, itemInfo.cellY, true, null);
        }
        // The pending state is finished only after the item has been placed.
        if (itemInfo.isPending()) {
            itemInfo.finishPending();
        }
    }

    public void addQsbWidgetToSearchBarContainer(LauncherAppWidgetInfo info) {
        int appWidgetId = info.appWidgetId;
        AppWidgetProviderInfo appWidgetInfo = mAppWidgetManager.getAppWidgetInfo(appWidgetId);
        if (appWidgetInfo == null) {
            Log.d("Launcher", "bindAppWidget: appWidgetId has not been bound to a provider yet,ignore it." + appWidgetId);
            return;
        }
        // Both the host and the search bar container must exist. A missing appWidgetInfo, host or
        // container drops the widget with only a log entry.
        if (mQuickSearchBarWidgetHost == null || getSearchBarContainer() == null) {
            Log.e("Launcher", "addQsbWidgetToSearchBarContainer: mQuickSearchBarWidgetHost is null");
            return;
        }
        QuickSearchBarWidgetView hostView = mQuickSearchBarWidgetHost.createQsbWidgetView(this, appWidgetId, info, appWidgetInfo);
        if (hostView != null) {
            // Binding into the container is posted to the UI thread because this method may be
            // called off it.
            runOnUiThread(() -> getSearchBarContainer().bindQsbWidgetView(hostView));
        }
    }

    public void addAppWidgetToWorkspace(LauncherAppWidgetInfo info) {
        // Restored widgets and those still waiting for their provider get a placeholder view. Only
        // a widget with a bound provider is inflated below.
        if (info.isRestore() || (info.needPending && !info.removePending)) {
            addPendingAppWidgetToWorkspace(info);
        } else {
            long start = SystemClock.uptimeMillis();
            Log.d("Launcher", "bindAppWidget: " + info);
            LauncherWidgetView hostView;
            int appWidgetId = info.appWidgetId;
            AppWidgetProviderInfo appWidgetInfo = mAppWidgetManager.getAppWidgetInfo(appWidgetId);
            if (appWidgetInfo == null) {
                Log.d("Launcher", "bindAppWidget: appWidgetId has not been bound to a provider yet,ignore it." + appWidgetId);
                return;
            }
            Log.d("Launcher", "bindAppWidget: id=" + info.appWidgetId + " belongs to component " + appWidgetInfo.provider);
            // Inflating a provider's widget can fail with OutOfMemoryError or a RuntimeException.
            // Either one skips only this widget, so loading the rest of the workspace goes on.
            try {
                hostView = mAppWidgetHost.createLauncherWidgetView(this, appWidgetId, info, appWidgetInfo);
            } catch (OutOfMemoryError e) {
                Log.d("Launcher", "bindAppWidget: out of memory,ignore it." + appWidgetId);
                return;
            } catch (RuntimeException e) {
                Log.d("Launcher", "bindAppWidget: server side exception,ignore it." + appWidgetId);
                return;
            }
            // After binding a notes widget, a refresh broadcast limited to that package is sent so
            // its content gets redrawn.
            if ("com.miui.notes".equals(appWidgetInfo.provider.getPackageName())) {
                Intent intent = new Intent("com.miui.notes.action.REFRESH_WIDGET");
                intent.setPackage("com.miui.notes");
                sendBroadcast(intent);
            }

            updateQsbDefaultLayout(this, appWidgetInfo, info.hostView.getHostView());
            if (info.removePending) {
                // A widget coming out of the pending state may find its saved cells already taken.
                // In that case it moves to the first vacant area that fits its span, which can be
                // on another screen. Its new cellX and cellY are stored on the info before it is
                // added.
                if (mWorkspace.getCellLayoutById(info.screenId) != null && mWorkspace.getCellLayoutById(info.screenId).isCellOccupied(info.cellX, info.cellY, info.spanX, info.spanY)) {
                    Workspace.CellInfo emptyCellInfo = mWorkspace.getFirstVacantIconArea(info.spanX, info.spanY);
                    info.setCellX(emptyCellInfo.cellX);
                    info.setCellY(emptyCellInfo.cellY);
                    mWorkspace.addInScreen(hostView, emptyCellInfo.screenId, info.cellX, info.cellY, info.spanX, info.spanY, false);
                } else if (mWorkspace.getCellLayoutById(info.screenId) == null) {
                    Log.e("Launcher", "addAppWidgetToWorkspace: getCellLayoutById is null , item : id = " + info.getId()
                            + " title : " + info.getTitle()
                            + " screenId : " + info.screenId
                            + "cellX : " + info.cellX
                            + "cellY : " + info.cellY);
                } else {
                    mWorkspace.addInScreen(hostView, info.screenId, info.cellX, info.cellY, info.spanX, info.spanY, false);
                }
                info.removePending = false;
            } else {
                mWorkspace.addInScreen(hostView, info.screenId, info.cellX, info.cellY, info.spanX, info.spanY, false);
            }
            mWorkspace.requestLayout();
            prepareAppWidget(hostView, info);

            Log.d("Launcher", "bound widget id=" + info.appWidgetId + " in " + (SystemClock.uptimeMillis() - start) + "ms");

        }
    }

    public void addPendingAppWidgetToWorkspace(LauncherAppWidgetInfo info) {
        Log.e("Launcher", "add restore widget to workspace:" + info.packageName);
        LauncherWidgetView hostView = mAppWidgetHost.createPendingWidgetView(this, this, info);
        mWorkspace.addInScreen(hostView, info.screenId, info.cellX, info.cellY, info.spanX, info.spanY, false);
        // needPending is cleared once the placeholder is placed, so a later bind of this info
        // inflates the real widget.
        info.needPending = false;
        mWorkspace.requestLayout();
        prepareAppWidget(hostView, info);
    }

    @Override
    public void finishBindingSavedItems() {
        if (mShortcutMenuLayer.getVisibility() == View.GONE) {
            mShortcutMenuLayer.setVisibility(View.INVISIBLE);
        }
        if (mSavedState != null) {
            if (!mWorkspace.hasFocus()) {
                mWorkspace.getCurrentScreen().requestFocus();
            }
            mSavedState = null;
        }
        // Items with invalid positions are placed on the desktop after all saved items are bound,
        // so they only take cells that are still free. They are sorted with mReverseComparator
        // before placing, and the list is emptied for the next load.
        ArrayList<ItemInfo> tempList = new ArrayList<>(mPosInvalidItems);
        if (tempList.size() > 0) {
            Collections.sort(tempList, mReverseComparator);
            for (ItemInfo item : tempList) {
                // -100 is the desktop container
                addItemToWorkspace(item, item.screenId, -100L, item.cellX, item.cellY, null);
            }
        }
        tempList.clear();
        mPosInvalidItems.clear();
        refreshFolderIcons();
        ShellAppShortcutInstaller.installPendingShortcuts(this);
    }

    @Override
    public void finishBindingMissingItems() {
        checkNewInstalledAppsBeStarted();
    }


    private void addNewInstallIndicator() {
        HashSet<ShortcutInfo> newInstalledApps = new HashSet<>();
        ILauncherProvider launcherProvider = IModel.Companion.getInstance().getLauncherProvider();
        if (launcherProvider != null && launcherProvider.createdFirstTime()) {
            // mAllLoadedShortcut is read under the read lock because clearForReload clears it
            // under the write lock. Only a provider created for the first time yields new-install
            // candidates; otherwise the set stays empty and nothing is scheduled.
            mReadWriteLockHelper.runRead(() ->
                newInstalledApps.addAll(NewInstallIndicatorControllerInstance.getController().getNewInstalledShortcutInfos(mFolderManager.getAllFolders(), mAllLoadedShortcut).stream().map(n -> (ShortcutInfo) n).collect(Collectors.toList())));
        }
        if (newInstalledApps.size() > 0) {
            // Usage stats are loaded on a parallel worker. The second function then marks each app
            // that is still unused: it gets itemFlags 4, is saved to the database, its icon is
            // refreshed and it is recorded in mNewInstalledApps.
            AsyncTaskExecutorHelper.execParallel(new Function<Void, Map<String, AppUsageStat>>() {

                @Override
                public Map<String, AppUsageStat> apply(Void unused) {
                    return PkgUsageStatsUtils.loadAllPackageUsageStats(BaseLauncher.this, mLastPauseTimeForNewInstall, getPackageNames(newInstalledApps));
                }
            }, map -> StreamUtils.stream(newInstalledApps).filter(n -> !hasAppBeUsed(n, map)).forEach(appInfo -> {
                Log.d("Launcher.NewInstallIndicatorController", "show indicator, pkg=" + ((ShortcutInfo) appInfo).getPackageName());
                ((ShortcutInfo) appInfo).itemFlags = 4;
                mModel.updateItemInDatabase(this, appInfo);
                ((ShortcutInfo) appInfo).updateBuddyIconView(this);
                mNewInstalledApps.add((ShortcutInfo) appInfo);
                getAllAppsStore().updateTitleTip(appInfo);
            }), null);
        }
    }


    private boolean hasAppBeUsed(ShortcutInfo appInfo, Map<String, AppUsageStat> map) {
        // An app counts as used only if the stats map has its package and its last use is later
        // than mLastPauseTimeForNewInstall. A null or empty map means no app counts as used, so
        // every new install keeps its indicator.
        return !CollectionUtils.isEmpty(map) && map.containsKey(appInfo.getPackageName()) && map.get(appInfo.getPackageName()).getLastUsedTime() > mLastPauseTimeForNewInstall;
    }

    private ArrayList<String> getPackageNames(HashSet<ShortcutInfo> newInstalledApps) {
        ArrayList<String> list = new ArrayList<>();
        StreamUtils.stream(newInstalledApps).forEach(info -> list.add(info.getPackageName()));
        return list;
    }

    @Override
    public void finishLoading(boolean isDifferentIso, boolean isZoneChanged) {
        // The whole finish step runs only while a load is in progress and the activity is alive.
        // mWorkspaceLoading is only set here by startLoading, so a second call after a finished
        // load still passes this check.
        if (mWorkspaceLoading && !isDestroyed()) {
            mIconAnimatingAbort = false;
            mHotSeats.finishLoading();
            removeEmptyFolders();
            bindScreenTrim();
            DeviceConfigs.setSecurityCenterIsSupportShareAPK(Utils.isSecurityCenterSupportShareAPK());
            Intent mLoadingFinished = new Intent("com.miui.home.intent.action.LOADING_FINISHED");
            mLoadingFinished.setPackage("com.miui.securitycenter");
            sendBroadcast(mLoadingFinished);

            Intent intentLoadingFinish = new Intent("com.miui.home.intent.action.LOADING_STATUS");
            // Flag 0x01000000 is Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND, so receivers in the
            // background also get the broadcast. Only holders of the LOADING_STATUS permission
            // receive it.
            intentLoadingFinish.addFlags(0x01000000);
            intentLoadingFinish.putExtra("status", "finish");
            intentLoadingFinish.putExtra("launcher_mode", LauncherModeController.getCurrentMode().getModeName());
            sendBroadcast(intentLoadingFinish, "com.miui.home.launcher.permission.LOADING_STATUS");
            ProgressManager.getManager(this).onLoadingFinished();

            AnalyticalDataCollector.initDelayReport();
            if (OneTrackInterfaceUtils.IS_ENABLE) {
                JobScheduler mJobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);

                ComponentName componentName = new ComponentName(getPackageName(), AnalyticalDataCollectorJobService.class.getName());
                JobInfo.Builder builder = new JobInfo.Builder(1, componentName);
                // Repeats once a day; the period is 1 * 24 * 60 * 60 * 1000 = 86,400,000 ms. Job
                // id 1 is fixed, so scheduling again on a later load replaces the earlier job
                // instead of adding a second one.
                builder.setPeriodic(1 * 24 * 60 * 60 * 1000);
                mJobScheduler.schedule(builder.build());
            }


            afterShowUserPresentAnimation(isZoneChanged);
            // On a region (ISO) change the progress icons refresh at once. Otherwise the all-apps
            // icon refresh and the progress icon refresh both wait until the device is unlocked.
            if (isDifferentIso) {
                refreshProgressIcons();
            } else {
                LauncherAsyncTaskExecutorHelper.waitForUnlockAndRunOnNonUiThread(this::refreshAllAppsIcon, null);
                LauncherAsyncTaskExecutorHelper.waitForUnlockAndRunOnUiThread(this::refreshProgressIcons, null);
            }
            Log.i("Launcher", "show present anim");

            checkInvalidateGadget();
            if (isZoneChanged) {
                reloadClockIfNeed(true);
            }
            setAllAppsSheetShowOrHide();

            if (mAppsView != null) {
                mAppsView.updateAppsColorInfo(false);
            }
            // Drawer mode is assumed to have a non-null mAppsView here. The null check above
            // guards only the color update.
            if (LauncherModeController.isDrawerMode()) {
                mAppsView.refreshColorFilterContainerView(new AllAppsSettingChangeMessage("all_apps_color_filter_switch"));
                mAppsView.refreshColorFilterContainerView(new AllAppsSettingChangeMessage("key_color_group_anim_open"));
            }
            // This is set before the loading-state message is posted, so listeners already see
            // loading as finished.
            mExecuteFinishLoading = true;
            AsyncTaskExecutorHelper.getEventBus().post(new LauncherLoadingState("", false));
            loadSoscLayout();
            mShortcutMenuLayer.setupShortcutMenuIfNeed();
            showGridDialog();
            showRecentLayoutStyleGuideDialog();

            // The cloud file is parsed from the stored URI only until a parse has finished. A
            // missing preference passes null.
            if (!IRussiaFileUtils.Companion.getInstance().isFinishParseRussiaFile()) {
                IRussiaFileUtils.Companion.getInstance()
                        .analysisCloudRussiaFile(PreferenceUtils.getString(this, "russiaFileDownloadUri", null), this);
            }
            notifySetupWizardServiceLauncherReady();
            ifNeedUpdateChinaMobileMapping();
        }
    }

    private void ifNeedUpdateChinaMobileMapping() {
        if (DeviceConfigs.isChinaMobileDevice()) {
            ChinaMobileWidgetProviderHelper.INSTANCE.updateChinaMobileMapping();
        }
    }

}
