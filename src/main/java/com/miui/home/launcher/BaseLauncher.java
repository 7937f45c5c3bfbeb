package com.miui.home.launcher;

import android.animation.ValueAnimator;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.view.SurfaceControl;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import com.android.systemui.fsgesture.IFsGestureService;
import com.miui.home.ItemIcon;
import com.miui.home.common.CustomActivityRequest;
import com.miui.home.common.CustomBroadcastReceiver;
import com.miui.home.common.EventBusHandlerHolder;
import com.miui.home.common.MainActivityEventListener;
import com.miui.home.common.animate.LaunchAppAndBackHomeAnimTarget;
import com.miui.home.customview.FitSystemWindowView;
import com.miui.home.data.IBackAnimView;
import com.miui.home.dragdrop.DragListener;
import com.miui.home.dragdrop.DropAnimationListener;
import com.miui.home.dragdrop.ShortcutMenuDragListener;
import com.miui.home.folder.api.FolderOpenCloseCallback;
import com.miui.home.folder.api.IFolder;
import com.miui.home.folder.api.IFolderCling;
import com.miui.home.folder.api.IFolderTools;
import com.miui.home.folder.api.IUserFolderCheckUtils;
import com.miui.home.isolate.provision.SetupWizardServiceHelper;
import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;
import com.miui.home.launcher.allapps.AllAppsCategoryContainer;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.allapps.AllAppsStore;
import com.miui.home.launcher.allapps.AllAppsTransitionController;
import com.miui.home.launcher.allapps.LauncherMode;
import com.miui.home.launcher.allapps.LauncherModeController;
import com.miui.home.launcher.allapps.category.HeaderElevationController;
import com.miui.home.launcher.common.ConflictsManager;
import com.miui.home.launcher.common.FoldScreenModeObserver;
import com.miui.home.launcher.common.ForegroundTaskQueue;
import com.miui.home.launcher.common.ReadWriteLockHelper;
import com.miui.home.launcher.common.UnlockAnimationStateMachine;
import com.miui.home.launcher.common.userUnlock.UserUnlockController;
import com.miui.home.launcher.compat.EditModeAnimController;
import com.miui.home.launcher.compat.UserPresentAnimationCompat;
import com.miui.home.launcher.compat.UserPresentLoadingAnimation;
import com.miui.home.launcher.debug.UsbDebugSwitchObserver;
import com.miui.home.launcher.fold.FoldQuitEditModeInterceptor;
import com.miui.home.launcher.gadget.Gadget;
import com.miui.home.launcher.graphics.drawable.SpringLayerBackController;
import com.miui.home.launcher.hotseats.HotSeats;
import com.miui.home.launcher.maml.MaMlWidgetInfo;
import com.miui.home.launcher.maml.MaMlWidgetView;
import com.miui.home.launcher.multiselect.MultiSelectModeMenu;
import com.miui.home.launcher.oldman.ContactsColorizedPortraitController;
import com.miui.home.launcher.overlay.LauncherOverlay;
import com.miui.home.launcher.overlay.assistant.AssistantInstallController;
import com.miui.home.launcher.overlay.assistant.AssistantOverlayTransitionController;
import com.miui.home.launcher.overlay.feed.FeedOverlayTransitionController;
import com.miui.home.launcher.overlay.internationalsearch.InternationalSearchOverlayTransitionController;
import com.miui.home.launcher.overlay.search.SearchOverlayTransitionController;
import com.miui.home.launcher.search.QuickSearchBarWidgetView;
import com.miui.home.launcher.search.SearchEdgeLayout;
import com.miui.home.launcher.servicedeliver.ServiceDeliveryInfo;
import com.miui.home.launcher.servicedeliver.ServiceDeliveryReplaceHelper;
import com.miui.home.launcher.shortcuts.ShortcutMenuBlurView;
import com.miui.home.launcher.sound.SoundPoolHelper;
import com.miui.home.launcher.touch.FeedTransController;
import com.miui.home.launcher.uninstall.UninstallController;
import com.miui.home.launcher.util.DeviceStateManager;
import com.miui.home.launcher.util.SystemUiController;
import com.miui.home.launcher.util.ViewRootImplHook;
import com.miui.home.launcher.util.WidgetTypeIconAnimHelper;
import com.miui.home.launcher.view.HomeFeedContainer;
import com.miui.home.launcher.view.ScrimView;
import com.miui.home.launcher.wallpaper.DesktopWallpaperManager;
import com.miui.home.launcher.widget.DragContainerLayout;
import com.miui.home.launcher.widget.WidgetsPreviewPage;
import com.miui.home.launcher.widget.device.MIUIWidgetDeviceAdapter;
import com.miui.home.model.api.Callbacks;
import com.miui.home.model.api.ILauncherModel;
import com.miui.home.model.api.ItemInfo;
import com.miui.home.recents.LauncherAppTransitionManager;
import com.miui.home.recents.RecentsWindowController;
import com.miui.home.recents.util.RotationHelper;
import com.miui.home.recents.views.RecentsContainer;
import com.miui.home.recents.views.SmallWindowCrop;
import com.miui.home.settings.LauncherGestureController;
import com.miui.home.state.api.StateListener;
import com.miui.home.temp_business_api.ILauncher;
import com.miui.launcher.sosc.interfaces.SoscingListener;
import com.miui.launcher.sosc.module.SoscEvent;
import com.miui.launcher.utils.StatusBarController;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import miuix.appcompat.app.AlertDialog;

