package com.miui.home.launcher;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import com.miui.home.ItemIcon;
import com.miui.home.common.EventBusHandlerHolder;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.messages.recents.EnterRecentFromAppEvent;
import com.miui.home.common.searchbarconfig.SearchBarConfig;
import com.miui.home.common.utils.BuildConfigUtils;
import com.miui.home.common.utils.StreamUtils;
import com.miui.home.common.utils.WidgetUtils;
import com.miui.home.data.IAppInfo;
import com.miui.home.dragdrop.DragListener;
import com.miui.home.dragdrop.DropAnimationListener;
import com.miui.home.dragdrop.IDragObject;
import com.miui.home.dragdrop.ShortcutMenuDragListener;
import com.miui.home.folder.api.FolderOpenCloseCallback;
import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;
import com.miui.home.launcher.allapps.AllAppsCategoryContainer;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.allapps.AllAppsSheet;
import com.miui.home.launcher.allapps.AllAppsStore;
import com.miui.home.launcher.allapps.AllAppsTransitionController;
import com.miui.home.launcher.allapps.LauncherMode;
import com.miui.home.launcher.allapps.LauncherModeController;
import com.miui.home.launcher.hotseats.HotSeats;
import com.miui.home.launcher.maml.MaMlWidgetInfo;
import com.miui.home.launcher.multiselect.MultiSelectModeMenu;
import com.miui.home.launcher.overlay.OverlayTransitionController;
import com.miui.home.launcher.overlay.assistant.AssistantOverlayTransitionController;
import com.miui.home.launcher.overlay.feed.FeedOverlayTransitionController;
import com.miui.home.launcher.overlay.internationalsearch.InternationalSearchOverlayTransitionController;
import com.miui.home.launcher.overlay.search.SearchOverlayTransitionController;
import com.miui.home.launcher.pageindicators.LauncherIndicator;
import com.miui.home.launcher.search.QuickSearchBarWidgetView;
import com.miui.home.launcher.servicedeliver.ServiceDeliveryInfo;
import com.miui.home.launcher.touch.FeedTransController;
import com.miui.home.launcher.util.SystemUiController;
import com.miui.home.launcher.view.HomeFeedContainer;
import com.miui.home.launcher.wallpaper.DesktopWallpaperManager;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.model.api.Callbacks;
import com.miui.home.model.api.ILauncherModel;
import com.miui.home.model.api.ItemInfo;
import com.miui.home.recents.LauncherAppTransitionManagerImpl;
import com.miui.home.recents.util.RotationHelper;
import com.miui.home.recents.views.RecentsContainer;
import com.miui.home.recents.views.RecentsView;
import com.miui.home.recents.views.TaskStackView;
import com.miui.home.state.api.StateListener;
import com.miui.home.temp_business_api.ILauncher;
import com.miui.launcher.sosc.interfaces.SoscingListener;
import com.miui.newhome.view.gestureview.NewHomeView;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import miui.os.Build;

/**
 * Host activity for the home screen; it owns the workspace, hotseats, drag layer, overlay
 * controllers, all-apps and recents containers, and routes model callbacks to them. Many view
 * fields stay null until set up elsewhere, so most accessors and forwarders here check for null
 * first.
 */
