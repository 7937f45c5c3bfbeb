package com.miui.home.launcher;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.method.TextKeyListener;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import com.android.systemui.shared.recents.utilities.RecentsAnimationHelper;
import com.android.systemui.shared.system.InteractionJankMonitorWrapper;
import com.miui.home.ItemIcon;
import com.miui.home.app.R$dimen;
import com.miui.home.app.R$integer;
import com.miui.home.common.EventBusHandlerHolder;
import com.miui.home.common.MiuiHomeLog;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.messages.DragMessage;
import com.miui.home.common.messages.LauncherLifecycleMessage;
import com.miui.home.common.multithread.BackgroundThread;
import com.miui.home.common.utils.MemoryUtils;
import com.miui.home.customview.AbstractFloatingView;
import com.miui.home.dragdrop.DragListener;
import com.miui.home.dragdrop.DropAnimationListener;
import com.miui.home.dragdrop.ShortcutMenuDragListener;
import com.miui.home.folder.api.FolderOpenCloseCallback;
import com.miui.home.folder.api.IFolder;
import com.miui.home.folder.api.IFolderCling;
import com.miui.home.folder.api.IFolderGridView;
import com.miui.home.folder.api.IFolderIcon;
import com.miui.home.folder.api.IFolderTools;
import com.miui.home.icon.IShortcutIcon;
import com.miui.home.icon.IconProvider;
import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;
import com.miui.home.launcher.allapps.AllAppsSheet;
import com.miui.home.launcher.common.ForegroundTaskQueue;
import com.miui.home.launcher.common.ScreenOrientationChanged;
import com.miui.home.launcher.common.UnlockAnimationStateMachine;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.common.userUnlock.UserUnlockController;
import com.miui.home.launcher.gadget.Gadget;
import com.miui.home.launcher.gadget.GadgetFactory;
import com.miui.home.launcher.maml.MaMlWidgetView;
import com.miui.home.launcher.multiselect.MultiSelectMonitor;
import com.miui.home.launcher.pageindicators.LauncherIndicator;
import com.miui.home.launcher.progress.ProgressManager;
import com.miui.home.launcher.sound.SoundPoolHelper;
import com.miui.home.launcher.uninstall.UninstallController;
import com.miui.home.launcher.uninstall.UninstallReminderCloudControlHelper;
import com.miui.home.launcher.util.DeviceStateManager;
import com.miui.home.launcher.util.ViewRootImplHook;
import com.miui.home.launcher.wallpaper.DesktopWallpaperManager;
import com.miui.home.launcher.widget.device.MIUIWidgetDeviceAdapter;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.model.api.Callbacks;
import com.miui.home.model.api.IFolderInfo;
import com.miui.home.model.api.IModel;
import com.miui.home.recents.BaseRecentsImpl;
import com.miui.home.recents.DimLayer;
import com.miui.home.recents.LauncherAppTransitionManager;
import com.miui.home.recents.RecentsModel;
import com.miui.home.recents.RecentsWindowController;
import com.miui.home.recents.anim.ConnectAnimManager;
import com.miui.home.recents.anim.StateManager;
import com.miui.home.recents.util.RotationHelper;
import com.miui.home.recents.views.FloatingIconView;
import com.miui.home.safemode.SafeModeManager;
import com.miui.home.smallwindow.SmallWindowStateHelper;
import com.miui.home.state.api.StateListener;
import com.miui.home.temp_business_api.ILauncher;
import com.miui.launcher.sosc.interfaces.SoscingListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

