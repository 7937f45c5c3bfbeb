package com.miui.home.launcher;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.provider.MiuiSettings;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import com.android.systemui.shared.recents.sosc.SoscSplitScreenController;
import com.android.systemui.shared.system.InteractionJankMonitorWrapper;
import com.miui.home.ItemIcon;
import com.miui.home.app.R;
import com.miui.home.common.ContextProvider;
import com.miui.home.common.EventBusHandlerHolder;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.messages.LauncherLifecycleMessage;
import com.miui.home.common.multithread.BackgroundThread;
import com.miui.home.common.multithread.Executors;
import com.miui.home.common.utils.AndroidVersionUtils;
import com.miui.home.common.utils.BlurUtilities;
import com.miui.home.common.utils.DeviceTypeUtils;
import com.miui.home.common.utils.MemoryUtils;
import com.miui.home.dragdrop.DragListener;
import com.miui.home.dragdrop.DragSource;
import com.miui.home.dragdrop.DropAnimationListener;
import com.miui.home.dragdrop.ShortcutMenuDragListener;
import com.miui.home.folder.api.FolderOpenCloseCallback;
import com.miui.home.folder.api.IFolderCling;
import com.miui.home.isolate.UserUtils;
import com.miui.home.isolate.security.SecurityHide;
import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.allapps.LauncherMode;
import com.miui.home.launcher.allapps.LauncherModeController;
import com.miui.home.launcher.allapps.hideapps.HideAppsTransferController;
import com.miui.home.launcher.common.BlurUtils;
import com.miui.home.launcher.common.FoldScreenModeObserver;
import com.miui.home.launcher.common.ForegroundTaskQueue;
import com.miui.home.launcher.common.UnlockAnimationStateMachine;
import com.miui.home.launcher.common.UnlockAnimationStateMachineFold;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.common.userUnlock.UserUnlockController;
import com.miui.home.launcher.fold.FoldQuitEditModeInterceptor;
import com.miui.home.launcher.multiselect.MultiSelectMonitor;
import com.miui.home.launcher.overlay.assistant.AssistantInstallController;
import com.miui.home.launcher.overlay.assistant.AssistantOverlayTransitionController;
import com.miui.home.launcher.overlay.feed.FeedOverlayTransitionController;
import com.miui.home.launcher.overlay.internationalsearch.InternationalSearchOverlayTransitionController;
import com.miui.home.launcher.overlay.search.SearchOverlayTransitionController;
import com.miui.home.launcher.servicedeliver.ServiceDeliveryReplaceHelper;
import com.miui.home.launcher.sound.SoundPoolHelper;
import com.miui.home.launcher.touch.FeedTransController;
import com.miui.home.launcher.uninstall.UninstallController;
import com.miui.home.launcher.uninstall.UninstallReminderCloudControlHelper;
import com.miui.home.launcher.util.DeviceStateManager;
import com.miui.home.launcher.util.ViewRootImplHook;
import com.miui.home.launcher.wallpaper.DesktopWallpaperManager;
import com.miui.home.launcher.widget.device.LauncherWidgetLayoutFactory;
import com.miui.home.launcher.widget.device.MIUIWidgetDeviceAdapter;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.library.utils.CPUBooster;
import com.miui.home.model.api.Callbacks;
import com.miui.home.model.api.ILauncherModel;
import com.miui.home.model.api.IModel;
import com.miui.home.multithread.LauncherAsyncTaskExecutorHelper;
import com.miui.home.recents.LauncherAppTransitionManager;
import com.miui.home.recents.RecentsModel;
import com.miui.home.recents.util.RotationHelper;
import com.miui.home.settings.LauncherGestureController;
import com.miui.home.smallwindow.SmallWindowStateHelper;
import com.miui.home.state.api.EditStateChangeReason;
import com.miui.home.state.api.StateListener;
import com.miui.home.temp_business_api.ILauncher;
import com.miui.internal.transition.IMiuiAppTransitionAnimationHelper;
import com.miui.launcher.sosc.interfaces.SoscingListener;
import com.miui.launcher.utils.ActivityUtilsCompat;
import com.miui.launcher.utils.BoostRtHelper;
import com.miui.launcher.utils.DisplayManagerGlobalUtils;
import com.miui.launcher.utils.MiuiWindowManagerUtils;
import com.miui.launcher.utils.StatusBarController;
import java.lang.reflect.Field;
import java.util.function.Consumer;

