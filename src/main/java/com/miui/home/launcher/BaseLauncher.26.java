package com.miui.home.launcher;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.android.systemui.shared.recents.sosc.SoscSplitScreenController;
import com.miui.home.ItemIcon;
import com.miui.home.common.EventBusHandlerHolder;
import com.miui.home.common.MainActivityEventListener;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.messages.AllAppsSettingChangeMessage;
import com.miui.home.common.multithread.MainThreadHelper;
import com.miui.home.common.utils.AndroidVersionUtils;
import com.miui.home.common.utils.DeviceTypeUtils;
import com.miui.home.customview.AbstractFloatingView;
import com.miui.home.dragdrop.DragListener;
import com.miui.home.dragdrop.DropAnimationListener;
import com.miui.home.dragdrop.ShortcutMenuDragListener;
import com.miui.home.folder.api.FolderOpenCloseCallback;
import com.miui.home.folder.api.IFolder;
import com.miui.home.folder.api.IFolderCling;
import com.miui.home.folder.api.IFolderIcon;
import com.miui.home.isolate.security.SecurityHide;
import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.common.FoldScreenModeObserver;
import com.miui.home.launcher.gadget.GadgetFactory;
import com.miui.home.launcher.hotseats.HotSeats;
import com.miui.home.launcher.operationicon.MarketCustomizeIconVisibleMonitor;
import com.miui.home.launcher.overlay.LauncherOverlay;
import com.miui.home.launcher.overlay.assistant.AssistantInstallController;
import com.miui.home.launcher.overlay.assistant.AssistantOverlayTransitionController;
import com.miui.home.launcher.overlay.feed.FeedOverlayTransitionController;
import com.miui.home.launcher.pageindicators.LauncherIndicator;
import com.miui.home.launcher.shortcuts.SystemShortcutMenuItem;
import com.miui.home.launcher.touch.FeedTransController;
import com.miui.home.launcher.uninstall.UninstallController;
import com.miui.home.launcher.util.BroadcastUtils;
import com.miui.home.launcher.view.HomeFeedContainer;
import com.miui.home.launcher.widget.device.LauncherWidgetLayoutFactory;
import com.miui.home.library.compat.UserManagerCompat;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.model.api.Callbacks;
import com.miui.home.recents.util.RotationHelper;
import com.miui.home.recents.util.WindowCornerRadiusUtil;
import com.miui.home.recents.views.RecentsContainer;
import com.miui.home.settings.IconScaleInfoUpdateCompleteMessage;
import com.miui.home.state.api.EditStateChangeReason;
import com.miui.home.state.api.StateListener;
import com.miui.home.temp_business_api.ILauncher;
import com.miui.launcher.sosc.interfaces.SoscingListener;
import com.miui.launcher.sosc.module.SoscEvent;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public class BaseLauncher extends BaseDraggingActivity implements View.OnClickListener,
        View.OnLongClickListener, Callbacks, ItemIcon.OnSlideVerticallyListener,
        WallpaperColorChangedListener,
        DragListener,
        EventBusHandlerHolder,
        DropAnimationListener,
        StateListener,
        ShortcutMenuDragListener,
        SoscingListener,
        ILauncher,
        FolderOpenCloseCallback {
    private Workspace mWorkspace;
    private DefaultScreenPreviewView mDefaultScreenPreviewView;

    private AllAppsContainerView mAppsView;

    private HotSeats mHotSeats;
    protected List<MainActivityEventListener> mainActivityEventListeners;

    private RotationHelper mRotationHelper;

    private AppPairController mAppPairController;

    private AssistantOverlayTransitionController mAssistantOverlayController;
    private AssistantInstallController mAssistantOverlayInstallController;
    private FoldScreenModeObserver mDarkModeScreenModeObserver;
    private DragController mDragController;
    private DragLayer mDragLayer;
    private DropTargetBar mDropTargetBar;
    private EditingEntryThumbnailView mEditingEntryView;
    private FeedOverlayTransitionController mFeedOverlayController;
    private FeedTransController mFeedTransController;
    private IFolderCling mFolderCling;
    public IFolder mFolderManager;
    private HomeFeedContainer mHomeFeedContainer;
    private Application mLauncherApp;
    private LauncherOverlay mLauncherAssistantOverlay;
    private Configuration mOldConfig;
    private ShortcutMenuLayer mShortcutMenuLayer;
    private UninstallController mUninstallController;
    private WorkspaceThumbnailView mWorkspacePreview;
    private SlideUpDownTipsController slideUpDownTipsController;

    private Set<LauncherAppWidgetInfo> mWidgetItems = new HashSet<>();

    private LauncherCallbacks mLauncherCallbacks;
    protected boolean mCreatedSuccessfully = false;

    // latest sosc event, copied in onConfigurationChanged
    private SoscEvent mLastEvent = new SoscEvent();
    private TransitionEffectMenu mTransitionEffectMenu = null;
    private boolean mOverlayANRGuardActive = false;
    /**
     * A value of -1 is kept until a progress value is stored.
     */
    private float mOverLayoutProgress = -1;
    private boolean mIsAttachedToWindow = false;
    private boolean mSecurityHideStarted = false;
    private boolean mSecurityStartSucceed = true;

    public void onOverlayOnDragEnd() {
        mWorkspace.onOverlayOnDragEnd();
    }

    /**
     * Reaching the end of an overlay scroll is what lifts the ANR guard, then the indicator and
     * the operation-icon visibility are refreshed.
     */
    public final void onOverlayScrollEnd() {
        if (mOverlayANRGuardActive) {
            setOverlayANRGuardActive(false);
        }
        Optional.ofNullable(getLauncherIndicator()).ifPresent(LauncherIndicator::refreshIndicator);
        MarketCustomizeIconVisibleMonitor.Companion.getInstance().onOverlayChanged(this);
    }

    /**
     * The same overlay is handed to both assistant controllers and the drag layer, so that all
     * three act on one instance.
     */
    public void setAssistantOverlay(LauncherOverlay launcherOverlay) {
        mAssistantOverlayController.setOverlay(launcherOverlay);
        mAssistantOverlayInstallController.setOverlay(launcherOverlay);
        mDragLayer.setAssistantOverlay(launcherOverlay);

        mLauncherAssistantOverlay = launcherOverlay;
        mDragLayer.setAssistantTransitionController(mAssistantOverlayController);
    }

    public void setAssistantOverlayInstallOverlay(LauncherOverlay launcherOverlay) {
        mAssistantOverlayInstallController.setOverlay(launcherOverlay);
    }

    public void setFeedOverlay(LauncherOverlay launcherOverlay) {
        mFeedOverlayController.setOverlay(launcherOverlay);
        mDragLayer.setFeedOverlay(launcherOverlay);
    }

    public void setSearchOverlay(LauncherOverlay launcherOverlay) {
        getSearchOverlayController().setOverlay(launcherOverlay);
        mDragLayer.setSearchOverlay(launcherOverlay);
    }

    public float getOverLayoutProgress() {
        return mOverLayoutProgress;
    }

    public boolean isAttachedToWindow() {
        return mIsAttachedToWindow;
    }

    /**
     * The attached flag is set before callbacks run, so they already see isAttachedToWindow() as
     * true. The window radius is only applied on Android T and later.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        mIsAttachedToWindow = true;
        if (mLauncherCallbacks != null) {
            mLauncherCallbacks.onAttachedToWindow();
        }

        if (AndroidVersionUtils.ATLEAST_T) {
            WindowCornerRadiusUtil.setWindowRadius(this, false);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // The flag is cleared before callbacks run, so they see isAttachedToWindow() as false.
        mIsAttachedToWindow = false;

        if (mLauncherCallbacks != null) {
            mLauncherCallbacks.onDetachedFromWindow();
        }
    }

    /**
     * Nothing is started when the hide list is null or empty, and the two flags then keep their
     * values.
     */
    public void startSecurityHide() {
        if (!mSecurityStartSucceed || !mSecurityHideStarted) {
            if (SecurityHide.getHideItemList() == null || SecurityHide.getHideItemList().isEmpty()) return;
            Intent intent = new Intent("miui.intent.action.PRIVACY_APPS_HELPER");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            mSecurityHideStarted = true;
            mSecurityStartSucceed = false;
        }
    }

    /**
     * Options are not pushed while the user is still locked. The same empty Bundle is sent to
     * every widget. MIUI widgets and items without a host view are skipped.
     */
    private void updateAllAppWidgetOptions() {
        if (!UserManagerCompat.getInstance(this).isUserUnlocked(android.os.Process.myUserHandle())) {
            return;
        }
        Bundle bundle = new Bundle();
        for (LauncherAppWidgetInfo launcherAppWidgetInfo : mWidgetItems) {
            LauncherWidgetView launcherWidgetView = launcherAppWidgetInfo.hostView;
            if (launcherWidgetView != null && !launcherAppWidgetInfo.isMIUIWidget && launcherWidgetView.getHostView() != null) {
                launcherAppWidgetInfo.hostView.getHostView().updateAppWidgetOptions(bundle);
            }
        }
    }

    /**
     * Only the Google search widget provider is affected; for any other provider this method does
     * nothing.
     */
    public void updateQsbDefaultLayout(Context context, AppWidgetProviderInfo appWidgetProviderInfo, AppWidgetHostView appWidgetHostView) {
        ComponentName componentName = appWidgetProviderInfo.provider;
        if (new ComponentName("com.google.android.googlequicksearchbox", "com.google.android.googlequicksearchbox.SearchWidgetProvider").equals(componentName)) {
            Bundle bundle = new Bundle();
            bundle.putString("attached-launcher-identifier", "com.miui.home");
            bundle.putString("requested-widget-style", "cqsb");
            appWidgetHostView.updateAppWidgetOptions(bundle);
            try {
                Bundle bundle2 = context.getPackageManager().getReceiverInfo(componentName, PackageManager.GET_META_DATA).metaData;
                // A value of -1 means the metadata has no alternate layout, and the provider's own
                // initialLayout is kept.
                int i = bundle2.getInt("com.google.android.gsa.searchwidget.alt_initial_layout_cqsb", -1);
                if (-1 != i) {
                    appWidgetProviderInfo.initialLayout = i;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // do nothing
            }
        }
    }

    /**
     * Resets the rotation helper's transition request to 0 once the enter animation has finished.
     */
    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        if (mRotationHelper != null) {
            mRotationHelper.setCurrentTransitionRequest(0);
        }
    }

    /**
     * Rejected configurations still reach super, because Android requires every
     * onConfigurationChanged override to call through. mOldConfig is left untouched on that path,
     * so the next accepted diff also covers whatever changed in the skipped one.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        android.util.Log.d("Launcher_Density", "onConfigurationChanged-------before super: " + this.getResources().getDisplayMetrics().density);
        LauncherWidgetLayoutFactory.syncOriginDensityInfo();
        if (!ConfigurationFilter.getInstance().accept(newConfig)) {
            super.onConfigurationChanged(newConfig);
            Log.d("Launcher", "skip invalid onConfigurationChanged");
            return;
        }
        super.onConfigurationChanged(newConfig);
        android.util.Log.d("Launcher_Density", "onConfigurationChanged-------after super: " + this.getResources().getDisplayMetrics().density);
        Log.d("Launcher", "onConfigurationChanged ," + "mCreatedSuccessfully = " + mCreatedSuccessfully + " ," + "mOldConfig.sw" + mOldConfig.smallestScreenWidthDp + "  , newConfig.sw = " + newConfig.smallestScreenWidthDp + "  , isInFoldDeviceLargeScreen= " + DeviceConfigs.isInFoldDeviceLargeScreen(this) + "  , isInFoldLargeScreen" + Application.getInstance().isInFoldLargeScreen() + " " + getLauncherMode());
        if (this.mCreatedSuccessfully) {
            // The diff is taken against the last accepted configuration, so mOldConfig must only
            // be overwritten after every diff-based check below has run.
            int diff = newConfig.diff(this.mOldConfig);
            if (DeviceTypeUtils.isFoldDevice() || DeviceTypeUtils.isPadDevice()) {
                if ((ActivityInfo.CONFIG_ORIENTATION & diff) != 0 || (ActivityInfo.CONFIG_SCREEN_SIZE & diff) != 0) {
                    SoscSplitScreenController.getInstance().updatePreloadBounds(DeviceConfigs.isScreenOrientationLandscape());
                }
            }
            LauncherSoscController.getInstance().onConfigurationChange(newConfig, diff, this);
            // Keeps a copy of the controller's current event as it stands right after it has
            // processed this configuration.
            mLastEvent.setTo(LauncherSoscController.getInstance().getSoscEvent());
            mAppPairController.onConfigurationChanged(mOldConfig, newConfig);

            // Orientation and screen-size changes take the full re-layout path. The profile and
            // screen size are reloaded before the hotseats, default screen and folders are rebuilt
            // so that those steps read the new dimensions.
            if ((ActivityInfo.CONFIG_ORIENTATION & diff) != 0 || (ActivityInfo.CONFIG_SCREEN_SIZE & diff) != 0) {

                DeviceConfigs.INSTANCE.get(this).updateProfileOnSpecialFDevice(this);
                Log.d("Launcher", "onConfigurationChanged , sw = " + newConfig.smallestScreenWidthDp);
                DeviceConfig.INSTANCE.get(this).loadScreenSize(this, this.getResources(), 7, null);
                checkInternalScreen(newConfig);
                setupHotseatsViewOnScreenChanged();
                onScreenSizeChanged();
                setupDefaultScreeOnScreenChanged();
                reloadRecentStyleGuideResource();
                if (this.hasBeenResumed()) {
                    WallpaperUtils.updateScreenMode();
                }
                // The uninstall drop is cancelled before closeFolder runs, while the folder still
                // counts as open.
                if (isFolderOpened() && isUninstallDialogShowing()) {
                    mDropTargetBar.onCancelUninstall();
                }
                closeFolder(false, false, true);
                WindowCornerRadiusUtil.setWindowRadius(this, true);
            }
            // Only reached when creation succeeded. Before that, mOldConfig is never advanced
            // here.
            mOldConfig.setTo(newConfig);
        }
        // Orientation and dark-mode checks run only after a successful create, because they touch
        // views that exist only then.
        if (mCreatedSuccessfully) {
            checkOrientation(false);
            checkDarkMode();
            if (mRotationHelper != null) {
                mRotationHelper.onConfigurationChanged(newConfig);
            }

        }
        if (mAssistantOverlayController != null) {
            mAssistantOverlayController.onConfigurationChanged(newConfig);
        }
        if (getSearchOverlayController() != null) {
            getSearchOverlayController().onConfigurationChanged(newConfig);
        }
        if (mDragController != null) {
            mDragController.onConfigurationChanged(newConfig);
        }
        // Resize frames are sized for the old layout, so all of them are dropped on any accepted
        // change.
        if (mDragLayer != null) {
            mDragLayer.clearAllResizeFrames();
        }

        if (LauncherStatusBarBackgroundColorModeHelper.getInstance().shouldAdaptHomeToWallpaperOnConfigChange()) {
            adaptHomeToWallpaperAsync();
        }
    }

    private void setupDefaultScreeOnScreenChanged() {
        mDefaultScreenPreviewView.setPreviewSize();
    }

    /**
     * On a fold device's large screen, each cell screen gets half the screen width; for example, a
     * width of 2000 gives 1000 per screen. One LayoutParams instance is shared by all cell
     * screens.
     */
    private void checkDualScreen() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (DeviceConfigs.isInFoldDeviceLargeScreen(this)) {
            mWorkspace.setScrollWholeScreen(true);
            params.width = DeviceConfigs.getScreenWidth() / 2;
        } else {
            mWorkspace.setScrollWholeScreen(false);
            params.width = DeviceConfigs.getScreenWidth();
        }
        for (int i = 0; i < mWorkspace.getScreenCount(); i++) {
            mWorkspace.getCellScreen(i).setLayoutParams(params);
        }
    }

    /**
     * Both device configs are re-initialised first so that the cancellations and resets that
     * follow see the new sizes. Any drag, shortcut menu, uninstall dialog and folder is torn down
     * because it was laid out for the old screen.
     */
    private void screenSizeChange() {
        DeviceConfigs.INSTANCE.get(this).init(this, true);
        DeviceConfig.INSTANCE.get(this).Init(this, 1, true);
        mDragController.cancelDrag();
        hideShortcutMenuWithoutAnim(new EditStateChangeReason("activity_on_configuration_change"));
        cancelUninstallDialog();
        Log.d("Launcher", "switch screen , isForceCloseFolder = true");
        closeFolder(false, false, true);
        GadgetFactory.resetMtzGadgetList();
        getLauncherMenuHelper().showBottomSheetMenu(false);
        mWorkspace.resetScrollZone();
        mFolderManager.hideFolderPickerSheet(mDragLayer);
        // Other components are told that icon scale info was recomputed: the settings package
        // through a permission-guarded broadcast, and in-process listeners through the event bus.
        BroadcastUtils.sendBroadcast("com.miui.home.action.ICON_SCALE_INFO_UPDATE_COMPLETE", "com.android.settings", "com.miui.home.permission.ICON_SCALE_INFO_UPDATE_COMPLETE");
        AsyncTaskExecutorHelper.getEventBus().post(new IconScaleInfoUpdateCompleteMessage());
    }

    /**
     * Returns at once on non-fold devices. The heavier screenSizeChange reset runs only when
     * smallestScreenWidthDp actually differs, not on every rotation.
     */
    private void checkInternalScreen(Configuration newConfig) {
        if (!DeviceTypeUtils.isFoldDevice()) {
            return;
        }
        checkDualScreen();
        if (mOldConfig.smallestScreenWidthDp != newConfig.smallestScreenWidthDp) {
            screenSizeChange();
            onSmallestScreenWidthChanged();
        }
        if (mRotationHelper != null) {
            mRotationHelper.updateMultiWindowRotationRequest();
        }
        mWorkspace.resetDockAndSearchPivotX();
    }

    private void onSmallestScreenWidthChanged() {
        RecentsContainer recentsContainer = getRecentsContainer();
        if (null == recentsContainer) {
            return;
        }
        recentsContainer.onSmallestScreenWidthChanged();
    }


    /**
     * This starts at 0, which matches no real orientation value, so the first checkOrientation
     * call always runs onIdpChanged.
     */
    private int mCurrentOrientation;

    private void checkOrientation(boolean withoutAnimation) {
        Configuration config = getResources().getConfiguration();
        // The orientation is read from the current resources rather than a passed-in config.
        // mCurrentOrientation is updated only after onIdpChanged has run.
        if (mCurrentOrientation != config.orientation) {
            Log.d("Launcher", "screen orientation changed, newOrientation=" + config.orientation);
            onIdpChanged(config.orientation, withoutAnimation);
            mCurrentOrientation = config.orientation;
            MainThreadHelper.hideKeyboardAsync(this, mWorkspace.getWindowToken());
        }
    }

    /**
     * The screen size is reloaded and the profile dispatched only on rotatable devices. The insets
     * request and the all-apps sheet update run on every orientation change.
     */
    private void onIdpChanged(int orientation, boolean withoutAnimation) {
        if (DeviceConfigs.isRotatable()) {
            DeviceConfig.INSTANCE.get(this).loadScreenSize(this, this.getResources(), 6, null);
            onScreenOrientationChanged();
            dispatchDeviceProfileChanged();
        }
        if (withoutAnimation) getLauncherMenuHelper().showBottomSheetMenu(false);
        if (mLauncherApp != null && mLauncherApp.getRecentsImpl() != null) {
            mLauncherApp.getRecentsImpl().requestApplyInsetsOfNavStubView();
        }
        setAllAppsSheetShowOrHide();
    }

    /**
     * If the screen-mode observer has already handled the change, the plain dark-mode check is
     * skipped so that onDarkModeChanged does not run twice.
     */
    public void checkDarkMode() {
        if (updateDarkModeIfScreenModeChange()) {
            return;
        }
        if (DeviceConfigs.isDarkModeChanged()) {
            onDarkModeChanged();
        }
    }

    /**
     * Returns true only when the observer exists and reports that it ran the callback.
     */
    private boolean updateDarkModeIfScreenModeChange() {
        return mDarkModeScreenModeObserver != null && mDarkModeScreenModeObserver.runWhenScreenModeChange(() -> {
            onDarkModeChanged();
            return null;
        });
    }

    private void onDarkModeChanged() {
        getLauncherMenuHelper().resetLauncherMenu();
        if (mUninstallController != null) {
            mUninstallController.releasePreloadedDialog();
        }
        // After notifying it, the reference is cleared so the next use builds a menu with the new
        // colours.
        if (mTransitionEffectMenu != null) {
            mTransitionEffectMenu.onDarkModeChanged();
            mTransitionEffectMenu = null;
        }
        if (slideUpDownTipsController != null) {
            slideUpDownTipsController.handleDarkModeChanged();
        }

        SystemShortcutMenuItem.createAllSystemShortcutMenuItems();

        AsyncTaskExecutorHelper.getEventBus().post(new AllAppsSettingChangeMessage("color_mode"));

        if (mHomeFeedContainer != null && mHomeFeedContainer.isExistNewHomeView()) {
            // The feed state is read before the view is removed, so the rebuilt view is reopened
            // only if it was showing before.
            boolean hasFeedShown = getStateManager().getState() == LauncherState.FEED_STATE;
            mHomeFeedContainer.removeNewHomeView(this, mFeedTransController);
            mHomeFeedContainer.createNewHomeView(mDragLayer.getFeedSwipeController(), mFeedTransController);
            if (hasFeedShown) {
                mHomeFeedContainer.autoShowHideFeed(true, false);
            }
        }
        // Only an open folder needs its animated icon background and blur redrawn; a closed folder
        // is left alone.
        if (mFolderCling != null && mFolderCling.isOpened()) {
            IFolderIcon animIcon = mFolderCling.getFolderAnimIcon();
            if (animIcon != null) {
                animIcon.updateFolderIconBg();
                animIcon.setBlur();
            }
        }
        Optional.ofNullable(getLauncherIndicator()).ifPresent(LauncherIndicator::onDarkModeChanged);
        RecentsContainer recentsContainer = getRecentsContainer();
        if (recentsContainer != null) {
            recentsContainer.onDarkModeChange();
        }
        if (mHotSeats != null) {
            mHotSeats.onDarkModeChanged();
        }
        adaptHomeToWallpaperAsync();
        updateAllAppWidgetOptions();
        if (mLauncherCallbacks != null) {
            mLauncherCallbacks.onDarkModeChanged();
        }
        if (mShortcutMenuLayer != null) {
            mShortcutMenuLayer.onDarkModeChanged();
        }
        AbstractFloatingView.changeDarkMode(getDragLayer());
        if (mAppsView != null) {
            mAppsView.onBackPressed();
        }
        // No null check is made here, so mainActivityEventListeners must be set before any
        // dark-mode change arrives.
        mainActivityEventListeners.forEach(MainActivityEventListener::onDarkModeChanged);
        if (mEditingEntryView != null) {
            mEditingEntryView.onDarkModeChanged();
        }
        if (mWorkspacePreview != null) {
            mWorkspacePreview.onDarkModeChanged();
        }
    }

}
