/*
 * Builds and runs the laptop-mode launchpad: an overlay window holding an app grid, folder cling,
 * search view, shortcut menu and drag layer, plus the item data bound into that grid.
 * onLauncherModeChange inflates the views through initView when laptop mode is entered and tears
 * them down through release when it is left. initDragController must run after initView, because
 * it calls into the inflated views. Launcher state changes reach showAllApps and closeAllApps
 * through setState and setStateWithAnimation. Model items arrive through bindItem and
 * addItemToAllApps, which validate positions, write the database and create icons. mIsInitViews
 * and mAllAppsOpened gate most operations, and mAllLoadedShortcut is shared under a read/write
 * lock.
 */
package com.miui.home.launcher.laptop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.mi.globallauncher.manager.BranchInterface;
import com.miui.home.R;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseProgressShortcutIcon;
import com.miui.home.launcher.BaseWorkspace;
import com.miui.home.launcher.CellLayout;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.DragController;
import com.miui.home.launcher.DragObject;
import com.miui.home.dragdrop.DragSource;
import com.miui.home.state.api.EditStateChangeReason;
import com.miui.home.launcher.FolderCling;
import com.miui.home.launcher.FolderIcon;
import com.miui.home.folder.FolderInfo;
import com.miui.home.icon.api.IIcon;
import com.miui.home.launcher.ItemIcon;
import com.miui.home.model.api.ItemInfo;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherModel;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.LauncherStateManager;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.ShortcutMenuLayer;
import com.miui.home.launcher.WaitForAddScreenReadyTask;
import com.miui.home.launcher.allapps.LauncherMode;
import com.miui.home.launcher.allapps.LauncherModeController;
import com.miui.home.launcher.anim.AnimatorSetBuilder;
import com.miui.home.launcher.animate.SpringAnimator;
import com.miui.home.launcher.common.BackgroundThread;
import com.miui.home.launcher.common.LauncherOverlayWindow;
import com.miui.home.launcher.common.MiShadowUtils;
import com.miui.home.launcher.common.ReadWriteLockHelper;
import com.miui.home.launcher.common.ResultRunnable;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.common.messages.CheckTransferMessage;
import com.miui.home.common.messages.CloseAllOverLauncherWindowMessage;
import com.miui.home.launcher.dock.DockController;
import com.miui.home.launcher.hotseats.HotSeatsListContent;
import com.miui.home.launcher.laptop.anim.AllAppsAnimController;
import com.miui.home.launcher.laptop.dockbar.LaptopDockController;
import com.miui.home.launcher.laptop.drag.DragUtil;
import com.miui.home.launcher.laptop.launchpad.AllAppsContainerView;
import com.miui.home.launcher.laptop.launchpad.AllAppsDragLayer;
import com.miui.home.launcher.laptop.launchpad.AllAppsShortcutMenuLayer;
import com.miui.home.launcher.laptop.launchpad.AllAppsWorkspace;
import com.miui.home.launcher.laptop.launchpad.AllAppsWorkspaceContainer;
import com.miui.home.launcher.laptop.search.LaptopSearchBar;
import com.miui.home.launcher.laptop.search.LaptopSearchView;
import com.miui.home.launcher.laptop.utils.LaptopModeUtils;
import com.miui.home.launcher.newInstallIndicator.NewInstallIndicatorControllerInstance;
import com.miui.home.launcher.pin.PinAppManger;
import com.miui.home.launcher.progress.ProgressShortcutInfo;
import com.miui.home.launcher.shortcuts.CancelShortcutMenuReason;
import com.miui.home.launcher.shortcuts.ShortcutMenuDragListener;
import com.miui.home.launcher.shortcuts.ShortcutMenuManager;
import com.miui.home.launcher.uninstall.BoomAnimHelper;
import com.miui.home.launcher.wallpaper.DesktopWallpaperManager;
import com.miui.home.launcher.wallpaper.WallpaperManagerCompat;
import com.miui.home.launcher.widget.DragContainerLayout;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.library.utils.CPUBooster;
import com.miui.home.recents.AnimatorDurationScaleHelper;
import com.miui.launcher.utils.BoostHelper;
import com.miui.launcher.utils.MiuiSettingsUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Core class to handle the operations of laptop all apps
 */
public class AllAppsController implements DragController.DragControllerCallback, DragController.DropAnimationListener, DragController.DragListener, ShortcutMenuDragListener, View.OnLongClickListener, DeviceConfig.OnDisplayRotationChangedListener, LauncherStateManager.StateHandler, DragController.ShortcutMenuStateProvider {

    private static final String TAG = "Laptop_AllAppsController";

    private Launcher mLauncher;
    /**
     * Guards mAllLoadedShortcut only: every write goes through runWrite and the copy in
     * getAllLoadedShortcut goes through runRead. The other collections are used without it.
     */
    private ReadWriteLockHelper mReadWriteLockHelper;

    private DragController mDragController;

    /**
     * Created once in the constructor and kept across release(), which only releases its content.
     * destroy() sets it to null, after which isAllViewsReleased can report true.
     */
    private LauncherOverlayWindow mWindow;

    /**
     * Root of the inflated layout. Every other view field is found inside it, and all of them are
     * set to null again in releaseViewAndData.
     */
    private AllAppsShortcutMenuLayer mShortcutMenuLayer;
    private AllAppsContainerView mAllAppsContainerView;
    private AllAppsBackground mAllAppsBackground;
    private AllAppsWorkspaceContainer mWorkspaceContainer;
    private AllAppsWorkspace mWorkspace;
    private AllAppsDragLayer mDragLayer;

    private LaptopSearchBar mSearchBar;
    private LaptopSearchView mLaptopSearchView;
    private FolderCling mFolderCling;
    private DragContainerLayout mDragViewContainer;

    private AllAppsAnimController mAllAppsAnimController;
    private LaptopStateManager mLaptopStateManager;

    /**
     * Shortcuts that have a non-null intent, added by addToAppsList and cleared by startLoading
     * and releaseViewAndData.
     */
    private final HashSet<ShortcutInfo> mAllLoadedShortcut = new HashSet<>();
    /**
     * Shortcuts whose itemFlags equal 4, kept in step with addToAppsList and removeFromAppsList.
     */
    private ArrayList<ShortcutInfo> mNewInstalledApps = new ArrayList<>();
    /**
     * Folders keyed by item id. A shortcut whose container is a key here is treated as living in
     * an all-apps folder, and setFolderIconsAlpha walks these entries.
     */
    private HashMap<Long, FolderInfo> mFolders = new HashMap<>();
    /**
     * Items whose cell was not usable at bind time, parked by findPosValidateCellInfo and drained
     * by findPosForNoPosItems.
     */
    private ArrayList<ItemInfo> mPosInvalidItems = new ArrayList<>();

    private boolean mIsFolderAnimating = false;
    /**
     * Drives the screen-content alpha while a folder opens. Its end listener, set in
     * setupAnimation, makes the workspace container and search bar INVISIBLE.
     */
    private SpringAnimator mScreenContentHideAnimator =
            new SpringAnimator(0.99f, 0.25f, 1f, 0f);
    /**
     * Drives the screen-content alpha back while a folder closes. It has no end listener, so
     * visibility is restored before it starts.
     */
    private SpringAnimator mScreenContentShowAnimator =
            new SpringAnimator(0.99f, 0.32f, 0f, 1f);

    /**
     * True from the end of initView until release(). Methods that touch the inflated views return
     * early while it is false.
     */
    private boolean mIsInitViews = false;
    /**
     * Keeps showAllApps and closeAllApps from running twice in a row. It is set at the start of
     * opening and cleared as the last step of closing.
     */
    public boolean mAllAppsOpened = false;
    private boolean mShowingShortcutMenu;// mark shortcut menu showing state for all apps

    /**
     * Only the window and the state manager are created here. No view exists until
     * onLauncherModeChange enters laptop mode and calls initView.
     */
    public AllAppsController(Launcher launcher, ReadWriteLockHelper readWriteLockHelper) {
        mLauncher = launcher;
        mWindow = new LauncherOverlayWindow(launcher, "Laptop overlay");
        mWindow.setTrustedOverlay();
        mWindow.enableResizeSupport(true);
        mReadWriteLockHelper = readWriteLockHelper;
        mLaptopStateManager = new LaptopStateManager(mLauncher, this);
    }