public class BaseLauncher extends BaseDraggingActivity implements View.OnClickListener, View.OnLongClickListener,
        Callbacks, ItemIcon.OnSlideVerticallyListener,
        WallpaperColorChangedListener, DragListener, EventBusHandlerHolder,
        DropAnimationListener, StateListener, ShortcutMenuDragListener, SoscingListener, ILauncher, FolderOpenCloseCallback {

    protected ILauncherModel mModel;
    private LauncherMode mLauncherMode = LauncherModeController.getCurrentMode();

    private LauncherStateManager mStateManager;
    private SpannableStringBuilder mDefaultKeySsb = null;
    private View mLauncherView;
    private LauncherCallbacks mLauncherCallbacks;
    private SoundPoolHelper mSoundPoolHelper;

    private AppUsageMonitor mAppUsageMonitor;

    private boolean mWorkspaceLoading = true;
    private Workspace mWorkspace;
    private DesktopWallpaperManager mDesktopWallpaperManager;
    private UninstallController mUninstallController;
    private UserUnlockController mUserUnlockController;
    private ShakeMonitor mShakeMonitor;
    private RotationHelper mRotationHelper;
    private DeviceStateManager.FoldStateListenerHolder mFoldStateListenerHolder;
    private FoldQuitEditModeInterceptor mEditModeChangeController;
    private LauncherAppTransitionManager mAppTransitionManager;
    private LauncherAppWidgetHost mAppWidgetHost;
    private AppWidgetManager mAppWidgetManager;
    private LauncherAppWidgetHost mQuickSearchBarWidgetHost;
    private int mCurrentDisplayRotation;
    private Application mLauncherApp;
    private StatusBarController mStatusBarController;

    ForegroundTaskQueue mForegroundTaskQueue;
    UnlockAnimationStateMachine mUnlockAnimationStateMachine;
    ViewRootImplHook mViewRootImplHook;

    private NotificationHelper mNotificationCallback = null;
    private LauncherLifecycleLog mLifecycleLog = new LauncherLifecycleLog(this);
    private FallbackHomeCompat mFullbackHome = new FallbackHomeCompat(this);
    private Configuration mOldConfig;
    private ApplicationsMessage mApplicationsMessage;
    private SmallWindowStateCallbackForLauncher smallWindowStateCallbackForLauncher;
    private AppPairController mAppPairController;
    private LauncherServiceDeliveryWidgetDelegate serviceDeliveryWidgetDelegate;

    private FeedOverlayTransitionController mFeedOverlayController;
    private AssistantOverlayTransitionController mAssistantOverlayController;
    private SearchOverlayTransitionController mSearchOverlayController;
    private AssistantInstallController mAssistantOverlayInstallController;
    private LauncherGestureController mLauncherGestureController;
    private FeedTransController mFeedTransController;
    private MinusOneScreenView mMinusOneScreenView;
    private LauncherThemeController mLauncherThemeController;
    private MIUIWidgetDeviceAdapter mMIUIWidgetDeviceAdapter;
    private InternationalSearchOverlayTransitionController mInternationalSearchOverlayController;


    private FoldScreenModeObserver mDarkModeScreenModeObserver;
    private String mCurrentLightSpeedIconPackageName;
    public ServiceDeliveryReplaceHelper serviceDeliveryReplaceHelper;

    //adapt folder
    private IFolderCling mFolderCling;
    private SlideUpDownTipsController slideUpDownTipsController;

    public boolean mWaitingForMarketDetail;

    private final ScreenLockedListener mKeyguardLockedStateListener = new ScreenLockedListener(this);


    @Override
    protected void onCreateBeforeSuper(Bundle savedInstanceState) {
        // Clearing the saved fragment and lifecycle state makes a re-created launcher build its UI
        // from scratch instead of restoring stale fragments against views that setupViews has not
        // yet created.
        if (savedInstanceState != null) {
            savedInstanceState.putParcelable("android:fragments", null);
            savedInstanceState.putParcelable("android:support:fragments", null);
            savedInstanceState.putParcelable("androidx.lifecycle.BundlableSavedStateRegistry.key", null);
        }

        // The state manager is created before the super call so that anything the base class
        // triggers during creation already finds it in place.
        mStateManager = new LauncherStateManager(this);
        slideUpDownTipsController = new SlideUpDownTipsController(this);
    }

    /**
     * Returns false when this instance must not go on creating, either because the fallback home
     * check wants the process killed or because a launcher already runs in the home stack; the
     * caller is expected to stop further setup on false.
     */
    private boolean onCreateBeforeSetCreatedFlag() {
        getTheme().applyStyle(R.style.LauncherTheme_PreferenceOverlay_DayNight, true);
        if (DeviceConfigs.isSupportWideColorGamutDevice(this)) {
            changeWCG(this);
        }
        LauncherWidgetLayoutFactory.syncOriginDensityInfo();

        // A copy is kept rather than the live object, so that a later configuration change can be
        // compared against the values at creation.
        mOldConfig = new Configuration(getResources().getConfiguration());

        // The CPU boost runs for 4000 ms and the main and render thread boost below for 3000 ms,
        // covering the heavy start-up work that follows.
        CPUBooster.getInstance().boostCpuToMax(4000);

        mLifecycleLog.onCreate();

        UninstallReminderCloudControlHelper.onLauncherActivityCreate();
        MemoryUtils.removeTrimMemoryInSubThreadCallbacks();
        mStatusBarController = new StatusBarController(this, BackgroundThread.getHandler().getLooper());
        // This check sits early so that an instance that is about to go away skips the model
        // loading, view inflation and receiver registration below.
        if (mFullbackHome.needKillSelf()) {
            return false;
        }
        mWorkspaceLoading = true;
        ScreenLoaderHelper.getInstance().resetLoadStatus();
        String caller = getCallingPackage();
        if (!TextUtils.isEmpty(caller)) {
            AnalyticalDataCollector.trackHomeCreated(caller);
        }
        // Only one launcher activity may live. If an older one exists and this new one is outside
        // the home stack, the new one finishes; otherwise the old one finishes and this one takes
        // over.
        Activity activity = Application.getLauncher();
        if (activity != null) {
            if (!ActivityUtilsCompat.inHomeStack(this)) {
                Log.w("Launcher", "kill new one:" + caller);
                finish();
                return false;
            }

            Log.w("Launcher", "new launcher in home stack, old launcher is not, kill old:" + caller);
            activity.finish();
        }
        BoostRtHelper.getInstance().boostMainThreadAndRenderThread(3000L, null);
        LauncherSoscController.getInstance().register(this);

        SoscSplitScreenController.getInstance().updatePreloadBounds(DeviceConfigs.isScreenOrientationLandscape());

        mUserUnlockController = new UserUnlockController(this);
        if (AndroidVersionUtils.ATLEAST_NOUGAT) {
            mUserUnlockController.registerBroadcastReceiver(this);
        }
        mLauncherThemeController = new LauncherThemeController(this);
        mLauncherGestureController = new LauncherGestureController(this);
        //multi select feature start
        MultiSelectMonitor.getMonitor().resetMultiSelectMonitor();
        Utilities.registerAppTransitionAnimationHelper(Application.getInstance(), mMiuiAppTransitionHelper);

        Window window = getWindow();

        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        );
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        MiuiWindowManagerUtils.setExtraFlag(window, 1, 1);
        window.setFormat(PixelFormat.RGBA_8888);
        adaptPNotchScreen(window);

        doSelfProtect();
        AsyncTaskExecutorHelper.initDefaultExecutor();

        mLauncherApp = Application.getLauncherApplication(this);

        // The application must point at this launcher before callbacks are added and the loader
        // starts, because loader callbacks may reach the launcher through the application.
        mLauncherApp.setLauncher(this);
        IModel.Companion.getInstance().getLauncherModel().addCallbacks(this);

        // The same model instance that received this activity as a callback is kept here, so
        // startLoader further down reports back to this activity.
        mModel = IModel.Companion.getInstance().getLauncherModel();

        mModel.getAllAppList().setAppFilter();

        initSetupWizardHelper(getIntent());
        // The mode returned here replaces the one read at field initialisation and is the mode
        // passed both to startLoader and to the launcher callbacks.
        mLauncherMode = reloadDeviceConfig(true);
        registerBroadcastReceivers();
        registerRussiaNetworkCallback();
        BlurUtilities.setBackgroundBlurEnabled();

        mAppUsageMonitor = new AppUsageMonitor(this);
        smallWindowStateCallbackForLauncher = new SmallWindowStateCallbackForLauncher();
        SmallWindowStateHelper.getInstance().addCallback(smallWindowStateCallbackForLauncher);

        mAppWidgetManager = AppWidgetManager.getInstance(this);
        // 1024 and 1026 are the host ids of two separate widget hosts, so home screen widgets and
        // the quick search bar widget are tracked apart.
        mAppWidgetHost = new LauncherAppWidgetHost(getApplicationContext(), this, 1024);
        mQuickSearchBarWidgetHost = new LauncherAppWidgetHost(getApplicationContext(), this, 1026);

        // start the widget hosts once the user is unlocked
        LauncherAsyncTaskExecutorHelper.waitForUnlockAndRunOnUiThread(() -> {
            mAppWidgetHost.initWidgetHost(null);

        }, e -> {
            Log.d("Launcher", "tryToRegisterWidgetListener", e);
        });
        LauncherAsyncTaskExecutorHelper.waitForUnlockAndRunOnUiThread(() -> {
            mQuickSearchBarWidgetHost.initWidgetHost(null);
        }, e -> {
            Log.d("Launcher", "tryToRegisterWidgetListener", e);
        });

        mFeedTransController = new FeedTransController(this);
        mFeedOverlayController = new FeedOverlayTransitionController(this);
        mAssistantOverlayController = new AssistantOverlayTransitionController(this);
        mSearchOverlayController = new SearchOverlayTransitionController(this);

        mAssistantOverlayInstallController = new AssistantInstallController(this);
        mInternationalSearchOverlayController = new InternationalSearchOverlayTransitionController(this);

        mShakeMonitor = new ShakeMonitor(this);
        mApplicationsMessage = new ApplicationsMessage(this);

        mUnlockAnimationStateMachine = DeviceTypeUtils.isFoldDevice() ? new UnlockAnimationStateMachineFold(this) : new UnlockAnimationStateMachine(this);
        mViewRootImplHook = ViewRootImplHook.getInstance();

        // The layout without the minus-one screen is chosen when that screen must be hidden, and
        // in that case mMinusOneScreenView can stay null.
        if (DeviceConfig.needHideMinusScreen()) {
            mLauncherView = LayoutInflater.from(this).inflate(R.layout.launcher_without_minus_screen, null);
        } else {
            mLauncherView = LayoutInflater.from(this).inflate(R.layout.launcher, null);
        }
        // The content view must be set before setupViews, which looks up views inside it, and
        // before startLoader, whose callbacks bind into those views.
        setContentView(mLauncherView);

        mDesktopWallpaperManager = new DesktopWallpaperManager(this);

        setupViews();

        initConflictItems();

        // Loading starts only after the views and conflict items are ready, because the loader
        // delivers its results into them.
        mModel.startLoader(this.getApplicationContext(), true, mLauncherMode);

        //retrieve recent apps in advance
        RecentsModel.getInstance(this).startTaskLoader();
        mForegroundTaskQueue = new ForegroundTaskQueue();

        // Screen 1 is selected so the launcher opens on the home page rather than on the minus-one
        // screen at index 0.
        if (mMinusOneScreenView != null) {
            mMinusOneScreenView.setCurrentScreen(1);
            mMinusOneScreenView.setScreenTransitionType(1);
        }
        return true;
    }

    /**
     * Runs after the created flag is set; the steps here rely on views and the model that
     * onCreateBeforeSetCreatedFlag has already set up.
     */
    private void onCreateAfterSetCreatedFlag(Bundle savedInstanceState) {
        // The default key buffer starts empty with its cursor at position 0.
        mDefaultKeySsb = new SpannableStringBuilder();
        Selection.setSelection(mDefaultKeySsb, 0);
        mNotificationCallback = new NotificationHelper(this);

        initLauncher();

        initPocoHideAppsTransfer();
        updateAssistantOpen();
        DeviceConfig.checkIsNetworkConnectedAsync();
        // Every handler is unregistered before it is registered again, so a re-created launcher
        // never ends up registered twice with the shared event bus.
        doAllEventBusHandlers((Object eventBusHandler) -> {
            if (AsyncTaskExecutorHelper.getEventBus().isRegistered(eventBusHandler)) {
                AsyncTaskExecutorHelper.getEventBus().unregister(eventBusHandler);
            }
        });
        doAllEventBusHandlers(eventBusHandler -> AsyncTaskExecutorHelper.getEventBus().register(eventBusHandler));

        if (mLauncherCallbacks != null) {
            mLauncherCallbacks.onCreate(savedInstanceState, mLauncherMode);
        }
        DeviceConfig.checkSystemUIFsgVersion();

        SecurityHide.getSecurityHideItemsAsync(this);
        mUninstallController = new UninstallController(this);
        // The lifecycle message is posted only after the handlers above are registered, so they
        // receive it.
        AsyncTaskExecutorHelper.getEventBus().post(new LauncherLifecycleMessage(0));

        Utilities.registerDisplayListener(this, mDisplayListener, null);
        mAppTransitionManager = LauncherAppTransitionManager.newInstance(getApplicationContext());
        mRotationHelper = new RotationHelper(this);
        mRotationHelper.initialize();

        // The rotation at creation is stored as the baseline that later display changes are
        // compared against.
        mCurrentDisplayRotation = DisplayManagerGlobalUtils.getRotation();
        mSoundPoolHelper = new SoundPoolHelper(this);

        mCurrentLightSpeedIconPackageName = MiuiSettings.System.getString(this.getContentResolver(), "light_speed_app");
        requestPowerKeeperPermissionIfNeed();
        mMIUIWidgetDeviceAdapter = MIUIWidgetDeviceAdapter.getDeviceAdapter(this, mDesktopWallpaperManager);
        mAppPairController = new AppPairController(this);
        initFoldParam();
        DeviceConfig.setContextPriorityHigh();

        serviceDeliveryWidgetDelegate = new LauncherServiceDeliveryWidgetDelegate(this);
        LauncherAsyncTaskExecutorHelper.waitForUnlockAndRunOnUiThread(() -> {
            serviceDeliveryWidgetDelegate.initWidgetHost();
        }, e -> {
            Log.d("Launcher", "tryToRegisterServiceDeliveryWidgetListener", e);
        });
        serviceDeliveryReplaceHelper = new ServiceDeliveryReplaceHelper(this);

        if (DeviceConfigs.isSpecialFDevice()) {
            registerSpecialFDeviceStateCallback();
        }
        KeyguardStateListener.sInstance.registerKeyguardStateListenerIfNeed(mKeyguardLockedStateListener);
        HighContrastTextStateChangeHelper.getInstance().registerHighContrastTextStateChangeListener(getWindow().getDecorView());
        // The jank monitor only gets a default view when a root view exists.
        if (getRootView() != null) {
            InteractionJankMonitorWrapper.getInstance().setDefaultViewForJankMonitor(getRootView());
        }
    }

    /**
     * Called when the screen locks. It dismisses the uninstall dialog and its blackout effect
     * without animation, closes an open folder, and leaves normal editing.
     */
    private void cleanupOnScreenLocked() {
        uninstallDialogBlackoutEffectWithoutAnim();
        cancelUninstallDialog();

        if (isCloseFolderWhenScreenLocked()) {
            closeFolder(false);
        }

        if (isInNormalEditing()) {
            setEditingState(7,
                    new EditStateChangeReason("event_lock"));
        }
    }

    /**
     * An open folder stays open while the user is waiting on a market detail page, so returning to
     * it does not lose the folder.
     */
    private boolean isCloseFolderWhenScreenLocked() {
        return isFolderOpened() && !mWaitingForMarketDetail;
    }

    private void registerSpecialFDeviceStateCallback() {
        // The fold state value is ignored; any fold state change closes the folder.
        Consumer<Boolean> consumer = b -> {
            closeFolder(false, false, true);
        };
        mFoldStateListenerHolder =
                DeviceStateManager.registerFoldStateCallback(Executors.MAIN_EXECUTOR, this, consumer);
    }

    @Override
    public ILauncherModel getModel() {
        return mModel;
    }

    @Override
    public boolean isDragFromAllAppsContainer(DragSource source) {
        return (source instanceof AllAppsContainerView);
    }

    /**
     * Gets the white list on a background thread once the device is unlocked; while it is still
     * locked the work is put off until user unlock, and it is skipped if no unlock controller
     * exists.
     */
    private void initPocoHideAppsTransfer() {
        if (UserUtils.isDeviceUnlocked(ContextProvider.INSTANCE.getAppContext())) {
            Log.i("HideAppsTransferControl", "isDeviceUnlocked");
            BackgroundThread.post(() -> HideAppsTransferController.INSTANCE.getWhiteListToTransfer(getApplicationContext()));
        } else {
            if (mUserUnlockController != null) {
                mUserUnlockController.waitForUserUnlockAndRunOnNonUiThread(() -> {
                    Runnable r = () -> HideAppsTransferController.INSTANCE.getWhiteListToTransfer(getApplicationContext());
                    r.run();
                    return null;
                });
            }
        }
    }


    /**
     * Only on fold devices; mWorkspace must already be set up, which holds because this runs after
     * setupViews.
     */
    private void initFoldParam() {
        if (DeviceTypeUtils.isFoldDevice()) {
            mEditModeChangeController = new FoldQuitEditModeInterceptor(this);
            mWorkspace.addScrollToNextScreenAnimListener(mEditModeChangeController);
            mDarkModeScreenModeObserver = new FoldScreenModeObserver();
        }
    }

    /**
     * Every system service lookup is handed to MIUIWidgetUtil before it is returned, and the
     * service object itself is returned unchanged.
     */
    @Override
    public Object getSystemService(String name) {
        Object service = super.getSystemService(name);
        MIUIWidgetUtil.getSystemService(service);
        return service;
    }

    public SoundPoolHelper getSoundPoolHelper() {
        return mSoundPoolHelper;
    }

    public UserUnlockController getUserUnlockController() {
        return mUserUnlockController;
    }

    public UninstallController getUninstallController() {
        return mUninstallController;
    }

    public RotationHelper getRotationHelper() {
        return mRotationHelper;
    }


    /**
     * The window is blurred only when three-layer blur is not supported, a folder is open, and the
     * user has turned on blur for open folders.
     */
    public boolean isShouldWindowBlur() {
        if (!BlurUtilities.isThreeLayerBlurSupported() && mFolderCling != null && mFolderCling.isOpened()
                && BlurUtils.isUserBlurWhenOpenFolder()) {
            return true;
        }
        return false;
    }

    /**
     * Sets the cutout mode through reflection so that content draws into the short-edge notch
     * area. Any failure is logged and the window keeps its default cutout mode.
     */
    private void adaptPNotchScreen(Window window) {
        WindowManager.LayoutParams params = window.getAttributes();
        try {
            Class<?> layoutParamsExCls = Class.forName("android.view.WindowManager$LayoutParams");
            Field field = layoutParamsExCls.getDeclaredField("layoutInDisplayCutoutMode");
            field.setAccessible(true);
            field.setInt(params, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        } catch (Exception e) {
            Log.d("Launcher", "adaptPNotchScreen", e);
        }
    }

    /**
     * Initialised with the instance, so it is already set when onCreateBeforeSetCreatedFlag
     * registers it.
     */
    private IMiuiAppTransitionAnimationHelper mMiuiAppTransitionHelper = new MiuiAppTransitionCallback(this);
}
