package com.miui.home.launcher;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import com.miui.home.data.IAppInfo;
import com.miui.home.launcher.dock.DockController;
import com.miui.home.launcher.dock.DockFactory;
import com.miui.home.launcher.common.ReadWriteLockHelper;
import com.miui.home.launcher.laptop.AllAppsController;
import com.miui.home.launcher.laptop.utils.LaptopModeUtils;
import com.miui.home.launcher.pageindicators.AllAppsIndicator;
import com.miui.home.launcher.pin.PinShortcutInfo;
import com.miui.home.launcher.util.PowerKeeperManager;
import com.miui.home.model.api.ItemInfo;

import java.util.ArrayList;

/**
 * The home activity: the launcher itself, with the few entry points that other parts reach on it
 * beyond the ones BaseLauncher holds.
 */
public class Launcher extends BaseLauncher {
    private final long mHomeDataCreateTime = System.currentTimeMillis();
    private AllAppsController mLaptopAllAppsController;
    private DockController mDockController;
    private BlurController mBlurController;
    private boolean mOpeningAnimationInterrupted;
    private CoverImageView mSoscCoverImageView;
    /** Set while the dock hands over to laptop mode, so the dock keeps still meanwhile. */
    private boolean mTransitionToLaptopMode;
    private com.miui.home.ActivityComponentManager mActivityComponentManager;

    /**
     * Builds the activity scope: its object providers, the folder manager that setupViews asks for
     * the folder cling, the application's folder tools, and the custom broadcast receivers that
     * the launcher registers.
     */
    @Override
    protected void onCreateBeforeSuper(android.os.Bundle savedInstanceState) {
        super.onCreateBeforeSuper(savedInstanceState);
        com.miui.home.common.ContextProvider.INSTANCE.setActivity(this);
        com.miui.home.ActivityScopeObjectProvider scope = new com.miui.home.ActivityScopeObjectProvider(this,
                com.miui.home.MainApplication.Companion.getInstance().getApplicationScopeObjectProvider(), this, this);
        mActivityComponentManager = new com.miui.home.ActivityComponentManager(scope,
                new com.miui.home.common.ui.ViewFinder.ActivityViewFinder(this));
        com.miui.home.scopeobjectproviders.folder.FolderActivityScopeObjectProvider folderScope =
                scope.getFolderActivityScopeObjectProvider();
        mFolderManager = folderScope.getFolderManager();
        mFolderTools = com.miui.home.folder.api.IFolderTools.Companion.getInstance();
        mUserFolderCheckUtils = com.miui.home.folder.commercial.recommend.UserFolderCheckUtils.INSTANCE;
        com.miui.home.isolate.AnimatorDurationScaleHelper.registerAnimatorDurationScaleObserver(getApplicationContext());
        customBroadcastReceivers = java.util.Arrays.asList(
                folderScope.getGlobalPreinstallAdUpdatingBroadcastReceiver(),
                folderScope.getAppPredictScreenOffBroadcastReceiver());
        customActivityRequests = java.util.Collections.singletonList(
                folderScope.getRequestMarketConnectNetWorkActivityRequest());
    }