public class BaseLauncher extends BaseDraggingActivity implements View.OnClickListener, View.OnLongClickListener,
        Callbacks, ItemIcon.OnSlideVerticallyListener, WallpaperColorChangedListener, DragListener,
        EventBusHandlerHolder, DropAnimationListener, StateListener, ShortcutMenuDragListener, SoscingListener, ILauncher, FolderOpenCloseCallback {

    public ArrayList<Gadget> mGadgets = new ArrayList<>();
    public ArrayList<MaMlWidgetView> mMaMlViews = new ArrayList<>();
    private SpannableStringBuilder mDefaultKeySsb = null;
    private static boolean sConfigurationChanged = false;
    private final ScreenLockedListener mKeyguardLockedStateListener = new ScreenLockedListener(this);
    protected boolean mCreatedSuccessfully = false;

    private Handler mHandler = new Handler();
    private IFolderCling mFolderCling;
    protected IFolderTools mFolderTools;
    ForegroundTaskQueue mForegroundTaskQueue;
    private MIUIWidgetDeviceAdapter mMIUIWidgetDeviceAdapter;

    private LauncherStateManager mStateManager;
    private NotificationHelper mNotificationCallback = null;
    private LauncherLifecycleLog mLifecycleLog = new LauncherLifecycleLog(this);

    ViewRootImplHook mViewRootImplHook;
    UnlockAnimationStateMachine mUnlockAnimationStateMachine;
    private UserUnlockController mUserUnlockController;

    private LauncherServiceDeliveryWidgetDelegate serviceDeliveryWidgetDelegate;
    private LauncherAppTransitionManager mAppTransitionManager;
    private SlideUpDownTipsController slideUpDownTipsController;
    private UninstallController mUninstallController;
    private SmallWindowStateCallbackForLauncher smallWindowStateCallbackForLauncher;

    private LauncherAppWidgetHost mAppWidgetHost;
    private LauncherAppWidgetHost mQuickSearchBarWidgetHost;
    private ApplicationsMessage mApplicationsMessage;
    private BroadcastReceiver mBroadcastReceiver;
    private DesktopWallpaperManager mDesktopWallpaperManager;
    private DragLayer mDragLayer;
    private EditingEntryThumbnailView mEditingEntryView;
    private Application mLauncherApp;
    private LauncherCallbacks mLauncherCallbacks;
    private MinusOneScreenView mMinusOneScreenView;
    private RecentsWindowController mRecentsWiondowController;
    private RotationHelper mRotationHelper;
    private ShakeMonitor mShakeMonitor;
    private SoundPoolHelper mSoundPoolHelper;
    private Workspace mWorkspace;
    private WorkspaceThumbnailView mWorkspacePreview;

    private int mAppLocateFolderScrollOffset;
    private int mEditingState = 7;

    private DeviceStateManager.FoldStateListenerHolder mFoldStateListenerHolder;

    private boolean mFsGestureServiceBinded = false;

    /**
     * Returns false for a null shortcut or a folder item with no parent folder icon; otherwise
     * schedules the highlight chain on mHandler and returns true before any of it runs.
     */
    private boolean locateAppInner(final ShortcutInfo shortcutInfo) {
        if (shortcutInfo == null) {
            return false;
        }
        final IFolderIcon folderIcon = getParentFolderIcon(shortcutInfo);
        // A shortcut inside a folder is located through the folder's own item, because the screen
        // to snap to is where the folder icon sits, not the item inside it.
        final int snapToScreenIndex = getSnapToScreenIndexForLocate(folderIcon != null ? ((IFolderInfo) folderIcon.getTag()).getItemInfo() : shortcutInfo);
        boolean changeScreen = snapToScreenIndex != mWorkspace.getCurrentScreenIndex();
        final int highlightInterval = this.getResources().getInteger(R$integer.config_app_locate_interval);
        // Total wait before the first highlight: the configured interval plus the 300 ms
        // screen-snap delay below, plus the longest snap duration when the target is on another
        // screen. With an interval of 500 and a snap max of 400, a screen change waits 1200 ms.
        int delay = highlightInterval + 300 + (changeScreen ? mWorkspace.getScreenSnapMaxDuration() : 0);

        // Leaves the minus-one screen first so the workspace is visible when the highlight starts.
        if (isMinusScreenShowing()) {
            mMinusOneScreenView.snapToScreen(1);
        }

        // -100: desktop, -101: hotseat
        if (shortcutInfo.container == -100L || shortcutInfo.container == -101L) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mDragLayer.highlightLocatedApp(shortcutInfo.getBuddyIcon(), false);
                }
            }, delay);
        } else {
            // An item in neither the desktop nor the hotseat must live in a folder; without a
            // parent folder icon there is nothing to highlight or open.
            if (folderIcon == null) {
                return false;
            }
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The returned animation length decides when the folder opens, so the folder
                    // does not open while its icon is still being highlighted.
                    final int animateInterval = mDragLayer.highlightLocatedApp(folderIcon, true);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            openFolder((IFolderInfo) folderIcon.getTag(), folderIcon, IFolder.OpenFolderType.LOCATE_APP);

                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    final IFolderGridView folderGrid = mFolderCling.getFolder().getContent();
                                    folderGrid.smoothScrollToPos(shortcutInfo.cellX);

                                    // Row of the item inside the folder grid, 1-based: cellX 0
                                    // with 4 columns gives ceil(1/4) = 1, cellX 7 gives ceil(8/4)
                                    // = 2. Rows past the visible count, or a folder still
                                    // animating, get the longer 230 ms poll so scrolling can
                                    // settle.
                                    int row = (int) Math.ceil((shortcutInfo.cellX + 1.0) / folderGrid.getNumColumns());
                                    final int delay = row <= DeviceConfigs.getCellCountY() - 1 && !isFolderAnimating() ? 30 : 230;
                                    mAppLocateFolderScrollOffset = folderGrid.computeVerticalScrollOffset();
                                    folderGrid.getView().postOnAnimationDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            View shortcutView = folderGrid.getView().findViewWithTag(shortcutInfo);
                                            int scrollOffset = folderGrid.computeVerticalScrollOffset();
                                            // Highlight only once the scroll offset has stopped
                                            // changing between two polls; a matching view alone
                                            // may still be moving, and the highlight would land on
                                            // a stale position.
                                            if (shortcutView != null && mAppLocateFolderScrollOffset == scrollOffset) {
                                                mDragLayer.highlightLocatedApp((IShortcutIcon) shortcutView, false);
                                            } else if (!isFolderOpened()) {
                                                onFinishHighlightLocatedApp();
                                            } else {
                                                // Still scrolling: check again later
                                                mAppLocateFolderScrollOffset = scrollOffset;
                                                folderGrid.getView().postOnAnimationDelayed(this, delay);
                                            }
                                        }
                                    }, delay);
                                }
                            }, highlightInterval + 230);
                        }
                    }, animateInterval);
                }
            }, delay);
        }
        // The screen snap runs 300 ms in, ahead of the highlight, which already allows for this
        // delay plus the snap duration.
        if (changeScreen) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mWorkspace.snapToScreen(snapToScreenIndex);
                }
            }, 300);
        }
        return true;
    }

    @Override
    public boolean isDestroyed() {
        return super.isDestroyed();
    }

    @Override
    public void onDestroy() {
        // Steps that must run even after a failed onCreate go first; fields set up only by a full
        // create are touched only after the mCreatedSuccessfully check.
        super.onDestroy();
        onDestroyBeforeCheckCreatedFlag();

        if (!mCreatedSuccessfully) {
            return;
        }

        onDestroyAfterCheckCreatedFlag();

        mStateManager.removeStateListener(this);
    }

    /**
     * Every field used here is null-checked or global, because this runs even when creation did
     * not complete.
     */
    private void onDestroyBeforeCheckCreatedFlag() {
        mLifecycleLog.onDestroy();
        UninstallReminderCloudControlHelper.onLauncherActivityDestroy();
        ScreenLoaderHelper.getInstance().release();
        unRegisterRussiaNetworkCallback();
        if (mUninstallController != null) {
            mUninstallController.releasePreloadedDialog();
        }
        if (mEditingEntryView != null) {
            mEditingEntryView.onDestroy();
        }
        if (mUnlockAnimationStateMachine != null) {
            mUnlockAnimationStateMachine.onDestroy();
        }

        unbindSetupWizardService();
        getLauncherMenuHelper().resetLauncherMenu();
        LauncherSoscController.getInstance().resetSoscEvent();
        MemoryUtils.removeTrimMemoryInSubThreadCallbacks();
        ConnectAnimManager.getInstance().resetManager();
        // reset RecentsAnimationHelper
        RecentsAnimationHelper.getInstance().reset();
        StateManager.Companion.getInstance().unbindLauncher(this);
        if (mUserUnlockController != null) {
            mUserUnlockController.unregisterBroadcastReceiver(this);
        }
    }

    private void onDestroyAfterCheckCreatedFlag() {
        mRecentsWiondowController.onLauncherDestroy();
        if (mAppWidgetHost != null) {
            mAppWidgetHost.stopWidgetHostListening();
        }

        if (mQuickSearchBarWidgetHost != null) {
            mQuickSearchBarWidgetHost.stopWidgetHostListening();
        }

        if (serviceDeliveryWidgetDelegate != null) {
            serviceDeliveryWidgetDelegate.stopWidgetHostListening();
        }
        if (mRotationHelper != null) {
            mRotationHelper.destroy();
        }
        if (slideUpDownTipsController != null) {
            slideUpDownTipsController.destroy();
        }
        if (getNewHomeView() != null) {
            getNewHomeView().onDestory();
        }
        disconnectFsGuestureService();

        Utilities.unregisterMiuiThumbnailAnimationHelper(Application.getInstance());

        final Application launcherApplication = Application.getLauncherApplication(this);

        // Only the activity registered as the current launcher, or any launcher in safe mode,
        // tears down shared state such as model callbacks and the application hook. Any other
        // instance kills the process and returns before the rest of the cleanup.
        if (Application.getLauncher() == this || SafeModeManager.INSTANCE.isSafeMode()) {
            TextKeyListener.getInstance().release();
            WallpaperUtils.onDestroy();
            IModel.Companion.getInstance().getLauncherModel().removeCallbacks(this);
            ProgressManager.getManager(this).clear();
            launcherApplication.onLauncherActivityDestroy();

            unbindDesktopItems();
            // Observer and listener unregistration is moved to the background thread; it reads
            // mNotificationCallback, which must still be set when the task runs.
            BackgroundThread.post(new Runnable() {
                @Override
                public void run() {
                    unregisterContentObserver();
                    mNotificationCallback.unRegisterListener();
                }
            });
            if (mBroadcastReceiver != null) {
                unregisterReceiver(mBroadcastReceiver);
            }

            if(smallWindowStateCallbackForLauncher != null) {
                SmallWindowStateHelper.getInstance().removeCallback(smallWindowStateCallbackForLauncher);
            }
            if (mDesktopWallpaperManager != null) {
                mDesktopWallpaperManager.onDestroy();
            }
            IconProvider.onDestroy();

            mShakeMonitor.stopMonitorIfNeed();

            mWorkspace.onDestroy();
            mApplicationsMessage.onDestroy();

            notifyGadgetStateChanged(6);
            notifyMaMlStateChanged(6);
            // Stored in a static so it stays set after this instance is gone.
            sConfigurationChanged = this.isChangingConfigurations();
            LauncherAnimUtils.onDestroyActivity();
            GadgetFactory.resetMtzGadgetList();
            mForegroundTaskQueue.onDestroy();
            if (mFsGestureServiceBinded) {
                unbindService(serviceConnection);
            }

            // On big-screen low-memory devices a configuration-change destroy ends the process
            // rather than leaving the old instance's memory in place.
            if (sConfigurationChanged && SpecificDeviceConfig.isBigScreenLowMemory()) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
            return;
        }
        mFolderTools.clearOldVersionRecommendStaticMemory();
        // Unregisters only objects that are registered, since the event bus is shared and some
        // holders may never have registered.
        doAllEventBusHandlers(object -> {
            if (AsyncTaskExecutorHelper.getEventBus().isRegistered(object)) {
                AsyncTaskExecutorHelper.getEventBus().unregister(object);
            }
        });
        if (mFolderCling != null) {
            mFolderCling.onDestory();
        }
        Optional.ofNullable(getLauncherIndicator()).ifPresent(LauncherIndicator::onDestroy);

        // Remove the sticky drag message
        AsyncTaskExecutorHelper.getEventBus().removeStickyEvent(DragMessage.class);
        if (mLauncherCallbacks != null) {
            mLauncherCallbacks.onDestroy();
        }

        // A null token drops every pending runnable and message, including the locate-app chain,
        // so none of it runs against a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        //reset MultiSelectMonitor
        MultiSelectMonitor.getMonitor().onDestroy();
        // reset BottomSheetMenu
        getLauncherMenuHelper().showBottomSheetMenu(false);
        dismissTransitionMenu();
        // Lifecycle code 5 is posted after the handlers above have been unregistered, so this
        // instance does not receive its own destroy message.
        AsyncTaskExecutorHelper.getEventBus().post(new LauncherLifecycleMessage(5));
        Utilities.unRegisterDisplayListener(this, mDisplayListener);

        if (mViewRootImplHook != null) {
            mViewRootImplHook.releaseHook();
        }
        if (mSoundPoolHelper != null) {
            mSoundPoolHelper.releaseAsync();
        }

        if (RecentsModel.getInstance(this).getTaskLoader() != null) {
            RecentsModel.getInstance(this).getTaskLoader().stopLoader();
        }

        if (mAppTransitionManager != null) {
            mAppTransitionManager.release();
            mAppTransitionManager = null;
        }

        if (getRecentsContainer() != null) {
            getRecentsContainer().onDestroy(getApplicationContext());
        }

        DimLayer.getInstance().removeDimLayer();
        FloatingIconView.onLauncherDestroy(this);
        if (mMIUIWidgetDeviceAdapter != null) {
            mMIUIWidgetDeviceAdapter.onDestroy();
        }
        mNotificationCallback.unRegisterNotificationChangeListener();

        BaseRecentsImpl baseRecentsImpl = mLauncherApp.getRecentsImpl();
        if (baseRecentsImpl != null && baseRecentsImpl.getNavStubView() != null) {
            baseRecentsImpl.getNavStubView().clearWhenLauncherDestroy();
        }
        LauncherSoscController.getInstance().unregister(this);
        DeviceConfig.setUnstableDialogShowed(false);
        if (DeviceConfigs.isSpecialFDevice()) {
            DeviceStateManager.unregisterFoldStateCallback(mFoldStateListenerHolder);
        }
        KeyguardStateListener.sInstance.unregisterKeyguardStateListenerIfNeed(mKeyguardLockedStateListener);
        HighContrastTextStateChangeHelper.getInstance().unRegisterHighContrastTextStateChangeListener(getWindow().getDecorView());
        InteractionJankMonitorWrapper.getInstance().removeCallbacksAndMessagesOfWorkerHandler();
    }

    @Override
    public void startSearch(String initialQuery, boolean selectInitialQuery,
            Bundle appSearchData, boolean globalSearch) {
        // Without the default-key buffer there is no typed text to feed the search, so the request
        // is ignored.
        if (mDefaultKeySsb == null) {
            return;
        }
        // A null query falls back to text typed on the home screen, and the buffer is cleared so
        // the same text is not used again.
        if (initialQuery == null) {
            initialQuery = getTypedText();
            clearTypedText();
        }
        try {
            ((SearchManager) getSystemService(Context.SEARCH_SERVICE))
                    .startSearch(
                            initialQuery, selectInitialQuery, getComponentName(), appSearchData, globalSearch);
        } catch (Exception exception) {
            makeUnableToStartActivityToast();
        }
    }


    public void onScreenOrientationChanged() {
        // The views touched below exist only after a full create.
        if (!mCreatedSuccessfully) {
            return;
        }
        hideAppViewIfNeed();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mEditingEntryView.getLayoutParams();
        layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.leftMargin = getResources().getDimensionPixelSize(R$dimen.editing_entry_thumbnail_view_margin_left_right);
        layoutParams.rightMargin = getResources().getDimensionPixelSize(R$dimen.editing_entry_thumbnail_view_margin_left_right);

        if (isPreviewShowing()) {
            // The thumbnails are reloaded after the next layout pass, when the preview has its new
            // size. The listener removes itself so it fires once.
            mWorkspacePreview.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            mWorkspacePreview.loadThumbnails(false);
                            mWorkspacePreview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
            );

        }

        // Editing state 7 leaves the shortcut menu, whose anchor position is no longer valid after
        // rotation.
        if (isInShortcutMenuState()) {
            setEditingState(7);
        }

        dismissTransitionMenu();
        AsyncTaskExecutorHelper.getEventBus().post(new ScreenOrientationChanged());

    }

    public void setAllAppsSheetShowOrHide() {
        if (AllAppsSheet.shouldShow(this)) {
            // State 17 is switched to 7 before the sheet opens.
            if (mEditingState == 17) {
                setEditingState(7);
            }
            AllAppsSheet.show(this);
        } else {
            // Looks up the open floating view of type 1024; null means no sheet is showing and
            // there is nothing to close.
            AllAppsSheet allAppsSheet = (AllAppsSheet) AbstractFloatingView.getOpenView(
                    getDragLayer(), 1024);
            if (allAppsSheet != null) {
                allAppsSheet.close(false);
            }
        }
    }

    /**
     * Null or empty lists return at once. Otherwise each updater runs on the parallel executor;
     * this method does not wait, and a failure in any of them is only logged once all have
     * finished.
     */
    public void updateViewsSize(List<? extends WidgetSizeUpdater> views) {
        if (views == null || views.isEmpty()) {
            return;
        }
        final CompletableFuture<Void>[] futures = views.stream()
            .map(iUpdater -> CompletableFuture.runAsync(iUpdater::updateWidgetSize, AsyncTaskExecutorHelper.getParallelExecutor()))
                .toArray(CompletableFuture[]::new);

        CompletableFuture.allOf(futures)
            .thenRun(() -> MiuiHomeLog.debug("Launcher", "UpdateViewsSize executor shutdown"))
            .exceptionally(e -> {
                MiuiHomeLog.logE("Launcher", "UpdateViewsSize exception: " + e);
                return null;
            });
    }

    public void notifyWidgetSizeUpdate() {
        // Null views and views without a host are skipped; each remaining host view is asked for a
        // new layout before the size updates are started.
        for (MaMlWidgetView maMlWidgetView : mMaMlViews) {
            if (maMlWidgetView == null) {
                continue;
            }
            View hostView = maMlWidgetView.getHostView();
            if (hostView == null) {
                continue;
            }
            hostView.requestLayout();
        }

        updateViewsSize(mGadgets);
        updateViewsSize(mMaMlViews);
    }
}