    /**
     * Inflates the layout, wires each view to this controller and puts the layout into the window.
     * It ends with the background transparent, the container GONE, focus off and the window
     * hidden, so the launchpad only appears through showAllApps.
     */
    private void initView() {
        mShortcutMenuLayer = (AllAppsShortcutMenuLayer) LayoutInflater.from(mLauncher).inflate(R.layout.laptop_all_apps, null);

        mAllAppsBackground = mShortcutMenuLayer.findViewById(R.id.all_apps_drag_layer_background);
        mAllAppsBackground.setAllAppsController(this);
        // Must follow the assignment of mAllAppsBackground, because the listener is attached to
        // that view.
        setBackgroundWindowInsetListener();

        mDragLayer = mShortcutMenuLayer.findViewById(R.id.all_apps_drag_layer);
        mDragLayer.setLauncher(mLauncher);
        mDragLayer.setAllAppsController(this);

        mAllAppsContainerView = mShortcutMenuLayer.findViewById(R.id.all_apps_container_view);

        mWorkspaceContainer = mShortcutMenuLayer.findViewById(R.id.all_apps_workspace_container);

        mWorkspace = mShortcutMenuLayer.findViewById(R.id.all_apps_workspace);
        mWorkspace.setLauncher(mLauncher);
        mWorkspace.setAllAppsController(this);
        mWorkspace.setOnLongClickListener(this::onLongClick);

        mSearchBar = mShortcutMenuLayer.findViewById(R.id.all_apps_search_bar);

        mFolderCling = mShortcutMenuLayer.findViewById(R.id.folder_cling);
        mFolderCling.setInAllApps(true);
        DesktopWallpaperManager desktopWallpaperManager = mLauncher.getDesktopWallpaperManager();
        if (desktopWallpaperManager != null) {
            // Paired with removeWallpaperColorChangedListener in releaseListener. The immediate
            // call gives the cling a colour before it is first shown.
            desktopWallpaperManager.addOnWallpaperColorChangedListener(mFolderCling);
            mFolderCling.onWallpaperColorChanged();// init wallpaper color on first show folder
        }
        mFolderCling.setLauncher(mLauncher);
        mDragViewContainer = mShortcutMenuLayer.findViewById(R.id.all_apps_drag_view_container);

        mWindow.setContentView(mShortcutMenuLayer);
        mWindow.setLayoutParams(3);
        // mDragController is not yet set at this point, so isDragViewShowing is false and the
        // window shrinks to the dock-area height plus shadow.
        updateDockWindowSizeMode(false);

        mLaptopSearchView = mShortcutMenuLayer.findViewById(R.id.search_view);
        mLaptopSearchView.initialize(mSearchBar);
        mAllAppsAnimController = new AllAppsAnimController(this);

        // Removed again in release(), so a rebuild through release() and initView registers it
        // once more without duplicating it.
        DeviceConfig.addDisplayRotationChangedListener(this);

        setupAnimation();
        mIsInitViews = true;
        mAllAppsBackground.setAlpha(0.0f);
        //hide container view at begin
        updateContainerVisibility(View.GONE);
        // hide window at begin
        mWindow.enableFocus(false);
        showWindow(false);
    }