    /** The activity's components start once setupViews has built the views that they set up. */
    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getFolderCling() != null) {
            mActivityComponentManager.start();
        }
    }

    public void setTransitionToLaptopMode(boolean transitionToLaptopMode) {
        mTransitionToLaptopMode = transitionToLaptopMode;
    }

    public boolean isTransitionToLaptopMode() {
        return mTransitionToLaptopMode;
    }

    /** The launcher a view belongs to. */
    public static Launcher getLauncher(View view) {
        return (Launcher) BaseLauncher.getLauncher(view);
    }

    public static Launcher getLauncher(android.content.Context context) {
        return (Launcher) BaseLauncher.getLauncher(context);
    }

    public static boolean isDefaultThemeApplied() {
        return sIsDefaultThemeApplied;
    }

    /** Measures and lays out a view at once at its current size, so that its children have bounds. */
    public static void performLayoutNow(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    public boolean isCreatedSuccessfully() {
        return mCreatedSuccessfully;
    }

    public long getHomeDataCreateTime() {
        return mHomeDataCreateTime;
    }

    /** The dock, made for the hotseats on first use. */
    public DockController getDockController() {
        if (mDockController == null) {
            mDockController = DockFactory.create(getHotSeats(), getDragLayer(), this);
        }
        return mDockController;
    }

    /** The dimmer and blur over the home screen, made on first use. */
    public BlurController getBlurController() {
        if (mBlurController == null) {
            mBlurController = new BlurController(this);
        }
        return mBlurController;
    }

    /** The view that the split-screen change animations move: the screen content. */
    public View getSoscAnimatorView() {
        return getScreenContent();
    }

    /** Whether an overlay (the minus-one or feed page) is being scrolled over the workspace. */
    public boolean isOverLayoutInScroll() {
        return getWorkspace() != null && getWorkspace().getTranslationX() != 0f;
    }

    /** The shortcut menu layer in use now. */
    public ShortcutMenuLayer getVariableShortcutMenuLayer() {
        return getShortcutMenuLayer();
    }

    public boolean isFolderShowing() {
        return isFolderOpened();
    }

    public boolean isLapTopMode() {
        return LaptopModeUtils.isLaptopModeEnable(this);
    }

    /** The laptop-mode app window's controller, made on first use while laptop mode is on. */
    public AllAppsController getLaptopAllAppsController() {
        if (mLaptopAllAppsController == null && isLapTopMode()) {
            mLaptopAllAppsController = new AllAppsController(this, new ReadWriteLockHelper());
        }
        return mLaptopAllAppsController;
    }

    public AllAppsIndicator getAllAppsIndicator() {
        View indicator = getWorkspace().getScreenIndicator();
        return indicator instanceof AllAppsIndicator ? (AllAppsIndicator) indicator : null;
    }

    public Background getDragLayerBackground() {
        return (Background) findViewById(R.id.drag_layer_background);
    }

    /** The cover laid over the screen content while split-screen blurs it; made on first use. */
    public CoverImageView getSoscCoverImageView() {
        if (mSoscCoverImageView == null) {
            mSoscCoverImageView = new CoverImageView(this, null);
            mSoscCoverImageView.setVisibility(View.GONE);
            getDragLayer().addView(mSoscCoverImageView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return mSoscCoverImageView;
    }

    public boolean isGoogleOverlay() {
        return isGoogleMinusScreenShowing();
    }

    public boolean isMultiProcessMinusScreenShowing() {
        return isMinusScreenShowing() && !isGoogleMinusScreenShowing();
    }

    public boolean isRecentsContainerShowing() {
        return getRecentsContainer() != null && getRecentsContainer().getVisibility() == View.VISIBLE;
    }

    /** True when the launcher lays itself out in an orientation other than the display's. */
    public boolean isLauncherLayoutOrientNotTheSameWithSys() {
        int sysOrientation = getResources().getConfiguration().orientation;
        View root = getRootView();
        if (root == null || root.getWidth() == 0 || root.getHeight() == 0) {
            return false;
        }
        int layoutOrientation = root.getWidth() > root.getHeight()
                ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        return layoutOrientation != sysOrientation;
    }

    public boolean isOpeningAnimationInterrupted() {
        return mOpeningAnimationInterrupted;
    }

    /** Set by the folder animation when a folder's opening animation is cut short by a close. */
    public void setOpeningAnimationInterrupted(boolean interrupted) {
        mOpeningAnimationInterrupted = interrupted;
    }

    /** The launcher is blurred fully while a folder is open over the workspace. */
    public boolean isShouldBlur() {
        return isFolderOpened();
    }

    /** Hands a gesture status to the power keeper; gestures from a keyboard (touch false) are not told. */
    public void notifyPowerKeeperGesture(String status, boolean fromTouch) {
        if (!fromTouch) {
            return;
        }
        for (PowerKeeperManager.Status value : PowerKeeperManager.Status.values()) {
            if (value.name().equalsIgnoreCase(status)) {
                PowerKeeperManager.getInstance().notifyPowerKeeperGesture(value);
                return;
            }
        }
    }

    public void onScreenCellsChanged() {
        dispatchDeviceProfileChanged();
        getWorkspace().requestLayout();
    }

    public void addPinApp(PinShortcutInfo info) {
        ArrayList<IAppInfo> apps = new ArrayList<>();
        apps.add((IAppInfo) info);
        bindAppsAdded(apps);
    }

    public void refreshDrawerPinApp() {
        if (getAppsView() != null) {
            getAppsView().requestLayout();
        }
    }

    public void animateWallpaperZoom(boolean zoomOut) {
        View root = getRootView();
        if (root != null) {
            float scale = zoomOut ? Workspace.getScreenScaleRatio() : 1.0f;
            root.animate().scaleX(scale).scaleY(scale).start();
        }
    }

    public void clearAllResizeFrames() {
        getDragLayer().clearAllResizeFrames();
    }

    public void hideMirrorShortcutMenu() {
        hideShortcutMenuWithoutAnim();
    }

    public Object getShortcutMenuCurrentShowing() {
        return isInShortcutMenuState() ? getShortcutMenuLayer() : null;
    }

    /** Shows the home screen's menu (by entering editing) or, with false, closes the launcher menu sheet. */
    public void showMenu(boolean show) {
        if (!show) {
            getLauncherMenuHelper().showBottomSheetMenu(false);
        } else if (!isInEditing()) {
            getWorkspace().performFakeLongClick();
        }
    }

    /** How many small windows, normal and mini, are open; keyboard task switching starts after them. */
    public int getNomralAndMiniWindowNum() {
        return com.miui.home.smallwindow.SmallWindowStateHelper.getInstance().getAllSmallWindows().size();
    }

    public void showHomeScreen() {
        closeFolder(true);
        getWorkspace().moveToDefaultScreen(true);
    }

    public void showHomeScreenWithoutAnim() {
        closeFolder(false);
        getWorkspace().moveToDefaultScreen(false);
    }

    public void showOrHideAllAppsWindow() {
        if (mLaptopAllAppsController != null) {
            mLaptopAllAppsController.showWindow(!mLaptopAllAppsController.isShowLaptopAllApps());
        }
    }

    public void showOrHideRecent() {
        if (isRecentsContainerShowing()) {
            showHomeScreen();
        } else {
            getStateManager().goToState(LauncherState.OVERVIEW, true);
        }
    }

    public void updateItemPos(ItemInfo item, long screenId, long container, int cellX, int cellY) {
        item.screenId = screenId;
        item.container = container;
        item.cellX = cellX;
        item.cellY = cellY;
    }
}