public class BaseLauncher extends BaseDraggingActivity
        implements View.OnClickListener, View.OnLongClickListener, Callbacks,
        ItemIcon.OnSlideVerticallyListener, WallpaperColorChangedListener,
        DragListener, EventBusHandlerHolder, DropAnimationListener, StateListener,
        ShortcutMenuDragListener, SoscingListener, ILauncher, FolderOpenCloseCallback {
    private View mLauncherView;
    private DragLayer mDragLayer;
    private SearchBar mSearchBar;
    private SearchBarContainer mSearchBarContainer;
    private QuickSearchBarWidgetView mQuickSearchBarWidgetView;

    private DesktopWallpaperManager mDesktopWallpaperManager;
    private Workspace mWorkspace;
    private HotSeats mHotSeats;
    private EditingEntryThumbnailView mEditingEntryView;
    private LayoutPreviewView mLayoutPreviewView;
    private DropTargetBar mDropTargetBar;
    private HomeFeedContainer mHomeFeedContainer;
    private AllAppsCategoryContainer mCategoryContainer;

    private ShortcutMenuLayer mShortcutMenuLayer;
    private LauncherStateManager mStateManager;

    protected SystemUiController mSystemUiController;
    protected ILauncherModel mModel;
    private Application mLauncherApp;

    private FeedTransController mFeedTransController;
    private FeedOverlayTransitionController mFeedOverlayController;
    private SearchOverlayTransitionController mSearchOverlayController;
    private InternationalSearchOverlayTransitionController mInternationalSearchOverlayController;
    private AssistantOverlayTransitionController mAssistantOverlayController;
    private AllAppsTransitionController mAllAppsController;
    private AllAppsContainerView mAppsView;
    private AllAppsStore mAllAppsStore = new AllAppsStore();

    private RecentsContainer mRecentContainer;
    private LauncherCallbacks mLauncherCallbacks;
    private MultiSelectModeMenu mMultiSelectModeMenu;
    private boolean mHideLandscapeShortcutMenuLayer;
    private int mCurrentDisplayRotation;
    private RotationHelper mRotationHelper;
    private boolean mHideStatusBarWhenEnterRecentsFromLandscape;

    private LauncherMode mLauncherMode = LauncherModeController.getCurrentMode();

    private Set<MaMlWidgetInfo> mMaMlItems = new HashSet<>();
    private Set<LauncherAppWidgetInfo> mWidgetItems = new HashSet<>();
    private Set<ServiceDeliveryInfo> mServiceDeliveryItems = new HashSet<>();
    private Handler mHandler = new Handler();
    /**
     * A single Runnable instance is kept so that removeCallbacks can cancel an earlier post before
     * it is posted again. A new lambda each time would not match the queued one.
     */
    private final Runnable mShowStatusBarAfterLandscapeRecentsRunnable =
            this::showStatusBarAfterLandscapeRecentsIfNeed;

    private void adaptHomeToWallpaperAsync() {
        if (mDesktopWallpaperManager != null) {
            mDesktopWallpaperManager.adaptHomeToWallpaperAsync();
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration config) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, config);
        // The device config flag is updated before the views are told about the change, so
        // children that read DeviceConfig see the new mode.
        updateIsInMultiWindowMode(isInMultiWindowMode);
        if (mLauncherCallbacks != null) {
            mLauncherCallbacks.onMultiWindowModeChanged(isInMultiWindowMode, config);
        }
    }

    /**
     * Forwards a multi-window change to each part that reacts to it. mWorkspace and mLauncherApp
     * are used without null checks, so this must run only after they exist.
     */
    public void onMultiWindowModeChangedInternal(boolean isInMultiWindowMode) {
        mWorkspace.onMultiWindowModeChanged(isInMultiWindowMode);
        if (mMultiSelectModeMenu != null) {
            mMultiSelectModeMenu.onMultiWindowModeChanged(isInMultiWindowMode);
        }
        if (mDropTargetBar != null) {
            mDropTargetBar.onMultiWindowModeChanged(isInMultiWindowMode);
        }
        if (getRecentsContainer() != null) {
            getRecentsContainer().onMultiWindowModeChanged(isInMultiWindowMode);
        }
        if (DeviceConfig.isKeepRecentsViewPortrait() && mRotationHelper != null) {
            mRotationHelper.onMultiWindowModeChanged(isInMultiWindowMode);
        }
        if (mLauncherApp.getRecentsImpl() != null) {
            mLauncherApp.getRecentsImpl().onMultiWindowModeChanged(isInMultiWindowMode);
        }
        AllAppsSheet.onMultiWindowModeChanged(this);
        // Leaving the overlays runs after the child views have updated, so the state change lays
        // out against the new window mode.
        updateOverlayState(isInMultiWindowMode);

        // Any pending remote animation provider is dropped because it was set up for the previous
        // window mode.
        clearRemoteAnimationProvider();
        if (isInNormalEditing()) {
            // Normal editing is switched to editing state 7 whenever the window mode changes.
            setEditingState(7);
        }
    }

    /**
     * Stores the new mode in DeviceConfig, then runs the internal update. Both steps run on every
     * change, whether entering or leaving multi-window mode.
     */
    private void updateIsInMultiWindowMode(boolean isInWorkMultiWindowMode) {
        DeviceConfig.setIsInMultiWindowModes(this.getApplicationContext(), this.getResources(),
                isInWorkMultiWindowMode);
        onMultiWindowModeChangedInternal(isInWorkMultiWindowMode);
    }

    /**
     * In multi-window mode the overlays are closed and the launcher returns to NORMAL without
     * animation. Leaving multi-window mode changes nothing here.
     */
    private void updateOverlayState(boolean isInMultiWindowMode) {
        if (isInMultiWindowMode) {
            if (isInState(LauncherState.ASSISTANT_OVERLAY_STATE)
                    || isInState(LauncherState.FEED_OVERLAY_STATE)
                    || isInState(LauncherState.SEARCH_OVERLAY_STATE)
                    || isInState(LauncherState.INTERNATIONAL_SEARCH_OVERLAY_STATE)) {
                closeAllOverLauncherWindow("homekey");
                // The switch is not animated, so the overlay is already gone when the resized
                // window first draws.
                mStateManager.goToState(LauncherState.NORMAL, false /* animated */);
            }
        }
    }

    /**
     * Finds the launcher from a view's context. The context must be the launcher itself or a
     * ContextWrapper whose base context is the launcher. Otherwise the cast throws
     * ClassCastException, and only one level of wrapping is unwrapped.
     */
    public static BaseLauncher getLauncher(View view) {
        Context context = view.getContext();
        return context instanceof BaseLauncher ? (BaseLauncher) context : (BaseLauncher) ((
                ContextWrapper) context).getBaseContext();
    }

    public static BaseLauncher getLauncher(Context context) {
        return context instanceof BaseLauncher ? (BaseLauncher) context : (BaseLauncher) ((
                ContextWrapper) context).getBaseContext();
    }

    public FeedTransController getFeedTransController() {
        return mFeedTransController;
    }

    public FeedOverlayTransitionController getFeedOverlayController() {
        return mFeedOverlayController;
    }

    /**
     * International builds use the international search overlay controller; all other builds use
     * the domestic one.
     */
    public OverlayTransitionController getSearchOverlayController() {
        if (Build.IS_INTERNATIONAL_BUILD) {
            return mInternationalSearchOverlayController;
        } else {
            return mSearchOverlayController;
        }
    }

    /**
     * Returns null for any state without an overlay controller. INTERNATIONAL_SEARCH_OVERLAY_STATE
     * is not listed, but SEARCH_OVERLAY_STATE already yields the international controller on
     * international builds.
     */
    public OverlayTransitionController getOverlayControllerByState(LauncherState state) {
        if (state == LauncherState.SEARCH_OVERLAY_STATE) {
            return getSearchOverlayController();
        } else if (state == LauncherState.FEED_OVERLAY_STATE) {
            return getFeedOverlayController();
        } else if (state == LauncherState.ASSISTANT_OVERLAY_STATE) {
            return getAssistantOverlayController();
        }
        return null;
    }

    public AssistantOverlayTransitionController getAssistantOverlayController() {
        return mAssistantOverlayController;
    }

    public LauncherStateManager getStateManager() {
        return mStateManager;
    }

    public boolean isInState(LauncherState state) {
        return mStateManager.getState() == state;
    }

    public boolean belowStableStateIs(LauncherState state) {
        return mStateManager.getBelowStableState() == state;
    }

    public NewHomeView getNewHomeView() {
        if (mHomeFeedContainer != null) {
            return mHomeFeedContainer.getNewHomeView();
        }
        return null;
    }

    public void cancelHomeFeedContainerArrowAnim(boolean force) {
        if (mHomeFeedContainer != null) {
            mHomeFeedContainer.cancelArrowAnim(force);
        }
    }

    public SearchBar getSearchBar() {
        return mSearchBar;
    }

    public SearchBarContainer getSearchBarContainer() {
        return mSearchBarContainer;
    }

    public QuickSearchBarWidgetView getQuickSearchBarWidgetView() {
        return mQuickSearchBarWidgetView;
    }

    public void setQuickSearchBarWidgetView(QuickSearchBarWidgetView quickSearchBarWidgetView) {
        mQuickSearchBarWidgetView = quickSearchBarWidgetView;
    }

    /**
     * Recreates the search widget when the bound widget's provider is not the preferred provider,
     * or when its widget id is not available. This does nothing unless the quick search bar is
     * both supported and set to show.
     */
    public void recreateQsbWidgetIfFailed() {
        if (!SearchBarConfig.isSupportQuickSearchBar() || !SearchBarConfig.isShowGoogleSearchBar()) {
            return;
        }
        // With no widget view, or a tag that is not a LauncherAppWidgetInfo, both checks below are
        // false, so the widget is always recreated.
        final LauncherAppWidgetInfo launcherAppWidgetInfo =
                mQuickSearchBarWidgetView != null
                        && mQuickSearchBarWidgetView.getTag() instanceof LauncherAppWidgetInfo
                        ? (LauncherAppWidgetInfo) mQuickSearchBarWidgetView.getTag() : null;
        final ComponentName quickSearchBarComponentName = QuickSearchBarViewCreateUtils.pickQsbProvider(BaseLauncher.this);
        final boolean providerMatch = launcherAppWidgetInfo != null
                && launcherAppWidgetInfo.getProvider() != null
                && launcherAppWidgetInfo.getProvider().equals(quickSearchBarComponentName);
        final boolean widgetAvailable = launcherAppWidgetInfo != null && WidgetUtils.isAppWidgetAvailable(BaseLauncher.this, launcherAppWidgetInfo.appWidgetId, launcherAppWidgetInfo.getProvider());
        if (!providerMatch || !widgetAvailable) {
            Log.i("Launcher", "recreateQsbWidgetIfFailed: providerMatch=" + providerMatch + ", widgetAvailable="+widgetAvailable+", preferred="+quickSearchBarComponentName);
            QuickSearchBarViewCreateUtils.createGoogleOriginalSearchWidget(BaseLauncher.this);
        }
    }

    /**
     * Only the visibility changes; INVISIBLE keeps the views' layout space. Hotseats are assumed
     * to exist whenever the workspace does. The search bar container is touched only when the
     * large search bar is shown.
     */
    @Override
    public void setLauncherChildViewVisible(boolean visible) {
        if (mWorkspace != null) {
            mWorkspace.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            mHotSeats.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            if (SearchBarConfig.isShowLargeSearchBar() && mSearchBarContainer != null) {
                mSearchBarContainer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * The alpha applies to the whole drag layer. Only the end points 0 and 1 are logged, so the
     * in-between values of an animation do not flood the log.
     */
    public void widgetPreviewLayerHideOrShowLauncher(float alpha) {
        mDragLayer.setAlpha(alpha);
        if (alpha == 0 || alpha == 1) {
            Log.e("Launcher", "widgetPreviewLayerHideOrShowLauncher=" + alpha);
        }
    }

    public EditingEntryThumbnailView getEditingEntryView() {
        return mEditingEntryView;
    }

    public LayoutPreviewView getLayoutPreviewView() {
        return mLayoutPreviewView;
    }

    public boolean isSearchBarMenuShowing() {
        return mSearchBarContainer != null && mSearchBarContainer.isShowingMenu();
    }

    public AllAppsContainerView getAppsView() {
        return mAppsView;
    }

    /**
     * In drawer mode a GONE apps view becomes INVISIBLE, so it is measured and laid out before it
     * is shown.
     */
    private void setAllAppsContainerInvisibleIfNeed() {
        if (this.isDrawerMode() && mAppsView != null && mAppsView.getVisibility() == View.GONE) {
            mAppsView.setVisibility(View.INVISIBLE);
        }
    }

    public AllAppsStore getAllAppsStore() {
        return mAllAppsStore;
    }

    public Collection<AppInfo> getApps() {
        return getAllAppsStore().getApps();
    }

    @Override
    public void bindAllApplications(ArrayList<IAppInfo> apps) {
        List<AppInfo> list = (List<AppInfo>) StreamUtils.covertToInfo(apps);
        getAllAppsStore().setApps(list);
    }

    @Override
    public void bindCategoryAdded() {
        if (mCategoryContainer != null) {
            mCategoryContainer.bindCategoryAdded();
        } else {
            Log.d("Launcher", "bindCategoryAdded: null");
        }
    }

    @Override
    public void bindCategoryRemoved() {
        if (mCategoryContainer != null) {
            mCategoryContainer.bindCategoryRemoved();
        } else {
            Log.d("Launcher", "bindCategoryRemoved: null");
        }
    }

    @Override
    public void bindCategoryUpdate(int type) {
        if (mCategoryContainer != null) {
            mCategoryContainer.bindCategoryUpdate(type);
        } else {
            Log.d("Launcher", "bindCategoryUpdate: null");
        }
    }

    @Override
    public void bindCategoryOrderUpdate() {
        if (mCategoryContainer != null) {
            mCategoryContainer.bindCategoryOrderUpdate();
        } else {
            Log.d("Launcher", "bindCategoryOrderUpdate: null");
        }
    }

    @Override
    public void bindCategoryNameUpdate() {
        if (mCategoryContainer != null) {
            mCategoryContainer.bindCategoryNameUpdate();
        } else {
            Log.d("Launcher", "bindCategoryNameUpdate: null");
        }
    }

    public void showAppView() {
        if (!isInState(LauncherState.ALL_APPS)) {
            mStateManager.goToState(LauncherState.ALL_APPS, true);
        }
    }

    private void hideAppView() {
        if (isInState(LauncherState.ALL_APPS)) {
            mStateManager.goToStateBack(LauncherState.NORMAL);
        }
    }

    public AllAppsTransitionController getAllAppsController() {
        return mAllAppsController;
    }

    @Override
    public LauncherMode getLauncherMode() {
        return mLauncherMode;
    }

    public LauncherIndicator getLauncherIndicator() {
        return mWorkspace.getLauncherIndicator();
    }

    public boolean isDesktopMode() {
        return LauncherModeController.isDesktopMode(mLauncherMode);
    }

    public boolean isDrawerMode() {
        return LauncherModeController.isDrawerMode(mLauncherMode);
    }

    public boolean isElderlyManMode() {
        return LauncherModeController.isElderlyManMode(mLauncherMode);
    }

    public SystemUiController getSystemUiController() {
        if (mSystemUiController == null) {
            mSystemUiController = new SystemUiController(getWindow());
        }
        return mSystemUiController;
    }

    /**
     * Holds the last value passed to the window; -1 matches no mode, so the first call always
     * applies it.
     */
    private int mSoftInputMode = -1;

    /**
     * All-apps uses ADJUST_RESIZE so the keyboard resizes the window around search. Every other
     * state uses ADJUST_NOTHING. The window is updated only when the value changes.
     */
    public void updateSoftInputMode() {
        int softInputMode =
                isInState(LauncherState.ALL_APPS)
                        ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                        : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
        if (softInputMode != mSoftInputMode) {
            getWindow()
                    .setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED
                                    | softInputMode);
            mSoftInputMode = softInputMode;
        }
    }

    /**
     * Only shortcuts dragged out of all-apps with id -1, meaning not yet saved, are added to the
     * apps list and written to the database. Items that already have an id are skipped.
     */
    @Override
    public void insertNewShortcutFromAllApps(IDragObject dragObject) {
        if (dragObject.getDragSource() instanceof AllAppsContainerView) {
            ItemInfo info = (ItemInfo) dragObject.getDragInfo();
            if (info.id == -1L && info instanceof ShortcutInfo) {
                ShortcutInfo shortcutInfo = (ShortcutInfo) info;
                this.addToAppsList(shortcutInfo);
                mModel.insertItemToDatabase(this, info);
            }
        }
    }

    /**
     * A BadParcelableException while restoring saved state is logged and swallowed, so the
     * activity starts without the rest of that restore instead of crashing.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            super.onRestoreInstanceState(savedInstanceState);
        } catch (BadParcelableException e) {
            e.printStackTrace();
        }
    }

    /**
     * These return the live sets, not copies, so callers that change them change launcher state.
     */
    public Set<LauncherAppWidgetInfo> getWidgetItems() {
        return mWidgetItems;
    }

    public Set<MaMlWidgetInfo> getMaMlItems() {
        return mMaMlItems;
    }

    public Set<ServiceDeliveryInfo> getServiceDeliveryItems() {
        return mServiceDeliveryItems;
    }

    private boolean mWindowFocus = false;

    public boolean isWindowFocus() {
        return mWindowFocus;
    }

    /**
     * Unlike getRecentsView, this does not check mRecentContainer for null. The unchecked cast
     * means a caller asking for the wrong view type fails only where the result is used.
     */
    @Override
    public <T extends View> T getOverviewPanel() {
        return (T) mRecentContainer.getRecentsView();
    }

    public RecentsView getRecentsView() {
        if (mRecentContainer != null)
            return mRecentContainer.getRecentsView();

        return null;
    }

    public TaskStackView getTaskStackView() {
        RecentsView recentsView = getRecentsView();
        return recentsView != null ? recentsView.getTaskStackView() : null;
    }

    public boolean isInSplitSelectState() {
        RecentsView recentsView = getRecentsView();
        return recentsView != null && recentsView.isInSplitSelectState();
    }

    /**
     * A rotation of 0 counts as portrait, and the layer is hidden only in other rotations. Both
     * the shortcut menu layer and the whole decor view are set to alpha 0.
     */
    public void hideLandscapeShortcutMenuLayer() {
        if (mCurrentDisplayRotation != 0) {
            mHideLandscapeShortcutMenuLayer = true;
            mShortcutMenuLayer.setAlpha(0);
            getWindow().getDecorView().setAlpha(0);
            Log.w("Launcher", "hideLandscapeShortcutMenuLayer");
        }
    }

    /**
     * Closing all-apps is skipped on a folded large screen.
     */
    public void hideAppViewIfNeed() {
        if (!Application.getInstance().isInFoldLargeScreen()) {
            hideAppView();
        }
    }

    public RecentsContainer getRecentsContainer() {
        return mRecentContainer;
    }

    public View getRootView() {
        return mLauncherView;
    }

    /**
     * Returns an empty rect at 0,0 when there is no root view. Otherwise the rect has the root
     * view's size and sits at its position on screen. For example, a 1080x2400 view at screen
     * position (0, 100) gives (0, 100, 1080, 2500).
     */
    public Rect getRootViewRect() {
        Rect rect = new Rect();
        if (getRootView() != null) {
            int[] locOnScreen = new int[2];
            getRootView().getLocationOnScreen(locOnScreen);
            rect = new Rect(0, 0, getRootView().getWidth(), getRootView().getHeight());
            rect.offset(locOnScreen[0], locOnScreen[1]);
        }
        return rect;
    }

    /**
     * The status bar is hidden first, before the rotation request and the transition manager react
     * to entering recents from an app. The event is posted last.
     */
    public void onEnterRecentsFromApp() {
        hideStatusBarWhenEnterRecentsFromLandscapeIfNeed();
        if (getRotationHelper() != null)
            getRotationHelper().setCurrentStateRequest(1);
        if (getAppTransitionManager() != null && getAppTransitionManager() instanceof LauncherAppTransitionManagerImpl) {
            ((LauncherAppTransitionManagerImpl) getAppTransitionManager()).onEnterRecentsFromApp();
        }
        AsyncTaskExecutorHelper.getEventBus().post(new EnterRecentFromAppEvent());
    }

    /**
     * This applies only to Poco launcher builds without full-screen gestures, when the display is
     * in landscape. Any pending show-status-bar runnable is cancelled so it cannot undo the hide
     * that follows.
     */
    private void hideStatusBarWhenEnterRecentsFromLandscapeIfNeed() {
        if (BuildConfigUtils.isPocoLauncher()
                && !DeviceConfigs.usingFsGesture()
                && isCurrentDisplayInLandscape()) {
            mHideStatusBarWhenEnterRecentsFromLandscape = true;
            mHandler.removeCallbacks(mShowStatusBarAfterLandscapeRecentsRunnable);
            setStatusBarFullscreenForEnterRecentsFromLandscape(true);
        }
    }

    /**
     * If the status bar was hidden, a fresh show is scheduled 100 ms later and any earlier pending
     * one is dropped, so repeated calls restart the delay.
     */
    private void showStatusBarAfterLandscapeRecentsDelayIfNeed() {
        if (mHideStatusBarWhenEnterRecentsFromLandscape) {
            mHandler.removeCallbacks(mShowStatusBarAfterLandscapeRecentsRunnable);
            mHandler.postDelayed(mShowStatusBarAfterLandscapeRecentsRunnable, 100);
        }
    }

}
