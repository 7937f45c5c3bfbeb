package com.miui.home.launcher;
import android.content.Context;
import android.os.Handler;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.TextKeyListener;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import com.miui.home.ItemIcon;
import com.miui.home.app.R;
import com.miui.home.common.EventBusHandlerHolder;
import com.miui.home.common.drawable.LayerAdaptiveIconDrawableUtils;
import com.miui.home.common.gridconfig.OnGridConfigChangeListener;
import com.miui.home.common.multithread.BackgroundThread;
import com.miui.home.common.utils.IconReorganizeMonitorUtils;
import com.miui.home.customview.FitSystemWindowView;
import com.miui.home.dragdrop.DragListener;
import com.miui.home.dragdrop.DropAnimationListener;
import com.miui.home.dragdrop.ShortcutMenuDragListener;
import com.miui.home.folder.api.FolderOpenCloseCallback;
import com.miui.home.folder.api.IFolder;
import com.miui.home.folder.api.IFolderCling;
import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;
import com.miui.home.launcher.allapps.AllAppsCategoryContainer;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.allapps.AllAppsTransitionController;
import com.miui.home.launcher.allapps.category.HeaderElevationController;
import com.miui.home.launcher.common.AsyncTaskRunnable;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.graphics.drawable.SpringLayerBackController;
import com.miui.home.launcher.hotseats.HotSeats;
import com.miui.home.launcher.module.ModuleManagerCompat;
import com.miui.home.launcher.multiselect.MultiSelectModeMenu;
import com.miui.home.launcher.multiselect.MultiSelectMonitor;
import com.miui.home.launcher.search.QuickSearchBarWidgetView;
import com.miui.home.launcher.search.SearchEdgeLayout;
import com.miui.home.launcher.shortcuts.ShortcutMenuBlurView;
import com.miui.home.launcher.view.HomeFeedContainer;
import com.miui.home.launcher.view.ScrimView;
import com.miui.home.launcher.wallpaper.DesktopWallpaperManager;
import com.miui.home.launcher.widget.DragContainerLayout;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.model.api.Callbacks;
import com.miui.home.recents.RecentsWindowController;
import com.miui.home.recents.anim.StateManager;
import com.miui.home.recents.util.SplitSelectStateController;
import com.miui.home.recents.views.RecentsContainer;
import com.miui.home.recents.views.SmallWindowCrop;
import com.miui.home.settings.LauncherGestureController;
import com.miui.home.state.api.StateListener;
import com.miui.home.temp_business_api.ILauncher;
import com.miui.launcher.common.AppUsageStat;
import com.miui.launcher.sosc.interfaces.SoscingListener;
import com.miui.launcher.utils.CollectionUtils;
import com.miui.launcher.utils.PkgUsageStatsUtils;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import miui.os.Build;