/**
 * Default launcher application.
 */
public class BaseLauncher extends BaseDraggingActivity
        implements View.OnClickListener, View.OnLongClickListener, Callbacks, ItemIcon.OnSlideVerticallyListener,
        WallpaperColorChangedListener, DragListener,
        EventBusHandlerHolder, DropAnimationListener, StateListener,
        ShortcutMenuDragListener, SoscingListener, ILauncher,
        FolderOpenCloseCallback {
    /**
     * Static, so one surface handle is shared by every instance of this activity in the process
     * rather than held per instance.
     */
    public static SurfaceControl homeTaskSurfaceControl;

    public static boolean IS_NEED_ALPHA;

    private static final String MIUI_HOME_SPLASH_PATH;

    protected ILauncherModel mModel;
    private LauncherCallbacks mLauncherCallbacks;
    private Workspace mWorkspace;

    private AllAppsContainerView mAppsView;
    private ViewStub mAppsViewStub;
    /**
     * Category container for {@link #mAppsView}.
     */
    private AllAppsCategoryContainer mCategoryContainer;

    private AppUsageMonitor mAppUsageMonitor;

    private DropTargetBar mDropTargetBar;
    private View mLauncherView;
    private DragLayer mDragLayer;
    private Background mDragLayerBackground;
    private DragContainerLayout mDragViewContainer;

    private DragController mDragController;

    private ShortcutMenuBlurView mShortcutMenuBlurView;

    private ShortcutMenuLayer mShortcutMenuLayer;

    private ScrimView mScrimView;

    private LauncherStateManager mStateManager;

    private LauncherMenuHelper mLauncherMenuHelper;

    private EditingEntryThumbnailView mEditingEntryView;
    private WorkspaceThumbnailView mWorkspacePreview;
    private DefaultScreenPreviewView mDefaultScreenPreviewView;
    private LayoutPreviewView mLayoutPreviewView;
    private MIUIWidgetDeviceAdapter mMIUIWidgetDeviceAdapter;

    private WidgetsPreviewPage mWidgetsPreviewPage;
    private ViewStub mWidgetsPreviewPageStub;
    private Animation mWidgetPreviewPageEnterAnim;
    private Animation mWidgetPreviewPageExitAnim;
    private Animation mDefaultScreenPreviewEnterAnim;
    private ValueAnimator mDefaultScreenPreviewExitAnim;
    private AllAppsTransitionController mAllAppsController;
    private SearchBar mSearchBar;
    private SearchBarContainer mSearchBarContainer;
    /**
     * Static, so the flag outlives an activity instance and can be seen by the instance created
     * after a configuration change.
     */
    private static boolean sConfigurationChanged = false;
    private SpringLayerBackController mSpringLayerBackController;
    private SearchEdgeLayout mSearchEdgeLayout;
    private BroadcastReceiver mBroadcastReceiver;
    private ContentObserver mSearchBarObserver;

    private MultiSelectModeMenu mMultiSelectModeMenu;
    private FeedTransController mFeedTransController;

    private LaunchAppAndBackHomeAnimTarget mClosingShortcutIcon;

    private EditModeAnimController mEditAnimController;

    private FoldQuitEditModeInterceptor mEditModeChangeController;
    private static final boolean sIsClipTransitionDevice;

    /**
     * Created as the instance is constructed, which is before any lifecycle callback, so early
     * lifecycle events can be logged.
     */
    private LauncherLifecycleLog mLifecycleLog = new LauncherLifecycleLog(this);

    private SoundPoolHelper mSoundPoolHelper;

    private TransitionEffectMenu mTransitionEffectMenu = null;

    ForegroundTaskQueue mForegroundTaskQueue;

    ViewRootImplHook mViewRootImplHook;

    public boolean mWaitingForMarketDetail;

    public IFolder mFolderManager;

    public IUserFolderCheckUtils mUserFolderCheckUtils;

    private boolean mSkipResetFsGestureViewState = false;

    protected IFolderTools mFolderTools;

    private ContactsColorizedPortraitController mContactsColorizedPortraitController = new ContactsColorizedPortraitController();


    /**
     * CustomActivityRequests for single launcher.
     */
    protected List<CustomActivityRequest> customActivityRequests;

    /**
     * CustomBroadcastReceivers for single launcher.
     */
    protected List<CustomBroadcastReceiver> customBroadcastReceivers;

    /**
     * MainActivityEventListeners for single launcher.
     */
    protected List<MainActivityEventListener> mainActivityEventListeners;

    /**
     * folder cling animation cover view
     */
    private FolderOpenCloseCallback mFolderClingBlurView;

    private IFolderCling mFolderCling;

    private View mFolderClingOccupied;

    private SmallWindowCrop mSmallWindowCrop;

    private ShakeMonitor mShakeMonitor;

    private UserPresentAnimationCompat mAlphaAnimation;

    private UserPresentAnimationCompat mUserPresentAnimation;

    private UserPresentLoadingAnimation mLoadingAnimation;

    private LauncherGestureController mLauncherGestureController;

    /**
     * Bound to the looper of the thread that builds this activity. Delayed work posted through it,
     * such as the one-second icon reset above, runs on that thread.
     */
    private Handler mHandler = new Handler();

    private boolean mIconAnimatingAbort = false;
    public static final String[] specialClassSuffixEndArray;
    private IconContainerFetcher mIconContainerFetcher = new IconContainerFetcher();

    private AppPairController mAppPairController;

    protected SystemUiController mSystemUiController;

    // listen the usb debug switch
    private UsbDebugSwitchObserver mUsbDebugSwitchObserver = new UsbDebugSwitchObserver(new Handler());

    private AllAppsStore mAllAppsStore = new AllAppsStore();

    private boolean mCloseFolderByGesture = false;

    /**
     * Atomic so the dual clock setting can be updated from the observer's callback and read
     * elsewhere without extra locking. It starts as false until a value is stored.
     */
    private AtomicBoolean mUseDualClock = new AtomicBoolean(false);

    private ContentObserver mDualClockObserver;

    // return home animation
    private Runnable mBackHomeAnimationStop = new Runnable() {
        @Override
        public void run() {
            // Does nothing unless an icon copy animation is running. Both animation flags are
            // cleared only inside this branch, so a stale call after the animation has ended
            // leaves state untouched.
            if (mIsIconCopyAnimating) {
                if (mCurSelectedIcon != null) {
                    // With the full-screen transition animation showing, the icon is neither
                    // stopped nor given the finish state here. The cancel state below is still
                    // applied even then.
                    if (!mShowFsTransAnimation) {
                        mCurSelectedIcon.onBackAnimStop();
                    }
                    // Abort takes precedence over finish. The abort flag is read but not cleared
                    // here, so it keeps its value for the next back-home animation until something
                    // else resets it.
                    if (mIconAnimatingAbort) {
                        mCurSelectedIcon.updateBackAnim("back_home_cancel");
                    } else {
                        if (!mShowFsTransAnimation) {
                            mCurSelectedIcon.updateBackAnim("back_home_finish");
                        }
                    }
                    // Always true at this point, since the enclosing check already required a
                    // non-null icon. The reference is copied to a final local because the field is
                    // set to null a few lines below, before the delayed task runs.
                    if (mCurSelectedIcon != null) {
                        final IBackAnimView lastSelectedIcon = mCurSelectedIcon;
                        // The reset is deferred by 1000 ms so the finish or cancel state can play
                        // out first. It is skipped if the same icon has been selected again by
                        // then, which keeps a newer back-home animation on that icon from being
                        // wiped.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mCurSelectedIcon != lastSelectedIcon) {
                                    lastSelectedIcon.resetBackAnim();
                                }
                            }
                        }, 1000);
                    }
                    // The copy animation may have moved the icon, so its translation is put back
                    // to the origin before the reference is dropped.
                    mCurSelectedIcon.setTranslationX(0.0f);
                    mCurSelectedIcon.setTranslationY(0.0f);
                    mCurSelectedIcon = null;
                }
                // These are cleared even when no icon was selected, so the flags cannot stay set
                // without an icon.
                mIsIconCopyAnimating = false;
                mShowFsTransAnimation = false;
            }
        }
    };

    /**
     * Set while a back-home icon animation runs. The back-home stop task clears it to null after
     * resetting the icon's translation.
     */
    private IBackAnimView mCurSelectedIcon;

    private boolean mLauncherLayoutInMultiWindowMode = false;

    private boolean mIsSystemInMultiWindowMode = false;

    private NotificationHelper mNotificationCallback = null;

    private SoscEvent mLastEvent = new SoscEvent();

    protected boolean mCreatedSuccessfully = false;

    private DeviceStateManager.FoldStateListenerHolder mFoldStateListenerHolder;

    private IFsGestureService myInterface;

    private boolean mIsVisible;

    private FallbackHomeCompat mFullbackHome = new FallbackHomeCompat(this);

    /**
     * Final and built with this activity at construction, so the listener lives exactly as long as
     * the instance that created it.
     */
    private final ScreenLockedListener mKeyguardLockedStateListener = new ScreenLockedListener(this);

    /**
     * Created once with the activity. The same instance can be posted and removed repeatedly for
     * each launch animation.
     */
    private LaunchAnimationTimeoutRunnable mLaunchTimeoutRunnable = new LaunchAnimationTimeoutRunnable(this);

    private boolean mInLaunchAnim = false;

    /**
     * Entries here, and in the pause and stop lists below, are kept in insertion order. Each list
     * is created once with the activity and is never null.
     */
    private ArrayList<OnResumeCallback> mOnResumeCallbacks = new ArrayList<>();

    /**
     * -1 marks that no pause has been recorded yet. Anything measuring time since the last pause
     * has to treat a negative value as "never paused".
     */
    private long mLastPausedTime = -1;

    private boolean mDisableChangeSplitRatioOnce = false;

    private ArrayList<Runnable> mOnPauseCallbacks = new ArrayList<>();

    private ArrayList<Runnable> mOnStopCallbacks = new ArrayList<>();

    /**
     * Held in a final field so the same Runnable instance is used each time. A handler can only
     * cancel a post through the identical instance, and a fresh method reference per use would not
     * match.
     */
    private final Runnable mShowStatusBarAfterLandscapeRecentsRunnable = this::showStatusBarAfterLandscapeRecentsIfNeed;

    /**
     * Read once, when the instance is constructed. A mode change after that is not reflected here
     * unless the field is reassigned.
     */
    private LauncherMode mLauncherMode = LauncherModeController.getCurrentMode();

    /**
     * Indicates whether we are waiting for an activity result.
     */
    private boolean mWaitingForResult;

    /**
     * Indicates whether launcher is created and not yet destroyed
     */
    private boolean mIsLauncherReady;

    /**
     * Weak references let a clicked view, or a clicked service delivery view, be garbage-collected
     * once it leaves the hierarchy. Callers must handle get() returning null.
     */
    private WeakReference<View> mLastClickViewRef;

    private WeakReference<View> mLastClickServiceDeliveryRef;

    private ShortcutInfo mLastLaunchApp;

    private ComponentName mLastLaunchComponentName;

    private boolean mHasLaunchedAppFromFolder;

    private boolean mShowFsTransAnimation;

    private String mCurrentLightSpeedIconPackageName;

    private int mCurrentOrientation;

    private int mCurrentDisplayRotation;

    private boolean mIsIconCopyAnimating;

    private BlurView bgBlurView;
    private boolean mAssistantOpen;

    private boolean mIsScrollingInAssistant;
    private com.miui.home.launcher.overlay.LauncherOverlay mLauncherAssistantOverlay;

    private SearchOverlayTransitionController mSearchOverlayController;

    private AssistantOverlayTransitionController mAssistantOverlayController;
    private AssistantInstallController mAssistantOverlayInstallController;
    private FeedOverlayTransitionController mFeedOverlayController;
    private InternationalSearchOverlayTransitionController mInternationalSearchOverlayController;
    private LauncherAppTransitionManager mAppTransitionManager;
    private AppWidgetManager mAppWidgetManager;
    private LauncherAppWidgetHost mAppWidgetHost;

    private HomeFeedContainer mHomeFeedContainer;

    private boolean mIsRecentStyleGuideShown;
    private AlertDialog mRecentStyleGuideDialog;

    private static boolean sIsDefaultThemeApplied;

    private boolean mMinusoneLoading = false;

    private ShortcutInfo mAnchorInfoForScroll;
    private int mAppLocateFolderScrollOffset;
    private ApplicationsMessage mApplicationsMessage;
    private FoldScreenModeObserver mDarkModeScreenModeObserver;
    private DelayLayoutRunnable mDelayLayoutRunnable;
    private DesktopWallpaperManager mDesktopWallpaperManager;
    String mDialogComponent;
    String mPreviewComponent;
    private ErrorBar mErrorBar;
    private int mFsGesturePivotX;
    private int mFsGesturePivotY;
    private boolean mHideLandscapeShortcutMenuLayer;
    private boolean mHideStatusBarWhenEnterRecentsFromLandscape;
    private HotSeats mHotSeats;
    private Rect mIconImageRect;
    private boolean mIsGoogleMinusScreenShowing;
    private boolean mIsShowOtherDialog;
    private Application mLauncherApp;
    private LauncherThemeController mLauncherThemeController;
    private MinusOneScreenView mMinusOneScreenView;
    private FrameLayout mMinusViewGroup;
    private Configuration mOldConfig;
    private LauncherAppWidgetHost mQuickSearchBarWidgetHost;
    private QuickSearchBarWidgetView mQuickSearchBarWidgetView;
    private RecentsContainer mRecentContainer;
    private RecentsWindowController mRecentsWiondowController;
    private RotationHelper mRotationHelper;
    private ConnectivityManager mRussiaConnectivityManager;
    private ConnectivityManager.NetworkCallback mRussiaNetworkCallback;
    private Bundle mSavedState;
    private FitSystemWindowView mScreenContent;
    private SetupWizardServiceHelper mSetupWizardServiceHelper;
    private boolean mShowStatusBar;
    private StatusBarController mStatusBarController;
    private Binder mToken;
    private UninstallController mUninstallController;
    private UninstallDialog mUninstallDialog;
    UnlockAnimationStateMachine mUnlockAnimationStateMachine;
    private boolean mUpdateShortcutTitleStatus;
    private UserUnlockController mUserUnlockController;
    private WidgetTypeIconAnimHelper mWidgetTypeIconAnimHelper;
    public ServiceDeliveryReplaceHelper serviceDeliveryReplaceHelper;
    private LauncherServiceDeliveryWidgetDelegate serviceDeliveryWidgetDelegate;
    private SlideUpDownTipsController slideUpDownTipsController;
    private SmallWindowStateCallbackForLauncher smallWindowStateCallbackForLauncher;

    private final ContentObserver mWidgetObserver = new AppWidgetResetObserver();
    private EditModeThumbnailView mCurrentThumbnailView = null;
    /**
     * Public and mutable, so code outside this class can change these lists directly. They start
     * empty and are never null when the instance is built.
     */
    public ArrayList<Gadget> mGadgets = new ArrayList<>();
    public ArrayList<MaMlWidgetView> mMaMlViews = new ArrayList<>();
    private boolean mIsNewIntentNow = false;
    private boolean mIsAppLocating = false;
    private boolean mIsPause = false;
    private boolean mSecurityStartSucceed = true;
    private View mPositionSnap = null;
    private SpannableStringBuilder mDefaultKeySsb = null;
    private boolean mInAutoFilling = false;
    /**
     * Starts true because nothing is loaded when the activity is created. The other loading flags
     * start false.
     */
    private boolean mWorkspaceLoading = true;
    private boolean mFirstScreenLoaded = false;
    private boolean mExecuteFinishLoading = false;
    private boolean mSoscStateChangeOnLoading = false;
    private boolean mSoscChanging = false;
    private boolean mEditingModeExiting = false;
    /**
     * The starting editing state. The number is the initial value of a state code that is compared
     * elsewhere.
     */
    private int mEditingState = 7;
    private ItemInfo mLastAddInfo = null;
    /**
     * Hash sets, so adding the same item twice keeps one entry. This depends on how each item type
     * defines equals and hashCode.
     */
    private Set<MaMlWidgetInfo> mMaMlItems = new HashSet<>();
    private Set<LauncherAppWidgetInfo> mWidgetItems = new HashSet<>();
    private Set<ServiceDeliveryInfo> mServiceDeliveryItems = new HashSet<>();
    /**
     * Final, so the set itself is never replaced, only its contents change. Code that holds a
     * reference to it always sees the current contents.
     */
    private final HashSet<ShortcutInfo> mAllLoadedShortcut = new HashSet<>();
    /**
     * A single helper instance per activity, so every reader and writer that uses it shares the
     * same lock.
     */
    private ReadWriteLockHelper mReadWriteLockHelper = new ReadWriteLockHelper();
    private ArrayList<ItemInfo> mPosInvalidItems = new ArrayList<>();
    private ArrayList<ShortcutInfo> mNewInstalledApps = new ArrayList<>();
    private ConflictsManager mTipConflictsManager = new ConflictsManager();
    /**
     * Zero means the home button has not been clicked yet. Any interval measured from this field
     * is therefore very large on the first click.
     */
    private long mLastHomeClickedTime = 0L;
    private boolean mDuringMinusOneStartActivityForResult = false;
    private LongClickMessageHandler mLongClickMessageHandler = new LongClickMessageHandler();
    private LayoutPreviewHandler mLayoutPreviewHandler = new LayoutPreviewHandler();
    private boolean editPanelShowStatus = false;
    /**
     * Scratch array of two ints for a location pair, reused to avoid allocating on each call. It
     * is not safe to use from two calls at once.
     */
    private int[] mTmpPos = new int[2];
    private boolean mBackCoverChanged = false;
    private HeaderElevationController mDrawerHeaderElevationController = new HeaderElevationController();
}
