package com.miui.home.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceControl;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.android.systemui.fsgesture.IFsGestureCallback;
import com.android.systemui.fsgesture.IFsGestureService;
import com.miui.home.ItemIcon;
import com.miui.home.common.EventBusHandlerHolder;
import com.miui.home.common.StorageContextGetter;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.messages.CellCountChangeMessage;
import com.miui.home.common.messages.LauncherLoadingState;
import com.miui.home.common.messages.ScreenCellsChanged;
import com.miui.home.common.searchbarconfig.SearchBarConfig;
import com.miui.home.common.utils.HyperOsVersionUtils;
import com.miui.home.common.utils.KtUtilsKt;
import com.miui.home.dragdrop.DragListener;
import com.miui.home.dragdrop.DropAnimationListener;
import com.miui.home.dragdrop.ShortcutMenuDragListener;
import com.miui.home.folder.api.FolderOpenCloseCallback;
import com.miui.home.folder.api.IFolder;
import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.allapps.BaseAllAppsContainerView;
import com.miui.home.launcher.allapps.LauncherMode;
import com.miui.home.launcher.allapps.LauncherModeController;
import com.miui.home.launcher.allapps.category.HeaderElevationController;
import com.miui.home.launcher.compat.UserPresentAnimationCompat;
import com.miui.home.launcher.gadget.GadgetFactory;
import com.miui.home.launcher.hotseats.HotSeats;
import com.miui.home.launcher.multiselect.MultiSelectMonitor;
import com.miui.home.launcher.search.SearchEdgeLayout;
import com.miui.home.launcher.shortcuts.ShortcutMenuItem;
import com.miui.home.launcher.util.PowerKeeperManager;
import com.miui.home.launcher.widget.device.WidgetTouchDetector;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.model.api.Callbacks;
import com.miui.home.model.api.ILauncherModel;
import com.miui.home.model.api.IModel;
import com.miui.home.recents.GestureSoscController;
import com.miui.home.recents.TouchInteractionService;
import com.miui.home.safemode.SafeModeAspect;
import com.miui.home.settings.BaseSettingsSearchProvider;
import com.miui.home.state.api.StateListener;
import com.miui.home.temp_business_api.ILauncher;
import com.miui.internal.transition.IMiuiAppTransitionAnimationHelper;
import com.miui.launcher.sosc.interfaces.SoscingListener;
import com.miui.launcher.utils.BoostHelper;
import com.miui.launcher.utils.LauncherUtils;
import com.miui.launcher.utils.SdkVersion;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import miui.os.Build;
import miuix.core.util.FileUtils;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class BaseLauncher extends BaseDraggingActivity implements View.OnClickListener, View.OnLongClickListener, Callbacks, ItemIcon.OnSlideVerticallyListener, WallpaperColorChangedListener, DragListener, EventBusHandlerHolder, DropAnimationListener, StateListener, ShortcutMenuDragListener, SoscingListener, ILauncher, FolderOpenCloseCallback {
    private static JoinPoint.StaticPart ajc$tjp_0;
    public static SurfaceControl homeTaskSurfaceControl = null;
    public static final String[] specialClassSuffixEndArray = new String[]{".podcasts.PodcastsActivity"};
    private static boolean sConfigurationChanged = false;
    private static boolean sIsDefaultThemeApplied = false;
    public static boolean IS_NEED_ALPHA = true;
    private static final boolean sIsClipTransitionDevice = Build.DEVICE.startsWith("mione");
    private static final String MIUI_HOME_SPLASH_PATH = FileUtils.normalizeDirectoryName(Environment.getExternalStorageDirectory().getAbsolutePath()) + "Download/mihome_splash.jpg";

    static {
        ajc$preClinit();
    }

    private UserPresentAnimationCompat mAlphaAnimation;
    private AllAppsContainerView mAppsView;
    private String mCurrentLightSpeedIconPackageName;
    private DragController mDragController;
    private DragLayer mDragLayer;
    private DropTargetBar mDropTargetBar;
    private EditingEntryThumbnailView mEditingEntryView;
    private FolderOpenCloseCallback mFolderClingBlurView;
    public IFolder mFolderManager;
    private HotSeats mHotSeats;
    private boolean mIsRecentStyleGuideShown = false;
    private WeakReference<View> mLastClickServiceDeliveryRef;
    private WeakReference<View> mLastClickViewRef;
    private ShortcutInfo mLastLaunchApp;
    private ComponentName mLastLaunchComponentName;
    private LauncherCallbacks mLauncherCallbacks;
    protected ILauncherModel mModel;
    private SearchBarContainer mSearchBarContainer;
    private SearchEdgeLayout mSearchEdgeLayout;
    private ShakeMonitor mShakeMonitor;
    private LauncherStateManager mStateManager;
    private Binder mToken;
    private UserPresentAnimationCompat mUserPresentAnimation;
    private Workspace mWorkspace;
    private WorkspaceThumbnailView mWorkspacePreview;
    private IFsGestureService myInterface;
    private LauncherMode mLauncherMode = LauncherModeController.getCurrentMode();
    private boolean mIsPause = false;
    private final HashSet<ShortcutInfo> mAllLoadedShortcut = new HashSet<>();
    protected boolean mCreatedSuccessfully = false;
    private LongClickMessageHandler mLongClickMessageHandler = new LongClickMessageHandler();
    private LayoutPreviewHandler mLayoutPreviewHandler = new LayoutPreviewHandler();
    private Handler mHandler = new Handler();
    private HeaderElevationController mDrawerHeaderElevationController = new HeaderElevationController();
    private long mLastPauseTimeForNewInstall = -1;
    private final DeleteCellScreenMessageHandler mDeleteCellScreenMessageHandler = new DeleteCellScreenMessageHandler();
    private final Runnable mBoostResetRunnable = new Runnable() {
        public void run() {
            BoostHelper.getInstance().boost(BaseLauncher.this.mDragLayer, false);
        }
    };
    private IMiuiAppTransitionAnimationHelper mMiuiAppTransitionHelper = new MiuiAppTransitionCallback(this);
    private final Runnable mFsGestureStatusRefreshRunnable = new Runnable() {
        public void run() {
            boolean usingFsGesture = DeviceConfigs.usingFsGesture();
            boolean showBackGestureInEditingMode = DeviceConfig.showBackGestureInEditingMode();
            Log.e("Launcher", "mFsGestureStatusRefreshRunnable:run usingFsGesture=" + usingFsGesture + "   show=" + showBackGestureInEditingMode + "   focus=" + BaseLauncher.this.mWindowFocus + "   pause=" + BaseLauncher.this.mIsPause);
            // The gesture service binding is only required below Android R; from R on the status
            // is pushed even when no service interface is held.
            if ((BaseLauncher.this.myInterface != null || SdkVersion.ATLEAST_R) && usingFsGesture) {
                if (showBackGestureInEditingMode) {
                    // The refresh runs only while the window has focus or the activity is not
                    // paused; when both are lost the last reported status is left as is.
                    if (BaseLauncher.this.mWindowFocus || !BaseLauncher.this.mIsPause) {
                        // Landscape overview takes priority over every other state and reports a
                        // hidden status tagged with its own type string.
                        if (!BaseLauncher.this.isInState(LauncherState.OVERVIEW) || BaseLauncher.this.getRecentsContainer() == null || !BaseLauncher.this.getRecentsContainer().isInLandscapeOverview()) {
                            BaseLauncher baseLauncher = BaseLauncher.this;
                            boolean z = true;
                            // The back gesture is hidden (true) whenever any of these overlay,
                            // editing or split states holds; it is shown only on the plain
                            // workspace with none of them active.
                            if (!baseLauncher.isInNormalEditing() && !BaseLauncher.this.isFolderOpened() && !BaseLauncher.this.isInState(LauncherState.FEED_STATE) && !BaseLauncher.this.isInState(LauncherState.ALL_APPS) && !BaseLauncher.this.isInState(LauncherState.OVERVIEW) && !BaseLauncher.this.isInState(LauncherState.FEED_OVERLAY_STATE) && !BaseLauncher.this.isWidgetThumbnailViewShowing() && !BaseLauncher.this.isInState(LauncherState.SEARCH_OVERLAY_STATE) && !BaseLauncher.this.isInState(LauncherState.INTERNATIONAL_SEARCH_OVERLAY_STATE) && !BaseLauncher.this.isFolderSheetShow() && !GestureSoscController.getInstance().isHalfSplitAndNotMinimize()) {
                                z = false;
                            }
                            baseLauncher.notifyFsGestureHomeStatus(z);
                            return;
                        }
                        Log.d("Launcher", "mFsGestureStatusRefreshRunnable, in landscape overview, hide navStubView");
                        BaseLauncher.this.notifyFsGestureHomeStatus(true, "typefrom_landscape_overview");
                    }
                } else {
                    // When back gestures are not shown in editing mode, visibility simply follows
                    // window focus.
                    BaseLauncher baseLauncher2 = BaseLauncher.this;
                    baseLauncher2.notifyFsGestureHomeStatus(baseLauncher2.mWindowFocus);
                }
            }
        }
    };
    private boolean mOverlayANRGuardActive = false;
    private long mLastFocusLostTime = 0;
    private boolean mWindowFocus = false;
    private final Runnable mAlphaRecoveryRunnable = new Runnable() {
        public void run() {
            BaseLauncher.this.checkAlphaRecovery();
        }
    };
    private Runnable mCloseFolderRunnable = new Runnable() {
        public void run() {
            if (BaseLauncher.this.isFolderOpened()) {
                BaseLauncher.this.closeFolder();
            }
        }
    };
    private Runnable mInvalidateWorkspaceThumbnailRunnable = new Runnable() {
        public void run() {
            BaseLauncher.this.mWorkspacePreview.invalidateThumbnails();
        }
    };
    private boolean mStartedMamlAnimation = false;
    private boolean mFsGestureServiceBinded = false;
    private int[] mIconLocation = new int[2];
    private IFsGestureCallback mFsCallback = new FsCallback(this);
    /**
     * When the service connects, the callback is registered and the current back gesture status is
     * pushed at once. A RemoteException is only printed, so the service stays bound without a
     * callback.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder binder) {
            BaseLauncher.this.myInterface = IFsGestureService.Stub.asInterface(binder);
            if (BaseLauncher.this.myInterface != null) {
                try {
                    BaseLauncher.this.myInterface.registerCallback("com.miui.home", BaseLauncher.this.mFsCallback);
                    BaseLauncher.this.notifyBackGestureStatus();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            Log.i("Launcher", "连接Service 成功");
        }

        public void onServiceDisconnected(ComponentName name) {
            BaseLauncher.this.disconnectFsGuestureService();
            Log.e("Launcher", "连接Service 失败");
        }
    };
    private float mOverLayoutProgress = -1.0f;
    private boolean mIsAttachedToWindow = false;
    private boolean mSecurityHideStarted = false;
    private boolean mIsAppWidgetHostStartedListening = false;
    private int mSoftInputMode = -1;
    private WidgetSizeOptionUpdateHandler mWidgetSizeOptionUpdateHandler = new WidgetSizeOptionUpdateHandler();
    private ModuleMessageHandler mModuleMessageHandler = new ModuleMessageHandler();
    private RecentMessageHandler mRecentMessageHandler = new RecentMessageHandler();
    /**
     * Both hooks only remember the touched host view weakly and return false, so the touch is
     * never consumed here.
     */
    private WidgetTouchDetector mWidgetTouchDetector = new WidgetTouchDetector() {
        public boolean onWidgetTouched(MotionEvent event, View hostView) {
            BaseLauncher.this.mLastClickViewRef = new WeakReference<>(hostView);
            return false;
        }

        public boolean onServiceDeliveryTouched(MotionEvent event, View hostView) {
            BaseLauncher.this.mLastClickServiceDeliveryRef = new WeakReference<>(hostView);
            return false;
        }
    };
    private final StopUnlockAnimMessageHandler mStopUnlockAnimMessageHandler = new StopUnlockAnimMessageHandler();
    private final StopEditEnterAnimMessageHandler mStopEditEnterAnimMessageHandler = new StopEditEnterAnimMessageHandler();
    private IconScaleMessageHandler mIconScaleMessageHandler = new IconScaleMessageHandler();

    /**
     * Builds the static join point for onCreate that onCreate passes to SafeModeAspect. It must
     * run in the static initializer, before any instance is created.
     */
    private static void ajc$preClinit() {
        Factory factory = new Factory("BaseLauncher.java", BaseLauncher.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("4", "onCreate", "com.miui.home.launcher.BaseLauncher", "android.os.Bundle", "savedInstanceState", "", "void"), 1138);
    }

    public BaseLauncher() {
        // The callbacks flavour is fixed at construction by the build type and is not changed
        // later.
        setLauncherCallbacks(Build.IS_INTERNATIONAL_BUILD ? new LauncherCallbacksGlobal(this) : new LauncherCallbacksChinese(this));
    }

    public void clearLastLaunchApp() {
        this.mLastLaunchApp = null;
    }

    public Handler getHandler() {
        return this.mHandler;
    }

    /**
     * Must run after member injection, since mFolderManager is null until then.
     */
    protected void injectMembersFinished() {
        this.mFolderManager.addCallback(this);
        this.mFolderManager.addCallback(this.mFolderClingBlurView);
    }

    public void setLastLaunchApp(ShortcutMenuItem item) {
        // Iterates over a copy so that changes to the loaded shortcut set during the scan cannot
        // break the iteration. Only the first matching shortcut is taken; if none matches, the
        // previous last-launch values are kept.
        Iterator<ShortcutInfo> iterator = new HashSet<>(this.mAllLoadedShortcut).iterator();
        while (iterator.hasNext()) {
            ShortcutInfo tmpInfo = iterator.next();
            if (item.isEquals(tmpInfo)) {
                this.mLastLaunchApp = tmpInfo;
                ShortcutInfo shortcutInfo = this.mLastLaunchApp;
                if (shortcutInfo != null) {
                    this.mLastLaunchComponentName = shortcutInfo.getComponentName();
                }
                return;
            }
        }
    }

    private void requestPowerKeeperPermissionIfNeed() {
        // The permission check runs on the background executor rather than the main thread. When
        // the permission is already granted, the request is skipped and PowerKeeperManager is told
        // directly.
        TouchInteractionService.BACKGROUND_EXECUTOR.getHandler().post(() -> {
            if (ContextCompat.checkSelfPermission(this, "miui.permission.powerkeeper.HIDDEN_MODE_PROVIDER") != 0) {
                Log.d("Launcher", "request miui.permission.powerkeeper.HIDDEN_MODE_PROVIDER");
                try {
                    // Request code 3 identifies this request when the permission result comes
                    // back. A failure to request is only logged.
                    ActivityCompat.requestPermissions(this, new String[]{"miui.permission.powerkeeper.HIDDEN_MODE_PROVIDER"}, 3);
                } catch (Exception e) {
                    Log.d("Launcher", "error request miui.permission.powerkeeper.HIDDEN_MODE_PROVIDER", e);
                }
            } else {
                PowerKeeperManager.getInstance().setPowerKeeperPermissionGranted(true);
            }
        });
    }

    /**
     * The intent's component wins; the shortcut's component is used only when the intent is null
     * or has no component. A null intent keeps the previous component name, which may then be
     * stale for the new shortcut.
     */
    public void setLastLaunchApp(ShortcutInfo info, Intent intent) {
        this.mLastLaunchApp = info;
        if (intent != null) {
            this.mLastLaunchComponentName = intent.getComponent();
        }
        if (this.mLastLaunchComponentName == null) {
            ShortcutInfo shortcutInfo = this.mLastLaunchApp;
            if (shortcutInfo != null) {
                this.mLastLaunchComponentName = shortcutInfo.getComponentName();
            }
        }
    }

    public ShortcutInfo getLastLaunchApp() {
        StringBuilder sb = new StringBuilder();
        sb.append("getLastLaunchApp, pkg=");
        ShortcutInfo shortcutInfo = this.mLastLaunchApp;
        Object obj = "null";
        sb.append(shortcutInfo == null ? obj : shortcutInfo.getPackageName());
        Log.d("Launcher", sb.toString());
        return this.mLastLaunchApp;
    }

    public ComponentName getLastLaunchComponentName() {
        return this.mLastLaunchComponentName;
    }

    /**
     * Every message handler must be listed here to receive bus events; a new handler that is left
     * out gets none.
     */
    public List<Object> getEventBusHandlers() {
        return Arrays.asList(new Object[]{this.mLongClickMessageHandler, this.mDeleteCellScreenMessageHandler, this.mModuleMessageHandler, this.mRecentMessageHandler, this.mWidgetSizeOptionUpdateHandler, this.mLayoutPreviewHandler, this.mIconScaleMessageHandler, this.mStopUnlockAnimMessageHandler, this.mStopEditEnterAnimMessageHandler});
    }

    public boolean isSearchEdgeShowing() {
        SearchEdgeLayout searchEdgeLayout = this.mSearchEdgeLayout;
        return searchEdgeLayout != null && searchEdgeLayout.isSearchEdgeShowing();
    }

    /**
     * Two separate cached instances are kept, one for each result of shouldShowAlphaAnimation, so
     * switching mode never reuses the animation built for the other path. Each is created lazily
     * on first request.
     */
    public UserPresentAnimationCompat getUserPresentAnimation() {
        if (!shouldShowAlphaAnimation()) {
            if (this.mUserPresentAnimation == null) {
                this.mUserPresentAnimation = UserPresentAnimationCompat.createUserPresentAnimation(this);
            }
            return this.mUserPresentAnimation;
        }
        if (this.mAlphaAnimation == null) {
            this.mAlphaAnimation = UserPresentAnimationCompat.createUserPresentAnimation(this);
        }
        return this.mAlphaAnimation;
    }

    /**
     * Order matters here: the mode field is updated before setupAppsView and loadScreenSize, which
     * read it, and the screen size is reloaded before the workspace padding and the forced reload.
     */
    public void onLauncherModeChanged() {
        this.mDropTargetBar.onCancelUninstall(false, true);
        AsyncTaskExecutorHelper.getEventBus().post(new LauncherLoadingState("launcher_mode_changed", true));
        GlobalSearchUtil.updatePullDownGestureGlobalSearch();
        this.mLastPauseTimeForNewInstall = -1;
        BaseSettingsSearchProvider.sendBroadcastForUpdateSearchResult(getApplicationContext());
        this.mLauncherMode = LauncherModeController.getCurrentMode();
        setupAppsView();
        BaseAllAppsContainerView appsView = this.mAppsView;
        if (appsView != null) {
            appsView.resetAppsWhenLauncherModeChanged();
        }
        // The drag layer is hidden while the layout is rebuilt for the new mode.
        this.mDragLayer.setVisibility(View.INVISIBLE);
        DeviceConfig.INSTANCE.get(this).loadScreenSize(this, getResources(), 3, this.mLauncherMode);
        this.mWorkspace.updateWorkspacePaddingTop();
        updateLauncherProvider();
        // The indicator position is refreshed here only in drawer or elderly mode, or while
        // paused.
        if (needCompensationExecution() || isPause()) {
            this.mWorkspace.updateIndicatorPosition(this.mIsPause);
        }
        forceReload();
        // The search bar observer is registered or unregistered to match the current setting after
        // the mode switch.
        if (SearchBarConfig.isHideSearchBarSetting()) {
            unregisterSearchBarObserver();
        } else {
            registerSearchBarObserver();
        }
        if (isDefaultScreenPreviewShowing()) {
            showDefaultScreenPreviewView(false);
        }
        this.mSearchBarContainer.refreshSearchBarEnable();
    }

    private boolean needCompensationExecution() {
        return isDrawerMode() || isElderlyManMode();
    }

    public void screenCellsChangeConfirmed(String cellsSize) {
        AnalyticalDataCollector.trackScreenCellsSizeChanged(cellsSize);
        AsyncTaskExecutorHelper.getEventBus().post(new ScreenCellsChanged());
        AsyncTaskExecutorHelper.getEventBus().post(new CellCountChangeMessage());
        updateLauncherProvider();
        IModel.Companion.getInstance().getLauncherModel().removeInvalidateDatabase(this, true);
    }

    /**
     * A drag in progress is cancelled, and the app view and folders are closed, before the model
     * reloads, so no UI keeps references to items being replaced.
     */
    public void forceReload() {
        this.mDragController.cancelDrag();
        hideAppView();
        closeFolder(false, false, true);
        this.mModel.forceReload(this, this.mLauncherMode);
        MultiSelectMonitor.getMonitor().forceReload();
        this.mEditingEntryView.forceReload();
        this.mHotSeats.updateIconSize();
        GadgetFactory.resetMtzGadgetList();
        getLauncherMenuHelper().showBottomSheetMenu(false);
        LauncherCallbacks launcherCallbacks = this.mLauncherCallbacks;
        if (launcherCallbacks != null) {
            launcherCallbacks.onLauncherModelReload(this.mLauncherMode);
        }
    }

    public String getCurrentLightSpeedIconPackageName() {
        return this.mCurrentLightSpeedIconPackageName;
    }

    public ShakeMonitor getShakeMonitor() {
        return this.mShakeMonitor;
    }

    public HeaderElevationController getDrawerHeaderElevationController() {
        return this.mDrawerHeaderElevationController;
    }

    // Body of onCreate, run by SafeModeAspect around the onCreate join point.
    static final void onCreate_aroundBody0(BaseLauncher launcher, Bundle savedInstanceState, JoinPoint joinPoint) {
        // The finally block reports to SafeModeAspect even when creation throws, and the outer
        // catch then passes the original Throwable on unchanged.
        try {
            try {
                Log.d("Launcher", "onCreate: " + HyperOsVersionUtils.MIUI_BIG_VERSION, KtUtilsKt.newThrowableIfDebug());
                Log.d("Launcher_Density", "onCreate-------before super: " + launcher.getResources().getDisplayMetrics().density);
                launcher.super$onCreate(savedInstanceState);
                Log.d("Launcher_Density", "onCreate-------after super: " + launcher.getResources().getDisplayMetrics().density);
                // The created flag, the settings read and the state listener registration all
                // depend on the pre-flag step succeeding; if it returns false they are skipped and
                // mCreatedSuccessfully stays false.
                if (launcher.onCreateBeforeSetCreatedFlag()) {
                    launcher.mCreatedSuccessfully = true;
                    // The guide counts as shown only when the global setting equals 1; a missing
                    // setting falls back to 0 and so reads as not shown.
                    launcher.mIsRecentStyleGuideShown = Settings.Global.getInt(launcher.getContentResolver(), "recents_new_layout_style_guide", 0) == 1;
                    launcher.onCreateAfterSetCreatedFlag(savedInstanceState);
                    launcher.mStateManager.addStateListener(launcher);
                }
            } finally {
                SafeModeAspect.aspectOf().onActivityMethodAfter(joinPoint);
            }
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onCreate only packages its arguments and the join point; the real work runs in
        // onCreate_aroundBody0 through the closure handed to SafeModeAspect.
        Object[] args = {this, savedInstanceState, Factory.makeJP(ajc$tjp_0, this, this, savedInstanceState)};
        SafeModeAspect.aspectOf().replaceActivityOnCreate(new BaseLauncher$AjcClosure1(args).linkClosureAndJoinPoint(69648));
    }

    /**
     * Marks the process as foreground with a fresh Binder token. Failures are logged and otherwise
     * ignored.
     */
    private void doSelfProtect() {
        try {
            this.mToken = new Binder();
            LauncherUtils.setProcessForeground(this.mToken);
        } catch (Exception e) {
            Log.e("Launcher", "setProcessForeground", e);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(StorageContextGetter.getContext(newBase));
    }
}