public class BaseLauncher extends BaseDraggingActivity
        implements View.OnClickListener, View.OnLongClickListener, Callbacks,
        ItemIcon.OnSlideVerticallyListener, WallpaperColorChangedListener,
        DragListener, EventBusHandlerHolder, DropAnimationListener,
        StateListener, ShortcutMenuDragListener, SoscingListener, ILauncher, FolderOpenCloseCallback {

    public IFolder mFolderManager;
    private DragLayer mDragLayer;
    private Background mDragLayerBackground;
    private DragController mDragController;
    private HotSeats mHotSeats;
    private Workspace mWorkspace;

    private SearchEdgeLayout mSearchEdgeLayout;
    private FitSystemWindowView mScreenContent;
    private ViewStub mWidgetsPreviewPageStub;
    private WorkspaceThumbnailView mWorkspacePreview;
    private EditingEntryThumbnailView mEditingEntryView;
    private DefaultScreenPreviewView mDefaultScreenPreviewView;
    private LayoutPreviewView mLayoutPreviewView;
    private ErrorBar mErrorBar;

    private BlurView bgBlurView;

    private DropTargetBar mDropTargetBar;
    private View mPositionSnap = null;

    private DesktopWallpaperManager mDesktopWallpaperManager;
    private SpannableStringBuilder mDefaultKeySsb = null;

    private QuickSearchBarWidgetView mQuickSearchBarWidgetView;
    private SearchBar mSearchBar;

    private IFolderCling mFolderCling;
    private FolderOpenCloseCallback mFolderClingBlurView;
    private View mFolderClingOccupied;

    private ShortcutMenuLayer mShortcutMenuLayer;
    private ShortcutMenuBlurView mShortcutMenuBlurView;
    private MinusOneScreenView mMinusOneScreenView;

    private MultiSelectModeMenu mMultiSelectModeMenu;
    private SearchBarContainer mSearchBarContainer;
    private UninstallDialog mUninstallDialog;

    private DragContainerLayout mDragViewContainer;

    private ScrimView mScrimView;

    private LauncherStateManager mStateManager;

    private RecentsContainer mRecentContainer;
    private HomeFeedContainer mHomeFeedContainer;
    private RecentsWindowController mRecentsWiondowController;
    private SmallWindowCrop mSmallWindowCrop;

    private SpringLayerBackController mSpringLayerBackController;

    private ArrayList<ShortcutInfo> mNewInstalledApps = new ArrayList<>();
    private Handler mHandler = new Handler();

    private ViewStub mAppsViewStub;
    private AllAppsContainerView mAppsView;
    private AllAppsTransitionController mAllAppsController;
    private HeaderElevationController mDrawerHeaderElevationController = new HeaderElevationController();
    private AllAppsCategoryContainer mCategoryContainer;

    private FrameLayout mMinusViewGroup;

    private long mLastPauseTimeForNewInstall = -1;

    private boolean mAdded = false;

    // 用于存储方向和屏幕方向
    private int mCurrentOrientation;
    // 存储当前显示旋转角度
    private int mCurrentDisplayRotation;

    private LauncherGestureController mLauncherGestureController;

    // Minus loading
    private boolean mMinusoneLoading;
    private int mLoadMinusOneRetryCount = 0;

    public boolean isCurrentDisplayInLandscape() {
        // rotation 1 and 3 are 90 and 270 degrees
        return mCurrentDisplayRotation == 1 || mCurrentDisplayRotation == 3;
    }

    private void checkNewInstalledAppsBeStarted(){
        // -1 means no pause time has been recorded yet. In that case the window falls back to the
        // last 24 hours, so an app counts as opened if it was used after this moment a day ago.
        if (mLastPauseTimeForNewInstall == -1) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_YEAR, -1);
            mLastPauseTimeForNewInstall = calendar.getTimeInMillis();
        }

        // Package names are collected on the calling thread so the background task never reads
        // mNewInstalledApps while it may change. Entries with an empty package name are skipped.
        final ArrayList<String> packages = new ArrayList<>();
        for (ShortcutInfo shortcutInfo : mNewInstalledApps) {
            if (!TextUtils.isEmpty(shortcutInfo.getPackageName())) {
                packages.add(shortcutInfo.getPackageName());
            }
        }

        BackgroundThread.post(new AsyncTaskRunnable<Map<String, AppUsageStat>>() {
            @Override
            protected Map<String, AppUsageStat> doInBackground() {
                return PkgUsageStatsUtils.loadAllPackageUsageStats(
                        BaseLauncher.this, mLastPauseTimeForNewInstall, packages);
            }
            @Override
            protected void onPostExecute(Map<String, AppUsageStat> appUsageStats) {
                if(!CollectionUtils.isEmpty(appUsageStats)){
                    Set<String> packagenames = appUsageStats.keySet();
                    // The loop runs over a copy because onLaunch may remove the entry from
                    // mNewInstalledApps while the loop is iterating.
                    List<ShortcutInfo> tempApps = new ArrayList<>(mNewInstalledApps);
                    for (ShortcutInfo shortcutInfo: tempApps) {
                        String packageName = shortcutInfo.getPackageName();
                        // Only apps used strictly after the cutoff lose their new-install marker.
                        // Apps with no usage record, or whose last use is at or before the cutoff,
                        // keep it.
                        if(packagenames.contains(packageName)
                                && appUsageStats.get(packageName).getLastUsedTime() > mLastPauseTimeForNewInstall){
                            shortcutInfo.onLaunch(BaseLauncher.this);
                            Log.d("Launcher", packageName + ", has been opened, remove its new installed indicator");
                        }
                    }
                }
            }
        });
    }

    private boolean acceptFilter() {
        final InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        return !inputManager.isFullscreenMode();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = super.onKeyDown(keyCode, event);
        // Keys are offered to the type-to-search buffer only when no superclass handler consumed
        // them, no fullscreen input method is shown, and the key is not Enter. Search opens only
        // once the buffer holds at least one character. If mDefaultKeySsb is still null here, the
        // listener gets a null buffer.
        if (!res) {
            // Try to save this key event in Launcher's text key listener
            if (acceptFilter() && keyCode != KeyEvent.KEYCODE_ENTER
                    && TextKeyListener.getInstance().onKeyDown(mWorkspace, mDefaultKeySsb, keyCode, event)) {
                if (mDefaultKeySsb != null && mDefaultKeySsb.length() > 0) {
                    return onSearchRequested();
                }
            }
        }
        return res;
    }

    private String getTypedText() {
        return mDefaultKeySsb.toString();
    }

    /**
     * Clearing the text alone would leave spans and a stale selection behind. The cursor is reset
     * to 0 so the next typed key starts a fresh query.
     */
    private void clearTypedText() {
        mDefaultKeySsb.clear();
        mDefaultKeySsb.clearSpans();
        Selection.setSelection(mDefaultKeySsb, 0);
    }

    public BlurView getBackgroundBlurView() {
        return bgBlurView;
    }

    private void setupViews() {
        mDesktopWallpaperManager.addOnWallpaperColorChangedListener(this);
        bgBlurView = findViewById(R.id.launcher_blur_view);
        mDragLayer = findViewById(R.id.drag_layer);
        mDragController = new DragController(this, mDragLayer);
        mDragLayerBackground = findViewById(R.id.drag_layer_background);
        // The drag-layer background starts hidden and the drag layer starts invisible. Both only
        // receive listeners and controllers at this stage.
        mDragLayerBackground.setVisibility(View.GONE);
        mDesktopWallpaperManager.addOnWallpaperColorChangedListener(mDragLayerBackground);

        mDragLayer.setDragController(mDragController);
        mDragLayer.setLauncher(this);
        mDragLayer.setVisibility(View.INVISIBLE);
        setupHotSeatsView();
        mSearchEdgeLayout = findViewById(R.id.screen);

        mScreenContent = findViewById(R.id.screen_content);
        mWidgetsPreviewPageStub = findViewById(R.id.widgets_layout_stub);
        mEditingEntryView = findViewById(R.id.editing_entry_view);
        mEditingEntryView.setLauncher(this);
        mDesktopWallpaperManager.addOnWallpaperColorChangedListener(mEditingEntryView);

        mLayoutPreviewView = findViewById(R.id.layout_preview_view);
        mLayoutPreviewView.setLauncher(this);
        mDesktopWallpaperManager.addOnWallpaperColorChangedListener(mLayoutPreviewView);

        mErrorBar = findViewById(R.id.error);
        mErrorBar.setLauncher(this);
        setErrorBarBackground();
        mDesktopWallpaperManager.addOnWallpaperColorChangedListener(mErrorBar);
        mWorkspace = mDragLayer.findViewById(R.id.workspace);
        mDesktopWallpaperManager.addOnWallpaperColorChangedListener(mWorkspace);
        // workspace and mWorkspace refer to the same view. The calls below on either one act on
        // the same workspace.
        Workspace workspace = mWorkspace;

        mWorkspacePreview = mDragLayer.findViewById(R.id.workspace_preview);
        mWorkspacePreview.setDragController(mDragController);
        mDesktopWallpaperManager.addOnWallpaperColorChangedListener(mWorkspacePreview);

        mDefaultScreenPreviewView = mDragLayer.findViewById(R.id.default_screen_preview);
        mDesktopWallpaperManager.addOnWallpaperColorChangedListener(mDefaultScreenPreviewView);

        workspace.setOnLongClickListener(this);
        workspace.setDragController(mDragController);
        workspace.setLauncher(this);
        workspace.setThumbnailView(mWorkspacePreview);
        // The thumbnail and default-screen previews must be given the workspace after it has its
        // drag controller and launcher set, since they render from it.
        mWorkspacePreview.setResource((Workspace) workspace);
        mDefaultScreenPreviewView.setResource((Workspace) workspace);

        mDropTargetBar = mDragLayer.findViewById(R.id.drop_target_bar);
        mDesktopWallpaperManager.addOnWallpaperColorChangedListener(mDropTargetBar);
        mFolderClingBlurView = (FolderOpenCloseCallback) findViewById(R.id.folder_cling_blur_view);
        mFolderClingOccupied = findViewById(R.id.folder_cling);
        // The folder cling is created by the folder manager, so mFolderManager must be assigned
        // before setupViews runs. The cling is then registered for grid changes and wallpaper
        // colour changes.
        mFolderCling = mFolderManager.initFolderCling(this, mFolderClingOccupied, mSearchEdgeLayout);
        mFolderCling.setup(mDragController);
        addOnGridConfigChangeListener((OnGridConfigChangeListener) mFolderCling);
        mDesktopWallpaperManager.addOnWallpaperColorChangedListener(mFolderCling);
        mSearchBar = mDragLayer.findViewById(R.id.search_bar);
        mQuickSearchBarWidgetView = mDragLayer.findViewById(R.id.qsb_search_bar);
        mDragController.addDragAnimationListener(this);
        mDragController.setScrollView(mDragLayer);
        mDragController.setMoveTarget(workspace);
        mDragController.addDragListener(mWorkspace);
        mDragController.addDragListener(this);
        mDragController.addShortcutMenuDragListener(this);
        mDragController.addShortcutMenuDragListener(mWorkspace);
        mDragController.addDragAnimationListener(mWorkspace);
        // The preview is added as a drop target before the workspace. Drop-target order here is
        // the order in which they are registered with the controller.
        mDragController.addDropTarget(mWorkspacePreview);
        mDragController.addDropTarget(workspace);
        mDropTargetBar.setup(mDragController);

        mPositionSnap = mDragLayer.findViewById(R.id.default_position);

        mShortcutMenuLayer = findViewById(R.id.shortcut_menu_layer);
        mShortcutMenuLayer.setVisibility(View.GONE);
        mDragController.addDragListener(mShortcutMenuLayer);

        mMinusOneScreenView = findViewById(R.id.minus_one_layer);

        mMultiSelectModeMenu = findViewById(R.id.edit_mode_menu_on_top);
        MultiSelectMonitor.getMonitor().setTopMenu(mMultiSelectModeMenu);
        mDesktopWallpaperManager.addOnWallpaperColorChangedListener(mMultiSelectModeMenu);

        setupAnimations();
        Optional.ofNullable(getLauncherIndicator())
                .ifPresent(mDesktopWallpaperManager::addOnWallpaperColorChangedListener);
        mMinusViewGroup = findViewById(R.id.minus_container);
        if (mMinusViewGroup != null) {
            // Any existing children of the minus-one container are removed so that a later
            // inflatePaView adds the assistant view into an empty container.
            mMinusViewGroup.removeAllViews();
        }
        mCurrentOrientation = getResources().getConfiguration().orientation;
        // The orientation check is deferred to a view post so that it runs after the layout set up
        // here has been attached.
        Utilities.useViewToPost(new Runnable() {
            @Override
            public void run() {
                checkOrientation(true);
            }
        });
        mScrimView = findViewById(R.id.scrim_view);
        mAllAppsController = new AllAppsTransitionController(this);
        mAppsViewStub = (ViewStub) findViewById(R.id.apps_view_stub);
        setupAppsView();
        mSearchBarContainer = mDragLayer.findViewById(R.id.search_bar_container);
        mUninstallDialog = mDragLayer.findViewById(R.id.uninstall_dialog);
        // The search bar container is set up only after the apps drawer has been set up, because
        // the drawer binds to the search input view.
        mSearchBarContainer.setupViews();

        mDragViewContainer = mDragLayer.findViewById(R.id.drag_view_container);
        mShortcutMenuBlurView = mDragLayer.findViewById(R.id.shortcut_menu_blur_view);

        setupRecentsContainer();
        updateIsInMultiWindowMode(isInMultiWindowMode());
        // Recents must be set up first, since the split-select controller and the recents view
        // init depend on it.
        SplitSelectStateController splitSelectStateController = new SplitSelectStateController(this, mHandler, getStateManager());
        getRecentsView().init(splitSelectStateController);

        if (LayerAdaptiveIconDrawableUtils.isSupport()) {
            mSpringLayerBackController = new SpringLayerBackController();
        }
        StateManager.Companion.getInstance().bindLauncher(this);
    }

    private void setupAppsView() {
        // The drawer is inflated only once and only in drawer mode. Later calls, or calls in other
        // modes, leave mAppsView unchanged; it may therefore stay null.
        if(mAppsView == null && isDrawerMode()){
            View appsViewContainer = mAppsViewStub.inflate();
            mAppsView = appsViewContainer.findViewById(R.id.apps_view);
            mAppsView.initialize((ExtendedEditText) findViewById(R.id.search_bar_input));
            mAppsView.setVisibility(View.GONE);
            mAllAppsController.setupViews(mAppsView);
            mDrawerHeaderElevationController.setupView(BaseLauncher.this, findViewById(R.id.magic_indicator_container_view));
            mCategoryContainer = mAppsView.getCategoryContainer();
        }
    }

    private void setupHotSeatsView() {
        mHotSeats = mDragLayer.findViewById(R.id.hotseat);
        mHotSeats.init(this, mDragController);
        mDesktopWallpaperManager.addOnWallpaperColorChangedListener(mHotSeats);
    }

    private void setupHotseatsViewOnScreenChanged() {
        mSearchBarContainer.refreshSearchBarEnable();
        mHotSeats.onScreenChanged();
    }

    public RecentsWindowController getRecentsWindowController() {
        return mRecentsWiondowController;
    }

    private boolean isInOverviewModeAndHasWindowFocus() {
        return isInState(LauncherState.OVERVIEW)
                && mRecentsWiondowController.isRecentsViewInWindow()
                && mRecentsWiondowController.hasWindowFocus();
    }

    /**
     * This is true when either the launcher window or the recents window in overview has focus.
     * The overview part also requires recents to be in its own window.
     */
    public boolean isLauncherOrOverviewWindowHasFocus() {
        return hasWindowFocus() || isInOverviewModeAndHasWindowFocus();
    }

    public SmallWindowCrop getSmallWindow() {
        return mSmallWindowCrop;
    }

    public ViewGroup getFloatingIconViewParentViewGroup() {
        RecentsWindowFrameLayout recentsWindow = mRecentsWiondowController.getRecentsWindow();
        // Floating icons go into the separate recents window only while recents is shown there and
        // that window exists. Otherwise they go into the activity's root view.
        if (mRecentsWiondowController.isRecentsViewInWindow() && recentsWindow != null) {
            return recentsWindow;
        }
        return (ViewGroup) getRootView();
    }

    private void setupRecentsContainer() {
        mRecentContainer = findViewById(R.id.recents_container);
        mSmallWindowCrop = findViewById(R.id.small_view_crop);
        mRecentsWiondowController = new RecentsWindowController(this, (ViewGroup) getRootView(), mStateManager);
        mRecentsWiondowController.setup(
                bgBlurView,
                mRecentContainer,
                mSmallWindowCrop);
    }

    private void addHomeFeedContainer() {
        // The feed container is added only when the feed is not provided as an overlay and
        // slide-to-open is supported. It is added at most once and fills the drag layer. Edge
        // settings are refreshed in every case.
        if (!ApplicationConfig.isFeedSupportOverlay() && mLauncherGestureController.isSupportSlideOpenHomeFeed()) {
            if (mHomeFeedContainer == null) {
                mHomeFeedContainer = new HomeFeedContainer(this);
                SuperDraglayer.LayoutParams layoutParams = new SuperDraglayer.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mDragLayer.addView(mHomeFeedContainer, layoutParams);
            }
        }
        mSearchEdgeLayout.refreshSettings();
    }

    public void autoFillCurrentScreen() {
        // Each reorganize action waits for the folder close animation. The callback then
        // unregisters itself so it runs only once.
        onReorganizeStarted(new FolderOpenCloseCallback() {
            @Override
            public void onFolderCloseAnimFinish() {
                mWorkspace.autoFillCurrentScreen();
                mFolderManager.removeCallback(this);
            }
        });
    }

    public void autoFillAllScreens() {
        onReorganizeStarted(new FolderOpenCloseCallback() {
            @Override
            public void onFolderCloseAnimFinish() {
                // While automatic reorganizing is in progress, filling is posted to the handler so
                // it runs after the current callback rather than inside it.
                if (IconReorganizeMonitorUtils.isAutoReorganizing()) {
                    getHandler().post(() -> mWorkspace.autoFillAllScreens());
                } else {
                    mWorkspace.autoFillAllScreens();
                }
                mFolderManager.removeCallback(this);
            }
        });
    }

    public void autoCategoryAllIcons() {
        onReorganizeStarted(new FolderOpenCloseCallback() {
            @Override
            public void onFolderCloseAnimFinish() {
                mWorkspace.autoCategoryAllIcons();
                mFolderManager.removeCallback(this);
            }
        });
    }

    private void loadPaView() {
        ModuleManagerCompat module = ModuleManagerCompat.getInstance();
        // Only one module load may run at a time; a second call while one is in flight returns
        // without counting as a retry. The flag is cleared in the completion callback before
        // inflating, so a failed inflate still allows a later call to try again.
        if (mMinusoneLoading) {
            Log.d("Launcher","loadPaView module is loading");
            return;
        }
        // The retry count is raised before the load starts, so it counts attempts rather than
        // failures, and it keeps growing across calls until inflatePaView succeeds.
        mLoadMinusOneRetryCount++;
        mMinusoneLoading = true;
        Log.d("Launcher","loadPaView start");
        // The module is loaded off the main thread and the view is inflated in the callback. The
        // callback clears mMinusoneLoading whether or not the load actually produced the class.
        AsyncTaskExecutorHelper.execParallel((v) -> {module.loadModules("com.miui.personalassistant");return null;}, new Consumer<Void>() {
            @Override
            public void accept(Void v) {
                mMinusoneLoading = false;
                BaseLauncher.this.inflatePaView();
            }
        }, null);
    }

    private void inflatePaView() {
        try {
            Log.d("Launcher","inflating PaView");

            // The assistant view class is looked up by name at run time, so any failure to find or
            // construct it ends up in the catch below rather than failing class loading of this
            // activity.
            View assistHolderView = (View) Class.forName("com.miui.home.launcher.assistant.ui.view.AssistHolderView").getConstructor(Context.class, AttributeSet.class).newInstance(this, null);
            // Both dimensions are MATCH_PARENT (-1), so the assistant view fills the minus-one
            // container.
            FrameLayout.LayoutParams paView = new FrameLayout.LayoutParams(-1, -1);
            mMinusViewGroup.addView(assistHolderView, paView);

            mAdded = true;
            mLoadMinusOneRetryCount = 0;

            // The broadcast is told whether the minus-one screen is the one currently shown, which
            // is when its current screen index is 0.
            mMinusOneScreenView.sendMinusScreenUpdateBroadcast(mMinusOneScreenView.mCurrentScreenIndex == 0);
            Log.d("Launcher", "loadPaView SUCCESS");
        } catch (Exception e) {
            Log.e("Launcher", "Exception", e);
            // A failed inflate of the assistant view is only logged until more than two load
            // attempts have been made; mLoadMinusOneRetryCount is reset to zero only on success,
            // so the third consecutive failure (count 3) on a non-international build kills the
            // whole process. International builds never kill the process here.
            if (!Build.IS_INTERNATIONAL_BUILD && mLoadMinusOneRetryCount > 2) {
                Log.w("Launcher", "restart process");
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }
}