    /**
     * Pulls the background's bottom margin below the window by the bottom system inset, so it
     * reaches under the navigation area. For example, an inset of 48 px gives bottomMargin -48.
     * This only happens when the layout params are margin params. Returning CONSUMED keeps the
     * insets from reaching other views.
     */
    private void setBackgroundWindowInsetListener() {
        ViewCompat.setOnApplyWindowInsetsListener(mAllAppsBackground, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(
                    View view, WindowInsetsCompat insets) {
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = -insets.getSystemWindowInsetBottom();
                    view.setLayoutParams(layoutParams);
                }

                return WindowInsetsCompat.CONSUMED;
            }
        });
    }

    /**
     * Binds the two springs to the alpha callbacks. releaseListener clears these bindings, and
     * initView runs this again on every rebuild.
     */
    private void setupAnimation() {
        mScreenContentHideAnimator.setUpdateListener(this::changeScreenContentOnOpen);
        mScreenContentShowAnimator.setUpdateListener(this::changeScreenContentOnClose);
        mScreenContentHideAnimator.setAnimatorListenerAdapter(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Utilities.stream((Arrays.asList(mWorkspaceContainer, mSearchBar))).forEach(element -> element.setVisibility(View.INVISIBLE));
            }
        });
    }

    /**
     * Used as the hide spring's update callback. It only forwards the spring value to
     * setScreenContentAlpha.
     */
    private void changeScreenContentOnOpen(float alpha) {
        //do not change cell layout progress when animate open folder
        setScreenContentAlpha(alpha);
    }

    private void changeScreenContentOnClose(float alpha) {
        //do not change cell layout progress when animate close folder
        setScreenContentAlpha(alpha);
    }


    /**
     * The shortcut menu is dropped at once, because its position belongs to the old configuration.
     * This is a no-op before initView.
     */
    public void onConfigurationChanged(Configuration configuration) {
        hideShortcutMenuWithoutAnim();
        if (mAllAppsAnimController != null) {
            mAllAppsAnimController.onConfigurationChanged();
        }
    }

    /**
     * Expects initView to have run, since it calls into mDragLayer, mWorkspace and mFolderCling.
     * The listener, provider and drop-target registrations made here are undone by
     * releaseDragController.
     */
    public void initDragController(DragController dragController) {
        mDragController = dragController;
        mDragController.setLaptopDragViewOwner(mDragViewContainer);
        mDragController.addShortcutMenuStateProvider(this);
        mDragLayer.setDragController(mDragController);
        mWorkspace.setDragController(mDragController);
        mFolderCling.setDragController(mDragController);
        mDragController.addDragAnimationListener(this);
        mDragController.setScrollView(mDragLayer);
        mDragController.setMoveTarget(mWorkspace);
        mDragController.addDragListener(mWorkspace);
        mDragController.addDragListener(this);
        mDragController.addShortcutMenuDragListener(this);
        mDragController.addShortcutMenuDragListener(mWorkspace);
        mDragController.addDragAnimationListener(mWorkspace);
        mDragController.addDropTarget(mWorkspace);

        // add dock as drop target for handling drag items to hotSeats.
        mDragController.addDropTarget(mLauncher.getHotSeats().getContent());
    }

    /**
     * After this, mDragController is null, so showAllApps, closeAllApps and isDragViewShowing skip
     * their drag work until initDragController is called again.
     */
    private void releaseDragController() {

        if (mDragController == null) {
            return;
        }
        mDragController.setLaptopDragViewOwner(null);
        mDragController.removeShortcutMenuStateProvider(this);
        mDragController.removeDragAnimationListener(this);
        mDragController.removeDragListener(mWorkspace);
        mDragController.removeDragListener(this);
        mDragController.removeShortcutMenuDragListener(this);
        mDragController.removeShortcutMenuDragListener(mWorkspace);
        mDragController.removeDragAnimationListener(mWorkspace);
        mDragController.removeDropTarget(mWorkspace);
        mDragController.removeDropTarget(mLauncher.getHotSeats().getContent());
        mDragController = null;
    }

    /**
     * Returns early only when the last and current mode names match and the views already exist.
     * Entering laptop mode rebuilds the views from scratch: it releases any old ones, then calls
     * initView. Leaving laptop mode releases them. The state manager hears of every change that
     * gets past the early return.
     */
    public void onLauncherModeChange() {
        AsyncTaskExecutorHelper.getEventBus().post(new CloseAllOverLauncherWindowMessage());
        boolean isLaptopMode = LauncherModeController.isLaptopMode();
        LauncherMode currentMode = LauncherModeController.getCurrentMode();
        LauncherMode lastMode = LauncherModeController.getLastMode();
        Log.d(TAG, "lastMode = " + lastMode + " currentMode = " + currentMode + " mIsInitViews = " + mIsInitViews);
        if (lastMode != null && currentMode != null && TextUtils.equals(lastMode.getModeName(), currentMode.getModeName()) && mIsInitViews) {
            return;
        }
        if (isLaptopMode) {
            if (mIsInitViews) {
                release();
            }
            initView();
        } else {
            //release all views
            release();
        }
        mLaptopStateManager.onLaptopModeChanged(isLaptopMode);
    }

    /**
     * Release all view of laptop all apps
     */
    private void release() {
        // Runs while mIsInitViews is still true. closeAllApps returns early when that flag is
        // false, so reversing these two steps would skip the close.
        closeAllApps(false);
        mIsInitViews = false;
        mWindow.release();
        releaseListener();
        releaseViewAndData();
        DeviceConfig.removeDisplayRotationChangedListener(this);
        mLaptopStateManager.release();
    }

    /**
     * Detaches the four views from device profile updates and the springs from their callbacks
     * before the views are dropped. It then undoes the drag wiring.
     */
    private void releaseListener() {
        mLauncher.removeOnDeviceProfileChangeListener(mWorkspace);
        mLauncher.removeOnDeviceProfileChangeListener(mFolderCling);
        mLauncher.removeOnDeviceProfileChangeListener(mSearchBar);
        mLauncher.removeOnDeviceProfileChangeListener(mLaptopSearchView);
        mScreenContentHideAnimator.setUpdateListener(null);
        mScreenContentShowAnimator.setUpdateListener(null);
        mScreenContentHideAnimator.setAnimatorListenerAdapter(null);

        if (mLauncher.getDesktopWallpaperManager() != null) {
            mLauncher.getDesktopWallpaperManager()
                    .removeWallpaperColorChangedListener(mFolderCling);
        }
        releaseDragController();
    }

    /**
     * The cling is told it is no longer in all apps before its reference is dropped. The data
     * collections are emptied as well, with the shortcut set cleared under the write lock.
     */
    private void releaseViewAndData() {
        if (mAllAppsBackground != null) {
            mAllAppsBackground.release();
        }
        mShortcutMenuLayer = null;
        mDragLayer = null;
        mAllAppsContainerView = null;
        mWorkspaceContainer = null;
        mAllAppsBackground = null;
        mWorkspace = null;
        mLaptopSearchView = null;
        mSearchBar = null;
        if (mFolderCling != null) {
            mFolderCling.setInAllApps(false);
        }
        mFolderCling = null;
        mDragViewContainer = null;
        mAllAppsAnimController = null;

        mReadWriteLockHelper.runWrite(mAllLoadedShortcut::clear);
        mPosInvalidItems.clear();
        mNewInstalledApps.clear();
        mFolders.clear();
    }

    /**
     * Unlike release(), this also drops the window, which makes isAllViewsReleased true.
     */
    public void destroy() {
        release();
        this.mWindow = null;
    }

    public boolean isAllViewsReleased() {
        return !mIsInitViews && mWindow == null;
    }

    /**
     * Ignored outside laptop mode. Any target other than LAUNCHPAD_STATE takes the close branch,
     * including FOLDER_STATE. A folder is closed unless the target is FOLDER_STATE.
     */
    @Override
    public void setState(LauncherState toState, LauncherState fromState) {
        if (!mLauncher.isLapTopMode()) {
            return;
        }
        Log.d(TAG, "setState: " + toState);
        if (toState == LauncherState.LAUNCHPAD_STATE) {
            showAllApps(false);
        } else {
            closeAllApps(false);
        }

        if (toState != LauncherState.FOLDER_STATE) {
            LauncherState.FOLDER_STATE.close(false);
        }
    }

    /**
     * Same mapping as setState, but the launchpad and folder transitions are animated.
     */
    @Override
    public void setStateWithAnimation(LauncherState toState, LauncherState fromState, AnimatorSetBuilder builder, LauncherStateManager.AnimationConfig config) {
        if (!mLauncher.isLapTopMode()) {
            return;
        }
        Log.d(TAG, "setStateWithAnimation toState:" + toState);
        if (toState == LauncherState.LAUNCHPAD_STATE) {
            showAllApps(true);
        } else {
            closeAllApps(true);
        }

        if (toState != LauncherState.FOLDER_STATE) {
            LauncherState.FOLDER_STATE.close(true);
        }
    }

    /**
     * Returns when the views are missing or already open. When animation is off, or an animation
     * is still running, the current one is cancelled first. ensureViewState then sets the start
     * state, and either the open animation starts or the container is made visible at once. The
     * search is reset and the pin status is published as 0.
     */
    private void showAllApps(boolean allowAnim) {
        Log.d(TAG, "showAllApps allowAnim:" + allowAnim + " mIsInitViews:" + mIsInitViews + " mAllAppsOpened:" + mAllAppsOpened);
        if (!mIsInitViews || mAllAppsOpened) {
            return;
        }
        mAllAppsOpened = true;
        mWindow.enableFocus(true);
        //执行动画
        mAllAppsBackground.showBlurEffect();
        // The close target can move with the dock, so the hotseat centre is read again before
        // every open.
        updateAnimationParams();
        if (!allowAnim || mAllAppsAnimController.isAnimating()) {
            mAllAppsAnimController.cancelAnimation(true);
        }
        mAllAppsAnimController.ensureViewState(true, allowAnim);
        if (allowAnim) {
            mAllAppsAnimController.startAnimation(true);
        } else {
            mAllAppsContainerView.setVisibility(View.VISIBLE);
        }
        mLaptopSearchView.resetSearch();
        sendShowOrHidePins(true);
        if (mDragController != null) {
            // The workspace becomes a drop target only while the launchpad is open. closeAllApps
            // removes it again.
            mDragController.addDropTarget(mWorkspace);
            // re-add hotseats as drop target after show laptop all apps.
            mDragController.removeDropTarget(mLauncher.getHotSeats().getContent());
            mDragController.addDropTarget(mLauncher.getHotSeats().getContent());
        }
    }

    /**
     * @param allowAnim 是否允许播动画
     */
    private void closeAllApps(boolean allowAnim) {
        Log.d(TAG, "closeAllApps: allowAnim:" + allowAnim + " mIsInitViews:" + mIsInitViews + " mAllAppsOpened:" + mAllAppsOpened);
        if (!mIsInitViews || !mAllAppsOpened) {
            return;
        }
        closeFolder(false);
        mWindow.enableFocus(false);
        folderAnimSkipToEnd();
        updateAnimationParams();
        if (!allowAnim || mAllAppsAnimController.isAnimating()) {
            mAllAppsAnimController.cancelAnimation(false);
        }
        mAllAppsAnimController.ensureViewState(false, allowAnim);
        if (allowAnim) {
            mAllAppsAnimController.startAnimation(false);
        } else {
            if (isShowSearchAllApps()) {
                closeSearchApps();
            }
            hideSearchCancel();
            mAllAppsBackground.release();
            updateContainerVisibility(View.GONE);
        }
        sendShowOrHidePins(false);

        //取消移动的目标
        if (mDragController != null) {
            mDragController.removeDropTarget(mWorkspace);
        }

        hideShortcutMenuWithoutAnim();
        if (mWorkspace.getCurrentCellLayout() != null) {
            mWorkspace.getCurrentCellLayout().getOnLongClickAgent().cancelCustomziedLongPress();
        }
        mLauncher.resetDragItems(mWorkspace, mDragController);
        // Cleared last, so the guard in showAllApps keeps refusing to open until every close step
        // above has run.
        mAllAppsOpened = false;
    }

    /**
     * Reads the container's visibility rather than mAllAppsOpened, so it reports what is on
     * screen. It is false before initView and after release.
     */
    public boolean isShowLaptopAllApps() {
        return mAllAppsContainerView != null && mAllAppsContainerView.getVisibility() == View.VISIBLE;
    }

    /**
     * Publish pin status
     *
     * @param show show or hide pins
     */
    private void sendShowOrHidePins(boolean show) {
        // Writes 0 to the secure setting when the launchpad opens and 1 when it closes.
        MiuiSettingsUtils.putIntToSecure(
                mLauncher.getContentResolver(),
                "all_app_workespace_status",
                show ? 0 : 1);
    }

    public LaptopSearchBar getLaptopSearchBar() {
        return mSearchBar;
    }

    /**
     * Needs the views built. mSearchBar is null before initView and after release.
     */
    public void showSearchCancel() {
        mSearchBar.showCancelView();
    }

    public void hideSearchCancel() {
        mSearchBar.hideCancelView();
    }

    public boolean isShowSearchAllApps() {
        return mLaptopSearchView != null && mLaptopSearchView.getVisibility() == View.VISIBLE;
    }

    /**
     * Search and grid replace each other: the workspace container becomes GONE while the search
     * view is VISIBLE, and closeSearchApps swaps them back.
     */
    public void showSearchApps() {
        mWorkspaceContainer.setVisibility(View.GONE);
        mLaptopSearchView.setVisibility(View.VISIBLE);
    }

    public LaptopSearchView getSearchLayout() {
        return mLaptopSearchView;
    }

    public void closeSearchApps() {
        mLaptopSearchView.setVisibility(View.GONE);
        mWorkspaceContainer.setVisibility(View.VISIBLE);
    }

    /**
     * get shortcut menu layer
     *
     * @return shortcutMenuLayer
     */
    public ShortcutMenuLayer getShortcutMenuLayer() {
        return mShortcutMenuLayer;
    }

    /**
     * close shortcut menu without animation
     */
    public void hideShortcutMenuWithoutAnim() {
        if (!mIsInitViews) {
            return;
        }
        // The next hide is flagged to skip its animation before cancelShortcutMenu runs it, with a
        // null reason.
        mShortcutMenuLayer.setWithoutAnimNextHide();
        cancelShortcutMenu(null);
    }

    /**
     * The flag is cleared after the layer is asked to hide, whatever reason is given.
     */
    public void cancelShortcutMenu(EditStateChangeReason reason) {
        if (!mIsInitViews) {
            return;
        }
        mShortcutMenuLayer.hideShortcutMenu(reason);
        mShowingShortcutMenu = false;
    }

    /**
     * Shows the menu for an item being dragged. onDragStart uses this form.
     */
    public void showShortcutMenu(DragObject dragInfo) {
        if (!mIsInitViews) {
            return;
        }
        mShortcutMenuLayer.showShortcutMenu(dragInfo);
        mShowingShortcutMenu = true;
    }

    /**
     * Shows the menu for a view and its item without a drag.
     */
    public void showShortcutMenu(View view, ItemInfo itemInfo) {
        if (!mIsInitViews) {
            return;
        }
        getShortcutMenuLayer().showShortcutMenu(view, itemInfo);
        mShowingShortcutMenu = true;
    }

    public DragContainerLayout getDragViewContainer() {
        return mDragViewContainer;
    }

    /**
     * One value drives all three, so the grid, search bar and folder icon images fade together.
     * For example, a spring value of 0.4 sets each of them to alpha 0.4.
     */
    private void setScreenContentAlpha(float alpha) {
        mSearchBar.setAlpha(alpha);
        mWorkspaceContainer.setAlpha(alpha);
        setFolderIconsAlpha(alpha);
    }

    /**
     * Used when a folder closes without animation. It undoes both the alpha and the INVISIBLE
     * state left by the hide spring.
     */
    private void resetScreenContent() {
        setScreenContentAlpha(1f);
        Utilities.stream((Arrays.asList(mWorkspaceContainer, mSearchBar))).forEach(element -> element.setVisibility(View.VISIBLE));
    }

    /**
     * Acts only when the given folder is the one on screen. Any pending close is removed before
     * posting, so several requests in one frame collapse into a single animated close.
     */
    public void closeFolder(FolderInfo info) {
        if (isFolderShowing() && info == mFolderCling.getFolder().getInfo()) {
            mLauncher.getHandler().removeCallbacks(mCloseFolderRunnable);
            mLauncher.getHandler().post(mCloseFolderRunnable);
        }
    }

    /**
     * Returns false on every path. When the folder is open it sends the wallpaper close command,
     * stops the screen springs, turns off loading animations and re-enables folder touch. An
     * animated close needs the caller to ask for it and animator durations to be on; the content
     * then fades back in. Otherwise the content is restored and the cling settles at once. A
     * folder that is not open only gets its cling animation ended.
     */
    public boolean closeFolder(boolean animated) {
        boolean isHasAnim = false;
        if (noNeedCloseFolder()) {
            return false;
        }
        CPUBooster.getInstance().boostCpuToMax(1000);
        if (mFolderCling.isOpened()) {
            WallpaperManagerCompat.getInstance(Application.getInstance()).sendWallPaperCommand(
                    "action_close_folder", mWorkspace.getWindowToken());
            cancelFolderAnimations();
            BaseProgressShortcutIcon.setEnableLoadingAnim(false);
            enableFolderInteractive(true);
            if (animated && !AnimatorDurationScaleHelper.isCloseAnimator()) {
                isHasAnim = true;
            }
            mFolderCling.close(isHasAnim);

            if (isHasAnim) {
                // The cling animates its own close; the screen content fades back in meanwhile.
                fadeInOrOutScreenContentWhenFolderAnimate(false);
            } else {
                resetScreenContent();
                cancelFoldAnim();
            }

            // Posted after the cling has started closing, whether or not the close is animated.
            AsyncTaskExecutorHelper.getEventBus().post(new CheckTransferMessage());
        } else {
            cancelFoldAnim();
        }
        return false;
    }

    /**
     * Skips the close while an uninstall burst animation is running and the folder holds more than
     * one item. For example, bursting with 3 items gives true and the close is skipped. With 1
     * item, or with no folder (count 0), it gives false.
     */
    private boolean noNeedCloseFolder() {
        boolean isBoomAnim = BoomAnimHelper.isBoomAnimating();
        int itemCount = mFolderCling != null && mFolderCling.getFolderInfo() != null ? mFolderCling.getFolderInfo().count() : 0;
        Log.i(TAG, "noNeedCloseFolder: " + isBoomAnim + " itemCount = " + itemCount);
        return isBoomAnim && itemCount > 1;
    }

    /**
     * The launchpad-state check runs at once, but the opening is posted to the handler. The posted
     * block checks again that the cling is not already open, so two quick calls open the folder
     * once.
     */
    public void openFolder(FolderInfo folderInfo, View folderView) {
        // Folders open only in launchpad state.
        if (!mLauncher.isInState(LauncherState.LAUNCHPAD_STATE)) {
            Log.d(TAG, "not in launchpad state, not open folder");
            return;
        }
        CPUBooster.getInstance().boostCpuToMax(1000);
        BranchInterface.getCommercialPref().setEnterFolderTimestamp(System.nanoTime());
        // Open the cling asynchronously
        mLauncher.getHandler().post(() -> {
            Utilities.cancelTouchEvent(mWorkspace);
            if (mFolderCling.isOpened()) {
                return;
            }
            if (isInShortcutMenuState()) {
                hideShortcutMenuWithoutAnim();
            }
            WallpaperManagerCompat.getInstance(Application.getInstance()).sendWallPaperCommand(
                    "action_open_folder", mWorkspace.getWindowToken());
            cancelFolderAnimations();
            cancelFoldAnim();
            // Stops a pending long press on the grid, so it cannot start a drag under the newly
            // opened folder.
            mWorkspace.getCurrentCellLayout().getOnLongClickAgent().cancelCustomziedLongPress();
            BaseProgressShortcutIcon.setEnableLoadingAnim(true);
            // bind must come before open, so the cling opens with this folder's content.
            mFolderCling.bind(folderInfo);
            mFolderCling.open();

            Utilities.announceForAccessibility(() ->
                    mLauncher.getString(R.string.announce_for_open_folder,
                            folderInfo.getTitle(mLauncher)));
            // When animations are off the content is hidden at once, since no animation end
            // listener will do it.
            if (AnimatorDurationScaleHelper.isCloseAnimator()) {
                // With animator durations off, no spring end listener would hide the content, so
                // it is hidden directly here.
                onScreenContentHide();
            } else {
                // The cling animates its own open; the screen content fades out meanwhile.
                fadeInOrOutScreenContentWhenFolderAnimate(true);
            }

            // Updates the launch count on the folder and writes it to the database after the
            // folder is shown.
            folderInfo.onLaunch();
            mLauncher.getModel().updateItemFlagAndLaunchCount(mLauncher, folderInfo);
        });
    }

    /**
     * Does at once what the hide spring's end listener would do, and also removes the folder icon
     * animation view.
     */
    private void onScreenContentHide() {
        // If open folder animator is not play, remove folder icon animator view
        mFolderCling.removeFolderIconAnimView();
        Utilities.stream((Arrays.asList(mWorkspaceContainer, mSearchBar))).forEach(element -> element.setVisibility(View.INVISIBLE));
    }

    /**
     * Both springs are cancelled first, so they never fight over the alpha. true runs the hide
     * spring, which ends by making the content INVISIBLE. false makes the content VISIBLE before
     * the show spring starts, so the rising alpha can be seen.
     */
    private void fadeInOrOutScreenContentWhenFolderAnimate(boolean fadeIn) {
        mScreenContentHideAnimator.cancel();
        mScreenContentShowAnimator.cancel();
        if (fadeIn) {
            mScreenContentHideAnimator.start();
        } else {
            Utilities.stream((Arrays.asList(mWorkspaceContainer, mSearchBar))).forEach(element -> element.setVisibility(View.VISIBLE));
            mScreenContentShowAnimator.start();
        }
    }

    /**
     * Does nothing when no folder is open.
     */
    public void enableFolderInteractive(boolean enable) {
        if (isFolderShowing()) {
            mFolderCling.enableInteractive(enable);
        }
    }

    /**
     * Stops both springs where they are, leaving the alpha partway. folderAnimSkipToEnd jumps to
     * the final value instead.
     */
    public void cancelFolderAnimations() {
        mScreenContentShowAnimator.cancel();
        mScreenContentHideAnimator.cancel();
    }

    /** Ends the cling's open or close animation at once, in the state it was heading to. */
    public void cancelFoldAnim() {
        if (mFolderCling != null) {
            mFolderCling.animate().cancel();
            // A cancelled view animation stops at its current alpha, so full opacity is set
            // explicitly.
            mFolderCling.setAlpha(1f);
            mFolderCling.setVisibility(mFolderCling.isOpened() ? View.VISIBLE : View.GONE);
        }
    }

    public AllAppsDragLayer getDragLayer() {
        return mDragLayer;
    }

    public DragController getDragController() {
        return mDragController;
    }

    public AllAppsWorkspace getWorkspace() {
        return mWorkspace;
    }

    /**
     * Returns the live map, not a copy. Changes made by callers affect folder lookups here.
     */
    public HashMap<Long, FolderInfo> getFolders() {
        return mFolders;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<ShortcutInfo> getNewInstalledApps() {
        return mNewInstalledApps;
    }

    public FolderCling getFolderCling() {
        return mFolderCling;
    }

    public View getCurrentOpenedFolder() {
        if (isFolderShowing()) return mFolderCling;
        return null;
    }

    /**
     * False before initView and after release, because mFolderCling is then null.
     */
    public boolean isFolderShowing() {
        return mFolderCling != null && mFolderCling.isOpened();
    }

    /**
     * Clears the data and screens before the model binds everything again. It is skipped when the
     * views do not exist, in which case the later bindItem calls end the process.
     */
    public void startLoading() {

        if (!mIsInitViews) {
            return;
        }

        mReadWriteLockHelper.runWrite(mAllLoadedShortcut::clear);

        mPosInvalidItems.clear();
        mNewInstalledApps.clear();
        mFolders.clear();

        mWorkspace.clearScreens();

        mLaptopSearchView.reset();
    }

    /**
     * find a suitable position for all items which don't have sufficient space
     */
    public void findPosForNoPosItems() {

        // The list is copied and emptied before the loop, because addItemToAllApps can park items
        // in mPosInvalidItems again while the copy is being walked.
        if (mPosInvalidItems.size() > 0) {
            // make sure items are in reverse order, so move item can have enough space
            ArrayList<ItemInfo> posInvalidItems = new ArrayList<>(mPosInvalidItems);
            mPosInvalidItems.clear();
            // Sorted by descending container, then later screen index, then lower row, then
            // rightmost column. For example, on one screen, the item at (x=0, y=2) is placed
            // before the item at (x=1, y=0).
            Collections.sort(posInvalidItems, mReverseComparator);
            for (ItemInfo itemInfo : posInvalidItems) {
                // Each parked item is tried again under container -104L with waiting turned off,
                // so findEmptyCell now searches for a cell.
                addItemToAllApps(itemInfo, itemInfo.screenId, -104L, itemInfo.cellX, itemInfo.cellY, null);
            }
        }

    }

    public void bindItem(ItemInfo item) {

        // With no views there is nothing to bind into, so the process kills itself with its own
        // pid.
        if (!mIsInitViews) {
            //data is reload, but view is not init yet.
            Log.e(TAG, "when to loading laptop data but view is not init yet, restart process");
            android.os.Process.killProcess(android.os.Process.myPid());
            return;
        }

        if (item instanceof FolderInfo) {
            // Recorded before placement, so shortcuts bound afterwards with this id as their
            // container go into the folder and not onto the grid.
            mFolders.put(item.id, (FolderInfo) item);
        }

        // A shortcut inside a known folder only joins the folder and the shortcut set. Other
        // items, folders included, are placed on the grid with waiting on, so a clashing position
        // is parked for findPosForNoPosItems.
        if ((item instanceof ShortcutInfo) && isFolderIdInAllAppsValid(item.container)) {
            FolderInfo folderInfo = (FolderInfo) mLauncher.getParentFolderInfo((ShortcutInfo) item);
            folderInfo.add((ShortcutInfo) item, LauncherModeController.getCurrentMode(), NewInstallIndicatorControllerInstance.getController().canFolderShowIndicator());
            addToAppsList((ShortcutInfo) item);
        } else {
            addItemToAllApps(item, item.screenId, item.container, item.cellX, item.cellY, true, null);
        }

    }

    /**
     * Restore item in folder, called when in folder state and drag failed
     *
     * @param folderInfo FolderInfo which item is inside
     * @param itemInfo   ItemInfo to be restored
     */
    public void restoreItemInFolder(FolderInfo folderInfo, ItemInfo itemInfo) {
        // Laptop only support shortcut now
        if (!(itemInfo instanceof ShortcutInfo)) {
            Log.d(TAG, "Wrong type of drag and drop");
            return;
        }
        if (folderInfo.count() != 0) {
            // Item can be restored in origin folder if folder exists, add item to folderInfo
            folderInfo.add((ShortcutInfo) itemInfo, LauncherModeController.getCurrentMode(), NewInstallIndicatorControllerInstance.getController().canFolderShowIndicator());
            folderInfo.notifyDataSetChanged();
        } else {
            // If current all apps folder is empty, create desktop icon for dragging item in
            // workspace with same position.
            itemInfo.copyPosition(folderInfo);
            CellLayout cellLayout = mWorkspace.getCurrentCellLayout();
            View desktopIcon = IIcon.Impl.instance.createDesktopIcon(cellLayout, itemInfo);
            mWorkspace.addInScreen(desktopIcon, itemInfo.screenId, itemInfo.cellX, itemInfo.cellY,
                    1, 1);
        }
        mLauncher.getModel().updateItemInDatabase(mLauncher, itemInfo);
    }

    public boolean isFolderIdInAllAppsValid(long id) {
        return mFolders.containsKey(id);
    }

    /**
     * Only shortcuts with an intent enter the shared set. Those with itemType 0 also get a
     * background check for whether they can be deleted. The new-install list is updated from
     * itemFlags whether or not there is an intent.
     */
    public void addToAppsList(ShortcutInfo shortcutInfo) {
        if (shortcutInfo.mIntent != null) {
            mReadWriteLockHelper.runWrite(() -> mAllLoadedShortcut.add(shortcutInfo));
            Application launcherApplication = Application.getLauncherApplication(mLauncher);
            // start check task to test whether this shortcut can be deleted or not
            if (shortcutInfo.itemType == 0) {
                BackgroundThread.post(() -> shortcutInfo.checkCanBeDeleted(launcherApplication));
            }
        }

        if (shortcutInfo.itemFlags == 4) {
            mNewInstalledApps.add(shortcutInfo);
        }
    }

    /**
     * Uses the overload with waiting off, so a clashing position is resolved at once unless the
     * workspace is still loading with no screens.
     */
    public void bindAddedShortcuts(ShortcutInfo item) {
        addItemToAllApps(item, item.screenId, item.container, item.cellX, item.cellY, null);
    }

    /**
     * Returns false for the first entry that matches package, itemType, icon type and user (two
     * null users count as equal) and also has no intent on both sides or intents equal under
     * Intent.filterEquals. The loop variable shares the field's name but walks the given
     * collection. An empty collection gives true.
     */
    public boolean canAddToAllApps(Collection<ShortcutInfo> collection, ShortcutInfo shortcutInfo) {
        for (ShortcutInfo mAllLoadedShortcut : collection) {
            if (TextUtils.equals(mAllLoadedShortcut.getPackageName(), shortcutInfo.getPackageName())
                    && shortcutInfo.itemType == mAllLoadedShortcut.itemType
                    && shortcutInfo.mIconType == mAllLoadedShortcut.mIconType
                    && ((shortcutInfo.getUser() != null && mAllLoadedShortcut.getUser() != null && shortcutInfo.getUser().equals(mAllLoadedShortcut.getUser()))
                    || (shortcutInfo.getUser() == null && mAllLoadedShortcut.getUser() == null))) {
                Intent intent = mAllLoadedShortcut.mIntent;
                if (intent == null && shortcutInfo.mIntent == null) {
                    Log.d(TAG, "step1: found the same shortcut, not add again");
                    return false;
                }
                if (intent != null && shortcutInfo.mIntent != null
                        && intent.filterEquals(shortcutInfo.mIntent)) {
                    Log.d(TAG, "step2: found the same shortcut, not add again");
                    return false;
                }
            }
        }
        return true;
    }

    public void removeShortcutsFromWorkspace(ArrayList<ShortcutInfo> shortcuts) {
        // Needs initDragController to have run. The drag is cancelled first, so no dragged view
        // refers to a removed shortcut.
        mDragController.cancelDrag();
        mWorkspace.removeShortcuts(shortcuts);
        for (ShortcutInfo shortcutInfo : shortcuts) {
            removeFromAppsList(shortcutInfo);
        }
    }

    /**
     * The new-install list is only touched for itemFlags 4. onRemovedFromLauncher runs in every
     * case.
     */
    public void removeFromAppsList(ShortcutInfo shortcutInfo) {
        mReadWriteLockHelper.runWrite(() -> mAllLoadedShortcut.remove(shortcutInfo));
        if (shortcutInfo.itemFlags == 4) {
            removeFromNewInstalledList(shortcutInfo);
        }

        shortcutInfo.onRemovedFromLauncher(mLauncher);
    }

    private void removeFromNewInstalledList(ShortcutInfo shortcutInfo) {
        mNewInstalledApps.remove(shortcutInfo);
    }

    //get copy of mAllLoadedShortcut
    public ArrayList<ShortcutInfo> getAllLoadedShortcut() {
        // The copy is made under the read lock, so callers get a snapshot that later writes do not
        // change.
        ResultRunnable<ArrayList<ShortcutInfo>> runnable = new ResultRunnable<ArrayList<ShortcutInfo>>() {
            @Override
            public void run() {
                setResult(new ArrayList<>(mAllLoadedShortcut));
            }
        };
        mReadWriteLockHelper.runRead(runnable);
        return runnable.getResult();
    }

    /**
     * add icon to all apps, returns null if nothing was added to the workspace
     */
    public View addItemIcon(final ItemInfo item, boolean animate, boolean modifyScreenCellLayoutLP) {
        // A shortcut is recorded in the apps list even when it ends up inside a folder and no view
        // is returned.
        final boolean hasShortcut = item instanceof ShortcutInfo;
        View view = null;
        if (hasShortcut) {
            addToAppsList((ShortcutInfo) item);
        }
        if (item instanceof FolderInfo) {
            // A folder is forced into container -104L before its icon is placed at its stored cell
            // without animation.
            item.container = -104L;
            view = IIcon.Impl.instance.createDesktopIcon(mWorkspace.getCurrentCellLayout(), item);
            mWorkspace.addInScreen(view, item.screenId, item.cellX, item.cellY, 1, 1, false, true, modifyScreenCellLayoutLP);

        } else if (hasShortcut) {
            view = addShortcut((ShortcutInfo) item, animate, modifyScreenCellLayoutLP);
        }
        return view;

    }

    /**
     * add shortcut to allApps
     */
    private View addShortcut(final ShortcutInfo shortcut, boolean animate, boolean modifyScreenCellLayoutLP) {
        // When the shortcut's parent folder has an icon, the shortcut goes into the mFolders entry
        // for its container and no grid view is created. The folder's view is refreshed through
        // notifyDataSetChanged.
        if (mLauncher.getFolderIcon(mLauncher.getParentFolderInfo(shortcut)) != null) {
            FolderInfo userFolder = mFolders.get(shortcut.container);
            if (userFolder != null) {
                userFolder.add(shortcut, LauncherModeController.getCurrentMode(), NewInstallIndicatorControllerInstance.getController().canFolderShowIndicator());
                userFolder.notifyDataSetChanged();
            } else {
                Log.e(TAG, "Can't find all apps folder of id " + shortcut.container);
            }
            return null;
        }

        CellLayout currentCellLayout = mWorkspace.getCurrentCellLayout();
        View view = IIcon.Impl.instance.createDesktopIcon(currentCellLayout, shortcut);
        mWorkspace.addInScreen(view, shortcut.screenId, shortcut.cellX, shortcut.cellY, 1, 1, animate, true, modifyScreenCellLayoutLP);
        return view;
    }

    /**
     * Orders items descending, so they are placed from the end backwards. Screens are compared by
     * their index in the workspace, not by raw id. Container ids are compared by a long difference
     * cast to int.
     */
    private Comparator<ItemInfo> mReverseComparator = (lhs, rhs) -> {

        // Reverse order of container, screen, row and column
        if (rhs.container != lhs.container) {
            return (int) (rhs.container - lhs.container);
        } else if (rhs.screenId != lhs.screenId) {
            int lCellScreenIndex = mWorkspace.getScreenIndexById(lhs.screenId);
            int rCellScreenIndex = mWorkspace.getScreenIndexById(rhs.screenId);
            return rCellScreenIndex - lCellScreenIndex;
        } else if (rhs.cellY != lhs.cellY) {
            return rhs.cellY - lhs.cellY;
        } else {
            return rhs.cellX - lhs.cellX;
        }

    };

    /**
     * Defaults findForPosInvalid to false.
     */
    private void addItemToAllApps(ItemInfo item, long screenId, long container, int cellX,
                                  int cellY, Runnable finishCallback) {
        addItemToAllApps(item, screenId, container, cellX, cellY, false, finishCallback);
    }

    /**
     * Add item to all apps
     *
     * @param item              Item to add
     * @param screenId          Screen id of item
     * @param container         Container of item
     * @param cellX             Position x of item
     * @param cellY             Position y of item
     * @param findForPosInvalid Find new position for item if has not enough space
     * @param finishCallback    Callback when bind item finished
     * @return true if bind success, otherwise false
     */
    public boolean addItemToAllApps(ItemInfo item, long screenId, long container,
                                    int cellX, int cellY, boolean findForPosInvalid, Runnable finishCallback) {

        // The retry task runs this same method again with the same arguments. It is handed to
        // findEmptyCell.
        final ItemInfo oldItem = item;
        WaitForAddScreenReadyTask addScreenReadyTask = new WaitForAddScreenReadyTask(oldItem, screenId, container,
                cellX, cellY, findForPosInvalid, finishCallback) {
            @Override
            public void run() {
                AllAppsController.this.addItemToAllApps(item, screenId, container, cellX, cellY, findForPosInvalid, finishCallback);
            }
        };

        // check validation
        boolean valid = true;
        // The requested position is applied before the clone, so oldInfo holds the requested
        // position. A database move is therefore written only when a free cell replaces that
        // position.
        mLauncher.updateItemPos(item, screenId, container, cellX, cellY);
        ItemInfo oldInfo = item.clone();

        // With no workspace, the position is not checked and the item counts as valid.
        if (mWorkspace != null && !mWorkspace.isPosValidate(item)) {
            BaseWorkspace.CellInfo addTaskCellInfo = findPosValidateCellInfo(item, findForPosInvalid, addScreenReadyTask);
            if (addTaskCellInfo != null) {
                // A relocated item always lands in container -104L at the cell that was found. For
                // example, an item asking for screen 5 cell (0,0) that is taken might move to
                // screen 5 cell (2,1).
                mLauncher.updateItemPos(item, addTaskCellInfo.getScreenId(), -104L,
                        addTaskCellInfo.getCellX(), addTaskCellInfo.getCellY());
            } else {
                valid = false;
            }
        }

        if (valid) {
            // An id of -1 leads to a database insert. A known item is moved in the database only
            // when its position changed above.
            if (item.id == -1L) {
                Log.d(TAG, "addItemToWorkspace, add item into db, item=" + item.printDetail());
                Application.getLauncherApplication().getModel().insertItemToDatabase(mLauncher, item);
            } else if (!item.hasSamePosition(oldInfo)) {
                mLauncher.getModel().moveItemInDatabase(mLauncher, item, item.container, item.screenId, item.cellX, item.cellY);
                Log.d(TAG, "addItemToWorkspace, move item in db, item=" + item.printDetail());
            }
            addItemIcon(item, false, true);
        }
        return valid;
    }

    /**
     * A free cell for the item; null when it waits in mPosInvalidItems (while binding) or when no
     * cell is left, in which case its row is deleted.
     */
    private BaseWorkspace.CellInfo findPosValidateCellInfo(ItemInfo item, boolean wait, WaitForAddScreenReadyTask addScreenReadyTask) {
        // Parses as wait || (loading && no screens), so a workspace with no screens yet also parks
        // the item.
        if (wait || mLauncher.isWorkspaceLoading() && mWorkspace.getScreenCount() == 0) {
            mPosInvalidItems.add(item);
            return null;
        }
        BaseWorkspace.CellInfo cellInfo = mWorkspace.findEmptyCell(item, addScreenReadyTask);
        // No free cell deletes the item from the database.
        if (cellInfo == null) {
            mLauncher.getModel().deleteItemFromDatabase(mLauncher, item);
        } else if (cellInfo.screenId != Long.MAX_VALUE) {
            return cellInfo;
        }
        return null;
    }

    /**
     * if item can be add to all apps, add it
     *
     * @param item item to add
     * @return true if item can be add to all apps, else false
     */
    public boolean supportInAllApps(ItemInfo item) {
        if (!LauncherModeController.isLaptopMode()) {
            return false;
        }

        // Case 1, handle apps and pinned apps in laptop mode
        if (((item.isApplication() || PinAppManger.isPinApp(item)) && item.isInLaptopAllApps())
                || ((item.isApplication() || PinAppManger.isPinApp(item)) && item.id == -1L)
                || ((item.isApplication() || PinAppManger.isPinApp(item)) && item.isInFolder()
                && isFolderIdInAllAppsValid(item.container))) {
            return true;
        }

        // Case 2, handle progress shortcut in laptop mode
        if ((item instanceof ProgressShortcutInfo && item.isInLaptopAllApps())
                || (item instanceof ProgressShortcutInfo && item.id == -1L)
                || (item instanceof ProgressShortcutInfo && isFolderIdInAllAppsValid(item.container))) {
            return true;
        }

        // Case 3, handle folder in laptop mode
        return (item instanceof FolderInfo) && item.isInLaptopAllApps();
    }

    @Override
    public boolean isInShortcutMenuState() {
        return mShowingShortcutMenu;
    }

    @Override
    public int getScreenWidthForDragController() {
        return DeviceConfig.getScreenWidth();
    }

    @Override
    public int getScreenHeightForDragController() {
        return DeviceConfig.getScreenHeight();
    }

    @Override
    public boolean isUserActive() {
        // Always true for drags started from this controller.
        return true;
    }

    @Override
    public void onDragStart(DragSource[] source, DragObject dragObject) {
        // Only drags of exactly one item with item info are handled.
        if (dragObject == null || dragObject.getDraggingSize() != 1) {
            return;
        }
        ItemInfo dragInfo = dragObject.getDragInfo();
        if (dragInfo == null) {
            return;
        }

        // Makes the window full size for a drag that starts while the launchpad is hidden and the
        // window is not full screen. This lets the dragged view leave the dock strip.
        if (LauncherModeController.isLaptopMode() && !isShowLaptopAllApps() && !isFullScreenMode()) {
            updateDockWindowSizeMode(true);
        }

        // show shortcut menu on drag start, if the dragging item supports, only shows in all apps state
        if (ShortcutMenuManager.canShowShortcutMenu(dragObject) && DragUtil.isInLaunchpad(dragObject.getDragInfo())) {
            showShortcutMenu(dragObject);
        }
    }

    @Override
    public void onDragEnd(DragObject dragObject) {

    }

    @Override
    public void onDropAnimationFinish() {
        // After a drop outside the launchpad, the window goes back to dock size. It stays full
        // size while the dock's own shortcut menu is showing.
        if (LauncherModeController.isLaptopMode() && !isShowLaptopAllApps()) {
            DockController dockController = mLauncher.getDockController();
            if (dockController instanceof LaptopDockController
                    && (((LaptopDockController) dockController).isInShortcutMenuMode())) {
                return;
            }
            mLauncher.getLaptopAllAppsController().updateDockWindowSizeMode(false);
        }
    }

    /**
     * true sizes the window as -1 by -1. false keeps width -1 and sets the height to the dock area
     * plus shadow; for example, a dock height of 120 and a shadow radius of 10 give 140. While a
     * drag view is still in the dock, the window is left full size.
     */
    public void updateDockWindowSizeMode(boolean isDragStart) {
        if (isDragStart) {
            mWindow.resize(-1, -1);
        } else {
            if (!isDragViewShowing()) {
                mWindow.resize(-1, LaptopModeUtils.getDockAreaHeight() + getMiShadowSize());
            } else {
                Log.i(TAG, "Update dock window size to dock height, when drag view showing.");
            }
        }
    }

    /**
     * Twice the shadow radius, because the shadow extends on both sides. It is 0 when shadows are
     * unsupported.
     */
    private int getMiShadowSize() {
        return MiShadowUtils.isSupportMiShadow && mLauncher != null
                ? mLauncher.getResources().getDimensionPixelSize(R.dimen.dock_mi_shadow_radius) * 2 : 0;
    }

    /**
     * A drag view is showing when the dock drag-view owner has any child. With no controller or
     * owner, it reports false.
     */
    private boolean isDragViewShowing() {
        if (mDragController == null) {
            return false;
        }
        ViewGroup viewGroup = mDragController.getDockDragViewOwner();
        if (viewGroup == null) {
            return false;
        }
        return viewGroup.getChildCount() > 0;
    }

    public boolean isFullScreenMode() {
        return mWindow.isFullScreenMode();
    }

    @Override
    public void onDragOverThresholdWhenShortcutMenuShowing(DragObject dragInfo) {
        cancelShortcutMenu(new CancelShortcutMenuReason("drag_over_threshold"));
    }

    @Override
    public void onSecondaryPointerDownWhenShortcutMenuShowing(DragObject dragInfo) {
        cancelShortcutMenu(new CancelShortcutMenuReason("second_point_down"));
    }

    @Override
    public boolean onLongClick(View v) {
        if (mAllAppsAnimController.isAnimating()) {
            Log.d(TAG, "animating, not handling long press events");
            return true;
        }

        folderAnimSkipToEnd();

        // Get view and cell info
        CellLayout.CellInfo cellInfo = null;
        View cellView = v;
        if (!isViewInFolder(v)) {
            // Make sure v is CellLayout type or a child of it
            CellLayout cellLayout = null;
            if (v instanceof CellLayout) {
                cellLayout = (CellLayout) v;
            } else if (v.getParent() instanceof CellLayout) {
                cellLayout = (CellLayout) v.getParent();
            }
            if (cellLayout != null) {
                cellInfo = (CellLayout.CellInfo) cellLayout.getTag();
                cellView = cellInfo.cell;
            } else {
                cellView = null;
            }
        }
        if (cellView != null) {
            // Raises the priority of the cell's work for 400 ms before the drag starts.
            BoostHelper.getInstance().bindCore(cellView, 400L);
            dragSingleItem(cellInfo, cellView);
        }
        return true;
    }

    public void folderAnimSkipToEnd() {
        if (mScreenContentShowAnimator.isRunning()) {
            mScreenContentShowAnimator.skipToEnd();
        }

        if (mScreenContentHideAnimator.isRunning()) {
            mScreenContentHideAnimator.skipToEnd();
        }
    }

    private boolean isViewInFolder(View view) {
        return view != null && view.getTag() instanceof ShortcutInfo &&
                ((ShortcutInfo) view.getTag()).isInFolder();
    }

    /**
     * Drag single item
     *
     * @param cellInfo CellInfo to be dragging
     * @param view     View to be dragging
     */
    private void dragSingleItem(CellLayout.CellInfo cellInfo, View view) {
        // Folder items are dragged by the folder. Grid items are dragged by the workspace from
        // their cell info, which is null for folder items.
        if (isViewInFolder(view)) {
            mFolderCling.getFolder().startDrag(view);
        } else {
            mWorkspace.startDrag(cellInfo);
        }

        if (view.getTag() instanceof ShortcutInfo) {
            ShortcutInfo shortcutInfo = (ShortcutInfo) view.getTag();
            // Saved after the drag starts, while the shortcut is still the view's tag.
            shortcutInfo.saveCheckedStatus();
        }
    }

    /**
     * Called when workspace scroll to other screen
     */
    public void onWorkspaceScroll() {
        // If Folder is closing, cancel folder animation when workspace scroll
        if (mFolderCling != null && !mFolderCling.isOpened()) {
            cancelFoldAnim();
        }
    }

    /**
     * Called when screen size changed
     */
    public void onScreenSizeChanged() {
        // Returns home without animation before the views relayout. The null checks let this run
        // after release.
        mLauncher.showHomeScreenWithoutAnim();
        if (mShortcutMenuLayer != null) {
            mShortcutMenuLayer.onScreenSizeChanged();
        }
        if (mWorkspace != null) {
            mWorkspace.onScreenSizeChanged();
        }

        if (mFolderCling != null) {
            mFolderCling.onScreenSizeChanged();
        }
    }

    @Override
    public void onDisplayRotationChanged(int rotation) {

    }

    /**
     * Ignores the given state and reads the display state itself. A screen turned off while the
     * launchpad is visible sends the launcher home.
     */
    public void onDisplayChanged(int state) {
        if (Utilities.getDisplayState(mLauncher) == Display.STATE_OFF
                && isShowLaptopAllApps()) {
            mLauncher.showHomeScreen();
        }
    }

    /**
     * Handles only the first of these that applies: cancel search, cancel the shortcut menu, step
     * the folder closed, then leave the launchpad. Needs the views built, because mFolderCling is
     * used without a check.
     */
    public void onBackPressed() {
        if (isShowSearchAllApps()) {
            mLaptopSearchView.cancelSearch();
        } else if (isInShortcutMenuState()) {
            cancelShortcutMenu(new CancelShortcutMenuReason("event_back"));
        } else if (mFolderCling.stepClose()) {
            // Folder handled the back press
        } else if (isShowLaptopAllApps()) {
            mLauncher.showHomeScreen();
        }
    }

    public void onHomeButtonPressed() {
        if (!mLauncher.isLapTopMode()) {
            return;
        }
        // The launcher's shortcut menu is cancelled with code 7 before the home action runs.
        if (mLauncher.isInShortcutMenuState()) {
            mLauncher.cancelShortcutMenu(7, null);
        }

        // Home pressed while already in NORMAL goes to the laptop state manager. From any other
        // state, the launcher returns home.
        if (mLauncher.isInState(LauncherState.NORMAL)) {
            mLaptopStateManager.onReEnterHome();
        } else {
            mLauncher.showHomeScreen();
        }
    }

    public boolean isInShortcutMenuMode() {
        return mShowingShortcutMenu;
    }

    /**
     * Called when wallpaper color changing
     */
    public void onWallpaperColorChanged() {
        // Only update wallpaper for all apps background when all apps is in foreground.
        if (mLauncher.isInState(LauncherState.LAUNCHPAD_STATE) && mAllAppsBackground != null) {
            mAllAppsBackground.showBlurEffect();
        }
    }

    /**
     * Passes the colour change to each view that exists. All three are null before initView and
     * after release.
     */
    public void onAllAppsWallpaperColorChanged() {
        if (mWorkspace != null) {
            mWorkspace.onWallpaperColorChanged();
        }
        if (mSearchBar != null) {
            mSearchBar.onWallpaperColorChanged();
        }
        if (mLaptopSearchView != null) {
            mLaptopSearchView.onWallpaperColorChanged();
        }
    }

    public AllAppsBackground getBackground() {
        return mAllAppsBackground;
    }

    public void updateContainerVisibility(int visibility) {
        // Needs initView to have run, since the container is null otherwise.
        mAllAppsContainerView.setVisibility(visibility);
    }

    /**
     * 更新动画的终点位置
     */
    public void updateAnimationParams() {
        View hotSeat = null;
        HotSeatsListContent content = mLauncher.getHotSeats().getListContent();
        if (content != null) {
            // The target point uses the hotseat child of type 512: the horizontal centre of that
            // child and the child's top plus half the content height. For example, a child at
            // x=300 and width 80, with top y=1000 and a content height of 120, gives (340, 1060).
            // When the child is missing, the previous target stays.
            hotSeat = content.getChildByType(512);
        }
        if (hotSeat != null) {
            int[] location = new int[2];
            hotSeat.getLocationOnScreen(location);
            int centerX = location[0] + hotSeat.getWidth() / 2;
            int centerY = location[1] + content.getHeight() / 2;
            mAllAppsAnimController.updateFinalPosition(centerX, centerY);
        }
    }

    public Launcher getLauncher() {
        return mLauncher;
    }

    public AllAppsContainerView getAllAppsContainerView() {
        return mAllAppsContainerView;
    }

    public boolean isAllAppsClosing() {
        // False whenever the views do not exist, so mAllAppsAnimController is only read while it
        // is set.
        return mIsInitViews && mAllAppsAnimController.isClosing();
    }

    /**
     * 跳过 layout animation动画
     */
    public void skipAllAppsAnimation() {
        if (!mIsInitViews) {
            return;
        }
        // Only an opening animation is skipped; a closing one keeps running.
        if (mAllAppsAnimController.isOpening()) {
            mAllAppsAnimController.skipLayoutAnimToEnd();
        }
    }

    /**
     * 用来控制窗口的显示和隐藏
     *
     * @param isShow 是否显示窗口
     */
    public void showWindow(boolean isShow) {
        mWindow.show(isShow);
    }

    /**
     * Folders with no icon view, or no icon image, are skipped.
     */
    public void setFolderIconsAlpha(float alpha) {
        for (Long folderId : mFolders.keySet()) {
            FolderInfo folderInfo = mFolders.get(folderId);
            if (folderInfo == null || folderInfo.getBuddyIconView() == null) {
                continue;
            }
            ItemIcon itemIcon = folderInfo.getBuddyIconView();
            if (itemIcon.getIconImageView() != null) {
                itemIcon.getIconImageView().setAlpha(alpha);
            }
        }
    }

    public AllAppsAnimController getAllAppsAnimController() {
        return mAllAppsAnimController;
    }

    /**
     * A single shared instance, so closeFolder(FolderInfo) can remove a pending post before adding
     * a new one. It checks again that a folder is showing, since the folder may have closed before
     * it runs.
     */
    private Runnable mCloseFolderRunnable = new Runnable() {
        @Override
        public void run() {
            if (isFolderShowing()) {
                closeFolder(true);
            }
        }
    };
}
