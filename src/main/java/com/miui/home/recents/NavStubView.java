package com.miui.home.recents;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Trace;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import com.android.systemui.shared.recents.system.ActivityManagerWrapper;
import com.android.systemui.shared.recents.system.ActivityOptionsCompat;
import com.android.systemui.shared.recents.system.InputConsumerController;
import com.android.systemui.shared.recents.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.recents.touchableRegion.OnComputeInternalInsetsListenerCompat;
import com.android.systemui.shared.recents.utilities.Utilities;
import com.miui.home.common.animate.LaunchAppAndBackHomeAnimTarget;
import com.miui.home.common.hapticfeedback.HapticFeedbackCompat;
import com.miui.home.recents.messages.FsGestureStartEvent;
import com.miui.home.launcher.common.BackgroundThread;
import com.miui.home.common.utils.SoscUtils;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.RecentsAndFSGestureUtils;
import com.miui.home.library.utils.CPUBooster;
import com.miui.home.recents.anim.ConnectAnimManager;
import com.miui.home.recents.anim.RectFParams;
import com.miui.home.recents.anim.StateManager;
import com.miui.home.recents.anim.windowanim.WindowAnimListener;
import com.miui.home.recents.breakableAnim.IconAndTaskBreakableAnimManager;
import com.miui.home.recents.event.ResetLauncherPropertyEvent;
import com.miui.home.recents.event.TaskLaunchedEvent;
import com.miui.home.recents.event.TaskLaunchedEventInfo;
import com.miui.home.recents.gesture.NavStubGestureEventManager;
import com.miui.home.recents.messages.FsGestureEnterRecentsCompleteEvent;
import com.miui.home.recents.messages.FsGestureEnterRecentsHoldStateEvent;
import com.miui.home.recents.messages.FsGestureEnterRecentsPrepareEvent;
import com.miui.home.recents.messages.FsGestureExitRecentsHoldStateEvent;
import com.miui.home.recents.messages.FsGestureStartRecentsModeEvent;
import com.miui.home.recents.util.ClipAnimationHelper;
import com.miui.home.recents.util.RectFSpringAnim;
import com.miui.home.recents.util.StateNotifyUtils;
import com.miui.home.recents.views.SmallWindowCrop;
import com.miui.home.recents.views.TaskView;
import com.miui.home.smallwindow.SmallWindowStateHelper;
import com.miui.launcher.utils.BoostHelper;
import java.lang.ref.WeakReference;
import java.util.function.Predicate;
import android.content.pm.ResolveInfo;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.MiuiGestureDetector;
import com.android.systemui.shared.recents.utilities.CornerRadii;
import com.miui.home.app.R;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.utils.TimeOutBlocker;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.recents.gesture.NavStubGestureListener;
import com.miui.home.recents.util.RotationHelper;
import com.miui.home.recents.util.SpringAnimationUtils;
import android.content.pm.ActivityInfo;
import com.android.systemui.shared.recents.model.Task;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.common.BooleanValue;
import com.miui.home.recents.views.TaskViewThumbnail;
import java.util.ArrayList;
import java.util.List;
import android.content.IntentFilter;
import android.graphics.Path;
import android.graphics.Region;
import android.view.Display;
import android.view.InputEvent;
import com.android.systemui.shared.recents.sosc.SoscSplitScreenController;
import com.android.systemui.shared.recents.system.InputEventCompat;
import com.android.systemui.shared.recents.system.RecentsRotationByUserGesturePositionHelper;
import com.android.systemui.shared.recents.touchableRegion.InternalInsetsInfoCompat;
import com.android.systemui.shared.recents.touchableRegion.TouchableRegionCompat;
import com.miui.home.common.utils.AndroidVersionUtils;
import com.miui.home.recents.util.TransformEventUtils;
import java.lang.reflect.Method;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import com.android.systemui.shared.recents.system.FinishToAppAndWaitTaskStackChange;
import com.android.systemui.shared.recents.system.UserGestureProxyPositionHelper;
import com.miui.home.common.utils.CommonRecentAndGestUtils;
import com.miui.home.launcher.KeyguardStateListener;
import com.miui.home.launcher.util.PowerKeeperManager;
import com.miui.home.launcher.util.ScenarioRecognitionUtil;
import com.miui.home.recents.event.BackGestureUpEvent;
import com.miui.home.recents.event.CommonStartActivityInfo;
import com.miui.home.recents.event.StartActivityEvent;
import com.miui.home.recents.event.StartActivityEventInfo;
import com.miui.launcher.utils.BoostRtHelper;
import com.miui.home.common.utils.DeviceTypeUtils;
import com.miui.home.recents.event.GestureHomeDownEvent;
import com.miui.home.recents.event.GestureRecentDownEvent;
import com.miui.home.recents.views.RecentsContainer;
import com.miui.home.recents.views.RecentsView;
import android.view.View;
import android.view.ViewConfiguration;
import com.android.systemui.shared.system.InteractionJankMonitorWrapper;
import com.miui.home.launcher.common.BlurUtils;
import com.miui.home.launcher.util.AppHandleGestureManager;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.recents.anim.TaskViewParamsInfo;
import com.miui.home.recents.event.GestureAppMoveEvent;
import com.miui.home.recents.event.GestureAppMoveEventInfo;
import com.miui.home.recents.views.TaskStackLayoutAlgorithm;
import com.miui.home.recents.views.TaskStackView;
import com.android.systemui.shared.recents.system.WindowTransitionCompat;
import com.android.systemui.shared.recents.utilities.RecentsAnimationHelper;
import com.miui.home.common.multithread.UiThreadHelper;
import com.miui.home.common.sfanim.SfAnimCapability;
import com.miui.home.recents.event.GestureAppDownEvent;
import com.miui.home.recents.event.GestureAppDownEventInfo;
import android.view.Surface;
import com.miui.home.common.MiuiHomeLog;
import com.miui.home.common.utils.DeviceLevelUtils;
import com.miui.home.launcher.util.ClosingAppInfo;
import com.miui.home.launcher.util.CoordinateTransforms;
import com.miui.home.recents.event.GestureEnterAppHoldEvent;
import com.miui.home.recents.util.WindowCornerRadiusUtil;
import com.miui.home.launcher.allapps.AllAppsSheet;
import com.miui.home.launcher.anim.StatusBarIconTypeAnimHelper;
import com.miui.home.launcher.anim.StatusBarIconTypeAnimTarget;
import com.miui.home.launcher.util.WidgetTypeIconAnimHelper;
import com.miui.home.library.utils.PkgUtils;
import com.miui.home.recents.event.ForceStopTransitionEvent;
import com.miui.home.recents.views.TaskViewTransform;
import com.miui.home.state.api.IStateCenter;
import com.android.systemui.shared.recents.system.SyncRtSurfaceTransactionApplierCompat;
import com.miui.home.launcher.PathDataIconUtil;
import com.miui.home.launcher.anim.DynamicIslandAnimInterruptHelper;
import com.miui.home.launcher.util.K8FrontCameraManager;
import com.miui.home.launcher.util.PauseAdvancedHelper;
import com.miui.home.recents.anim.TaskViewsParams;
import com.miui.home.recents.event.AppToHomeEvent;
import com.miui.home.recents.event.GestureAppUpEventInfo;
import com.miui.home.recents.util.RemoteAnimationTargetSet;
import com.miui.home.recents.util.WindowAnimParams;
import android.os.Bundle;
import com.android.systemui.shared.recents.model.TaskStack;
import com.android.systemui.shared.recents.utilities.CornerRadiiMode;
import com.miui.home.isolate.folme.FolmeUtils;
import com.miui.home.recents.anim.TaskViewsElement;
import com.miui.home.recents.event.AppToRecentEvent;
import com.miui.home.recents.event.AppToSmallWindowAnimEvent;
import com.miui.home.recents.event.GestureAppToTopWindowAminEventInfo;
import com.miui.home.recents.event.HalfAppToRecentEvent;
import com.miui.home.recents.event.HalfAppToRecentEventInfo;
import com.miui.home.recents.event.AppToAppEvent;
import com.miui.launcher.utils.DisplayManagerGlobalUtils;
import java.util.Set;
import miui.app.MiuiFreeFormManager;
import android.graphics.Bitmap;
import com.android.systemui.shared.recents.model.ThumbnailData;
import com.android.systemui.shared.recents.utilities.RemoteAnimationFinishCallbackManager;
import com.miui.home.launcher.AnalyticalDataCollectorForRecents;
import android.provider.Settings;
import com.miui.home.common.utils.BlurUtilities;
import com.miui.home.common.utils.KtUtilsKt;
import com.miui.home.recents.event.GestureHomeMoveEvent;
import com.miui.home.recents.event.GestureHomeMoveEventInfo;
import com.miui.home.recents.event.GestureHomeStartTaskEvent;
import android.view.KeyEvent;
import com.miui.home.launcher.LauncherSoscController;
import com.miui.home.recents.event.GestureHomeToHomeEvent;
import com.miui.home.recents.event.GestureHomeToHomeEventInfo;
import com.miui.home.recents.event.GestureHomeToRecentEvent;
import com.miui.home.recents.event.GestureRecentMoveEvent;
import com.miui.home.recents.event.GestureRecentMoveEventInfo;
import com.miui.home.recents.event.GestureRecentUpEvent;
import com.miui.launcher.utils.MiuiWindowManagerUtils;
import com.miui.home.launcher.util.SmallWindowConfig;
import com.miui.home.recents.event.EnterTopWindowHoldStateEvent;
import com.miui.home.recents.event.EnterTopWindowHoldStateEventInfo;
import com.miui.home.recents.event.ExitTopWindowHoldStateEvent;
import com.miui.home.recents.util.TraceUtils;
import java.util.Optional;
import miuix.device.DeviceUtils;

public class NavStubView extends FrameLayout
        implements RecentsAnimationListenerImpl.SwipeAnimationListener,
        SmallWindowStateHelper.SmallWindowStateCallback, GestureSoscController.GestureSoscListener {
    GestureStateMachine mStateMachine;
    private BarFollowAnimationRunnerImpl mBarFollowAnimationRunnerImpl;

    enum ModeGesture {
        IDLE, // 初始状态或重置后状态
        APP_MODE_GESTURE, // 全面屏手势-应用模式
        HALF_APP_MODE_GESTURE, // 全面屏手势-左右窗口化应用模式
        HOME_MODE_GESTURE, // 全面屏手势-桌面模式操作下垃上状态

    }

    public static final String TAG;

    private static int TOUCH_SLOP = 8;
    private boolean isFromSmallWindow;
    private RectFSpringAnim mAppToAppAnim;
    private GestureHomeCalculator mCalculator;
    private boolean mCancelAppToAppAnim;
    private float mDimAlpha;
    private boolean mDisableHomeRecents;
    private boolean mDisableTouch;
    private RemoteAnimationTargetCompat[] mDockdividers;

    private MotionEvent mDownEvent = null;
    private Predicate<MotionEvent> mEventReceiver;
    private float mGestureLineProgress;
    private boolean mHideGestureLine;
    private boolean mIgnoreInputConsumer;
    private InputConsumerController mInputConsumer;
    private boolean mIsAnimatingToApp;
    private boolean mIsAnimatingToLauncher;
    private boolean mIsAnimatingToRecents;
    private volatile boolean mIsAppDragging;
    private boolean mIsAppHandleGesture;
    boolean mIsAppHold;
    boolean mIsAssistantInEditMode;
    private boolean mIsCancelBreakOpenAnim;
    private volatile boolean mIsGestureStarted;
    private boolean mIsHalfQuickSwitching; // 是否是双开内部快速切换
    private boolean mIsInFsMode;
    private boolean mIsPointerEvent;
    private boolean mIsQuickSwitching;
    private boolean mIsRecentDisabled;
    private boolean mIsResetTaskView;
    private boolean mIsShowNavBar;
    private boolean mIsStartHalfSplit;
    private boolean mIsVertical;
    private boolean mKeepHidden;
    private WeakReference<LaunchAppAndBackHomeAnimTarget> mLaunchAppAndBackHomeAnimTargetRef;
    private BaseLauncher mLauncher;
    private float mMinRectWidth;
    private volatile boolean mNeedBreakOpenAnim;
    private String mOverlayWindowHandleGesturePackageName;
    private boolean mPendingResetStatus;
    private ActivityManager.RunningTaskInfo mPreviousGestureRunningTaskInfo;
    private int mQuickSwitchTaskId;
    private int mQuickSwitchTaskIndex; // 记录 快捷切换和双开切换的后一个 task 位置。
    private RecentsAnimationListenerImpl mRecentsAnimationListenerImpl;
    private ComponentName mRunningTaskComponentName;
    private int mRunningTaskId;

    // 当前的runningTaskIndex
    private int mRunningTaskIndex;
    private ActivityManager.RunningTaskInfo mRunningTaskInfo;
    private int mRunningTaskUserId;
    private TaskView mRunningTaskView;
    private SmallWindowCrop mSmallWindowCrop;
    private RectFSpringAnim mStartFirstTaskAnim;
    private long mSwipeUpStartTimeMs;
    private VelocityTracker mVelocityTracker;
    private boolean mWindowHandleGestureState;
    private int mWindowMode;
    private OnComputeInternalInsetsListenerCompat onComputeInternalInsetsListenerCompat;
    private Rect startSingleAppBounds;
    private Rect targetSingleAppBounds;
    private Context mContext = null;
    private Handler mFrameHandler = new Handler();
    private int mTouchRange = 2;
    private int mSoscFromState = -1;
    private int mCurrentGesturePosition = 0;
    private int mLastGesturePosition = 0;
    private float mSplitRatioBeforeHold = -1.0F;
    public boolean isTouchingSingleRange = false;
    private boolean mShouldBlockGestureDuringAnimation = false;
    private Runnable mHomeGestureTaskAppearedRunable = new Runnable() {
        @Override
        public void run() {
            onHomeGestureTaskAppeared();
        }
    };
    private Configuration mLastConfiguration = new Configuration();
    private int mCurrAction = -1;
    private final int[] mLocation = new int[2];
    private final float[] mHorizontalActiveArea = new float[2];
    private boolean mIsShowStatusBar = true;
    private long mSystemUiFlags = 0L;
    private final AppToRecentsAnimatorListenerAdapter mRecentslistenerAdapter =
            new AppToRecentsAnimatorListenerAdapter();
    private final AppToSmallWindowAnimatorAdapter mSmallWindowAdapter =
            new AppToSmallWindowAnimatorAdapter();
    private final HalfAppToRecentsAnimatorListenerAdapter mHalfAppToRecentsAnimatorListenerAdapter =
            new HalfAppToRecentsAnimatorListenerAdapter();
    private final HalfAppToRecentsInHalfSplitAnimatorListenerAdapter
            mHalfAppToRecentsInHalfSplitAnimatorListenerAdapter =
            new HalfAppToRecentsInHalfSplitAnimatorListenerAdapter();
    private ModeGesture mModeGesture = ModeGesture.IDLE;
    private NavStubTraggeRange mNavStubTraggeRange = new NavStubTraggeRange();
    public final NavStubGestureEventManager mNavStubGestureEventManager =
            new NavStubGestureEventManager();
    private boolean mHasPreRequested = false;
    private volatile boolean mIsKeyguardLocked = false;
    private boolean mIsGestureBoostStarted = false;

    WindowVisibilityObserver.WindowHandleGestureListener mWindowHandleGestureListener = new WindowVisibilityObserver.WindowHandleGestureListener() {
        @Override
        public void updateWindowHandleGestureState(boolean handleGesture) {
            NavStubView.this.setWindowHandleGestureState(handleGesture);
        }
    };
    // Follows the gesture tail once per frame while the gesture is running
    private Runnable mTailCatcherTask = new Runnable() {
        @Override
        public void run() {
            // Stops the per-frame loop once the gesture ends; the runnable does not post itself
            // again, so nothing else has to cancel it.
            if (!mIsGestureStarted) {
                return;
            }
            mCalculator.updateTail();
            // In window mode 4 the tail is still tracked every frame, but no message is sent to
            // the state machine.
            if (mWindowMode == 4) {
                // 16 ms is roughly one frame at 60 Hz, so the tail is sampled about once per
                // frame.
                mFrameHandler.postDelayed(this, 16L);
                return;
            }
            mStateMachine.sendMessage(2);
            mFrameHandler.postDelayed(this, 16L);
        }
    };
    private int mLastDownNo = 0;
    private int mDownNo = 0;
    private boolean mUseEmptyTouchableRegion = false;
    private boolean mIsSupportQuickSwitchGesture = RecentsAndFSGestureUtils.isSupportQuickSwitchGesture();
    boolean mSupportHorizontalGesture = true;
    public boolean mReLoadTaskFinished = false;
    private RectFSpringAnim.AnimType mWindowAnimType = null;
    private final RectF mUpdateTaskViewRectF = new RectF();
    private final RectF mUpdateTaskTargetRectF = new RectF();
    private final RectF mRectNoInset = new RectF();
    private final Rect mAppToHomeTargetRect = new Rect();
    private final RectF mAppToHomeTargetRectF = new RectF();
    private final RectF mHomeRotationStartRectF = new RectF();
    private final RectF mAppToHomeRotationTargetRectF = new RectF();
    private final RectF mAppToAppTargetRectF = new RectF();
    private final FsGestureStartEvent mFsGestureStartEvent = new FsGestureStartEvent();
    private final FsGestureStartRecentsModeEvent mRecentsModeEvent = new FsGestureStartRecentsModeEvent();
    private final FsGestureEnterRecentsPrepareEvent mPrepareEvent = new FsGestureEnterRecentsPrepareEvent();
    private final FsGestureEnterRecentsHoldStateEvent mHoldStateEvent = new FsGestureEnterRecentsHoldStateEvent();
    private final FsGestureExitRecentsHoldStateEvent mExitStateEvent = new FsGestureExitRecentsHoldStateEvent();
    private final FsGestureEnterRecentsCompleteEvent mCompleteEvent = new FsGestureEnterRecentsCompleteEvent();
    private final Rect mTaskViewInitRect = new Rect();
    public final RectF mAppDragStartDefaultRect = new RectF();
    private float mHorizontalGap = 35.0F;
    private float mResponseOffset = 0.05F;
    private int mNoIconRadius = 20;
    private final RectFSpringAnim mBreakOpenRectFAnim = new RectFSpringAnim();
    private RectF mCurRect = new RectF();// 每帧的坐标尺寸位置
    private RectF mRotationCurRect = new RectF();
    private RectFSpringAnim mAppToHomeAnim2 = new RectFSpringAnim();
    private final RectFSpringAnim mAppToRecentsAnim2 = new RectFSpringAnim();
    private final RectFSpringAnim mStartToDragAnim = new RectFSpringAnim();
    private DecelerateInterpolator mDecelerateInterpolator = new DecelerateInterpolator();
    private boolean mPendingResetTaskView = false;
    private boolean isInsidePairQuickSwitch = false;
    public boolean isAfterInsidePairQuickSwitch = false;
    private volatile boolean isSupportSmallWindow = false;
    Runnable mUpdateGestureLineProgressRunnable = new Runnable() {
        @Override
        public void run() {
            MiuiSystemUiProxyWrapper.INSTANCE.onGestureLineProgress(mGestureLineProgress);
        }
    };
    private boolean mIsBlockedAfterExitSmallWindowMode = false;
    private boolean mIsBlockedAfterStartNewTask = false;
    private boolean mIsLaunchingNewTask = false;
    private int mBlockedAfterStartNewTaskNum = 0;
    private boolean isBreakingOpen = false;
    private Matrix mMatrix = new Matrix();
    private float[] mMatrixArray = new float[9];
    private int[] mCropArray = new int[4];
    private GestureLineWidthObserver mGestureLineWidthObserver;
    private WindowManager mWindowManager;
    private int mScreenWidth;
    private int mScreenHeight;
    private Intent mHomeIntent;
    private PendingIntent mRecentsPendingIntent;
    private final ClipAnimationHelper mClipAnimationHelper;
    private final ClipAnimationHelper mBreakClipAnimationHelper;
    private final ClipAnimationHelper.TransformParams mTransformParams;
    private final ClipAnimationHelper.TransformParams mHomeTransformParams;
    private final H mHandler;
    private Runnable mStartRecentsAnimationRunnable = () -> {
        Trace.beginAsyncSection("startRecentsTransition", 0);
        BoostHelper.getInstance().setAsyncBinderVIPTaskIfNeeded(150);
        RectFSpringAnim currentAnim = IconAndTaskBreakableAnimManager.getInstance().getCurrentAnim();
        BackgroundThread.postAtFrontOfQueue(() -> {
            // The boost runs on the background thread, so myTid() there names that thread rather
            // than the caller; it is posted at the front of the queue so it takes effect before
            // other queued background work.
            CPUBooster.getInstance()
                    .boostThreadLevel(new int[]{android.os.Process.myTid()}, 500,
                            CPUBooster.ThreadLevel.HIGH_FOR_NON_RENDER_THREAD);
            BoostHelper.getInstance().setDynamicVIPTaskIfNeeded(500);
        });
        // Hand the frame of the interrupted open animation over to recents
        if (mNeedBreakOpenAnim && currentAnim != null && !ConnectAnimManager.USE_CONNECT_ANIM) {
            RectF currentRect = new RectF();
            currentRect.set(currentAnim.getCurrentRectF());
            // Both widths are checked first because each is a divisor below; a zero-width rect
            // falls through to removing the extras instead of producing infinite or NaN values.
            if (currentRect.width() > 0.0F && getSourceStackBounds() != null
                    && getSourceStackBounds().width() > 0) {
                // The ratio is taken before the bottom edge is moved, so it keeps the on-screen
                // aspect of the animating frame, while the rect itself is refitted to the source
                // aspect for the matrix.
                float heightRatio = currentRect.height() / currentRect.width();
                // Example: a 540 wide, 600 tall current frame over 1080x2400 source bounds gets
                // bottom = top + 540 * 2400 / 1080 = top + 1200, so the FILL matrix below is a
                // uniform 0.5 scale with no stretch.
                currentRect.bottom = currentRect.top
                        + currentRect.width() * getSourceStackBounds().height() / getSourceStackBounds().width();
                mMatrix.reset();
                mMatrix.setRectToRect(new RectF(getSourceStackBounds()), currentRect, Matrix.ScaleToFit.FILL);
                mMatrix.getValues(mMatrixArray);
                // The crop keeps the full source width and cuts the height to the visible aspect;
                // with the numbers above, heightRatio 600 / 540 times width 1080 gives a crop
                // height of 1200 pixels.
                int[] mCropArray = this.mCropArray;
                mCropArray[0] = 0;
                mCropArray[1] = 0;
                mCropArray[2] = getSourceStackBounds().width();
                this.mCropArray[3] = (int) (heightRatio * getSourceStackBounds().width());
                float currentRadius = currentAnim.getCurrentRadius();
                mHomeIntent.putExtra("KEY_RECENTSANIMATION_MATRIX", mMatrixArray)
                        .putExtra("KEY_RECENTSANIMATION_CROP", this.mCropArray)
                        .putExtra("KEY_RECENTSANIMATION_RADIUS", currentRadius);
            } else {
                removeRecentsAnimationExtra();
            }
        } else {
            removeRecentsAnimationExtra();
        }
        // From Android U the start goes through the system UI proxy with options and the
        // bar-follow runner; older releases use the plain wrapper call with no options.
        if (Utilities.atLeastAndroidU()) {
            ActivityOptions options = ActivityOptions.makeBasic();
            // A transient launch is requested unless the running task is known to be the home
            // task; a null task info also takes the transient path.
            if (mRunningTaskInfo == null || !ActivityManagerWrapper.getInstance().isHomeTask(mRunningTaskInfo)) {
                ActivityOptionsCompat.setTransientLaunch(options);
            }
            // The swipe start time is passed as the source event time so the transition can be
            // measured from the moment the gesture began.
            ActivityOptionsCompat.setSourceInfo(options, 4, mSwipeUpStartTimeMs);
            MiuiSystemUiProxyWrapper.INSTANCE.startRecentsActivity(mRecentsPendingIntent, mHomeIntent, options,
                    mRecentsAnimationListenerImpl, mBarFollowAnimationRunnerImpl);
        } else {
            ActivityManagerWrapper.getInstance().startRecentsActivity(mHomeIntent, null, mRecentsAnimationListenerImpl);
        }
        Trace.endAsyncSection("startRecentsTransition", 0);
    };

    ViewTreeObserver.OnGlobalLayoutListener mTaskStackViewLayoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on its first call so that the reload work below
                    // runs once per registration, not on every later layout pass.
                    Log.w(TAG, "onGlobalLayout mTaskStackViewLayoutListener");
                    mLauncher.getRecentsView()
                            .getTaskStackView()
                            .getViewTreeObserver()
                            .removeOnGlobalLayoutListener(mTaskStackViewLayoutListener);

                    // The recents container may be absent, so the alpha is only restored when it
                    // exists.
                    if (mLauncher.getRecentsContainer() != null) {
                        mLauncher.getRecentsContainer().setAlpha(1f);
                    }
                    // The running task stays hidden in recents so it is not drawn twice while the
                    // live window animates toward its slot.
                    mLauncher.getRecentsView().setRunningTaskHidden(mRunningTaskId, true);
                    // The index is resolved only after layout, because the task list has just been
                    // reloaded and earlier positions may be stale.
                    updateRunningTaskIndexByTaskId();
                    mReLoadTaskFinished = true;
                    updateTaskViewToInitPosition();
                    // A gesture still in progress resumes in the mode that matches its touch
                    // range: the split single-app hold or the normal app drag.
                    if (mIsGestureStarted) {
                        if (SoscUtils.isSoscTouchSingleApp(mTouchRange)) {
                            actionMoveHalfAppTaskHold();
                        } else {
                            actionMoveAppDrag(true);
                        }
                    }
                    // A reset asked for while the reload was pending is applied here, after the
                    // task view has been moved to its start position.
                    if (mPendingResetTaskView) {
                        resetTaskView();
                    }
                }
            };
    ViewTreeObserver.OnGlobalLayoutListener mRecentsViewLayoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Log.w(TAG, "onGlobalLayout mRecentsViewLayoutListener");
                    // This listener also removes itself on its first layout pass, then places the
                    // task view at its start position.
                    mLauncher
                            .getRecentsView()
                            .getViewTreeObserver()
                            .removeOnGlobalLayoutListener(mRecentsViewLayoutListener);
                    updateTaskViewToInitPosition();
                }
            };
    private boolean mIsShowRecents = false;
    Runnable finishBreakOpenAnimRunnable = new Runnable() {
        @Override
        public void run() {
            // Finishing is forwarded only when the transition manager is the quickstep
            // implementation; any other implementation is left alone.
            if (mLauncher.getAppTransitionManager() instanceof QuickstepAppTransitionManagerImpl) {
                ((QuickstepAppTransitionManagerImpl) mLauncher.getAppTransitionManager())
                        .doAnimationFinish();
            }
        }
    };
    private Runnable mGoToNormalStartRunnable = () -> {
        // Reads the field into a local so the null check and the state test see the same launcher.
        BaseLauncher mLauncher = this.mLauncher;
        if (mLauncher != null) {
            // Launcher properties are reset only when the launcher is already in the normal state;
            // leaving overview happens in either case.
            if (mLauncher.isInState(LauncherState.NORMAL)) {
                StateManager.Companion.getInstance().sendEvent(new ResetLauncherPropertyEvent());
            }
            this.mLauncher.getStateManager().exitOverviewState(false);
        }
    };
    Runnable mEnterRecentsRunnale = new Runnable() {
        @Override
        public void run() {
            finish(true, null);
        }
    };
    Runnable mHalfAppEnterRecentsRunnale = new Runnable() {
        @Override
        public void run() {}
    };
    Runnable onClosingAnimConnectEndRunnable = () -> {
        // The running task is shown again only once recents has loaded, since before that there is
        // no task view to unhide.
        if (isRecentsLoaded()) {
            mLauncher.getRecentsView().setRunningTaskHidden(mRunningTaskId, false);
        }
    };

    Runnable mResumeLastTaskRunnable = () -> {
        if (isRecentsLoaded()) {
            // 必须使用新的 mRunningTaskId，因为 quickswitch 中，是打开的另一个 taskId
            mLauncher.getRecentsView().setRunningTaskHidden(mRunningTaskId, false);
        }
        resetLauncherPropertyIfNeed();
    };
    Runnable mStartHalfNewTaskRunnable = new Runnable() {
        @Override
        public void run() {
            // The touch range and half quick switch flags are cleared before the new task starts,
            // so checks made during the launch do not still see the half-switch gesture.
            isTouchingSingleRange = false;
            setIsHalfQuickSwitching(false);
            // From Android R the split controller finishes asynchronously through a posted
            // runnable while the launch flags stay set; before R it is finished directly and the
            // launcher properties are reset at once.
            if (Utilities.atLeastAndroidR()) {
                setIsLaunchingTask(true);
                setIsStartHalfSplit(true);
                startNewTask(mQuickSwitchTaskIndex, true);
                postFinishSoscRunnable();
            } else {
                finishSoscDirectly(true);
                startNewTask(mQuickSwitchTaskIndex, true);
                resetSoscLauncherProperty(true);
            }
            finalization("mStartHalfNewTaskRunnable");
        }
    };
    Runnable mFinishRunnable = new Runnable() {
        @Override
        public void run() {
            // This runs 1200 ms after a launch starts, as a fallback that clears the launching
            // flags if no other path has done so.
            setIsLaunchingTask(false); // reset 以免后续事件受影响
            setIsStartHalfSplit(false);
            StateManager.Companion.getInstance().sendEvent(new TaskLaunchedEvent(new TaskLaunchedEventInfo(null)));
        }
    };
    Runnable mFinishSoscRunnable = new Runnable() {
        @Override
        public void run() {
            setIsLaunchingTask(false);
            setIsStartHalfSplit(false);
            // The listener can be null when no recents animation was started; then only the flags
            // are cleared.
            if (mRecentsAnimationListenerImpl != null) {
                mRecentsAnimationListenerImpl.finishSoscControllerAsync(getQuickSwitchOrRunningTaskId(),
                        false, false);
            }
        }
    };

    /**
     * The runnable returns early when the app handles the gesture itself. Haptic feedback plays
     * only in quick switch mode.
     */
    private final Runnable mEnterRecentsRunnable = () -> {
        if (mIsAppHandleGesture) {
            return;
        }
        StateNotifyUtils.sendStateToRemote(getContext(), "crossSafeArea", "gesture");
        if (isQuickSwitchMode()) {
            HapticFeedbackCompat.getInstance().performEnterRecent(this);
        }
    };
    private MotionEventPosition mMotionEventPosition = new MotionEventPosition();
    Runnable mRemoveTopViewRunnable = new Runnable() {
        @Override
        public void run() {
            // Removal can throw if the crop view is not attached; the error is logged so the
            // caller goes on.
            try {
                Log.d(TAG, "NavStubView::mRemoveTopViewRunnable");
                mWindowManager.removeViewImmediate(mSmallWindowCrop);
            } catch (Exception e) {
                Log.e(TAG, "NavStubView::mRemoveTopViewRunnable error", e);
            }
        }
    };

    class AppToSmallWindowAnimatorAdapter implements WindowAnimListener<RectFParams> {
        @Override
        public void onSurfaceEnd(Object currentParams) {
            Log.d(TAG, "onAnimationEnd");
            if (mSmallWindowCrop != null) {
                mSmallWindowCrop.startStrokeSwitch();
            }
        }
    }

    class MotionEventPosition {
        float rawX;
        float rawY;

        public MotionEventPosition update(MotionEvent event) {
            this.rawX = event.getRawX();
            this.rawY = event.getRawY();
            return this;
        }
    }

    private boolean mIsDarkMode;

    private float mLauncherScaleInRecents;

    FsGestureAssistHelper mFsGestureAssistHelper;

    private final int mOneHandedTouchSlop;

    private final int mCtsTouchSlop;

    private AntiMistakeTouchView antiMistakeTouchView;

    private OneHandedModeInputConsumer mOneHandedModeInputConsumer;

    private ScreenPinnedInputConsumer mScreenPinnedInputConsumer;

    private final NavStubGestureListener mNavStubGestureListener;

    private MiuiGestureDetector mMiuiGestureDetector;

    private int mNavBarExtraWidth;

    public NavStubView(Context context) {
        super(context);
        mContext = context;
        mGestureLineWidthObserver = GestureLineWidthObserver.createObserver(context);

        mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getRealMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .setPackage(mContext.getPackageName());
        ResolveInfo resolveInfo = mContext.getPackageManager().resolveActivity(intent, 0);
        ComponentName componentName = new ComponentName(mContext.getPackageName(),
                resolveInfo.activityInfo.name);
        mHomeIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setComponent(componentName)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent mRecentIntent = new Intent().setPackage(mContext.getPackageName());
        mRecentsPendingIntent = PendingIntent
                .getActivity(mContext, 0, mRecentIntent, 50331656);

        mClipAnimationHelper = new ClipAnimationHelper();
        mBreakClipAnimationHelper = new ClipAnimationHelper();
        mClipAnimationHelper.setIsUseForHomeGesture(true);
        mBreakClipAnimationHelper.setIsUseForHomeGesture(true);

        mTransformParams = new ClipAnimationHelper.TransformParams();
        mHomeTransformParams = new ClipAnimationHelper.TransformParams();
        mHandler = new H();

        // These slopes are in pixels and are separate from TOUCH_SLOP, which is the one given to
        // the gesture detector.
        mOneHandedTouchSlop = 4;
        mCtsTouchSlop = 7;

        antiMistakeTouchView = new AntiMistakeTouchView(context);
        addView(antiMistakeTouchView, antiMistakeTouchView.getFrameLayoutParams());

        mStateMachine = new GestureStateMachine("GestureStateMachine", this);
        updateHorizontalActiveArea();

        mFsGestureAssistHelper = new FsGestureAssistHelper(context);

        if (com.miui.home.recents.util.Utilities.isOneHandedModeSupported()) {
            mOneHandedModeInputConsumer = new OneHandedModeInputConsumer(context);
        }

        mScreenPinnedInputConsumer = new ScreenPinnedInputConsumer();
        mIsDarkMode = isInDarkMode(context.getResources().getConfiguration());
        mLauncherScaleInRecents = LauncherState.OVERVIEW.getShortcutMenuLayerScale();
        mNavStubGestureListener = new NavStubGestureListener();
        mNavStubGestureListener.addListener(mNavStubGestureEventManager);
        mMiuiGestureDetector = new MiuiGestureDetector(TOUCH_SLOP, mNavStubGestureListener);

        mNavBarExtraWidth = getResources().getDimensionPixelSize(R.dimen.gesture_nav_bar_extra_width);
        registerInputConsumer();

        if (DeviceConfigs.isSupportBarFollow()) {
            mBarFollowAnimationRunnerImpl = new BarFollowAnimationRunnerImpl();
        }
    }

    public void setAssistantInEditMode(boolean isEdit) {
        Log.d(TAG, "setAssistantInEditMode: " + isEdit);
        mIsAssistantInEditMode = isEdit;
    }

    @Override
    public void onEnterOrExitSmallWindow(boolean isEnter) {
        if (!isEnter) {
            // Only leaving small window mode starts the 500ms blocker. Entering it does nothing.
            TimeOutBlocker.startCountDown(getHandler(), 500L, "BLOCKER_ID_FOR_APP_DRAG_AFTER_EXIT_SMALL_WINDOW_MODE");
        }
    }

    private void setModeGesture(ModeGesture modeGesture) {
        mModeGesture = modeGesture;
        // Returning to IDLE is the point where the gesture boost is stopped, so every gesture end
        // must go through this setter.
        if (mModeGesture == ModeGesture.IDLE) {
            stopGestureBoost();
        }
    }

    public boolean isInAppModeGesture() {
        return mModeGesture == ModeGesture.APP_MODE_GESTURE;
    }

    public boolean isToHomeHoldState() {
        if (isRecentsDisabled()) {
            Log.w(TAG, "isToHomeHoldState: mDisableRecents = " + mIsRecentDisabled);
            return false;
        }
        // Operator precedence matters here: && binds tighter than ||, so this reads as "paused
        // while swiping up" OR "the tail moves more than twice as far in X as in Y and the total X
        // distance exceeds 60px". Adding parentheses around the || would change the result.
        return isPauseWhileSwipeUp()
                || Math.abs(mCalculator.getFollowTailXDelta())
                > Math.abs(mCalculator.getFollowTailYDelta()) * 2.0F
                && mCalculator.getDistanceX() > 60F;
    }

    // 判断是否为上滑到拖拽区域
    public boolean isToHomeDragState() {
        // This means within 200px of the bottom with less than 30px of horizontal travel.
        return mCalculator.getCurrY() > mScreenHeight - 200
                && mCalculator.getDistanceX() < 30F;
    }

    public boolean isToAppHoldState(boolean checkRemoteAnimation) {
        if (isRecentsDisabled()) {
            Log.w(TAG, "isToAppHoldState: mDisableRecents = " + mIsRecentDisabled);
            return false;
        }
        PointF velocity = mCalculator.getVelocity();
        boolean isSlideLowerThanDpi = false;
        float velocityPixelsPerSecond = (float) Math.hypot(velocity.x, velocity.y);
        if (!isSafeArea() && (mCalculator.getFollowTailDistance() < 25)
                && velocityPixelsPerSecond < getResources().getDisplayMetrics().density) {
            isSlideLowerThanDpi = true;
        }
        boolean isSlideHorizontal = mCalculator.isSlideHorizontal();
        mCalculator.setLastVelocity(velocityPixelsPerSecond);
        // The haptic and mIsAppHold are set only outside the safe area for horizontal slides. The
        // return value below accepts a horizontal slide anywhere, so this can return true without
        // ever setting mIsAppHold.
        if ((isSlideLowerThanDpi
                || (isSlideHorizontal && !isSafeArea())) && isAllowToAppHoldState(checkRemoteAnimation)) {
            mIsAppHold = true;
            HapticFeedbackCompat.getInstance().performEnterRecent(this);
        }
        // isAllowToAppHoldState is evaluated again here, so a change in remote animation state
        // between the two calls can make the flag and the return value disagree.
        return (isSlideLowerThanDpi || isSlideHorizontal) && isAllowToAppHoldState(checkRemoteAnimation);
    }

    private boolean isAllowToAppHoldState(boolean checkRemoteAnimation) {
        // When checkRemoteAnimation is true, the small window hold state is ignored. Only the
        // recents remote animation has to have started.
        if (checkRemoteAnimation) {
            return isRecentsRemoteAnimStarted();
        } else {
            return (mSmallWindowCrop == null || !mSmallWindowCrop.isInHoldState())
                    && isRecentsRemoteAnimStarted();
        }
    }

    public boolean isToRecentsHoldState() {
        return isPauseWhileSwipeUp();
    }

    public boolean isToRecentsDrag() {
        return mCalculator.getCurrY() > mScreenHeight - 200;
    }

    private boolean isPauseWhileSwipeUp() {
        return !isSafeArea() && (mCalculator.getFollowTailDistance() < 25);
    }

    private float calculateDamping() {
        // Inside the safe area, damping is close to 1 (0.99), which gives an almost non-bouncy
        // spring. Elsewhere 0.8 allows some overshoot.
        float damping = 0.8f;
        if (isSafeArea()) {
            damping = 0.99f;
        }
        return damping;
    }

    private float calculateResponse() {
        // 上滑越高response值越高
        float maxProgress = Math.max(0, Math.min(1, 1 - mCalculator.getCurrY() / (mScreenHeight - 250)));
        return maxProgress * 0.39999998f + 0.05f;
    }

    private float getCurrentTaskViewRadius(TaskView tv) {
        Rect sourceStackBounds = getSourceStackBounds();
        float curTaskRadius = mCalculator.getCurTaskRadius();
        // Invalid bounds (null or zero width) return the unscaled radius, which avoids a division
        // by zero below.
        if (isSourceStackBoundsInvalid(sourceStackBounds)) {
            Log.i(TAG, "getCurrentTaskViewRadius sourceStackBounds = " + sourceStackBounds + ",curTaskRadius = " + curTaskRadius);
            return curTaskRadius;
        }
        // The window radius is scaled by how much narrower the task view is than the source stack.
        // For example, a radius of 40 with a 540px view over 1080px bounds gives 20.
        return curTaskRadius * tv.getWidth() / sourceStackBounds.width();
    }

    private float getCurrentWindowRadius(RectF o) {
        BaseLauncher launcher = mLauncher;
        float curTaskRadius = mCalculator.getCurTaskRadius();
        if (launcher == null) {
            Log.i(TAG, "getCurrentWindowRadius launcher is null,return curTaskRadius = " + curTaskRadius);
            return curTaskRadius;
        }
        Rect sourceStackBounds = getSourceStackBounds();
        if (isSourceStackBoundsInvalid(sourceStackBounds)) {
            Log.i(TAG, "getCurrentWindowRadius sourceStackBounds = " + sourceStackBounds + ",curTaskRadius = " + curTaskRadius);
            return curTaskRadius;
        }
        // In landscape rotation the target's height is the side that matches the source stack
        // width, so the height is used as the cross length.
        float crossLength = RotationHelper.isLandscapeRotation(launcher.getCurrentDisplayRotation())
                ? o.height() : o.width();
        return curTaskRadius * crossLength / sourceStackBounds.width();
    }

    private CornerRadii getAppMoveAnimEndRadii(RectF target) {
        if (mLauncher == null) {
            return new CornerRadii(mCalculator.getCurTaskRadius());
        }
        CornerRadii cornerRadii = new CornerRadii();
        float crossLength = RotationHelper.isLandscapeRotation(mLauncher.getCurrentDisplayRotation()) ?
                target.height() : target.width();
        Rect sourceStackBounds = getSourceStackBounds();
        if (isSourceStackBoundsInvalid(sourceStackBounds)) {
            // On invalid bounds this returns a default CornerRadii without scaling, unlike the
            // null-launcher case, which uses the current task radius.
            return cornerRadii;
        }
        float scale = crossLength / sourceStackBounds.width();
        cornerRadii.scale(scale);
        return cornerRadii;
    }

    private boolean isSourceStackBoundsInvalid(Rect sourceStackBounds) {
        return sourceStackBounds == null || sourceStackBounds.width() <= 0;
    }

    private float getCurrentTaskViewRatio() {
        float taskViewWidth = mCalculator.getTaskViewWidth();
        float taskViewHeight = mCalculator.getTaskViewHeight();
        if (isQuickSwitchMode() && !getSourceStackBounds().isEmpty()) {
            // This only applies in quick switch mode with non-empty bounds. It returns the task
            // view aspect ratio divided by the source aspect ratio. For example, a 500x1000 view
            // over 1080x2400 bounds gives (1000*1080)/(500*2400) = 0.9. Otherwise it returns 1.
            if (taskViewWidth != 0) {
                return (taskViewHeight * getSourceStackBounds().width()) / (taskViewWidth * getSourceStackBounds().height());
            }
        }
        return 1.0f;
    }

    private boolean isRecentsLoaded() {
        return mLauncher != null && mLauncher.getRecentsView() != null
                && mLauncher.getRecentsView().getTaskStackView() != null;
    }

    // 判断是否为近期内快速切换模式
    public boolean isQuickSwitchMode() {
        return mWindowMode == 5 || mWindowMode == 15;
    }

    public int getQuickSwitchOrRunningTaskIndex() {
        return isQuickSwitchMode() ? mQuickSwitchTaskIndex : mRunningTaskIndex;
    }

    private int getQuickSwitchOrRunningTaskId() {
        return isQuickSwitchMode() ? mQuickSwitchTaskId : mRunningTaskId;
    }

    private boolean isLandScapeActually() {
        // 判断当前屏幕的方向是否是 横屏 模式
        int orientation = getResources().getConfiguration().orientation;
        Log.d(TAG, "isLandScapeActually: orientation = " + orientation);
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private boolean isLandscapeVisually() {
        if (DeviceConfig.isKeepRecentsViewPortrait() && mLauncher != null) {
            return RotationHelper.isLandscapeRotation(mLauncher.getCurrentDisplayRotation());
        }
        // 判断手机视觉上的方向
        return getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    private boolean isRecentsContainerLandscapeVisually() {
        return mLauncher != null
                && mLauncher.isInState(LauncherState.OVERVIEW)
                && mLauncher.getRecentsContainer() != null
                && mLauncher.getRecentsContainer().isLandscapeVisually();
    }

    private float[] calcCenterYAndOffsetY(TaskView tv, RectF target, Rect thumbnailInsets, int startIndex, int endIndex) {
        // This is the ratio of screen width to task view width, used to bring the thumbnail bottom
        // inset into screen space.
        float scale = 1f * mScreenWidth / tv.getWidth();
        float per = mCalculator.getPer();
        float centerY = isTaskStackLayoutStyleVertical() ?
                getPercentsValue(per,
                        (mScreenHeight - thumbnailInsets.bottom * scale) / 2,
                        target.centerY())
                : target.centerY();
        // In vertical layout the extra offset grows with distance from the end index: at per = 1
        // it is 25 + 50 * |start - end|, so one step away gives 75px.
        float offsetY = isTaskStackLayoutStyleVertical() ?
                getPercentsValue(per, 0,
                        25 + 25 * 2 * Math.abs(startIndex - endIndex))
                : 300 * (float) Math.pow(per, 3);
        return new float[]{centerY, offsetY};
    }

    private void updateTaskView(TaskView tv, int taskIndex, RectF target,
                                int endTaskIndex, int focusIndex,
                                float taskScale, float alpha,
                                boolean isAnim, float velocity, float response, Runnable endRunnable) {
        // The target is copied into a reused rect so the caller's RectF is never modified by the
        // multi-window adjustments below.
        mUpdateTaskTargetRectF.set(target);
        float taskBarHeight = mLauncher.getRecentsView().getTaskStackView().getStackAlgorithm().getRecentsTaskViewHeaderHeight();
        float curShrinkedBreakX = 0F;
        if (DeviceConfigs.isInMultiWindowMode() && mWindowMode != 1) {
            mClipAnimationHelper.modifyRectFToHome(mUpdateTaskTargetRectF);
            if (isLandscapeVisually()) {
                float endBreakWidth = 0F;
                // This guards against a zero division when the view height equals the header
                // height. The break width then stays 0.
                if ((tv.getHeight() - taskBarHeight) != 0) {
                    endBreakWidth = mUpdateTaskTargetRectF.height()
                            * tv.getWidth() / (tv.getHeight() - taskBarHeight);
                }
                mUpdateTaskTargetRectF.right = mUpdateTaskTargetRectF.left + endBreakWidth;
                // Only tasks before the end task, and not in window mode 5, get the shrink offset.
                // It is the width lost by narrowing the rect to the thumbnail's aspect.
                if (taskIndex < endTaskIndex && mWindowMode != 5) {
                    curShrinkedBreakX = target.width() - endBreakWidth;
                }
            }
        }
        tv.getThumbnailView().setCornerRadius((int) getCurrentTaskViewRadius(tv));
        tv.getSecondThumbnailView().setCornerRadius((int) getCurrentTaskViewRadius(tv));
        tv.setFullscreenProgress(1f - mCalculator.getFullscreenProgress());
        // 先根据当前手势情况缩放tv
        float scale;
        float translationX = 0.0f;
        float translationY = 0.0f;
        float width = mUpdateTaskTargetRectF.width();
        // An unmeasured view or a NaN width skips all positioning. The view is then set to scale 1
        // with no translation.
        if (tv.getWidth() == 0 || tv.getHeight() == 0 || Float.isNaN(width)) {
            scale = 1f;
        } else {
            scale = width / tv.getWidth();

            mRectNoInset.set(mUpdateTaskTargetRectF);
            Rect ThumbnailInsets = tv.getThumbnailView().getInsets();
            // The rect height is recomputed from its width and the task's aspect without the
            // header, so its center is the center of the thumbnail content.
            float clippedRectHeight = mRectNoInset.width() * (tv.getHeight() - taskBarHeight) / tv.getWidth();
            mRectNoInset.bottom = mRectNoInset.top + clippedRectHeight;

            // 获取taskContent的目的位置使tv移动到目标位置
            float outlineWidth = mRectNoInset.width();
            float outlineOffsetX = curShrinkedBreakX;
            // Each neighbouring slot is spaced by the outline width plus taskScale, which here
            // acts as a gap in pixels.
            float taskOutlineSpace = outlineWidth + taskScale;
            float outlineCenterX = mRectNoInset.centerX();
            float translateX;
            //计算横向偏移量
            int i = taskIndex - endTaskIndex;
            // Tasks more than one slot away from the end index are offset by the focus index as
            // well. Adjacent tasks shift by exactly one slot in either direction.
            if (Math.abs(i) > 1) {
                if (taskIndex > endTaskIndex) {
                    outlineOffsetX += (-taskOutlineSpace * (i - focusIndex));
                } else {
                    outlineOffsetX += (-taskOutlineSpace * (i + focusIndex));
                }
            } else {
                outlineOffsetX += (-taskOutlineSpace * (i));
            }

            translateX = outlineCenterX - (tv.getLeft() + tv.getRight()) / 2.0f + outlineOffsetX;
            // Only the upper bound is clamped, to 100000. Large negative translations pass through
            // unchanged.
            translationX = translateX > 100000 ? 100000 : translateX;
            resetTaskViewThumbnail(tv);

            //计算竖向偏移量
            float centerY;
            float offsetY;

            // The quick switch target task and any multi-window case stay centered on the rect
            // with no extra vertical offset.
            if ((isQuickSwitchMode() && taskIndex == mQuickSwitchTaskIndex) || DeviceConfigs.isInMultiWindowMode()) {
                centerY = mRectNoInset.centerY();
                offsetY = 0;
            } else if (!isDifferentRotation()) {
                float[] results = calcCenterYAndOffsetY(tv, mRectNoInset, ThumbnailInsets, taskIndex, endTaskIndex);
                centerY = results[0];
                offsetY = results[1];
            } else {
                centerY = mRectNoInset.centerY();
                offsetY = 300 * (float) Math.pow(mCalculator.getPer(), 3);
            }

            // This subtracts half the scaled header so that the content, not the whole view
            // including the header, is centered on centerY.
            float translationY1 = centerY - taskBarHeight * scale / 2 - (tv.getTop() + tv.getBottom()) / 2.0f + offsetY;
            translationY = translationY1 > 100000 ? 100000 : translationY1;
        }
        if (isAnim) {
            // Tasks farther from the scale value get a slightly higher response. The added amount
            // is capped at 4 * mResponseOffset (0.2 with the default of 0.05).
            float responseOffset = response + Math.min(4, Math.abs(taskIndex - scale)) * mResponseOffset;
            // A task marked to hide animates toward 0 here. The direct path below uses the given
            // alpha instead of 1.
            float finalDissolveScale = tv.getTask().isNeedHide() ? 0 : 1;
            SpringAnimationUtils.getInstance().startTaskViewSpringAnim(tv, taskIndex, finalDissolveScale, scale, scale, translationX,
                    translationY, velocity, responseOffset, endRunnable);
        } else {
            // Running springs are cancelled first so they cannot overwrite the values set directly
            // below.
            SpringAnimationUtils.getInstance().cancelAllSpringAnimation(tv.getSpringAnimationImpl());
            tv.setTranslationX(translationX);
            tv.setTranslationY(translationY);
            tv.setPivotX(tv.getWidth() / 2.0f);
            tv.setPivotY(tv.getHeight() / 2.0f);
            tv.setScaleX(scale);
            tv.setScaleY(scale);
            float finalDissolveScale = tv.getTask().isNeedHide() ? 0 : alpha;
            tv.setAlpha(finalDissolveScale);
            if (endRunnable != null) {
                endRunnable.run();
            }
        }
    }

    class PairCounts {
        float pairCount = 0;
        float pairCountLeft = 0;
        float pairCountRight = 0;

        public void clearPairCount() {
            pairCount = 0;
            pairCountLeft = 0;
            pairCountRight = 0;
        }

        public void setPairCounts(float pairCount, float pairCountLeft, float pairCountRight) {
            this.pairCount = pairCount;
            this.pairCountLeft = pairCountLeft;
            this.pairCountRight = pairCountRight;
        }
    }

    private void updateTaskViewTouchSingleApp(TaskView view, int curTaskIndex, RectF targetRect, int pageSmallTaskIndex,
            int backgroundSmallWindowCount, float sideSpace, float alpha, boolean animate, float velocity, float dampingRatio,
            Runnable finishRunnable, PairCounts pairCounts) {
        BaseLauncher launcher = Application.getLauncher();
        RectF rectSource = new RectF(targetRect);
        float recentsTaskViewHeaderHeight = launcher.getRecentsView().getTaskStackView().getStackAlgorithm()
                .getRecentsTaskViewHeaderHeight();
        TaskViewThumbnail taskViewThumbnail = view.getThumbnailView();
        TaskViewThumbnail secondThumbnail = view.getSecondThumbnailView();
        taskViewThumbnail.setCornerRadius((int) getCurrentTaskViewRadius(view));
        if (view.getTask().is9_1Task()) {
            taskViewThumbnail.updateThumbnailDrawInfo();
        }
        if (secondThumbnail != null) {
            secondThumbnail.setCornerRadius((int) getCurrentTaskViewRadius(view));
            if (view.getTask().is9_1Task()) {
                secondThumbnail.updateThumbnailDrawInfo();
            }
        }
        // The view's fullscreen progress is the inverse of the gesture calculator's progress.
        view.setFullscreenProgress(1 - mCalculator.getFullscreenProgress());
        float pairCount = pairCounts.pairCount;
        float pairCountLeft = pairCounts.pairCountLeft;
        float pairCountRight = pairCounts.pairCountRight;
        // Zero-sized views would divide by zero in the scales below; the stack trace is logged to
        // find the caller and nothing is moved.
        if ((view.getWidth() <= 0) || (view.getHeight() <= 0)) {
            Log.e(TAG, Log.getStackTraceString(new Throwable(
                    "updateTaskViewTouchSingleApp: taskView width = " + view.getWidth() + ", height = " + view.getHeight())));
            return;
        }
        float scaleView = targetRect.width() / view.getWidth();
        // The vertical scale excludes the header height, since only the thumbnail part should fill
        // the target height.
        float scalePercent = targetRect.height() / (view.getHeight() - recentsTaskViewHeaderHeight);
        // A pair view holds two thumbnails side by side, so its horizontal scale is doubled and
        // widened by the side space between them.
        float scaleX = scaleView * 2 + sideSpace / view.getWidth();
        float scaleY = scalePercent;
        RectF hideRect = new RectF(targetRect);
        Rect insets = view.getThumbnailView().getInsets();
        float rectCenterX = hideRect.centerX();
        float targetRectWidth = hideRect.width();
        float rectMoveX = 0;
        // A task to the right of the page task: a paired task (other than the running one) counts
        // as a whole extra slot, then half is taken back so the running total grows by 0.5 per
        // pair.
        if (curTaskIndex - pageSmallTaskIndex > 0) {
            if (view.getTask().hasMultipleTasks() && curTaskIndex != mRunningTaskIndex) {
                pairCountLeft += 1f;
                pairCount = pairCountLeft;
                pairCountLeft -= 0.5f;
            } else {
                pairCount = pairCountLeft;
            }
        } else if (curTaskIndex - pageSmallTaskIndex < 0) {
            if (view.getTask().hasMultipleTasks() && curTaskIndex != mRunningTaskIndex) {
                pairCountRight += 1f;
                pairCount = pairCountLeft;
                pairCountLeft = pairCountRight - 0.5f;
            } else {
                pairCount = pairCountLeft;
                pairCountLeft = pairCountRight;
            }
        } else {
            if (view.getTask().hasMultipleTasks() && getStartSingleAppBounds() != null) {
                if (getStartSingleAppBounds().left == 0 && getStartSingleAppBounds().top == 0) {
                    pairCountRight += 1f;
                    pairCount = pairCountLeft;
                    pairCountLeft = pairCountRight - 0.5f;
                } else {
                    pairCountLeft += 1f;
                    pairCount = pairCountLeft;
                    pairCountLeft -= 0.5f;
                }
            } else {
                pairCount = pairCountLeft;
                pairCountLeft = 0f;
            }
        }
        // Saves the totals for the next view in this pass.
        pairCounts.setPairCounts(pairCountLeft, pairCount, pairCountRight);
        // Each neighbour moves left by one slot (target width plus side space) per index step,
        // adjusted by hidden small windows and half-slot pair offsets. For example, width 300,
        // side space 20, two steps and nothing hidden give -640.
        if (curTaskIndex > pageSmallTaskIndex) {
            rectMoveX = (rectMoveX - (targetRectWidth + sideSpace) *
                    (curTaskIndex - pageSmallTaskIndex - backgroundSmallWindowCount + pairCountLeft));
        } else if (curTaskIndex < pageSmallTaskIndex) {
            rectMoveX = (rectMoveX - (targetRectWidth + sideSpace) *
                    (curTaskIndex - pageSmallTaskIndex + backgroundSmallWindowCount - pairCountLeft));
        } else {
            if (pairCountRight == 0) {
                rectMoveX = (pairCount == 0) ? rectMoveX : (rectMoveX -
                        (targetRectWidth + sideSpace) * pairCountLeft);
            } else {
                rectMoveX = (rectMoveX - (targetRectWidth + sideSpace) * -(pairCountLeft));
            }
        }

        float translationX = rectCenterX - (view.getLeft() + view.getRight()) / 2f + rectMoveX;
        // Caps the translation at 100000 so an extreme value (for example from a tiny view
        // dimension) can't push the view arbitrarily far.
        if (translationX > 100000) {
            translationX = 100000;
        }
        float[] offsetYPair = calcCenterYAndOffsetY(
                view, hideRect, insets, curTaskIndex, pageSmallTaskIndex);
        float centerY = offsetYPair[0];
        float offsetY = offsetYPair[1];
        float translationY = centerY - recentsTaskViewHeaderHeight * scaleY / 2 - (view.getTop() + view.getBottom()) / 2f
                + offsetY;
        if (translationY > 100000) {
            translationY = 100000;
        }
        taskViewThumbnail.calculateInsets(scalePercent, rectSource);
        if (secondThumbnail != null) {
            secondThumbnail.calculateInsets(scalePercent, rectSource);
        }
        if (animate) {
            // Adds up to 0.2 extra damping (0.05 per step, capped at 4 steps) so views further
            // away settle with less bounce.
            float actualDampingRatio = dampingRatio + Math.min(4f, Math.abs(curTaskIndex - scaleView)) * 0.05f;
            if (view.getTask().hasMultipleTasks()) {
                SpringAnimationUtils.getInstance().startTaskViewSpringAnim(view, curTaskIndex,
                        (view.getTask().isNeedHide()) ? 0 : 1, scaleX, scalePercent, translationX, translationY, velocity,
                        actualDampingRatio, finishRunnable);
                SpringAnimationUtils.getInstance().startTaskViewThumbnailSpringAnim(view,scaleX, scalePercent, velocity,
                        actualDampingRatio, finishRunnable, new RectF(rectSource));
            } else {
                SpringAnimationUtils.getInstance().startTaskViewSpringAnim(view, curTaskIndex,
                        (view.getTask().isNeedHide()) ? 0 : 1, scaleView, scalePercent, translationX, translationY,
                        velocity, actualDampingRatio, finishRunnable);
            }
        } else {
            // Any running spring is cancelled first so it can't overwrite the values set directly
            // below.
            SpringAnimationUtils.getInstance().cancelAllSpringAnimation(view.getSpringAnimationImpl());
            if (view.getTask().hasMultipleTasks()) {
                view.setTranslationX(translationX);
                view.setTranslationY(translationY);
                view.setPivotX(view.getWidth() / 2f);
                view.setPivotY(view.getHeight() / 2f);
                view.setScaleX(scaleX);
                view.setScaleY(scalePercent);
                view.setAlpha((view.getTask().isNeedHide()) ? 0 : alpha);
                // The first thumbnail scales from its left edge and the second from the view's
                // right edge, which keeps the gap between them in place.
                taskViewThumbnail.setPivotX(0f);
                taskViewThumbnail.setPivotY(taskViewThumbnail.getRealWidth() / 2f);
                // The thumbnail scale divides by its real width times the view scale; on any
                // exception the scale falls back to 1.
                try {
                    taskViewThumbnail.setScaleX(targetRectWidth / (taskViewThumbnail.getRealWidth() * scaleX));
                } catch (Exception e) {
                    taskViewThumbnail.setScaleX(1f);
                    Log.d(TAG, "attr error: " + " width = " + taskViewThumbnail.getRealWidth() + " scaleX: " + scaleX);
                }
                secondThumbnail.setPivotX(view.getWidth());
                secondThumbnail.setPivotY(view.getHeight() / 2f);
                try {
                    secondThumbnail.setScaleX(targetRectWidth / (secondThumbnail.getRealWidth() * scaleX));
                } catch (Exception e) {
                    secondThumbnail.setScaleX(1f);
                    Log.d(TAG, "attr error: " + " width = " + secondThumbnail.getRealWidth() + " scaleX: " + scaleX);
                }
            } else {
                view.setTranslationX(translationX);
                view.setTranslationY(translationY);
                view.setPivotX(view.getWidth() / 2f);
                view.setPivotY(view.getHeight() / 2f);
                view.setScaleX(scaleView);
                view.setScaleY(scalePercent);
                view.setAlpha((view.getTask().isNeedHide()) ? 0 : alpha);
            }
            // Without animation the update is done at once, so the finish runnable runs right
            // away.
            if (finishRunnable != null) {
                finishRunnable.run();
            }
        }
    }

    private void resetTaskViewThumbnail(TaskView taskView) {
        taskView.getThumbnailView().setScaleX(1f);
        taskView.getSecondThumbnailView().setScaleX(1f);
    }

    /**
     * update taskviews around the target taskview on the main thread
     * @param targetRect rect of target taskview
     * @param currentTaskIndex stack index of target taskview
     * @param sideSpace side space between taskviews
     * @param needShiftToDest shift other taskviews away from the target
     * @param isAnimate use the spring animation or not
     * @param skipQuickSwitchTask in quick switch mode, skip the quick switch task
     * @param runnable run once after the update
     * @param isSkipHoldState update even if the small window crop is in hold state
     */
    private void updateTaskViewNew(RectF targetRect, int currentTaskIndex, float sideSpace,
            boolean needShiftToDest, boolean isAnimate, float velocity,
            float dampingRatio, boolean skipQuickSwitchTask, Runnable runnable,
            boolean isSkipHoldState) {
        // All task-view changes run on the main thread. Nothing is done once a reset has been
        // requested or while the small window crop holds, unless the caller skips the hold check.
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            if (!isRecentsLoaded()) {
                return;
            }
            if (!isSkipHoldState && mSmallWindowCrop != null && mSmallWindowCrop.isInHoldState()) {
                return;
            }
            if (mIsResetTaskView) {
                return;
            }
            // With an invalid rect nothing is moved, but the runnable still runs so the caller is
            // not left waiting.
            if (isInvalidRectF(targetRect)) {
                if (runnable != null) {
                    runnable.run();
                }
                Log.w(TAG, "updateTaskViewNew error: rectF=" + targetRect);
                return;
            }
            // Shrinks the target by 45% of the source stack bounds in total, 22.5% on each side;
            // for example a 1000 px wide stack takes 225 px off each side.
            if (needShiftToDest) {
                targetRect.inset(getSourceStackBounds().width() * 0.45f / 2,
                        getSourceStackBounds().height() * 0.45f / 2);
            }
            int taskViewsSize = mLauncher.getRecentsView().getTaskStackView().getTaskViews().size();

            // Holds true only until the first updated view takes the runnable, so the caller's
            // runnable runs at most once per update.
            BooleanValue runOnce = new BooleanValue(runnable != null);
            float rectLeftMoveX = targetRect.left;
            ArrayList<Task> mStackTasks = mLauncher.getRecentsView().getTaskStackView().getStack().getStackTasks();
            int lastTaskStackIndex = mLauncher.getRecentsView().getTaskStackView().getStackIndexFromTaskViewIndex(taskViewsSize - 1);
            PairCounts pairCounts = new PairCounts();
            // The target task is updated first, so it is the one that receives the finish runnable
            // when one is given.
            callUpdateTaskViewMethods(mStackTasks, currentTaskIndex, runOnce, targetRect, rectLeftMoveX, currentTaskIndex,
                    sideSpace, needShiftToDest, isAnimate, velocity, dampingRatio, skipQuickSwitchTask,
                    runnable, pairCounts);
            // Walks outward from the target to the left neighbours first; the lower bound
            // lastTaskStackIndex - taskViewsSize keeps the count of visited indices at most the
            // number of task views, and views that don't exist are skipped in
            // callUpdateTaskViewMethods.
            for (int i = currentTaskIndex - 1; i > lastTaskStackIndex - taskViewsSize; i--) {
                callUpdateTaskViewMethods(mStackTasks, i, runOnce, targetRect, rectLeftMoveX, currentTaskIndex,
                        sideSpace, needShiftToDest, isAnimate, velocity, dampingRatio, skipQuickSwitchTask,
                        runnable, pairCounts);
            }
            // Then walks to the right neighbours up to the last stack index, so the shared
            // PairCounts holds the left side's totals when the right side starts.
            for (int i = currentTaskIndex + 1; i <= lastTaskStackIndex; i++) {
                callUpdateTaskViewMethods(mStackTasks, i, runOnce, targetRect, rectLeftMoveX, currentTaskIndex,
                        sideSpace, needShiftToDest, isAnimate, velocity, dampingRatio, skipQuickSwitchTask,
                        runnable, pairCounts);
            }
            // PairCounts is a per-update scratch object; it is cleared so no totals carry beyond
            // this pass.
            pairCounts.clearPairCount();
        });
    }

    private void callUpdateTaskViewMethods(List<Task> stackTasks, int taskIndex, BooleanValue runOnce, RectF targetRect,
            float rectLeftMoveX, int currentTaskIndex, float sideSpace, boolean needShiftToDest, boolean isAnimate,
            float velocity, float dampingRatio, boolean skipQuickSwitchTask, Runnable runnable,
            PairCounts pairCounts) {
        TaskView taskView = mLauncher.getRecentsView().getTaskStackView().getTaskViewFromStackIndex(taskIndex);
        if (taskView == null) {
            return;
        }
        // In quick switch mode the quick switch task may be left untouched so its own animation is
        // not disturbed.
        if (isQuickSwitchMode() && skipQuickSwitchTask && taskIndex == mQuickSwitchTaskIndex) {
            return;
        }
        int backgroundSmallWindowCount = getFgSmallWindowCountBetweenA_B(stackTasks, taskIndex, currentTaskIndex);
        float alpha = 1f;
        // When shifting to the destination, each view's left edge moves by 45% of the stack width
        // away from the target, cumulatively, and the view is made fully transparent.
        if (needShiftToDest) {
            rectLeftMoveX = rectLeftMoveX +
                    ((taskIndex < currentTaskIndex) ? 1 : -1) * getSourceStackBounds().width() * 0.45f;
            targetRect.offsetTo(rectLeftMoveX, targetRect.top);
            alpha = 0f;
        }
        Runnable finishRunnable = null;
        if (runOnce.getValue()) {
            runOnce.setValue(false);
            finishRunnable = runnable;
        }
        // The touch range decides whether pair tasks are laid out with the pair-aware path or the
        // plain one.
        if (SoscUtils.isSoscTouchSingleApp(mTouchRange)) {
            updateTaskViewTouchSingleApp(taskView, taskIndex, targetRect, currentTaskIndex,
                    backgroundSmallWindowCount, sideSpace, alpha, isAnimate, velocity, dampingRatio, finishRunnable,
                    pairCounts);
        } else {
            updateTaskView(taskView, taskIndex, targetRect, currentTaskIndex,
                    backgroundSmallWindowCount, sideSpace, alpha, isAnimate, velocity, dampingRatio, finishRunnable);
        }
    }

    /**
     * get hide task count between A/B, exclude A/B self
     * @param stackTasks all the tasks in stack
     * @param indexA taskA
     * @param indexB taskB
     * @return number of front hide task between A-B
     */
    private int getFgSmallWindowCountBetweenA_B(List<Task> stackTasks, int indexA, int indexB) {
        // Returns 0 for a null list, equal indices or any index at or past the list size; both end
        // indices are excluded from the count.
        int smallWinTaskCount = 0;
        if (stackTasks != null && indexA < stackTasks.size() && indexB < stackTasks.size() && (indexA != indexB)) {
            int min = Math.min(indexA, indexB);
            int max = Math.max(indexA, indexB);
            // Pre-increment starts at the index after the smaller one and stops before the larger
            // one.
            while (++min < max) {
                Task task = stackTasks.get(min);
                if (task != null && task.isNeedHide()) {
                    smallWinTaskCount++;
                }
            }
        }

        return smallWinTaskCount;
    }

    private void resetTaskView() {
        // Set on the main thread so it is ordered after any task-view update already queued there.
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> mIsResetTaskView = true);
    }

    /**
     * update gesture detector hot area
     */
    private void updateGestureDetectorHotArea() {
        if (mNavStubGestureListener == null) return;
        int[] location = new int[2];
        getLocationOnScreen(location);
        int centerX = getWidth() / 2;
        // The hot area is the gesture line width plus the extra width on each side, centred on the
        // view, and covers the view's full height on screen.
        int halfLineWidth = mGestureLineWidthObserver.getGestureLineWidth() / 2;
        int mNavBarExtraWidth = this.mNavBarExtraWidth;
        int top = location[1];
        int bottom = top + getHeight();
        // 底部导航条增加滑动触摸区域，在这里使用导航条的位置信息
        Rect hotAreaRect = new Rect(centerX - halfLineWidth - mNavBarExtraWidth, top,
                centerX + halfLineWidth + mNavBarExtraWidth, bottom);
        mNavStubGestureListener.setHotAreaRect(hotAreaRect);
        Log.d(TAG, "Hot Area Rect: " + hotAreaRect);
    }

    /**
     * update the horizontal active area from the device max size
     */
    private void updateHorizontalActiveArea() {
        // Horizontal swipes count only in the middle half of the device's largest dimension, from
        // 25% to 75%.
        mHorizontalActiveArea[0] = DeviceConfigs.getDeviceMaxSize() * 0.25f;
        mHorizontalActiveArea[1] = DeviceConfigs.getDeviceMaxSize() * 0.75f;
    }

    private boolean isInDarkMode(Configuration config) {
        // True only when the night bit is set; a null configuration counts as light mode.
        return config != null && ((config.uiMode & Configuration.UI_MODE_NIGHT_YES) == Configuration.UI_MODE_NIGHT_YES);
    }

    private void changeAlphaScaleForFsGesture(float alpha, float scale) {
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            BaseLauncher launcher = mLauncher;
            if (launcher != null) {
                launcher.changeShortcutMenuLayerAlphaScale(alpha, scale, 0, 0, false);
            }
        });
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // updateFrom returns only the bits that differ from the last configuration seen, and
        // stores the new values for the next call.
        int changeBits = mLastConfiguration.updateFrom(newConfig);
        boolean orientationChange = (changeBits & ActivityInfo.CONFIG_ORIENTATION) != 0;
        boolean screenSizeChange = (changeBits & ActivityInfo.CONFIG_SCREEN_SIZE) != 0;
        boolean smallestScreenSizeChange = (changeBits & ActivityInfo.CONFIG_SMALLEST_SCREEN_SIZE) != 0;
        boolean densityChange = (changeBits & ActivityInfo.CONFIG_DENSITY) != 0;
        Log.d(TAG, "onConfigurationChanged: orientationChange = " + orientationChange
                + " screenSizeChange = " + screenSizeChange + " smallestScreenSizeChange = "
                + smallestScreenSizeChange + " densitySizeChange = " + densityChange);
        mGestureLineWidthObserver.onConfigurationChanged();
        // The extra width is read again because density or size changes can change its pixel
        // value.
        mNavBarExtraWidth = getResources().getDimensionPixelSize(R.dimen.gesture_nav_bar_extra_width);
        if (screenSizeChange) {
            DeviceConfigs.INSTANCE.get(mContext).updateProfileOnSpecialFDevice(mContext);
            updateHorizontalActiveArea();
        }
        // Any size, density or orientation change can move the bar, so the layout is rebuilt with
        // the current hot space height.
        if (densityChange || smallestScreenSizeChange || screenSizeChange || orientationChange) {
            updateViewLayout(getHotSpaceHeight());
        }
        if (antiMistakeTouchView != null) {
            antiMistakeTouchView.updateVisibilityState(isMistakeTouch() ? VISIBLE : GONE);
        }
        boolean localeChange = (changeBits & ActivityInfo.CONFIG_LOCALE) != 0;
        // Reused as a flag: true only when dark mode differs from the last seen state.
        boolean isDarkModeChange = isInDarkMode(newConfig);
        if (mIsDarkMode != isDarkModeChange) {
            mIsDarkMode = isDarkModeChange;
            isDarkModeChange = true;
        } else {
            isDarkModeChange = false;
        }
        // update the small window crop when locale, dark mode, orientation or screen size has changed
        if ((mSmallWindowCrop != null && (localeChange || isDarkModeChange || orientationChange
                || smallestScreenSizeChange || screenSizeChange))) {
            mSmallWindowCrop.updateConfiguration();
        }
    }

    private void registerInputConsumer() {
        Log.d(TAG, "registerInputConsumer");
        // The consumer must be registered before unregisterInputConsumer is called, since that
        // method uses it without a null check.
        mInputConsumer = InputConsumerController.getRecentsAnimationInputConsumer();
        mInputConsumer.registerInputConsumer();
    }

    public void unregisterInputConsumer() {
        Log.d(TAG, "unregisterInputConsumer");
        mInputConsumer.unregisterInputConsumer();
    }

    private static final String FULL_SCREEN_ACTION = "com.android.systemui.fullscreen.statechange";

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        GestureSoscController.getInstance().addGestureSoscListener(this);

        tryRequestTransparentRegionForParent();

        IntentFilter filter = new IntentFilter();
        filter.addAction(FULL_SCREEN_ACTION);

        FsGestureAssistEnableHelper.getInstance().registerAssistObserver(Application.getInstance());

        if (isOneHandedModeSupported()) {
            mOneHandedModeInputConsumer.registerOneHandModeObserver();
            Log.d(TAG, "support one handed mode");
        }
        WindowVisibilityObserver.getInstance().setWindowHandleGestureListener(mWindowHandleGestureListener);

        // The listener is created once and reused across attach cycles. This way the same instance
        // can be removed in onDetachedFromWindow.
        if (onComputeInternalInsetsListenerCompat == null) {
            onComputeInternalInsetsListenerCompat = new OnComputeInternalInsetsListenerCompat() {
                @Override
                public void onComputeInternalInsets(InternalInsetsInfoCompat inoutInfo) {
                    // touchable insets: use the touchable region
                    inoutInfo.setTouchableInsets(3);
                    Region touchable = new Region(getLeft(), getTop(), getLeft() + getWidth(), getTop() + getHeight());
                    Log.w("NavStubView_Touch", "onComputeInternalInsets "
                            + " bounds=" + touchable.getBounds() + "   mHideGestureLine=" + mHideGestureLine
                            + "   mIsShowNavBar=" + mIsShowNavBar + "   mKeepHidden=" + mKeepHidden
                            + "   mDisableTouch=" + mDisableTouch + "   mUseEmptyTouchableRegion=" + mUseEmptyTouchableRegion);
                    updateGestureDetectorHotArea();
                    // The touchable region is empty when touch was explicitly emptied, or when the
                    // gesture line is visible while the navigation bar is hidden and no
                    // open-from-home animation is running. In both cases the trigger range is
                    // reset so it matches the empty window region.
                    if (mUseEmptyTouchableRegion
                            || (!mHideGestureLine
                            && !mIsShowNavBar
                            && !StateManager.Companion.getInstance().isOpenFromHomeAnimRunning())) {
                        mNavStubTraggeRange.reset();
                        inoutInfo.setTouchableRegion(new Region(0, 0, 0, 0));
                        Log.w("NavStubView_Touch", "  onComputeInternalInsets  empty");
                    } else if (GestureSoscController.getInstance().isPredictAndCallbackNormalMode()
                            || !Application.getInstance().isInFoldLargeScreenMode()) {
                        if (isNeedAdjustTouchArea()) {
                            // In landscape, only the horizontal active span between
                            // mHorizontalActiveArea[0] and [1] triggers the gesture.
                            // updateGestureDetectorHotArea() is called earlier in this callback so
                            // that span is current here.
                            Path region = mNavStubTraggeRange.updateRegion(mHorizontalActiveArea[0], getTop(), mHorizontalActiveArea[1], getHeight(), true);
                            // The assistant strips are added as separate rectangles at both edges,
                            // each assistantTouchWidth wide. For example, a width of 40 on a
                            // 1080-wide view adds the spans 0..40 and 1040..1080 to the path.
                            if (FsGestureAssistEnableHelper.getInstance().supportAssistantGesture()) {
                                int assistantTouchWidth = mFsGestureAssistHelper.getAssistantWidth();
                                RectF leftRectF = new RectF(getLeft(), getTop(), assistantTouchWidth, getHeight());
                                RectF rightRectF = new RectF(getWidth() - assistantTouchWidth, getTop(), getWidth(), getHeight());
                                region.addRect(leftRectF, Path.Direction.CCW);
                                region.addRect(rightRectF, Path.Direction.CCW);
                                Log.w("NavStubView_Touch", "  onComputeInternalInsets  path.addRect:"
                                        + " leftAssistantRectF=" + leftRectF + "   rightAssistantRectF=" + rightRectF);
                            }

                            // The path is passed together with the full view bounds, so the
                            // touchable area is the path limited to this view.
                            inoutInfo.setTouchableRegionPath(region, touchable);
                        } else {
                            mNavStubTraggeRange.updateRegion(getLeft(), getTop(), getLeft() + getWidth(), getTop() + getHeight(), true);
                            inoutInfo.setTouchableRegion(touchable);
                        }
                    } else {
                        Path region = mNavStubTraggeRange.updateRegion(getLeft(),
                                getTop(), getWidth(), getHeight(), false);
                        inoutInfo.setTouchableRegionPath(region, touchable);
                    }

                    Log.w("NavStubView_Touch", "  onComputeInternalInsets  path.addRect:"
                            + " NavStubTraggeRange=" + mNavStubTraggeRange);
                }
            };
        }
        Log.w("NavStubView_Touch", "onAttachedToWindow" + "---requestApplyInsets");
        // The listener is registered before requestApplyInsets() so that the inset pass it
        // triggers already computes the touchable region.
        TouchableRegionCompat.addOnComputeInternalInsetsListener(getViewTreeObserver(), onComputeInternalInsetsListenerCompat);
        requestApplyInsets();

        SmallWindowStateHelper.getInstance().addCallback(this);
    }

    /** Only support landscape mode */
    private boolean isNeedAdjustTouchArea() {
        if (Application.getInstance().isInFoldLargeScreenMode()) {
            return false;
        }
        if (mHideGestureLine) {
            return false;
        }
        if (SoscSplitScreenController.getInstance().isHalfSplitMode()) {
            return false;
        } else if (SoscSplitScreenController.getInstance().isSplitMode()) {
            return isLandscapeDisplay();
        } else {
            return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        GestureSoscController.getInstance().removeGestureSoscListener(this);
        Log.i("NavStubView_Touch", "onDetachedFromWindow");
        FsGestureAssistEnableHelper.getInstance().unRegisterAssistObserver(Application.getInstance());
        if (isOneHandedModeSupported()) {
            mOneHandedModeInputConsumer.unregisterOneHandModeObserver();
        }
        WindowVisibilityObserver.getInstance().setWindowHandleGestureListener(null);
        if (onComputeInternalInsetsListenerCompat != null) {
            TouchableRegionCompat.removeOnComputeInternalInsetsListener(getViewTreeObserver(), onComputeInternalInsetsListenerCompat);
        }
        SmallWindowStateHelper.getInstance().removeCallback(this);
    }

    /**
     * This does nothing until a recents animation listener exists, or while the app handles the
     * gesture itself. mIgnoreInputConsumer is cleared before the consumer is enabled so the first
     * events are not dropped.
     */
    public void enableInputProxy() {
        Log.i(TAG, "enableInputProxy setTouchListener mIsAppHandleGesture = " + mIsAppHandleGesture);
        if (mRecentsAnimationListenerImpl == null) {
            return;
        }
        if (!mIsAppHandleGesture) {
            mIgnoreInputConsumer = false;
            mRecentsAnimationListenerImpl.enableInputConsumer();
            mInputConsumer.setTouchListener(this::onInputConsumerEvent);
            if (mLauncher != null && mLauncher.getRootView() != null) {
                // The receiver is only replaced when the launcher has a root view, so a previous
                // receiver may stay in place. Each event is transformed into launcher coordinates
                // before dispatch.
                mEventReceiver = event -> {
                    TransformEventUtils.transformEventIfNeed(event, mLauncher, false);
                    return mLauncher.getRootView().dispatchTouchEvent(event);
                };
            }
        }
    }

    /**
     * This sets the ignore flag before disabling, so any event still arriving is swallowed by
     * onInputConsumerEvent.
     */
    public void disableInputProxy() {
        mIgnoreInputConsumer = true;
        mRecentsAnimationListenerImpl.disableInputConsumer();
    }

    private boolean onInputConsumerEvent(MotionEvent event) {
        // Only an ACTION_DOWN that lands inside the small-window animation marks the gesture as
        // coming from the small window. The flag is recomputed on every event, so later events of
        // the same gesture read false here.
        isFromSmallWindow = isTopWindowInit() && mSmallWindowCrop.isClickInAnim(event.getRawX(), event.getRawY()) && event.getAction() == MotionEvent.ACTION_DOWN;
        if (isFromSmallWindow || mIgnoreInputConsumer || mIsQuickSwitching || mIsHalfQuickSwitching) {
            Log.i(TAG, "onInputConsumerEvent return, mIgnoreInputConsumer = " + mIgnoreInputConsumer
                    + ", mIsQuickSwitching = " + mIsQuickSwitching
                    + ", mIsHalfQuickSwitching = " + mIsHalfQuickSwitching
                    + ", isFromSmallWindow = " + isFromSmallWindow);
            // This reset only matters when isFromSmallWindow is still true at this point. Given
            // the ACTION_DOWN check above, that cannot be the case for UP or CANCEL.
            if (isFromSmallWindow && (event.getAction() == MotionEvent.ACTION_CANCEL
                    || event.getAction() == MotionEvent.ACTION_UP)) {
                isFromSmallWindow = false;
            }
            return true;
        }
        // The consumer's event may be recycled once this callback returns, so a copy is taken
        // before handing it to the main thread. The copy is not recycled here; the receiver owns
        // it from then on.
        MotionEvent copyEvent = MotionEvent.obtain(event);
        // Events are replayed into the launcher's view tree on the main thread, because views must
        // only be touched there. mInputConsumer and mEventReceiver are checked again at run time
        // because they may have changed since the event was queued.
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            if (mInputConsumer != null) {
                if (mEventReceiver != null) {
                    mEventReceiver.test(copyEvent);
                }
            }
        });
        event.getAction();
        return true;
    }

    /**
     * A synthetic tap is replayed at the saved down position, with DOWN sent before UP. The saved
     * event is then recycled so it cannot be injected twice.
     */
    private void injectEvent() {
        injectMotionEvent(MotionEvent.ACTION_DOWN);
        injectMotionEvent(MotionEvent.ACTION_UP);
        clearDownEvent();
    }

    private void clearDownEvent() {
        if (mDownEvent != null) {
            mDownEvent.recycle();
            mDownEvent = null;
        }
    }

    /**
     * Injection waits for the finish callback only while the animation is in its pre phase and the
     * state is 1 or -1.
     */
    private boolean isNeedInjectWithFinishCallBack() {
        if (mRecentsAnimationListenerImpl == null) {
            return false;
        }
        int state = mRecentsAnimationListenerImpl.getState();
        return mRecentsAnimationListenerImpl.isPre() && (state == 1
                || state == -1);
    }

    private void disableTouch(boolean disable) {
        Log.d("NavStubView_Touch", "disableTouch" + "    old=" + mDisableTouch + "   new=" + disable);
        if (mDisableTouch != disable) {
            mDisableTouch = disable;
            updateTouchable();
        }
    }

    public void setKeepHidden(boolean keepHidden) {
        Log.d("NavStubView_Touch", "setKeepHidden" + "    old=" + mKeepHidden + "   new=" + keepHidden);
        if (mKeepHidden != keepHidden) {
            mKeepHidden = keepHidden;
            updateTouchable();
        }
    }

    /**
     * The state change is applied on the gesture thread so it runs in order with other
     * touchable-region updates. The comparison happens there, not at the call.
     */
    public void setWindowHandleGestureState(boolean handleGesture) {
        Log.d("NavStubView_Touch", "setWindowHandleGestureState" + "    old=" + mWindowHandleGestureState + "   new=" + handleGesture);
        TouchInteractionService.GESTURE_EXECUTOR.getHandler().post(() -> {
            if (mWindowHandleGestureState != handleGesture) {
                mWindowHandleGestureState = handleGesture;
                updateTouchable();
            }
        });
    }

    /**
     * A window that handles the gesture itself always keeps the touchable region. Otherwise
     * keep-hidden, disabled touch, or disabled home-and-recents each empties it.
     */
    private boolean shouldUseEmptyTouchableRegion() {
        if (mWindowHandleGestureState) {
            return false;
        }
        return mKeepHidden || mDisableTouch || mDisableHomeRecents;
    }

    /**
     * Insets are only requested when the result actually flips and the view is attached. Repeated
     * identical calls cost nothing.
     */
    private void updateTouchable() {
        boolean useEmptyRegion = shouldUseEmptyTouchableRegion();
        Log.d("NavStubView_Touch", "updateTouchable" + "    old=" + mUseEmptyTouchableRegion + "   new=" + useEmptyRegion);
        if (mUseEmptyTouchableRegion != useEmptyRegion) {
            mUseEmptyTouchableRegion = useEmptyRegion;
            if (isAttachedToWindow()) {
                Log.d("NavStubView_Touch", "  updateTouchable" + "---requestApplyInsets");
                requestApplyInsets();
            }
        }
    }

    public void onDisplayRotationChanged() {
        requestApplyInsetsIfAttachedInGestureThread();
    }

    @Override
    public void onPredictAndCallbackStateChanged() {
        Log.d("NavStubView_Touch", "onPredictAndCallbackStateChanged");
        requestApplyInsetsIfAttachedInGestureThread();
    }

    @Override
    public void onSplitBoundsChanged() {
        Log.d("NavStubView_Touch", "onSplitBoundsChanged");
        requestApplyInsetsIfAttachedInGestureThread();
    }

    /**
     * This is posted to the gesture thread, and the attach state is checked when the task runs
     * rather than when it is posted.
     */
    private void requestApplyInsetsIfAttachedInGestureThread() {
        TouchInteractionService.GESTURE_EXECUTOR.execute(() -> {
            if (isAttachedToWindow()) {
                requestApplyInsets();
            }
        });
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    private void injectMotionEvent(int action) {
        if (mDownEvent == null) {
            return;
        }
        if ((mDownEvent.getFlags() & 0x10000) != 0 || mHideGestureLine) {
            return;
        }

        String logMsg = "injectMotionEvent action :" + action + " downX: " + mDownEvent.getRawX() + " downY: " + mDownEvent.getRawY();
        logMsg += " flags:" + mDownEvent.getFlags();
        Log.d(TAG, logMsg);
        MotionEvent.PointerProperties[] pointerPropertiesArr = new MotionEvent.PointerProperties[]{new MotionEvent.PointerProperties()};
        mDownEvent.getPointerProperties(0, pointerPropertiesArr[0]);
        MotionEvent.PointerCoords[] pointerCoordsArr = new MotionEvent.PointerCoords[]{new MotionEvent.PointerCoords()};
        mDownEvent.getPointerCoords(0, pointerCoordsArr[0]);
        // Raw screen coordinates replace the view-local ones, because the injected event is
        // delivered system-wide and not to this view.
        pointerCoordsArr[0].x = mDownEvent.getRawX();
        pointerCoordsArr[0].y = mDownEvent.getRawY();
        // The copy keeps the original down time, flags and source, so it is seen as the same
        // touch. Its pointer count is fixed at 1.
        MotionEvent copyEvent = MotionEvent.obtain(mDownEvent.getDownTime(), mDownEvent.getEventTime(), action, 1, pointerPropertiesArr, pointerCoordsArr, mDownEvent.getMetaState(), mDownEvent.getButtonState(), mDownEvent.getXPrecision(), mDownEvent.getYPrecision(), mDownEvent.getDeviceId(), mDownEvent.getEdgeFlags(), mDownEvent.getSource(), mDownEvent.getFlags());
        Display display = getDisplay();
        if (display != null) {
            // Without a display the event is still injected, using whatever display id the copy
            // already carries.
            InputEventCompat.setDisplayId(copyEvent, display.getDisplayId());
        } else {
            Log.w(TAG, "injectMotionEvent warning:display==null.");
        }
        try {
            // InputManager is reached through reflection. Any failure is only printed and the tap
            // is dropped.
            Class propertyClass = Class.forName("android.hardware.input.InputManager");
            Method method = propertyClass.getDeclaredMethod("getInstance");
            Object prop = method.invoke(null, new Object[0]);
            Method inject = prop.getClass().getMethod("injectInputEvent", InputEvent.class, int.class);
            inject.invoke(prop, copyEvent, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isRecentsDisabled() {
        return mIsRecentDisabled;
    }

    public void onSystemUiFlagsChanged(long systemUiFlags) {
        // Immersive state is read before the flags are stored, so the old and new values can be
        // compared afterwards.
        boolean isImmersive = isImmersive();
        mSystemUiFlags = systemUiFlags;
        mNavStubGestureListener.onSystemUiFlagsChanged(systemUiFlags);
        // From Android U on, the status bar is always treated as shown, whatever the flags say.
        boolean isImmersiveShow = AndroidVersionUtils.ATLEAST_U || (DeviceConfig.getSystemUiStatusBarHiddenFlag() & systemUiFlags) == 0;
        Log.d("NavStubView_Touch", "onSystemUiFlagsChanged  mIsShowStatusBar" + "    old= " + mIsShowStatusBar + "   new=" + isImmersiveShow);
        if (mIsShowStatusBar != isImmersiveShow) {
            mIsShowStatusBar = isImmersiveShow;
        }

        long systemUiNavBarHidden = SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        boolean systemUiShowNavBar = (systemUiFlags & systemUiNavBarHidden) == 0;
        Log.d("NavStubView_Touch", "onSystemUiFlagsChanged  mIsShowNavBar" + "    old= " + mIsShowNavBar + "   new=" + systemUiShowNavBar);
        if (mIsShowNavBar != systemUiShowNavBar) {
            mIsShowNavBar = systemUiShowNavBar;
            requestApplyInsets();
            Log.d("NavStubView_Touch", "  onSystemUiFlagsChanged" + "---requestApplyInsets");
        }

        boolean isImmersiveNew = isImmersive();
        Log.d("NavStubView_Touch", "onSystemUiFlagsChanged  isImmersiveNew" + "    old= " + isImmersive + "   new=" + isImmersiveNew);
        if (isImmersive != isImmersiveNew) {
            // The anti-mistake view is only updated when immersive state changes, and that update
            // runs on the gesture thread.
            TouchInteractionService.GESTURE_EXECUTOR.execute(() -> {
                if(antiMistakeTouchView != null){
                    antiMistakeTouchView.updateVisibilityState(isMistakeTouch() ? VISIBLE : GONE);
                }
            });
        }

        boolean isHomegone = isHomeDisabled();
        boolean isRecentsgone = isOverviewDisabled();
        mIsRecentDisabled = isRecentsgone;
        boolean disabledHomeRecents = isHomegone && isRecentsgone;
        Log.d("NavStubView_Touch", "onSystemUiFlagsChanged, mDisableHomeRecents = " + mDisableHomeRecents
                + ", disableHomeRecents = " + disabledHomeRecents
                + ", isHomeDisabled = " + isHomegone
                + ", isRecentDisabled = " + isRecentsgone);
        // Touch is disabled only when both home and recents are off. The empty-region flag is set
        // directly here, so insets are requested even if the view is detached.
        if (mDisableHomeRecents != disabledHomeRecents) {
            mDisableHomeRecents = disabledHomeRecents;
            mUseEmptyTouchableRegion = shouldUseEmptyTouchableRegion();
            requestApplyInsets();
            Log.d("NavStubView_Touch", "  onSystemUiFlagsChanged" + "---requestApplyInsets");
        }
    }

    /**
     * The hot-space layout and the insets are refreshed on every call, even when the value has not
     * changed.
     */
    public void setHideGestureLine(boolean hide) {
        mHideGestureLine = hide;
        Log.w("NavStubView_Touch", "setHideGestureLine" +
                "   mHideGestureLine=" + mHideGestureLine);
        mNavStubGestureListener.onGestureLineVisibilityChanged(!mHideGestureLine);
        updateViewLayout(getHotSpaceHeight());
        requestApplyInsets();
    }

    private void updateSupportHorizontalGesture() {
        // Quick switch also needs recents to be enabled, and horizontal gestures additionally need
        // the gesture line to be visible.
        mIsSupportQuickSwitchGesture = RecentsAndFSGestureUtils.isSupportQuickSwitchGesture() && !isRecentsDisabled();
        mSupportHorizontalGesture = !mHideGestureLine && mIsSupportQuickSwitchGesture;
    }

    /**
     * The previous action is saved first so ignoreTouchPosition can compare the transition. A new
     * calculator is created only on ACTION_DOWN, so calling this with any other first event leaves
     * mCalculator stale or null.
     */
    private void initCalculatorAndUpdateRecentsOrientation(MotionEvent event, int gesturePosition) {
        int mLastAction = mCurrAction;
        mCurrAction = event.getActionMasked();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (mLauncher != null && mLauncher.getRecentsContainer() != null) {
                RecentsRotationByUserGesturePositionHelper.updateRecentsOrientationByGesturePosition(gesturePosition);
            }
            mCalculator = new GestureHomeCalculator(gesturePosition);
        }
        if (!ignoreTouchPosition(mLastAction, mCurrAction)) {
            mCalculator.setCurrEvent(event);
        }
    }

    /**
     * Any earlier down event is recycled before it is replaced, so only one saved copy is held at
     * a time.
     */
    private void initializeDownEvent(MotionEvent event) {
        mCalculator.setInitEvent(event);
        if (mDownEvent != null) {
            mDownEvent.recycle();
            mDownEvent = null;
        }
        mDownEvent = MotionEvent.obtain(event);
        updateSupportHorizontalGesture();
    }

    private boolean initValueAndCheckRunningTaskValidity(MotionEvent event) {
        updateScreenSize();
        initValue(event);
        if (!checkRunningTaskValidity()) {
            return false;
        }
        return true;
    }

    private void handleVelocityTracking(MotionEvent ev) {
        startVelocityTracker(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                resetValue();
                updateMotionEventVelocity(ev);
                stopVelocityTracker();
                break;
            default:
                break;
        }
    }

    private ActivityManager.RunningTaskInfo getRunningTaskForGesture() {
        boolean isOpenAnimRunning = StateManager.Companion.getInstance().isRecentOrFastLaunchOpenAnimRunning();
        boolean isTaskStackChanging = FinishToAppAndWaitTaskStackChange.isTaskStackChanging();
        // The stack-change flag is read before it is reset, so each call sees at most one pending
        // change.
        FinishToAppAndWaitTaskStackChange.reset();
        Log.d(TAG, "getRunningTaskForGesture, isOpenAnimRunning=" + isOpenAnimRunning + ", isTaskStackChanging=" + isTaskStackChanging);
        // The task is resolved in sync only when no open animation runs and the task stack is
        // steady; otherwise the running task may be about to change.
        boolean isSync = !isOpenAnimRunning && !isTaskStackChanging;
        return RecentsModel.getInstance(getContext()).getRunningTaskForGesture(isSync);
    }

    private boolean checkRunningTaskValidity() {
        // A task fetched in advance by a pre-request is kept; it is fetched again only when no
        // listener exists or nothing was pre-requested.
        if (mRecentsAnimationListenerImpl == null || !mHasPreRequested) {
            final ActivityManager.RunningTaskInfo taskInfo = getRunningTaskForGesture();
            updateTaskInfo(taskInfo);
        }
        updateRunningTaskInfoInRemoteAnimStarted();

        boolean runningTaskInvalid = runningTaskInfoInValid();
        if (runningTaskInvalid) {
            checkAndLauncherHome();
            return false;
        }
        return true;
    }

    private void updateGesturePosition(MotionEvent ev, int gesturePosition) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The ended gesture's position is kept so the next DOWN can be compared against it
                // during a quick switch.
                mLastGesturePosition = mCurrentGesturePosition;
                mCurrentGesturePosition = 0;
                break;
            case MotionEvent.ACTION_DOWN:
                mCurrentGesturePosition = gesturePosition;
                break;
        }
    }

    /**
     * Blocks a gesture that conflicts with a running quick switch, or a bottom gesture
     * started in landscape while the closing animation runs.
     */
    private boolean shouldBlockGesture(MotionEvent event, int gesturePosition) {
        return shouldBlockOtherHomeGestureDuringQuickSwitch(event, gesturePosition)
                || shouldBlockGestureInLandscapeDuringClosingAnimation(event, gesturePosition);
    }

    /**
     * Once a down event has been blocked, the rest of that gesture stays blocked until up or cancel.
     */
    private boolean shouldBlockGestureInLandscapeDuringClosingAnimation(MotionEvent event, int gesturePosition) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The UP or CANCEL of a blocked gesture is blocked too and clears the flag for the
                // next gesture.
                if (mShouldBlockGestureDuringAnimation) {
                    mShouldBlockGestureDuringAnimation = false;
                    return true;
                }

                return false;
            case MotionEvent.ACTION_DOWN:
                // block bottom gestures in landscape while the closing animation runs
                final boolean shouldBlockBottomGesture = StateManager.Companion.getInstance().isClosingAnimRunning()
                        && isLandscapeVisually()
                        && UserGestureProxyPositionHelper.isBottomPositionGesture(gesturePosition);
                if (shouldBlockBottomGesture) {
                    mShouldBlockGestureDuringAnimation = true;
                    return true;
                }

                return false;
        }

        // For MOVE and other actions the decision taken on DOWN carries over.
        return mShouldBlockGestureDuringAnimation;
    }

    private boolean shouldBlockOtherHomeGestureDuringQuickSwitch(MotionEvent event, int gesturePosition) {
        updateGesturePosition(event, gesturePosition);

        if (!mIsQuickSwitching && !mIsHalfQuickSwitching) {
            return false;
        }

        // Outside a gesture the position is 0 and nothing is blocked.
        if (mCurrentGesturePosition == 0) {
            return false;
        }

        // During a quick switch, a gesture from the opposite kind of edge than the last one is
        // blocked, whether side then bottom or bottom then side.
        if (UserGestureProxyPositionHelper.isLeftOrRightPositionGesture(mLastGesturePosition)
                && UserGestureProxyPositionHelper.isBottomPositionGesture(gesturePosition)) {
            return true;
        }
        if (UserGestureProxyPositionHelper.isBottomPositionGesture(mLastGesturePosition)
                && UserGestureProxyPositionHelper.isLeftOrRightPositionGesture(gesturePosition)) {
            return true;
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d(TAG, "onTouchEvent: action=" + event.getAction() + ", count=" + event.getPointerCount());
        // Blocking runs before the gesture detector and calculator so a blocked gesture leaves no
        // state behind; position 1 is passed for this view.
        final boolean shouldBlock = shouldBlockGesture(event, 1);
        if (shouldBlock) {
            return false;
        }
        mMiuiGestureDetector.onTouchEvent(event);
        if (mDisableTouch) {
            return false;
        }
        initCalculatorAndUpdateRecentsOrientation(event, 1);
        // Only a DOWN may start tracking; any later event arriving with no stored down event
        // belongs to a gesture that was never initialized here and is ignored.
        if (mCurrAction != MotionEvent.ACTION_DOWN && mDownEvent == null) {
            return false;
        }
        // On devices that reduce resume boosting, lifting the finger while recents shows cancels
        // the boost instead of renewing it.
        if (DeviceConfigs.IS_REDUCE_RESUME_BOOST_DEVICE && mIsShowRecents &&
                mCurrAction == MotionEvent.ACTION_UP) {
            CPUBooster.getInstance().cancelCpuBoost();
        } else {
            //Trigger cpu real_time boost
            CPUBooster.getInstance().boostTouch(event, 1000);
        }
        if (mCurrAction == MotionEvent.ACTION_DOWN) {
            // The keyguard state is read once per gesture, on DOWN, and later events reuse it for
            // the boost and PowerKeeper decisions.
            mIsKeyguardLocked = KeyguardStateListener.sInstance.isKeyguardLocked();
        }
        boostGestureIfNeeded(event);
        switch (mCurrAction) {
            case MotionEvent.ACTION_DOWN: {
                mCalculator.setInitEvent(event);
                initializeDownEvent(event);
                // 256: MSG_CHECK_GESTURE_STUB_TOUCHABLE, checked 300 ms after down
                mHandler.removeMessages(256);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(256), 300L);
                Log.d(TAG, "onTouch ACTION_DOWN sendMessageDelayed MSG_CHECK_GESTURE_STUB_TOUCHABLE");
                // Cleared on every DOWN so that checkRunningTaskValidity fetches a fresh running
                // task unless a pre-request is made for this gesture.
                mHasPreRequested = false;
                mOverlayWindowHandleGesturePackageName = WindowVisibilityObserver.getInstance().getWindowHandleGesturePackageName();

                if (mDownEvent != null) {
                    startRecentsAnimationPre();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float xParam = mCalculator.getDistanceX();
                float yParam = mCalculator.getDistanceY();
                // A horizontal slide counts only when it is more than twice as wide as it is tall
                // and past the slop, for example dx 40 against dy 15. With horizontal gestures
                // unsupported it is passed through as a click instead of starting a gesture.
                if (((Math.abs(yParam) * 2) < Math.abs(xParam) && (Math.abs(xParam) > TOUCH_SLOP)) && !mIsGestureStarted && !mPendingResetStatus && !mSupportHorizontalGesture) {
                    // 255: MSG_THROUGH_PASS_CLICK
                    mHandler.sendMessage(mHandler.obtainMessage(255));
                    Log.d(TAG, "h-slide detected, sendMessage MSG_THROUGH_PASS_CLICK");
                } else if (!mPendingResetStatus
                        && (mCalculator.getDistanceY() > TOUCH_SLOP
                        || (Math.abs(mCalculator.getDistanceX()) > TOUCH_SLOP && mSupportHorizontalGesture)
                        || isStartOrStopOneHandMode())
                        && (!mIsGestureStarted)) {
                    // Setting the flag here makes this branch fire once per gesture; later MOVE
                    // events skip it until UP or CANCEL clears the flag.
                    mIsGestureStarted = true;
                    // notify PowerKeeper that a gesture has started
                    if (!mIsKeyguardLocked) {
                        PowerKeeperManager.getInstance().notifyPowerKeeperGesture(PowerKeeperManager.Status.GESTURE_START);
                    }
                    exitFreeFormWindowIfNeeded();
                    // Pending stub-touchable checks and pass-through clicks are dropped so they
                    // cannot fire once a real gesture has begun.
                    clearMessages();
                    if (mDownEvent != null) {
                        // The stored down event is replayed as a copy so the handler owns its own
                        // event and the state machine sees the gesture begin at its original down
                        // point.
                        MotionEvent ev = MotionEvent.obtain(mDownEvent);
                        Message msg = mHandler.obtainMessage(258, ev);
                        mHandler.sendMessage(msg);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // An UP without a tracked down still ends any boost started on DOWN, so the
                // scenario flag cannot stay set.
                if (mDownEvent == null) {
                    stopGestureBoost();
                    return true;
                }
                long eventTime = event.getEventTime() - mDownEvent.getEventTime();

                // A short tap under 300 ms that never became a gesture cancels the delayed
                // touchable check set up on DOWN.
                if (eventTime < 300L && !mIsGestureStarted) {
                    clearMessages();
                }
                float distanceX = mCalculator.getCurrX() - mDownEvent.getRawX();
                float distanceY = mCalculator.getCurrY() - mDownEvent.getRawY();
                if (isSupportThroughPass(distanceX, distanceY, mDownEvent)) {
                    mHandler.sendMessage(mHandler.obtainMessage(255));
                }
                Log.d(TAG, "ACTION_UP: mIsGestureStarted: " + mIsGestureStarted
                        + ", currTime - mDownTime < " + "MSG_CHECK_GESTURE_STUB_TOUCHABLE_TIMEOUT"
                        + ", updateViewLayout UnTouchable"
                        + ", diffX: " + distanceX + " diffY: " + distanceY);
                stopGestureBoost();
                mIsGestureStarted = false;
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
                mIsPointerEvent = true;
                break;
        }
        // Only started gestures, plus UP and CANCEL, reach the handler, so a tap still delivers
        // its end event while unstarted moves are swallowed as unhandled.
        if (mPendingResetStatus || (!mIsGestureStarted && mCurrAction != MotionEvent.ACTION_UP
                && mCurrAction != MotionEvent.ACTION_CANCEL)) {
            return false;
        }
        // The event is copied before posting because the framework may reuse the incoming event
        // once this call returns.
        MotionEvent ev = MotionEvent.obtain(event);
        Message msg = mHandler.obtainMessage(258, ev);
        mHandler.sendMessage(msg);
        return true;
    }

    private boolean isSupportThroughPass(float distanceX, float distanceY, MotionEvent event) {
        if (mIsGestureStarted) {
            return false;
        }
        // Movement beyond 30 px on either axis is treated as a swipe, not a click, so it is never
        // passed through.
        if (Math.abs(distanceX) > 30 || Math.abs(distanceY) > 30) {
            return false;
        }
        if (mNavStubGestureEventManager == null || mNavStubGestureListener == null) {
            return true;
        }
        if (!mNavStubGestureEventManager.isSupportDoubleAction() || !mNavStubGestureEventManager.isSupportVoiceAssistant()) {
            return true;
        }
        Rect hotAreaRect = mNavStubGestureListener.getHotAreaRect();
        if (hotAreaRect == null) {
            return true;
        }
        // When double action and voice assistant are both supported, a touch that began inside the
        // hot area is kept here rather than passed through.
        return !hotAreaRect.contains((int) event.getRawX(), (int) event.getRawY());
    }

    private void clearMessages() {
        mHandler.removeMessages(256);
        mHandler.removeMessages(255);
        mHandler.removeMessages(260);
    }

    private void boostGestureIfNeeded(MotionEvent event) {
        if (mIsKeyguardLocked) {
            Log.d(TAG, "boostGestureIfNeeded, keyguard locked, return");
            return;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGestureBoost();
                break;
        }
    }

    private void startGestureBoost() {
        // The guard keeps the scenario state from being set twice, so start and stop stay paired.
        if (!mIsGestureBoostStarted) {
            // scenario 322: gesture boost
            ScenarioRecognitionUtil.INSTANCE.setScenarioState(322L, true);
            mIsGestureBoostStarted = true;
        }
    }

    private void stopGestureBoost() {
        if (mIsGestureBoostStarted) {
            ScenarioRecognitionUtil.INSTANCE.setScenarioState(322L, false);
            mIsGestureBoostStarted = false;
        }
    }

    private void boostGesture() {
        BoostRtHelper.getInstance().boostGesture(this,
                false,
                CommonRecentAndGestUtils.isUseGesturePriorityThread(),
                CommonRecentAndGestUtils.getPriorityThreadId());
    }

    private void checkAndLauncherHome() {
        Log.i(TAG, "checkAndLauncherHome");
        StateManager.Companion.getInstance().sendEvent(
                new StartActivityEvent(
                        new StartActivityEventInfo(new CommonStartActivityInfo(getContext(), mHomeIntent))
                )
        );
    }

    private boolean isLauncherOnTop() {
        // An invalid task is checked first, so baseActivity is never read when it is null.
        return mLauncher != null && !runningTaskInfoInValid()
                && TextUtils.equals(mLauncher.getClass().getName(), mRunningTaskInfo.baseActivity.getClassName());
    }

    public boolean onPointerEvent(MotionEvent motionEvent) {
        Log.d(TAG, "onPointEvent: rawX=" + motionEvent.getRawX() + "   rawY=" + motionEvent.getRawY() + "   action=" + motionEvent.getAction() + "   mIsInFsMode=" + mIsInFsMode);
        // The recents animation is finished on every UP or CANCEL, even when full-screen mode then
        // returns early.
        if (MotionEvent.ACTION_UP == motionEvent.getAction() || MotionEvent.ACTION_CANCEL == motionEvent.getAction()) {
            finishRecentsAnimation("onPointerEvent action is" + motionEvent.getAction());
        }
        if (mIsInFsMode) {
            if (MotionEvent.ACTION_UP == motionEvent.getAction() || MotionEvent.ACTION_CANCEL == motionEvent.getAction()) {
                setIsInFsMode(false);
            }
            return false;
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && ScreenPinnedHelper.INSTANCE.isEnteringAppFromRecentPin()) {
            return false;
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && isMistakeTouch()) {
            if (!mHideGestureLine) {
                return false;
            } else if (antiMistakeTouchView != null && antiMistakeTouchView.shouldShowAntiMistakeView(motionEvent)) {
                antiMistakeTouchView.showMistakeTouchView();
                PowerKeeperManager.getInstance().notifyPowerKeeperGesture(PowerKeeperManager.Status.GESTURE_END);
                return false;
            }
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            mDownNo++;
        }
        // A DOWN raises mDownNo; while it still equals mLastDownNo every pointer event is ignored,
        // so updating mLastDownNo elsewhere can suppress the rest of a gesture.
        if (mDownNo == mLastDownNo) {
            return false;
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // Initialize values in pointer event, in order to get the running task status at this moment.
            if (!initValueAndCheckRunningTaskValidity(motionEvent)) {
                return false;
            }

            StateNotifyUtils.sendStateBroadcast(getContext(), "taskSnapshot", "gesture", "");

            boolean isModeLauncher = isLauncherOnTop();
            boolean isRecentsVisible = mLauncher != null && mLauncher.isInState(LauncherState.OVERVIEW);
            if (isModeLauncher) {
                if (mLauncher == null) {
                    setLauncher(Application.getLauncher());
                }
                if (mLauncher != null) {
                    // When the launcher is on top but neither focused nor resumed, home is started
                    // again, though only outside split-screen mode.
                    if (!(mLauncher.isLauncherOrOverviewWindowHasFocus() || mLauncher.hasBeenResumed())) {
                        if (SoscSplitScreenController.getInstance().isNormalMode()) {
                            checkAndLauncherHome();
                        }
                    }
                    isRecentsVisible = mLauncher.isInState(LauncherState.OVERVIEW) && mLauncher.getRecentsContainer() != null && !mLauncher.getRecentsContainer().isExitRecentsAnimating();
                }
            }
            clearSoscState();
            initTouchRange(motionEvent.getRawX());
            mSwipeUpStartTimeMs = SystemClock.uptimeMillis();

            boolean isWaitFinishMainAnim = StateManager.Companion.getInstance().isWaitFinishMainAnim();
            // Launcher mode holds only if no reusable opening animation or app animation is
            // running and the launcher is on top or some animation toward launcher or recents is
            // pending. Any animation heading away from launcher wins.
            boolean isModeLauncherSync = !(StateManager.Companion.getInstance().isReusefulOpeningAnimRunning() || mIsAnimatingToApp
                    || !isModeLauncher && !mIsAnimatingToLauncher && !mIsAnimatingToRecents && !isWaitFinishMainAnim);
            StringBuilder sb = new StringBuilder();
            sb.append("isModeLauncher=").append(isModeLauncherSync).append(", isRecentsVisible=").append(isRecentsVisible).append(", isAnimRunning=").append(StateManager.Companion.getInstance().isReusefulOpeningAnimRunning()).append(", mIsAnimatingToApp=").append(mIsAnimatingToApp).append(", isHomeStackVisible=").append(isModeLauncher).append(", mIsAnimatingToLauncher=").append(mIsAnimatingToLauncher).append(", mIsAnimatingToRecents=").append(mIsAnimatingToRecents).append(", isWaitFinishMainAnim=").append(isWaitFinishMainAnim).append(", isWaitViewDrawCommitWhenAppToRecentAnimEnd=").append(StateManager.Companion.getInstance().isWaitViewDrawCommitWhenAppToRecentAnimEnd());
            Log.d(TAG, sb.toString());

            mWindowMode = getCurrentWindowMode(motionEvent, mIsKeyguardLocked, isModeLauncherSync, isRecentsVisible);
            sendMsgDownToStateMachine(mWindowMode);
            Log.d(TAG, "current window mode:" + mWindowMode + " (1:home, 2:app, 3:recent-task, 4:keyguard, 5:quick-switch, 6:assistant, 7:one-hand)");
        }

        handleVelocityTracking(motionEvent);

        // window modes: 1 home, 2 app, 3 recent task, 4 keyguard, 5 quick switch, 6 assistant, 7 one hand
        switch (mWindowMode) {
            case 1:
                homeTouchResolution(motionEvent);
                break;
            case 2:
            // Mode 14 is handled the same way as a plain app.
            case 14:
                appTouchResolution(motionEvent);
                break;
            case 3:
                recentsTouchResolution(motionEvent);
                break;
            case 4:
                keyguardTouchResolution(motionEvent);
                break;
            case 5:
                quickSwitchTouchResolution(motionEvent);
                break;
            case 6:
                assistantTouchResolution(motionEvent);
                break;
            case 7:
                oneHandTouchResolution(motionEvent);
                break;
            case 8:
                accessibilityTouchResolution(motionEvent);
                break;
            case 9:
                assistantEditTouchResolution(motionEvent);
                break;
            case 10:
                screenPinTouchResolution(motionEvent);
                break;
            case 11:
                halfHomeTouchResolution(motionEvent);
                break;
            case 12:
                halfAppTouchResolution(motionEvent);
                break;
            case 13:
                halfRecentsTouchResolution(motionEvent);
                break;
            case 15:
                halfQuickSwitchTouchResolution(motionEvent);
                break;
            // Any unknown mode, including 0, only leaves full-screen mode and handles nothing.
            default:
                setIsInFsMode(false);
        }


        if (mLauncher != null && mWindowMode != 0 && MotionEvent.ACTION_DOWN == motionEvent.getAction()) {
            mLauncher.closeAllOverLauncherWindow("fs_gesture");
        }
        // Always false, so pointer events are observed and never consumed here.
        return false;
    }

    public void executeBackGestureBreak() {
        backGestureDown();
        backGestureUp();
    }

    public boolean runningTaskInfoInValid() {
        return mRunningTaskInfo == null || mRunningTaskInfo.baseActivity == null;
    }

    private void backGestureDown() {
        // The task from before this back gesture is saved before the running task is fetched
        // again.
        mPreviousGestureRunningTaskInfo = mRunningTaskInfo;
        mRunningTaskInfo = getRunningTaskForGesture();
        updateRunningTaskInfoInRemoteAnimStarted();

        resetStateMachine();
        // The state machine is reset before this check, so an invalid task leaves no machine from
        // the earlier gesture running.
        if (runningTaskInfoInValid()) {
            return;
        }
        mHasPreRequested = false;
        mStateMachine = new GestureStateMachine("GestureStateMachine_back", this);

        mStateMachine.sendMessage(1, 101);

        // The recents-anim-start message is sent again when an opening animation is still running,
        // since it may not arrive otherwise.
        if (needResendRecentAnimStartMsg()) {
            mStateMachine.sendMessage(11);
        }
    }

    private boolean needResendRecentAnimStartMsg() {
        return StateManager.Companion.getInstance().isReusefulOpeningAnimRunning() || mIsAnimatingToApp;
    }

    private void backGestureUp() {
        initAppModeValues(false);
        breakOpenAnimIfNeeded();
        initRunningTaskRelativeInfo();

        // A back gesture is always resolved as an app gesture, with quick switching cleared.
        mWindowMode = 2;
        setIsQuickSwitching(false);
        setIsHalfQuickSwitching(false);

        commonAppTouchFromUpOrCancel();

        StateManager.Companion.getInstance().sendEvent(new BackGestureUpEvent());

        // Uses the machine built in backGestureDown; if that returned early on an invalid task,
        // this is the machine left from before.
        mStateMachine.sendMessage(5);
    }

    private void clearSoscState() {
        mSoscFromState = -1;
    }

    // Forwards the down event of the resolved window mode to the gesture state machine.
    private void sendMsgDownToStateMachine(int downEventType) {
        // Each mode maps to its own argument for message 1. Modes 1 and 11 also publish a
        // home-down event, and modes 3 and 13 publish a recent-down event. Mode 8 sends message 1
        // with no argument. Any other value, including the blocking 0, sends nothing.
        switch (downEventType) {
            case 1:
                mStateMachine.sendMessage(1, 100);
                StateManager.Companion.getInstance().sendEvent(new GestureHomeDownEvent());
                break;
            case 2:
                mStateMachine.sendMessage(1, 101);
                break;
            case 3:
                mStateMachine.sendMessage(1, 102);
                StateManager.Companion.getInstance().sendEvent(new GestureRecentDownEvent());
                break;
            case 5:
                mStateMachine.sendMessage(1, 103);
                break;
            case 8:
                mStateMachine.sendMessage(1);
                break;
            case 11:
                mStateMachine.sendMessage(1, 104);
                StateManager.Companion.getInstance().sendEvent(new GestureHomeDownEvent());
                break;
            case 12:
                mStateMachine.sendMessage(1, 105);
                break;
            case 13:
                mStateMachine.sendMessage(1, 106);
                StateManager.Companion.getInstance().sendEvent(new GestureRecentDownEvent());
                break;
            case 15:
                mStateMachine.sendMessage(1, 107);
                break;
            default:
                break;
        }
    }

    /**
     * Resolves the window mode for a new gesture from the down event. The checks run in a fixed
     * priority order, so the first match wins. Overlay, pinning, special state, one-hand and
     * assistant modes come before any blocking check, so those gestures are still handled while
     * other gestures are blocked. A return value of 0 means the gesture is blocked and gets no
     * down message.
     */
    private int getCurrentWindowMode(MotionEvent event, boolean isInSpecialState, boolean isLeftEdge, boolean isRightEdge) {
        if (isOverlayWindowHandleGesture())
            return 14;

        if (isInScreenPinning())
            return 10;

        if (isInSpecialState)
            return 4;

        if (isStartOrStopOneHandMode())
            return 7;

        if (mIsAssistantInEditMode)
            return 9;

        if (mFsGestureAssistHelper.canTriggerAssistantAction(event.getRawX(), mScreenWidth, mSystemUiFlags))
            return 6;

        if (mIsQuickSwitching)
            return 5;

        if (isAccessibilityMenuAvailable() && mIsPointerEvent)
            return 8;

        //block the next gesture while the state machine still waits for a callback.
        if (mStateMachine.isWaitingCallback()) {
            Log.d(TAG, "getCurrentWindowMode: isWaitingCallback");
            return 0;
        }

        //if forbid gesture, next gesture is blocked.
        if (GestureSoscController.getInstance().isForbidGesture()) {
            Log.d(TAG, "getCurrentWindowMode: isForbidGesture");
            return 0;
        }
        if (mLauncher != null) {
            RecentsView recentsView = mLauncher.getRecentsView();
            if (recentsView != null && recentsView.isMultiScreenChangeAnimRunning()) {
                Log.d(TAG, "getCurrentWindowMode: MultiScreenChangeAnimRunning");
                return 0;
            }

            RecentsContainer recentsContainer = mLauncher.getRecentsContainer();
            if (recentsContainer != null && recentsContainer.isOneKeyCleanAnimating()) {
                Log.d(TAG, "getCurrentWindowMode: OneKeyCleanAnimating");
                return 0;
            }
        }

        // A half quick switch only resumes here when split gestures are supported. It is checked
        // before the split-screen and click-wait blocks, so a running half switch is never blocked
        // by them.
        if (isSupportSplitGesture() && mIsHalfQuickSwitching) {
            return 15;
        }

        if (StateManager.Companion.getInstance().isBlockForSplitScreen()) {
            Log.d(TAG, "getCurrentWindowMode: isBlockForSplitScreen");
            return 0;
        }

        if (Application.getInstance().isClickAppWaitForCallback()) {
            Log.d(TAG, "getCurrentWindowMode: isClickAppWaitForCallback");
            return 0;
        }

        if (mIsLaunchingNewTask) {
            Log.d(TAG, "getCurrentWindowMode: mIsLaunchingNewTask");
            // The launching-new-task block is only allowed to swallow a few gestures. On the third
            // blocked gesture the flag is cleared, which still blocks that gesture but lets the
            // next one through. This stops a missing callback from locking out gestures forever.
            if (++mBlockedAfterStartNewTaskNum >= 3) {
                setIsLaunchingTask(false);
            }
            return 0;
        }

        // Split prediction is tried before half-split prediction. On devices without split gesture
        // support, only the half-split path can still apply.
        if (isSupportSplitGesture() && GestureSoscController.getInstance().isPredictAndCallbackSplitMode()) {
            return createSplitGeatureMode(event.getRawX(), isLeftEdge, isRightEdge);
        }
        if (GestureSoscController.getInstance().isPredictAndCallbackHalfSplitMode()) {
            return createHalfSplitGestureMode(event.getRawX(), isRightEdge);
        }

        // Plain fallback when no special mode applies. Both edge flags give 3, the left edge flag
        // alone gives 1, and anything else, including the right edge alone, gives 2.
        if (isLeftEdge && isRightEdge)
            return 3;
        else if (isLeftEdge)
            return 1;
        else
            return 2;
    }

    private int getAppModeWithNoQuickSwitching() {
        // Outside a quick switch this always resets the mode to 2. During a quick switch the
        // previously resolved mode is kept.
        if (!mIsQuickSwitching) mWindowMode = 2;
        return mWindowMode;
    }

    private boolean isInScreenPinning() {
        return ScreenPinnedHelper.INSTANCE.isInPinned(mContext);
    }

    private boolean isOneHandedModeSupported() {
        return mOneHandedModeInputConsumer != null && com.miui.home.recents.util.Utilities.isOneHandedModeSupported();
    }

    private boolean isOneHandedModeEnabled() {
        return mOneHandedModeInputConsumer != null && mOneHandedModeInputConsumer.isOneHandedModeEnabled();
    }

    private boolean isOneHandedModeActive() {
        return mOneHandedModeInputConsumer != null && mOneHandedModeInputConsumer.isOneHandedModeActive();
    }

    private boolean isStartOrStopOneHandMode() {

        // Never triggers in visual landscape or while the gesture line is hidden. Otherwise it
        // needs one-hand mode enabled plus a downward drag past the slop, or one-hand mode already
        // active. The drag counts when initY - currY < -slop; for example, with a slop of 20,
        // initY 100 and currY 125 give -25, which triggers.
        return !isLandscapeVisually() && !isRecentsContainerLandscapeVisually()
                && !mHideGestureLine && (isOneHandedModeEnabled() && mCalculator.getInitY() - mCalculator.getCurrY() < -mOneHandedTouchSlop || isOneHandedModeActive());
    }

    /**
     * With no consumer, power keeper is told the gesture ended instead of being told about a
     * one-hand start.
     */
    private void startOrStopOneHandMode(Context context, float currentX, float currentY) {
        if(mOneHandedModeInputConsumer != null) {
            mOneHandedModeInputConsumer.startOrStopOneHandMode(context, currentX, currentY);
            PowerKeeperManager.getInstance().notifyPowerKeeperGesture(PowerKeeperManager.Status.TO_ONE_HAND);
        }
        else{
            PowerKeeperManager.getInstance().notifyPowerKeeperGesture(PowerKeeperManager.Status.GESTURE_END);
        }
    }

    private void assistantTouchResolution(MotionEvent event) {
        // The helper sees every event first. Only UP or CANCEL ends the gesture here.
        mFsGestureAssistHelper.handleTouchEvent(event, this);
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                finalization("assistantTouchResolution");
                break;
            default:
                break;
        }
    }

    private void oneHandTouchResolution(MotionEvent event) {
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_UP:
                // This falls through on purpose, so UP also sends GESTURE_END and finalizes the
                // same way CANCEL does.
                startOrStopOneHandMode(getContext(), mCalculator.getCurrY(), mCalculator.getDownY());
            case MotionEvent.ACTION_CANCEL:
                PowerKeeperManager.getInstance().notifyPowerKeeperGesture(PowerKeeperManager.Status.GESTURE_END);
                finalization("oneHandTouchResolution");
                break;
            default:
                break;
        }
    }

    private void screenPinTouchResolution(MotionEvent event) {
        // The pinned-screen consumer gets every event before UP or CANCEL finalizes.
        mScreenPinnedInputConsumer.onTouchEvent(event);
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                finalization("screenPinTouchResolution");
                break;
            default:
                break;
        }
    }

    /**
     * Width and height are normalized from the long and short sides, so the result does not depend
     * on how the device reports its size. A 1080x2400 device becomes width 2400 and height 1080
     * when rotation is needed, and width 1080 and height 2400 otherwise.
     */
    private void updateScreenSize() {
        mScreenHeight = DeviceConfigs.getDeviceHeight();
        mScreenWidth = DeviceConfigs.getDeviceWidth();
        int longSide = Math.max(mScreenHeight, mScreenWidth);
        int shortSide = Math.min(mScreenHeight, mScreenWidth);
        if (com.miui.home.recents.util.Utilities.isNeedRotate(isLandscapeVisually())) {
            mIsVertical = false;
            mScreenHeight = shortSide;
            mScreenWidth = longSide;
        } else {
            mIsVertical = true;
            mScreenHeight = longSide;
            mScreenWidth = shortSide;
        }

        // The calculator must get the new size before the task rect is recomputed from it.
        mCalculator.updateScreenData(mScreenWidth, mScreenHeight, mIsVertical);
        calculateTaskInitRectF();
        if (mLauncher != null && mLauncher.getRotationHelper() != null) {
            mLauncher.getRotationHelper().setCurrentTransitionRequest(2);
        }
    }

    public boolean isInsidePairQuickSwitch() {
        return isInsidePairQuickSwitch;
    }

    public void setInsidePairQuickSwitch(boolean insidePairQuickSwitch) {
        isInsidePairQuickSwitch = insidePairQuickSwitch;
    }

    public Rect getTargetSingleAppBounds() {
        return targetSingleAppBounds;
    }

    public void setTargetSingleAppBounds(Rect targetSingleAppBounds) {
        this.targetSingleAppBounds = targetSingleAppBounds;
    }

    public Rect getStartSingleAppBounds() {
        return startSingleAppBounds;
    }

    public void setStartSingleAppBounds(Rect startSingleAppBounds) {
        this.startSingleAppBounds = startSingleAppBounds;
    }

    @Override
    public void onRecentsAnimationStart(RecentsAnimationListenerImpl recentsAnimation) {
        boostGesture();
        StateNotifyUtils.sendStateToRemote(Application.getInstance(), "startControlAppWindow", "gesture");
        // The choice of path depends on the touch range set at gesture start by initTouchRange.
        if (SoscUtils.isSoscTouchSingleApp(mTouchRange)) {
            onRecentsAnimationStartForSosc(recentsAnimation);
        } else {
            onRecentsAnimationStartForNormal(recentsAnimation);
        }

    }

    private void onRecentsAnimationStartForNormal(RecentsAnimationListenerImpl recentsAnimation) {
        if (ConnectAnimManager.USE_CONNECT_ANIM) {
            RectFSpringAnim openBreak = ConnectAnimManager.getInstance().getRemoteOpenBreakAnim();
            if (openBreak != null && openBreak.isRunning()) {
                openBreak.setAnimParamByType(RectFSpringAnim.AnimType.CLOSE_TO_DRAG);
            }
        }
        // Dock divider targets are fetched only when more than one task animates, and hidden
        // before the animation is initialized. Android U and later read them straight from the
        // target set; older versions go through the legacy call.
        if (recentsAnimation.mRemoteAnimationTargetSet.hasMultiTask()) {

            if (Utilities.atLeastAndroidU()) {
                mDockdividers = recentsAnimation.mRemoteAnimationTargetSet.getDockDivider();
            } else if (SoscSplitScreenController.getInstance().isSupportSosc()) {
                mDockdividers = SoscSplitScreenController.getInstance().onGoingToRecentsLegacy(recentsAnimation.mRemoteAnimationTargetSet.unfilteredApps);
            } else {
                mDockdividers = MiuiSystemUiProxyWrapper.INSTANCE.onGoingToRecentsLegacy(recentsAnimation.mRemoteAnimationTargetSet.unfilteredApps);
            }
            TaskViewUtils.hideDockDivider(mDockdividers);
        }
        initRecentsAnimation(recentsAnimation);
    }

    private void onRecentsAnimationStartForSosc(RecentsAnimationListenerImpl recentsAnimation) {
        // In the sosc path, dividers are hidden only when the gesture began in half-split state 0
        // or 1.
        if (isSoscGestureStartInHalfSplitMode()) {
            if (Utilities.atLeastAndroidU()) {
                mDockdividers = recentsAnimation.mRemoteAnimationTargetSet.getDockDivider();
            } else {
                mDockdividers = SoscSplitScreenController.getInstance().onGoingToRecentsLegacy(recentsAnimation.mRemoteAnimationTargetSet.unfilteredApps);
            }
            TaskViewUtils.hideDockDivider(mDockdividers);
        }
        initRecentsAnimation(recentsAnimation);
    }

    /**
     * Only applies on Android U and later. During a quick switch, or when a new task launched from
     * this same package, the task info is swapped back to the one from the previous gesture. If
     * that previous info is null, the current info is left unchanged.
     */
    private void updateRunningTaskInfoInRemoteAnimStarted() {
        if (!Utilities.atLeastAndroidU()) {
            return;
        }

        boolean isSameApp = false;
        if (mRunningTaskInfo != null && mRunningTaskInfo.baseActivity != null) {
            isSameApp = TextUtils.equals(Application.getInstance().getPackageName(), mRunningTaskInfo.baseActivity.getPackageName());
        }

        if (mIsQuickSwitching || mIsHalfQuickSwitching || (mIsLaunchingNewTask && isSameApp)) {
            if (mPreviousGestureRunningTaskInfo == null) {
                Log.e(TAG, "updateRunningTaskInfoInRemoteAnimStarted: mPreviousGestureRunningTaskInfo is null");
                return;
            }
            mRunningTaskInfo = mPreviousGestureRunningTaskInfo;
            if (mPreviousGestureRunningTaskInfo.baseActivity != null) {
                Log.d(TAG, "updateRunningTaskInfoInRemoteAnimStarted: mRunningTaskInfo = " + mRunningTaskInfo.baseActivity.getPackageName());
            }
        }
    }

    /**
     * Split gestures need sosc support plus either a pad device or fold large screen mode.
     */
    private boolean isSupportSplitGesture() {
        if (!SoscSplitScreenController.getInstance().isSupportSosc())
            return false;

        if (DeviceTypeUtils.isPadDevice()) {
            return true;
        }

        if (Application.getInstance().isInFoldLargeScreenMode()) {
            return true;
        }
        return false;
    }

    // 0: left range, 1: right range, 2: elsewhere
    private void initTouchRange(float rawX) {
        // The range is frozen while any quick switch runs, so a chained swipe keeps the range of
        // its first gesture.
        if (!mIsQuickSwitching && !mIsHalfQuickSwitching) {
            if (mNavStubTraggeRange.isLeftRange(rawX)) {
                mTouchRange = 0;
            } else if (mNavStubTraggeRange.isRightRange(rawX)) {
                mTouchRange = 1;
            } else {
                mTouchRange = 2;
            }
        }
    }

    /**
     * Marks the gesture as starting from full split, state 2. The edge flags take precedence over
     * the touch ranges. A left or right range selects that side's task and returns 12, and the
     * middle falls back to 2.
     */
    private int createSplitGeatureMode(float touchX, boolean isLeftEdge, boolean isRightEdge) {
        mSoscFromState = 2;
        if (isLeftEdge) {
            if (isRightEdge) {
                return 3;
            } else {
                return 1;
            }
        }
        else if (mNavStubTraggeRange.isLeftRange(touchX)) {
            mRunningTaskInfo = GestureSoscController.getInstance().getLeftOrTopRunningTaskInfo();
            return 12;
        } else if (mNavStubTraggeRange.isRightRange(touchX)) {
            mRunningTaskInfo = GestureSoscController.getInstance().getRightOrBottoRunningTaskInfo();
            return 12;
        } else {
            return 2;
        }
    }

    private int createHalfSplitGestureMode(float touchX, boolean isRightEdge) {
        ActivityManager.RunningTaskInfo runningTaskInfo = null;
        // The source state comes from the controller; values 0 and 1 are what
        // isSoscGestureStartInHalfSplitMode treats as half split.
        mSoscFromState = GestureSoscController.getInstance().getState();
        if (mNavStubTraggeRange.isLeftRange(touchX)) {
            runningTaskInfo = GestureSoscController.getInstance().getLeftOrTopRunningTaskInfo();
        } else if (mNavStubTraggeRange.isRightRange(touchX)) {
            runningTaskInfo = GestureSoscController.getInstance().getRightOrBottoRunningTaskInfo();
        }
        boolean isRecentsContainerVisible = false;
        if (isRightEdge && mLauncher != null && mLauncher.getRecentsContainer() != null) {
            isRecentsContainerVisible = !mLauncher.getRecentsContainer().isExitRecentsAnimating();
        }
        // With no task under the touch, or while animating to the launcher, the gesture goes home
        // as 11. If recents is visible from the right edge, or an animation to recents is running,
        // it returns 13. Otherwise the touched task becomes the running task and it returns 12.
        boolean isBackToLauncher = runningTaskInfo == null || mIsAnimatingToLauncher;
        boolean isBackToRecentsAndEdgeToOverview = isBackToLauncher && isRecentsContainerVisible || mIsAnimatingToRecents;
        if (isBackToLauncher && !isRecentsContainerVisible) {
            return 11;
        } else if (isBackToRecentsAndEdgeToOverview) {
            return 13;
        } else {
            mRunningTaskInfo = runningTaskInfo;
            return 12;
        }
    }

    private boolean isSoscGestureStartInSplitMode() {
        boolean isSplit = (mSoscFromState == 2);
        return isSplit;
    }

    private boolean isSoscGestureStartInHalfSplitMode() {
        boolean isHalfSplit = (mSoscFromState == 0 || mSoscFromState == 1);
        return isHalfSplit;
    }

    private void initRecentsAnimation(RecentsAnimationListenerImpl target) {
        Rect homeBounds = target.mInimizedHomeBounds;
        if (homeBounds == null) {
            if (mLauncher != null && mLauncher.isInMultiWindowMode()) {
                int[] location = new int[2];
                View rootView = mLauncher.getRootView();
                rootView.getLocationOnScreen(location);
                int w1;
                int w2;
                if (!isLandscapeVisually()) {
                    w1 = Math.min(rootView.getWidth(), rootView.getHeight());
                    w2 = Math.max(rootView.getWidth(), rootView.getHeight());
                } else {
                    w1 = Math.max(rootView.getWidth(), rootView.getHeight());
                    w2 = Math.min(rootView.getWidth(), rootView.getHeight());
                }
                // Builds home bounds from the launcher root view's screen position; width/height
                // are reordered so the box is portrait-shaped (short side wide) unless the display
                // is visually landscape, whatever the view reports.
                homeBounds = new Rect(location[0], location[1], location[0] + w1, location[1] + w2);
            } else {
                homeBounds = getFullScreenSizeHomeStackBoundByOrientation();
            }

        }
        // Both helpers take the same running-task target and home bounds; mClipAnimationHelper
        // drives the shrink-to-recents path, mBreakClipAnimationHelper is prepared with true and
        // later given a full-screen target.
        mClipAnimationHelper.updateSourceStack(target.findRemoteAnimationTargetCompat(mRunningTaskId));
        // do not update source bounds on half mode
        if (!RecentsSoscController.getInstance().getRecentStateHelp().isPredictHalfSplitMode()) {
            mClipAnimationHelper.updateSourceStackBounds(target.mRemoteAnimationTargetSet, true);
        }
        mClipAnimationHelper.updateHomeStack(homeBounds);
        mClipAnimationHelper.prepareAnimation(false);

        // Source bounds are always refreshed here, even in predicted half split mode, unlike the
        // first helper.
        mBreakClipAnimationHelper.updateSourceStack(target.findRemoteAnimationTargetCompat(mRunningTaskId));
        mBreakClipAnimationHelper.updateSourceStackBounds(target.mRemoteAnimationTargetSet);
        mBreakClipAnimationHelper.updateHomeStack(homeBounds);
        mBreakClipAnimationHelper.prepareAnimation(true);

        //Let mClipAnimationHelper use updateTargetRect after prepareAnimation to update taskViewBounds
        Rect targetRect = new Rect();
        // In multi-window landscape the card keeps the app's own source bounds instead of the
        // recents stack layout.
        if (DeviceConfigs.isInMultiWindowMode() && isLandscapeVisually()) {
            targetRect = new Rect(mClipAnimationHelper.getSourceStackBounds());
        } else if (isRecentsLoaded()) {
            targetRect = mLauncher.getRecentsView().getTaskStackView().getStackAlgorithm().getTaskViewBounds();
            int w1;
            int w2;
            if (!isLandscapeVisually()) {
                w1 = Math.min(targetRect.width(), targetRect.height());
                w2 = Math.max(targetRect.width(), targetRect.height());
            } else {
                w1 = Math.max(targetRect.width(), targetRect.height());
                w2 = Math.min(targetRect.width(), targetRect.height());
            }
            targetRect.right = targetRect.left + w1;
            // Header height is taken off the bottom so the target matches the thumbnail area only.
            // Example: a 400x900 task view with a 60 header gives a 400x840 target in portrait.
            targetRect.bottom = targetRect.top + w2 - mLauncher.getRecentsView().getTaskStackView().getStackAlgorithm().getRecentsTaskViewHeaderHeight();
        }
        // Fallback when recents is not loaded or gave an empty rect: the layout algorithm is run
        // against a full device canvas so the animation always has a non-empty target.
        if (targetRect.width() <= 0 || targetRect.height() <= 0) {
            TaskStackLayoutAlgorithm layoutAlgorithm = Application.getLauncherApplication()
                    .getRecentsImpl().getTaskStackViewLayoutStyle().getTaskStackLayoutAlgorithm();
            Rect canvasBounds = new Rect(0, 0, DeviceConfigs.getDeviceWidth(), DeviceConfigs.getDeviceHeight());
            layoutAlgorithm.initialize(canvasBounds);
            // initialize must run before initTaskViewRect, which lays out against the canvas set
            // here.
            layoutAlgorithm.initTaskViewRect(mClipAnimationHelper.getSourceStackBounds(), canvasBounds);
            targetRect = layoutAlgorithm.getTaskViewBounds();
            int w1;
            int w2;
            if (!isLandscapeVisually()) {
                w1 = Math.min(targetRect.width(), targetRect.height());
                w2 = Math.max(targetRect.width(), targetRect.height());
            } else {
                w1 = Math.max(targetRect.width(), targetRect.height());
                w2 = Math.min(targetRect.width(), targetRect.height());
            }
            targetRect.right = targetRect.left + w1;
            targetRect.bottom = targetRect.top + w2 - layoutAlgorithm.getRecentsTaskViewHeaderHeight();
        }
        // updateTargetRect has to follow prepareAnimation, otherwise the task view bounds it sets
        // are replaced.
        mClipAnimationHelper.updateTargetRect(targetRect);
        // The break helper animates back to the full real screen height, not the device height
        // used elsewhere.
        mBreakClipAnimationHelper.updateTargetRect(new Rect(0, 0, DeviceConfigs.getDeviceWidth(), DeviceConfigs.getRealScreenHeight()));

        // Listener may already be cleared; task position is only computed while a listener exists.
        if (mRecentsAnimationListenerImpl != null) {
            mRecentsAnimationListenerImpl.setIsStart(true);
            mRecentsAnimationListenerImpl.hideCurrentInputMethod();
            calculateTaskPosition();
        }

        // During a fast launch the start message (11) is not sent, so the state machine keeps its
        // timeout.
        if (!StateManager.Companion.getInstance().isFastLaunch()) {
            mStateMachine.sendMessageAndRemoveTimeout(11);
        }
        // Posted at the front of the background queue so the screenshot switch runs ahead of
        // pending background work.
        BackgroundThread.postAtFrontOfQueue(() -> {
            switchToScreenshot(false);
            Log.i(TAG,"onRecentsAnimationStart before send MSG_ON_RECENT_ANIM_START");
        });
    }

    @Override
    public void onRecentsAnimationCanceled(boolean targetSet) {
        Log.d(TAG, "onRecentsAnimationCanceled");
    }

    @Override
    public void onTaskAppeared(RemoteAnimationTargetCompat appearedTaskTarget) {
        // Only the quick-switch target restores launcher properties; any other appeared task just
        // ends the launch.
        if (appearedTaskTarget != null && mQuickSwitchTaskId == appearedTaskTarget.taskId){
            resetLauncherProperty(true);
        }
        onTasksAppearedFinished(null);
    }

    public void onTasksAppeared(RemoteAnimationTargetCompat[] apps) {
        // Finish handling runs before the loop, so the launching and half-split flags are cleared
        // whatever the targets contain. apps must be non-null here or the loop throws.
        onTasksAppearedFinished(apps);
        for (RemoteAnimationTargetCompat app : apps) {
            if (app != null && mQuickSwitchTaskId == app.taskId){
                // With SOSC active and a single app touched, the SOSC variant of the reset is used
                // instead.
                if (SoscUtils.isSoscTouchSingleApp(mTouchRange)) {
                    resetSoscLauncherProperty(true);
                }else{
                    resetLauncherProperty(true);
                }
            }
        }
        // The split-start decision comes from the SOSC controller when supported, otherwise from
        // the system UI proxy.
        TaskViewUtils.showDockDivider(SoscSplitScreenController.getInstance().isSupportSosc()
                                        ?SoscSplitScreenController.getInstance().onStartingSplitLegacy(apps)
                                        :MiuiSystemUiProxyWrapper.INSTANCE.onStartingSplitLegacy(apps));
    }

    public void onAnimationConsume() {
        if (mStateMachine != null) {
            mStateMachine.sendMessage(15);
        }
    }


    private void onHomeGestureTaskAppeared() {
        onTasksAppearedFinished(null);
        resetLauncherProperty(false);
    }

    public boolean onSwitchToScreenshot(Runnable runnable) {
        switchToScreenshot(true);
        return true;
    }

    /**
     * Cancels the pending finish runnable that matches the current mode; in half split the SOSC
     * controller is also finished for the running task.
     */
    private void onTasksAppearedFinished(RemoteAnimationTargetCompat[] apps) {
        if(mIsStartHalfSplit) {
            removeFinishSoscRunnable();
            if (mRecentsAnimationListenerImpl != null) {
                mRecentsAnimationListenerImpl.finishSoscControllerAsync(mRunningTaskId, false, false);
            }
        } else {
            removeFinishRunnable();
        }
        StateManager.Companion.getInstance().sendEvent(new TaskLaunchedEvent(new TaskLaunchedEventInfo(apps)));
        // Flags are reset on the main thread, so they stay set until that task runs.
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(()-> {
            setIsLaunchingTask(false);
            setIsStartHalfSplit(false);
        });
    }

    /**
     * Full-screen home bounds at the origin, reordered by visual orientation. Example: a 1080x2400
     * device gives 0,0,2400,1080 when visually landscape.
     */
    private Rect getFullScreenSizeHomeStackBoundByOrientation() {
        int w1;
        int w2;
        if (!isLandscapeVisually()) {
            w1 = Math.min(DeviceConfigs.getDeviceWidth(), DeviceConfigs.getDeviceHeight());
            w2 = Math.max(DeviceConfigs.getDeviceWidth(), DeviceConfigs.getDeviceHeight());
        } else {
            w1 = Math.max(DeviceConfigs.getDeviceWidth(), DeviceConfigs.getDeviceHeight());
            w2 = Math.min(DeviceConfigs.getDeviceWidth(), DeviceConfigs.getDeviceHeight());
        }
        return new Rect(0, 0, w1, w2);
    }

    public void resetHomeStackBound() {
        mClipAnimationHelper.updateHomeStack(getFullScreenSizeHomeStackBoundByOrientation());
    }

    /**
     * Tracker is created lazily on the first event and reused until stopVelocityTracker recycles
     * it.
     */
    private void startVelocityTracker(MotionEvent motionEvent) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(motionEvent);
    }

    private void stopVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Velocity is computed in pixels per second, capped at the system fling limit, then divided by
     * 1000 so the calculator gets pixels per millisecond. Example: 3000 px/s becomes 3 px/ms.
     */
    private void updateMotionEventVelocity(MotionEvent motionEvent) {
        if (mVelocityTracker != null) {
            mVelocityTracker.computeCurrentVelocity(1000,
                    ViewConfiguration.get(getContext()).getScaledMaximumFlingVelocity());
            // Uses the pointer of the event's action index, not always pointer 0.
            int pointerId = motionEvent.getPointerId(motionEvent.getActionIndex());
            float velocityX = mVelocityTracker.getXVelocity(pointerId);
            float velocityY = mVelocityTracker.getYVelocity(pointerId);
            mCalculator.updateVelocity(velocityX / 1000, velocityY / 1000);
        }
    }

    public void actionMoveQuickSwitchTaskHold() {
        mCurRect = mCalculator.getCurRect();
        updateQuickSwitchTaskHold();
    }

    private void updateQuickSwitchTaskHold() {
        calculateRotationRect(mCurRect);
        // The quick-switch task index is passed both as the card index and as the target index,
        // with the gesture progress from the calculator.
        StateManager.Companion.getInstance().sendEvent(new GestureAppMoveEvent(new GestureAppMoveEventInfo(mCalculator.getPer(), 1.0F, true, mLauncher.getCurrentDisplayRotation(), getHomeRotation(), new TaskViewParamsInfo(mRotationCurRect, mQuickSwitchTaskIndex, mHorizontalGap, false, true, calculateDamping(), calculateResponse(), false, null, getAppMoveAnimEndRadii(mRotationCurRect), mCalculator.getFullscreenProgress(),true,mQuickSwitchTaskIndex,mCalculator.getPer(),mWindowMode,mRunningTaskId,mTouchRange), mCalculator, isHoldSmallWindowCrop())));
        RecentsView recentsView = mLauncher.getRecentsView();
        if (recentsView != null) {
            TaskStackView taskStackView = recentsView.getTaskStackView();
            if (taskStackView != null){
                // The task view is looked up here but its ratio is set on the main thread; it may
                // be null if the card is not laid out.
                final TaskView taskView = taskStackView.getTaskViewFromStackIndex(mQuickSwitchTaskIndex);
                TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
                    if (taskView != null){
                        taskView.getThumbnailView().setTaskRatio(getCurrentTaskViewRatio());
                    }
                });
            }
        }
    }

    /**
     * DOWN cancels any app-to-app or first-task animation still running so the new gesture starts
     * from a still state.
     */
    private void quickSwitchTouchResolution(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (mAppToAppAnim != null && mAppToAppAnim.isRunning()) {
                mAppToAppAnim.cancel();
            }
            if (mStartFirstTaskAnim != null && mStartFirstTaskAnim.isRunning()) {
                mStartFirstTaskAnim.cancel();
            }
            commonQuickSwitchTouchFromDown();
        } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            commonQuickSwitchTouchFromMove(motionEvent);
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            // The quick-switching flag is cleared only after the up resolution, so it still holds
            // while the release is handled.
            commonQuickSwitchTouchFromUpOrCancel();
            setIsQuickSwitching(false);
            finalization("QuickSwitchTouchResolution");
        }
    }

    private void halfQuickSwitchTouchResolution(MotionEvent motionEvent){
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (mAppToAppAnim != null && mAppToAppAnim.isRunning()) {
                mAppToAppAnim.cancel();
            }
            if (mStartFirstTaskAnim != null && mStartFirstTaskAnim.isRunning()) {
                mStartFirstTaskAnim.cancel();
            }
            // Also drops a pending half-split new-task launch so it cannot fire mid-gesture.
            removeCallbacks(mStartHalfNewTaskRunnable);
            commonQuickSwitchTouchFromDown();
        } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            commonQuickSwitchTouchFromMove(motionEvent);
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            commonQuickSwitchTouchFromUpOrCancel();
            setIsHalfQuickSwitching(false);
            finalization("HalfQuickSwitchTouchResolution");
        }
    }

    private void commonQuickSwitchTouchFromDown() {
        removeGoToNormalStartRunnable();
        AsyncTaskExecutorHelper.getEventBus().post(mPrepareEvent);
        setModeGesture(ModeGesture.APP_MODE_GESTURE);
        // Starts jank tracking for this gesture (cuj 11, 2000 ms timeout).
        InteractionJankMonitorWrapper.getInstance().beginWithDefaultView(11,2000);
        // Unhides the running task card and relayouts the stack on the main thread.
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(()-> {
            if (mLauncher.getRecentsView() != null) {
                mLauncher.getRecentsView().setRunningTaskHidden(mRunningTaskId, false);
                if (mLauncher.getRecentsView().getTaskStackView() != null) {
                    mLauncher.getRecentsView().getTaskStackView().requestLayout();
                }
            }
        });
        BlurUtils.fastBlurWhenUseCompleteRecentsBlur((Launcher) mLauncher, 1.0F, false);
        calculateTaskPosition();
    }

    private void commonQuickSwitchTouchFromMove(MotionEvent motionEvent) {
        updateMotionEventVelocity(motionEvent);
        calculateTaskPosition();
        updateGestureLineProgress(mCalculator.getPer());
        calculateDimAlpha();
        updatePivotLoc(motionEvent);
        mStateMachine.sendMessage(3);
    }

    private void commonQuickSwitchTouchFromUpOrCancel() {
        actionUpResolution();
        // Progress 0 sends the gesture line back to its rest state.
        updateGestureLineProgress(0);
    }

    private void calculateDimAlpha() {
        // Dim fades out linearly and reaches 0 at 40% progress. Example: per 0.2 gives 1 - 0.5 =
        // 0.5, clamped to 0..1.
        mDimAlpha = Math.max(0, Math.min(1, 1 - 2.5f * mCalculator.getPer()));
    }

    public void setIsQuickSwitching(boolean isQuickSwitching) {
        mIsQuickSwitching = isQuickSwitching;
        Log.d(TAG, "setIsQuickSwitching mIsQuickSwitching=" + mIsQuickSwitching);
        // Recents container skips touches while a quick switch runs.
        if (mLauncher != null && mLauncher.getRecentsContainer() != null) {
            mLauncher.getRecentsContainer().setSkipTouchWhenQuickSwitching(mIsQuickSwitching);
        }
    }

    private void setIsHalfQuickSwitching(boolean isQuickSwitching){
        mIsHalfQuickSwitching = isQuickSwitching;
        Log.d(TAG, "setIsHalfQuickSwitching mIsHalfQuickSwitching=" + mIsHalfQuickSwitching);
    }

    protected void updateGestureLineProgress(float progress) {
        // Progress is scaled by 1.5 and clamped, so the line is full at two thirds of the gesture,
        // then eased.
        mGestureLineProgress = Math.min(1.0f, Math.max(0.0f, progress * 1.5f));
        mGestureLineProgress = mDecelerateInterpolator.getInterpolation(mGestureLineProgress);
        // Any pending update is removed first so only the latest value is sent to system UI.
        TouchInteractionService.BACKGROUND_EXECUTOR.getHandler().removeCallbacks(mUpdateGestureLineProgressRunnable);
        TouchInteractionService.BACKGROUND_EXECUTOR.execute(mUpdateGestureLineProgressRunnable);
    }

    private void initRunningTaskRelativeInfo() {
        // Fast-launch data from StateManager is used only when the running task info is invalid;
        // the component name then holds just the package with an empty class.
        if (runningTaskInfoInValid() && StateManager.Companion.getInstance().isFastLaunch()) {
            mRunningTaskId = StateManager.Companion.getInstance().getRunningTaskId();
            mRunningTaskUserId = StateManager.Companion.getInstance().getFastUserId();
            mIsAppHandleGesture = false;
            mRunningTaskComponentName = new ComponentName(StateManager.Companion.getInstance().getFastLaunchRunningTaskPkgName(), "");
        } else if (mRunningTaskInfo != null) {
            mRunningTaskId = ActivityManagerWrapper.getInstance().getTaskId(mRunningTaskInfo);
            mRunningTaskUserId = ActivityManagerWrapper.getInstance().getRunningTaskInfoUserId(mRunningTaskInfo);
            mRunningTaskComponentName = mRunningTaskInfo.baseActivity;
            mIsAppHandleGesture = AppHandleGestureManager.Companion.getInstance().isAppHandleGesture(mRunningTaskInfo,
                    mOverlayWindowHandleGesturePackageName);
        }
        // Index is looked up after the id is final; it is whatever RecentsModel returns for the
        // id, including when the id is not in the list.
        updateCurrentRunningTaskId(mRunningTaskId);
        updateRunningTaskIndexByTaskId();
        Log.d(TAG, "initRunningTaskRelativeInfo, mRunningTaskId=" + mRunningTaskId + ", mRunningTaskIndex=" + mRunningTaskIndex + ", mRunningTaskUserId=" + mRunningTaskUserId + ", mRunningTaskComponentName=" + mRunningTaskComponentName + ", mIsAppHandleGesture=" + mIsAppHandleGesture);
    }

    public void updateRunningTaskIndexByTaskId() {
        setRunningTaskIndex(RecentsModel.getInstance(getContext()).indexOfTask(mRunningTaskId));
    }

    private void setRunningTaskIndex(int taskIndex) {
        mRunningTaskIndex = taskIndex;
        Log.d(TAG, "setRunningTaskIndex, mRunningTaskIndex=" + mRunningTaskIndex);
    }

    /**
     * Latches the blocked state on ACTION_DOWN (action 0) and keeps it for the whole gesture; on
     * UP (1) or CANCEL (3) it reports the latched value once, finalizes if it was blocked, and
     * clears it so the next gesture starts unblocked. Moves return the latched value unchanged.
     */
    private boolean isBlockedAfterExitSmallWindowMode(MotionEvent event) {
        int action = event.getAction();
        if (action != MotionEvent.ACTION_DOWN) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                boolean wasBlocked = this.mIsBlockedAfterExitSmallWindowMode;
                if (wasBlocked) {
                    finalization("isBlocked");
                }
                this.mIsBlockedAfterExitSmallWindowMode = false;
                return wasBlocked;
            }
        } else {
            // Blocks only while the timeout blocker is active and the running task is the package
            // that last used the small window; a null package name from getRunningTaskPkgName
            // feeds straight into that check.
            this.mIsBlockedAfterExitSmallWindowMode = TimeOutBlocker.isBlocked("BLOCKER_ID_FOR_APP_DRAG_AFTER_EXIT_SMALL_WINDOW_MODE") && SmallWindowStateHelper.getInstance().isLastValidSmallWindowPackageName(getRunningTaskPkgName());
            Log.w(TAG, "mIsBlockedAfterExitSmallWindowMode=" + this.mIsBlockedAfterExitSmallWindowMode);
        }
        return this.mIsBlockedAfterExitSmallWindowMode;
    }

    /**
     * Same latch-per-gesture rule as isBlockedAfterExitSmallWindowMode, but the state comes from
     * mIsLaunchingNewTask captured at ACTION_DOWN.
     */
    private boolean isBlockedAfterStartNewTask(MotionEvent event) {
        int action = event.getAction();
        if (action != MotionEvent.ACTION_DOWN) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                boolean wasBlocked = this.mIsBlockedAfterStartNewTask;
                if (wasBlocked) {
                    // Counts finished gestures that were swallowed; at 3 or more the launching
                    // flag is dropped so gestures are no longer blocked forever. The counter is
                    // never reset here.
                    this.mBlockedAfterStartNewTaskNum++;
                    finalization("isBlocked");
                }
                // Too many blocked gestures in a row: stop treating a task as still launching
                if (this.mBlockedAfterStartNewTaskNum >= 3) {
                    setIsLaunchingTask(false);
                }
                this.mIsBlockedAfterStartNewTask = false;
                return wasBlocked;
            }
        } else {
            this.mIsBlockedAfterStartNewTask = this.mIsLaunchingNewTask;
            Log.w(TAG, "mIsBlockedAfterStartNewTask=" + this.mIsBlockedAfterStartNewTask);
        }
        return this.mIsBlockedAfterStartNewTask;
    }

    private String getRunningTaskPkgName() {
        if (this.mRunningTaskInfo != null && this.mRunningTaskInfo.baseActivity != null) {
            return this.mRunningTaskInfo.baseActivity.getPackageName();
        }
        return null;
    }

    /**
     * Requires baseActivity as well as topActivity to be non-null, so a task with only a top
     * activity yields null.
     */
    private String getRunningTaskTopPkgName() {
        if (this.mRunningTaskInfo != null && this.mRunningTaskInfo.baseActivity != null && this.mRunningTaskInfo.topActivity != null) {
            return this.mRunningTaskInfo.topActivity.getPackageName();
        }
        return null;
    }

    /**
     * Returns FALSE when the gesture must stop here; the caller compares against Boolean.FALSE, so
     * a TRUE result lets the normal app-touch path run on the same event.
     */
    private Boolean handleLandscapeBreakableTouch(MotionEvent event, int touchRange) {
        if (shouldBlockGesture(event, touchRange)) {
            return Boolean.FALSE;
        }
        initCalculatorAndUpdateRecentsOrientation(event, touchRange);
        // Switches on mCurrAction rather than event.getAction(), so it relies on
        // initCalculatorAndUpdateRecentsOrientation having refreshed mCurrAction for this event.
        switch (this.mCurrAction) {
            case MotionEvent.ACTION_DOWN:
                mIsGestureStarted = true;
                boostGestureIfNeeded(event);
                initializeDownEvent(event);
                // A new down clears the pre-request flag, so a later startRecentsAnimation call is
                // not skipped because of a pre-request left over from an earlier gesture.
                mHasPreRequested = false;
                if (!initValueAndCheckRunningTaskValidity(event)) {
                    return Boolean.FALSE;
                }
                StateNotifyUtils.sendStateToRemote(getContext(), "taskSnapshot", "gesture");
                mSwipeUpStartTimeMs = SystemClock.uptimeMillis();
                sendMsgDownToStateMachine(getAppModeWithNoQuickSwitching());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only ends a pre-requested recents animation; the mIsGestureStarted flag is
                // cleared after it so queued crop updates stop being posted.
                finishRecentsAnimation("action is" + this.mCurrAction);
                mIsGestureStarted = false;
                break;
            default:
                break;
        }
        handleVelocityTracking(event);
        return Boolean.TRUE;
    }

    private void appTouchResolution(MotionEvent event) {
        appTouchResolution(event, 1);
    }

    /**
     * Left or right edge gestures first go through the landscape path, which may consume the
     * event; all other touch ranges skip straight to the small-window block check.
     */
    public void appTouchResolution(MotionEvent event, int touchRange) {
        if (UserGestureProxyPositionHelper.isLeftOrRightPositionGesture(touchRange)) {
            if (handleLandscapeBreakableTouch(event, touchRange) == Boolean.FALSE) {
                return;
            }
        }
        if (isBlockedAfterExitSmallWindowMode(event)) {
            return;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            commonAppTouchFromDown(false);
            if(mLauncher != null) {
                // The crop is set and then reset at once; the result is read later on the UI
                // thread through hasTopWindowCrop.
                setTopWindowCrop();
            }
            resetTopWindowCrop();
            // isSupportSmallWindow is written on the launcher UI thread and read by gesture code,
            // hence volatile; the crop update is only queued if the gesture is still running when
            // this posted task executes.
            UiThreadHelper.getHandler(mLauncher).post(() -> {
                this.isSupportSmallWindow = hasTopWindowCrop();
                Log.d(NavStubView.TAG, "hasTopWindowCrop: isSupportSmallWindow= " + this.isSupportSmallWindow + "; mIsGestureStarted= " + this.mIsGestureStarted);
                if (this.isSupportSmallWindow && this.mIsGestureStarted) {
                    TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> updateSmallWindowCrop(this.mMotionEventPosition.rawX, this.mMotionEventPosition.rawY, true));
                }
            });
            
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            commonAppTouchFromMove(event);
            // The last raw position is stored before posting, and the queued task reads the field
            // when it runs, so it may see a newer position than this event's.
            mMotionEventPosition.update(event);
            if (mIsGestureStarted) {
                TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> updateSmallWindowCrop(this.mMotionEventPosition.rawX, this.mMotionEventPosition.rawY, false));
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Cleared first so no further crop updates treat this finished gesture as small-window
            // capable.
            isSupportSmallWindow = false;
            commonAppTouchFromUpOrCancel();
            if (isStartTopWindow()) {
                GestureSoscController.getInstance().onGestureEnd(4, false);
                resetCurrentTaskId(mLauncher);
                mStateMachine.removeCallbacksAndMessage();
                // Starting the top window, its animation and disabling the input proxy run
                // together on the main thread, in that order; pending state machine messages were
                // removed just before so they cannot race this path.
                TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
                    startTopWindow(mRunningTaskInfo);
                    startSmallViewAnim();
                    disableInputProxy();
                });
                finishSmallTop();
                
            } else if (mIsAppHandleGesture) {
                GestureSoscController.getInstance().onGestureEnd(4, false);
                resetCurrentTaskId(mLauncher);
                resetLauncherProperty();
                finalization("appHandleGesture");
                BlurUtils.resetBlur((Launcher) mLauncher, true);
                // The state machine is dropped on the app-handle path; later touch paths that call
                // mStateMachine expect it to be recreated before use.
                mStateMachine = null;
                sendBroadcastToAppForHandleGesture(getActionUpSpeedAndDirection());
            } else {
                actionUpResolution();
                
            }
            // Runs for every up or cancel path so the top window crop never outlives the gesture.
            exitTopWindowCrop();
        }
    }

    public void onNavStubViewWindowRemoved() {
        exitTopWindowCrop();
        // Called when the window goes away, so the crop and the line-width observer are released
        // together.
        mGestureLineWidthObserver.stopObserver();
    }

    private void halfAppTouchResolution(MotionEvent event) {
        if (isBlockedAfterExitSmallWindowMode(event)) {
            return;
        }
        if (isBlockedAfterStartNewTask(event)) {
            return;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // In half split mode the split ratio change is disabled once, so this drag does not
            // also resize the split.
            if (mLauncher != null && GestureSoscController.getInstance().isHalfSplitMode()) {
                mLauncher.disableChangeSplitRatioOnce();
            }
            commonAppTouchFromDown(true);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            commonAppTouchFromMove(event);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            commonAppTouchFromUpOrCancel();
            if (mIsAppHandleGesture) {
                resetCurrentTaskId(mLauncher);
                resetSoscLauncherProperty(false);
                finalization("halfAppHandleGesture");
                BlurUtils.resetBlur((Launcher) mLauncher, true);
                sendBroadcastToAppForHandleGesture(getActionUpSpeedAndDirection());
            } else {
                actionUpResolution();
            }
        }
    }

    private void commonAppTouchFromDown(boolean isHalfScreenGesture) {
        SoscSplitScreenController.getInstance().onGestureStart(mTouchRange);
        GestureSoscController.getInstance().onGestureStart(mTouchRange);
        // A still-running app-to-app animation is cancelled and the previous task resumed before
        // the new gesture's values are initialised.
        if (mAppToAppAnim != null && mAppToAppAnim.isRunning()) {
            mAppToAppAnim.cancel();
            resumeLastTask(null);
        }
        initAppModeValues(isHalfScreenGesture);
        breakOpenAnimIfNeeded();
        initRunningTaskRelativeInfo();

        if (!mIsAppHandleGesture) {
            StateNotifyUtils.sendStateToShell("taskSnapshot");
            // Message 11 is sent only after the input proxy is enabled, so the restarted recents
            // animation receives input.
            if (needResendRecentAnimStartMsg()) {
                enableInputProxy();
                mStateMachine.sendMessage(11);
            }
            StateManager.Companion.getInstance().sendEvent(new GestureAppDownEvent(new GestureAppDownEventInfo(GestureSoscController.getInstance().isSplitMode(), mRunningTaskId, SoscUtils.isSoscTouchSingleApp(mTouchRange), mTouchRange)));
            initLauncherViewState();
            
        }
        if (isHalfScreenGesture) {
            isTouchingSingleRange = true;
        }
        calculateTaskPosition();
        // Blur strength 1f is applied at once; the last flag tells the blur whether an app open
        // animation is still running.
        BlurUtils.fastBlurWhenUseCompleteRecentsBlur((Launcher) mLauncher, 1f, mLauncher != null && mLauncher.getAppTransitionManager() != null && mLauncher.getAppTransitionManager().isOpenAnimRunning());
        
    }

    private void commonAppTouchFromMove(MotionEvent event) {
        updateMotionEventVelocity(event);
        calculateTaskPosition();
        updateGestureLineProgress(mCalculator.getPer());
        updatePivotLoc(event);
        calculateDimAlpha();
        if (ConnectAnimManager.USE_CONNECT_ANIM &&
                (ConnectAnimManager.getInstance().isRecentAnimRunning() || mStateMachine.canUpdateEndRect())) {
            ConnectAnimManager.getInstance().updateEndRectF(mCalculator.getCurRect());
        }
        mStateMachine.sendMessage(3);
    }

    public void onAppMoveWithoutRecentLeash() {
        sendAppMoveEvent(false);
    }

    private void commonAppTouchFromUpOrCancel() {
        // Boost is delayed by 30 ms so it starts after the up or cancel handling below has run.
        postDelayed(() -> boostGesture(), 30);
        RecentsModel.getInstance(mContext).setIgnoreTaskSnapshotChanged(false);
        cancelBreakOpenRectFAnim();
        updateGestureLineProgress(0f);
        enableInputProxy();
    }

    private void initAppModeValues(boolean isHalfScreenGesture) {
        setModeGesture(isHalfScreenGesture ? ModeGesture.HALF_APP_MODE_GESTURE : ModeGesture.APP_MODE_GESTURE);
        setIsShowRecents(false);
        mReLoadTaskFinished = false;
        mPendingResetTaskView = false;
        // Snapshot change events are ignored during the drag and turned back on in
        // commonAppTouchFromUpOrCancel.
        RecentsModel.getInstance(mContext).setIgnoreTaskSnapshotChanged(true);
        cancelSyncTransactionApplier();
        removeGoToNormalStartRunnable();
        mIsAppDragging = false;
    }

    private void updateSysUiFlagsDirectly(float progress, int currentTaskIndex) {
        // Runs on the main thread and does nothing until the recents remote animation has started,
        // so early progress values are dropped.
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            if (!isRecentsRemoteAnimStarted()) {
                return;
            }
            boolean shouldUseHomeSysUiFlags = useHomeSysUiFlags(progress);
            if (shouldUseHomeSysUiFlags) {
                mRecentsAnimationListenerImpl.setWindowThresholdCrossed(true);
                mLauncher.getSystemUiController().updateUiState(DeviceConfig.isLightBgForStatusBar(mLauncher), "GestureHome");
            } else if (isRecentsLoaded()) {
                TaskView taskView = mLauncher.getRecentsView().getTaskStackView().getTaskViewFromStackIndex(currentTaskIndex);
                // A missing task view gives flags 0, which also marks the window threshold as not
                // crossed.
                int thumbnailSysUiFlags = taskView == null ? 0 : taskView.getThumbnailView().getSysUiStatusNavFlags();
                mRecentsAnimationListenerImpl.setWindowThresholdCrossed(thumbnailSysUiFlags != 0);
                mLauncher.getSystemUiController().updateUiState(thumbnailSysUiFlags, "TaskviewThumbnail");
            }
        });
    }

    private void removeRecentsAnimationExtra() {
        mHomeIntent.removeExtra("KEY_RECENTSANIMATION_MATRIX");
        mHomeIntent.removeExtra("KEY_RECENTSANIMATION_CROP");
        mHomeIntent.removeExtra("KEY_RECENTSANIMATION_RADIUS");
    }

    /**
     * The shell is notified even when a pre-request already exists; only then is the start
     * skipped, so a pre-request and a full start never run twice for one gesture.
     */
    public void startRecentsAnimation(WindowTransitionCompat transition) {
        if (mRecentsAnimationListenerImpl != null) {
            mRecentsAnimationListenerImpl.onHandlePreRecentShell();
        }
        if (mHasPreRequested) {
            return;
        }
        // Any queued start is removed, and the old listener finalized, before a fresh listener is
        // created, so only one listener owns the started animation.
        TouchInteractionService.BACKGROUND_EXECUTOR.getHandler().removeCallbacks(mStartRecentsAnimationRunnable);
        if (mRecentsAnimationListenerImpl != null) {
            mRecentsAnimationListenerImpl.setFinalize();
        }
        mRecentsAnimationListenerImpl = new RecentsAnimationListenerImpl();
        mRecentsAnimationListenerImpl.addListener(this);
        TouchInteractionService.BACKGROUND_EXECUTOR.execute(mStartRecentsAnimationRunnable);
        transition.setRecentsAnimationListener(mRecentsAnimationListenerImpl);
    }

    /**
     * Each guard returns without touching state; mHasPreRequested is set only once every check has
     * passed.
     */
    public void startRecentsAnimationPre() {
        if (StateManager.Companion.getInstance().hasWindowElement()) {
            Log.e(TAG, "startRecentsAnimationPre hasWindowElement is true");
            return;
        }
        if (!SoscSplitScreenController.getInstance().isNormalMode()) {
            Log.e(TAG, "startRecentsAnimationPre isNormalMode is false");
            return;
        }
        if (isMistakeTouch()) {
            Log.e(TAG, "startRecentsAnimationPre isMistakeTouch is true");
            return;
        }
        if (mHideGestureLine) {
            Log.e(TAG, "startRecentsAnimationPre mHideGestureLine is true");
            return;
        }
        ActivityManager.RunningTaskInfo runningTaskInfo = getRunningTaskForGesture();
        if (runningTaskInfo == null) {
            Log.e(TAG, "startRecentsAnimationPre runningTaskInfo is null");
            return;
        }
        // No pre-request when the launcher itself is the running task.
        if (runningTaskInfo.baseActivity != null && TextUtils.equals(Application.getInstance().getPackageName(),
                runningTaskInfo.baseActivity.getPackageName())) {
            Log.e(TAG, "startRecentsAnimationPre runningTask is Launcher");
            return;
        }
        if (AppHandleGestureManager.Companion.getInstance().isAppHandleGesture(runningTaskInfo,
                mOverlayWindowHandleGesturePackageName)) {
            Log.d(TAG, "startRecentsAnimationPre, app handle gesture, return");
            return;
        }
        if (mRecentsAnimationListenerImpl != null && mRecentsAnimationListenerImpl.rePreRecentShell()) {
            Log.i(TAG, "startRecentsAnimationPre return mRecentsAnimationListenerImpl.getState()="
                    + mRecentsAnimationListenerImpl.getState());
            return;
        }
        if(mIsKeyguardLocked) {
            Log.i(TAG, "startRecentsAnimationPre return mIsKeyguardLocked = true");
            return;
        }
        if (isInScreenPinning()) {
            Log.i(TAG, "startRecentsAnimationPre return isInScreenPinning = true");
            return;
        }
        if (SfAnimCapability.Companion.getShouldUseSfAnim()) {
            LaunchAppAndBackHomeAnimTarget closingAnimTarget = findClosingAnimTarget(false, runningTaskInfo);
            if (closingAnimTarget != null) {
                StateManager.Companion.getInstance().preLoadFloatIconLayers(closingAnimTarget);
            }
        }
        // Set before the runnable is queued, so a startRecentsAnimation arriving meanwhile returns
        // early instead of creating a second listener.
        mHasPreRequested = true;
        updateTaskInfo(runningTaskInfo);
        TouchInteractionService.BACKGROUND_EXECUTOR.getHandler().removeCallbacks(mStartRecentsAnimationRunnable);
        mRecentsAnimationListenerImpl = new RecentsAnimationListenerImpl();
        mRecentsAnimationListenerImpl.preRequest();
        mRecentsAnimationListenerImpl.addListener(this);
        RecentsAnimationHelper.getInstance().setRecentsAnimationListener(mRecentsAnimationListenerImpl);
        // State 1 marks the listener as pre-requested before the background start runs.
        mRecentsAnimationListenerImpl.changeState(1);
        TouchInteractionService.BACKGROUND_EXECUTOR.execute(mStartRecentsAnimationRunnable);        
    }

    private void updateTaskInfo(ActivityManager.RunningTaskInfo runningTaskInfo) {
        // The previous task info is kept so the last gesture's task is still known after
        // switching.
        mPreviousGestureRunningTaskInfo = mRunningTaskInfo;
        mRunningTaskInfo = runningTaskInfo;
        if (mRunningTaskInfo != null) {
            updateCurrentRunningTaskId(mRunningTaskInfo.taskId);
        }
        Log.d(TAG, "updateTaskInfo, mRunningTaskInfo=" + mRunningTaskInfo);
    }

    private void updateCurrentRunningTaskId(int taskId) {
        if (mLauncher != null) {
            RecentsView recentsView = mLauncher.getRecentsView();
            if (recentsView != null) {
                recentsView.setCurrentTaskId(taskId);
            }
        }
    }

    /**
     * Only a pre-requested listener is finished, and not when its state is 3 or -1, so a finished
     * or reset animation is not finished twice.
     */
    public void finishRecentsAnimation(String reason) {
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            if (mRecentsAnimationListenerImpl != null && mRecentsAnimationListenerImpl.isPre()
                    && mRecentsAnimationListenerImpl.getState() != 3
                    && mRecentsAnimationListenerImpl.getState() != -1) {
                 mRecentsAnimationListenerImpl.finishControllerDirectly(false, true);
            }
        });
    }

    /**
     * Replaces any previous listener: the old one is finalized before a new one bound to the
     * current remote sync id is registered, so only the newest listener drives the swipe
     * animation.
     */
    public void startRecentsAnimationForFastLaunch(WindowTransitionCompat windowTransitionCompat) {
        if (mRecentsAnimationListenerImpl != null) {
            mRecentsAnimationListenerImpl.setFinalize();
        }

        // The listener must exist and have this view attached before the task position and stack
        // bounds are computed, because getSourceStackBounds reads from the clip helper once the
        // recents remote animation counts as started.
        mRecentsAnimationListenerImpl = new RecentsAnimationListenerImpl(StateManager.Companion.getInstance().getCurRemoteSyncId());
        Log.i(TAG, "recentflow startRecentsAnimationForFastLaunch mRecentsAnimationListenerImpl=" + mRecentsAnimationListenerImpl);
        mRecentsAnimationListenerImpl.addListener(this);
        calculateTaskPosition();
        Rect homeStackBounds = getFullScreenSizeHomeStackBoundByOrientation();
        mClipAnimationHelper.updateHomeStack(homeStackBounds);
        mClipAnimationHelper.updateSourceStackBounds(StateManager.Companion.getInstance().getSourceStackBounds());

        // Marked as started before the animation runnable is queued, so sendAppMoveEvent can send
        // move events even when no fast-launch package name is known.
        mRecentsAnimationListenerImpl.setIsStart(true);
        mStateMachine.sendMessageAndRemoveTimeout(14);

        // The recents animation is started on the background executor; the listener is handed to
        // the window transition only after the start has been queued.
        TouchInteractionService.BACKGROUND_EXECUTOR.execute(mStartRecentsAnimationRunnable);
        windowTransitionCompat.setRecentsAnimationListener(mRecentsAnimationListenerImpl);
    }

    /** The fast launch's transition was aborted: its recents animation listener stops driving the swipe. */
    public void onTransitionAbortWhenFastLaunch() {
        if (mRecentsAnimationListenerImpl != null) {
            mRecentsAnimationListenerImpl.setFinalize();
        }
    }

    public boolean needBreakOpenAnim(){
        return mLauncher != null && mLauncher.getAppTransitionManager() != null
                && IconAndTaskBreakableAnimManager.getInstance().isAnimChainOn()
                && !CommonRecentAndGestUtils.isUseGesturePriorityThread();
    }

    /**
     * Interrupts the running open animation of the launcher's transition manager if needed.
     */
    private void breakOpenAnimIfNeeded(){
        // Re-evaluated on every call and stored in a volatile field, because
        // cancelBreakOpenRectFAnim may read it from another thread.
        mNeedBreakOpenAnim = needBreakOpenAnim();
        isBreakingOpen = false;
        // Only the quickstep transition manager can break its open animation; with any other
        // manager isBreakingOpen stays false even when mNeedBreakOpenAnim is true.
        if(mNeedBreakOpenAnim && mLauncher.getAppTransitionManager() instanceof QuickstepAppTransitionManagerImpl){
            QuickstepAppTransitionManagerImpl runningManager = (QuickstepAppTransitionManagerImpl) mLauncher.getAppTransitionManager();
            isBreakingOpen = true;
            runningManager.breakOpenAnim();
        }
    }

    private void removeLayoutListener() {
        if (mLauncher == null || mLauncher.getRecentsView() == null) {
            return;
        }
        Log.w(TAG, "removeLayoutListener mRecentsViewLayoutListener");
        mLauncher.getRecentsView().getViewTreeObserver().removeOnGlobalLayoutListener(mRecentsViewLayoutListener);
        if (mLauncher.getRecentsView().getTaskStackView() != null) {
            Log.w(TAG, "removeLayoutListener mTaskStackViewLayoutListener");
            mLauncher.getRecentsView().getTaskStackView().getViewTreeObserver().removeOnGlobalLayoutListener(mTaskStackViewLayoutListener);
        }
    }

    private void updateTaskViewToInitPosition() {
        RectF taskViewInitPos = new RectF(getSourceStackBounds());
        int[] pos = new int[2];
        mLauncher.getRootView().getLocationOnScreen(pos);
        // 计算Launcher自己的位置和其他窗口的偏移
        taskViewInitPos.offsetTo(pos[0] - taskViewInitPos.left, 0);

        updateTaskViewNew(taskViewInitPos, mRunningTaskIndex, mHorizontalGap,
                useHorizontalStyleToInitTaskView(), false, calculateDamping(),
                calculateResponse(), false, null, true);
    }

    /**
     * Runs on the main thread and is idempotent: once mIsShowRecents is set, or if the remote
     * animation failed to start, later calls return without touching views.
     */
    private void showRecents() {
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            boolean stop = isNeedStopBecauseRecentsRemoteAnimStartFailed();
            String logTag = TAG;
            Log.w(logTag, "showRecents stop = " + stop + "\tmIsShowRecents = " + mIsShowRecents + "\tmLauncherNull = "
                    + (null == mLauncher));
            if (stop || mIsShowRecents) {
                return;
            }
            if (mLauncher == null) {
                return;
            }
            mLauncher.getRecentsView().getViewTreeObserver().addOnGlobalLayoutListener(mRecentsViewLayoutListener);
            Log.w(TAG, "addOnGlobalLayoutListener mRecentsViewLayoutListener");
            AsyncTaskExecutorHelper.getEventBus().post(mPrepareEvent);
            // Window modes 2 and 12 on low-end animation devices hide the launcher at once at the
            // recents scale, instead of fading it.
            if (((mWindowMode == 2) || (mWindowMode == 12))
                    && DeviceLevelUtils.isUseSimpleAnim()) {
                changeAlphaScaleForFsGesture(0.0f, mLauncherScaleInRecents);
            }
            // The flag only marks the state change made in the next few lines as coming from the
            // gesture; it is reset right after, so any later state change sees false.
            LauncherState.OVERVIEW.mIsFromFsGesture = true;

            // When the launcher is already in overview, goToState would not re-enable it, so the
            // state hooks are run directly and the recents container is made visible again.
            if (mLauncher.isInState(LauncherState.OVERVIEW)) {
                LauncherState.OVERVIEW.onStateEnabled(mLauncher);
                mLauncher.getRecentsContainer().setVisibility(View.VISIBLE);
            } else {
                mLauncher.getStateManager().goToState(LauncherState.OVERVIEW, false);
            }
            LauncherState.OVERVIEW.mIsFromFsGesture = false;
            Log.w(TAG, "addOnGlobalLayoutListener mTaskStackViewLayoutListener");
            mLauncher.getRecentsView().getTaskStackView().getViewTreeObserver()
                    .addOnGlobalLayoutListener(mTaskStackViewLayoutListener);
            mLauncher.getRecentsView().getTaskStackView().requestLayout();
            // Hides the running task's card, because the live app window stands in for it while
            // the gesture is in progress.
            mLauncher.getRecentsView().setRunningTaskHidden(mRunningTaskId, true);
            mLauncher.getRecentsView().setCurrentTaskId(mRunningTaskId);

            // The index must be re-resolved from the task id after the task stack has been relaid
            // out, since the running task's position can shift.
            updateRunningTaskIndexByTaskId();
            setIsShowRecents(true);
            mLauncher.getStateManager().setUserControlled(true);
            // Restore is allowed only for a 200 ms window after recents is shown, then it is
            // disabled again.
            LauncherState.OVERVIEW.disableRestore = false;

            postDelayed(() -> LauncherState.OVERVIEW.disableRestore = true, 200);
        });
    }

    public void setIsShowRecents(boolean isShowRecents) {
        mIsShowRecents = isShowRecents;
    }

    public boolean isShowRecents() {
        return mIsShowRecents;
    }

    private void initLauncherViewState() {
        if (SoscSplitScreenController.getInstance().isHalfSplitMode()) {
            initLauncherViewStateForHalfAppTouch();
        } else {
            initLauncherViewStateForAppTouch();
        }
    }

    /**
     * Resets the launcher views before the app gesture starts.
     */
    private void initLauncherViewStateForAppTouch() {
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            if (mLauncher == null) {
                return;
            }
            initTaskViews();
            if (mLauncher.getRecentsContainer() != null) {
                mLauncher.getRecentsContainer().setAlpha(0.0f);
            }
            if (mLauncher.isSearchEdgeShowing()) {
                // Closes the search edge panel so it does not stay over the app while the gesture
                // animates.
                mLauncher.getSearchEdgeLayout().finish();
            }
            BlurUtils.fastBlurWhenGestureAppModeStart((Launcher) mLauncher);
            //cancel the claimed state
            mLauncher.getStateManager().endAnimation();
        });
    }

    private void initLauncherViewStateForHalfAppTouch() {
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            if (mLauncher == null) {
                return;
            }
            if (mLauncher.isSearchEdgeShowing()) {
                mLauncher.getSearchEdgeLayout().finish();
            }
            //cancel the claimed state
            mLauncher.getStateManager().endAnimation();
        });
    }

    /**
     * 重置launcherTaskView 上面的内容效果和动画效果
     */
    private void initTaskViews() {
        // Clears any scale, translation, fullscreen progress and corner radius left over from an
        // earlier animation, so cards start from their resting layout.
        if (isRecentsLoaded()) {
            for (TaskView tv : mLauncher.getRecentsView().getTaskStackView().getTaskViews()) {
                tv.setAlpha(1.0f);
                tv.setScaleX(1.0f);
                tv.setScaleY(1.0f);
                tv.setTranslationX(0.0f);
                tv.setTranslationY(0.0f);
                tv.setFullscreenProgress(0.0f);
                tv.setChildrenViewAlpha(1.0f);
                tv.getThumbnailView().setCornerRadius(WindowCornerRadiusUtil.getTaskViewCornerRadius());
                tv.getThumbnailView().setTaskRatio(1.0f);
            }
        }
    }

    private Rect calculateTaskInitRectF() {
        // The default drag rect is always the full screen, with its origin at 0,0.
        mTaskViewInitRect.set(0, 0, mScreenWidth, mScreenHeight);
        mAppDragStartDefaultRect.set(mTaskViewInitRect);
        return mTaskViewInitRect;
    }

    private void calculateTaskPosition() {
        // A small window crop applies only while it is initialized, in portrait, and not on a
        // large fold screen; otherwise the position is calculated without a crop.
        SmallWindowCrop topWindowCrop = (null != mSmallWindowCrop && isTopWindowInit()
                && !mSmallWindowCrop.mIsLandscape && !Application.getInstance().isInFoldLargeScreen()) ? mSmallWindowCrop : null;
        if (null == mCalculator) {
            mCalculator = new GestureHomeCalculator(1);
        }

        mCalculator.calculateTaskPosition(getSourceStackBounds(), topWindowCrop, getHomeRotation(), mTouchRange);

        Log.i(TAG, "AnimTest calculateTaskPosition mPer=" + mCalculator.getPer()
                + " mCurTaskWidth=" + mCalculator.getTaskViewWidth() + " mCurTaskX=" + mCalculator.getCurTaskX()
                + ", mCurTaskRadius=" + mCalculator.getCurTaskRadius());
    }

    public void updateTaskCropBySmallWindow() {
        Log.d(TAG, "updateTaskCropBySmallWindow");
        calculateTaskPosition();
        sendAppMoveEvent(true);
    }

    public GestureHomeCalculator getCalculator() {
        return mCalculator;
    }

    public boolean isDifferentRotation() {
        return mLauncher != null && getHomeRotation() != mLauncher.getCurrentDisplayRotation();
    }

    private int getHomeRotation() {
        return mWindowManager.getDefaultDisplay().getRotation();
    }

    private boolean isPortraitDisplay() {
        boolean isPortrait = true;
        if (mLauncher != null) {
            int curDisplayRotation = mLauncher.getCurrentDisplayRotation();
            isPortrait = (Surface.ROTATION_0 == curDisplayRotation
                    || Surface.ROTATION_180 == curDisplayRotation);
        }
        return isPortrait;
    }

    private boolean isLandscapeDisplay() {
        boolean isLandscape = false;
        if (mLauncher != null) {
            int curDisplayRotation = mLauncher.getCurrentDisplayRotation();
            isLandscape = (Surface.ROTATION_90 == curDisplayRotation
                    || Surface.ROTATION_270 == curDisplayRotation);
        }
        return isLandscape;
    }

    /**
     * Lookup order: fast-launch bounds while the remote animation is running, then the clip
     * helper's bounds, then the predicted half split bound, then the full screen init rect.
     */
    public Rect getSourceStackBounds() {
        if(isRecentsRemoteAnimStarted()){
            Rect recentsRemoteBound = StateManager.Companion.getInstance().isFastLaunch()
                    ? StateManager.Companion.getInstance().getSourceStackBounds() : null;
            return recentsRemoteBound != null ? recentsRemoteBound : mClipAnimationHelper.getSourceStackBounds();
        }
        boolean isPredictHalfSplitMode = RecentsSoscController.getInstance().getRecentStateHelp().isPredictHalfSplitMode();
        if(isPredictHalfSplitMode){
            return RecentsSoscController.getInstance().getRecentStateHelp().getPredictRecentsVisibleBound();
        }
        return mTaskViewInitRect;
    }

    /**
     * Returns null until the recents remote animation has started, so callers must check for null.
     */
    public RectF getCurrentWindowRect() {
        if(isRecentsRemoteAnimStarted()){
            return mClipAnimationHelper.getCurrentRect();
        }
        return null;
    }

    /**
     * Clamps per to the range 0..1 before interpolating. Example: per=1.5, min=10, max=20 gives
     * 20; per=0.25 gives 12.5.
     */
    private float getPercentsValue(float per, float min, float max) {
        float percent = Math.min(1.0f, Math.max(0.0f, per));
        return (min + (max - min) * percent);
    }

    private void cancelBreakOpenRectFAnim() {
        if(mNeedBreakOpenAnim){
            // From Android U on, the broken open animation is not finished here; on older versions
            // the finish runnable runs at once.
            if (!Utilities.atLeastAndroidU()) {
                finishBreakOpenAnimRunnable.run();
            }
        }else if(mBreakOpenRectFAnim != null && mBreakOpenRectFAnim.isRunning()){
            mBreakOpenRectFAnim.cancel();
        }
        // Cleared whichever branch runs, so a later cancel will not finish the broken animation a
        // second time.
        mNeedBreakOpenAnim = false;
        mIsCancelBreakOpenAnim = true;
    }

    private void calculateRotationRect(RectF windowRect){
        if(mLauncher == null){
            Log.d(TAG, "calculateRotationRect, mLauncher=null");
            mRotationCurRect.set(windowRect);
            return;
        }
        if(DeviceConfigs.isRotatable()){
            mRotationCurRect.set(CoordinateTransforms.transformCoordinateFromCurrentToHome(mLauncher, windowRect));
        } else{
            mRotationCurRect.set(CoordinateTransforms.transformCoordinate2(mLauncher.getCurrentDisplayRotation(),
                    0, windowRect));
        }
    }

    private void sendAppMoveEvent(boolean afterCalculatePosition) {
        StateManager stateManager = StateManager.Companion.getInstance();
        String taskPackageName = stateManager.getFastLaunchRunningTaskPkgName();
        // An empty fast-launch package name means no fast-launch task; events are sent then only
        // once the recents animation has started.
        boolean isFlare = TextUtils.isEmpty(taskPackageName);
        boolean isAnimationStart = mRecentsAnimationListenerImpl != null
                && mRecentsAnimationListenerImpl.mIsStart;
        // Only sent when a fast-launch task is running or the recents animation has started
        if(!mIsAppHandleGesture && (!isFlare || isAnimationStart)){
            int currentDisplayRotation = mLauncher != null ? mLauncher.getCurrentDisplayRotation() : 0;
            // The calculator's rect is mapped from the display rotation into rotation 0
            // coordinates; with no launcher, rotation 0 is assumed.
            RectF finalCurWindowRect = CoordinateTransforms.transformCoordinate2(currentDisplayRotation, 0,
                    mCalculator.getCurRect());

            GestureAppMoveEventInfo info = new GestureAppMoveEventInfo(mCalculator.getPer(),
                    mCalculator.getCurTaskAlpha(), afterCalculatePosition,
                    currentDisplayRotation, getHomeRotation(),
                    new TaskViewParamsInfo(finalCurWindowRect,
                            mRunningTaskIndex, mHorizontalGap, false,
                            true, calculateDamping(), calculateResponse(), false, null,
                            getAppMoveAnimEndRadii(finalCurWindowRect), mCalculator.getFullscreenProgress(),
                            isQuickSwitchMode(), mQuickSwitchTaskIndex, mCalculator.getPer(), mWindowMode,
                            mRunningTaskId, mTouchRange), mCalculator, isHoldSmallWindowCrop());
            stateManager.sendEvent(new GestureAppMoveEvent(info));
        }
    }

    private boolean isHoldSmallWindowCrop(){
        return mSmallWindowCrop == null ? false : mSmallWindowCrop.isHold();
    }

    public void actionMoveAppDrag(boolean afterCalculatePosition) {
        sendAppMoveEvent(afterCalculatePosition);
    }

    public void enterAppHoldState() {
        boolean torecent = isNeedStopBecauseRecentsRemoteAnimStartFailed();
        Log.w(TAG, "enterAppHoldState, needStopBecauseRecentsRemoteAnimStartFailed=" + torecent
                + ", mIsShowRecents = " + mIsShowRecents + ", mLauncher = " + mLauncher);
        // Same guard as showRecents: this entry point and showRecents set mIsShowRecents, so only
        // the first one to run takes effect.
        if (torecent || mIsShowRecents || mLauncher == null) {
            return;
        }

        StateManager.Companion.getInstance().sendEvent(new GestureEnterAppHoldEvent());
        setIsShowRecents(true);

        LauncherState.OVERVIEW.disableRestore = false;
        postDelayed(()-> LauncherState.OVERVIEW.disableRestore = true, 200);
    }

    private boolean useHorizontalStyleToInitTaskView(){
        PointF velocity = mCalculator.getVelocity();
        float vX = Math.abs(velocity.x);
        // Vertical speed is doubled, so the horizontal style needs the x speed to be more than
        // twice the y speed. Example: vx=300, vy=140 passes, because 300 > 280.
        float vY = Math.abs(velocity.y) * 2;
        boolean checkTaskUsingHorizontalStyle = vX > vY && mCalculator.useHorizontalStyleToInitTaskView();
        // A vertical task stack layout or a quick switch always rules out the horizontal style.
        return (!isSafeArea() || !checkTaskUsingHorizontalStyle)
                && !isTaskStackLayoutStyleVertical() && !mIsQuickSwitching;
    }

    private boolean isTaskStackLayoutStyleVertical(){
        BaseRecentsImpl res = Application.getLauncherApplication().getRecentsImpl();
        return res == null ? false : res.isTaskStackViewLayoutStyleVertical();
    }

    public void actionMoveHalfAppTaskHold() {
        MiuiHomeLog.debug(TAG, "actionMoveHalfAppTaskHold");
        if (isRecentsRemoteAnimStarted()) {
            actionMoveAppDrag(true);
        }
    }

    private ClosingAppInfo getClosingApp(BaseLauncher launcher, boolean isHomeStopped) {
        Log.i(TAG, "getClosingApp mRunningTaskComponentName=" + mRunningTaskComponentName + ", launcher=" +launcher);
        if(launcher == null){
            return null;
        }
        ClosingAppInfo closingAppInfo = null;
        // In window mode 5 the closing app is taken from the task view at the quick-switch or
        // running index; a freeform task yields no closing app.
        if(mWindowMode == 5 && isRecentsLoaded()){
            TaskView closingTaskView = launcher.getRecentsView().getTaskStackView()
                    .getTaskViewFromStackIndex(getQuickSwitchOrRunningTaskIndex());
            if(closingTaskView != null && closingTaskView.getTask() != null){
                if (closingTaskView.isFreeFormMode()) {
                    Log.d(TAG, "getClosingApp: isFreeFormMode return null");
                    return null;
                }
                closingAppInfo = new ClosingAppInfo(closingTaskView.getTask().key.getComponent(),
                        closingTaskView.getTask().key.userId, closingTaskView.getTask().hasMultipleTasks() && !isHomeStopped,
                        isIconLayoutFromSoscChange(launcher));
            }
        } else{
            closingAppInfo = new ClosingAppInfo(mRunningTaskComponentName, mRunningTaskUserId,
                    ActivityManagerWrapper.isAppPair(mRunningTaskInfo) && !isHomeStopped, isIconLayoutFromSoscChange(launcher));
        }
        return closingAppInfo;
    }

    private boolean isIconLayoutFromSoscChange(BaseLauncher launcher) {
        if (null == launcher) {
            Log.e(TAG, "isIconLayoutFromSoscChange: launcher is null, return false");
            return false;
        }
        boolean isIconLayout = launcher.isInSoscing();
        Log.d(TAG, "isIconLayoutFromSoscChange: isIconLayout = " + isIconLayout);
        return isIconLayout;
    }

    private boolean needFindClosingShortcutIcon() {
        // Landscape non-rotatable devices whose recents view does not stay in portrait skip the
        // closing shortcut icon search.
        return DeviceConfigs.isRotatable() || DeviceConfig.isKeepRecentsViewPortrait()
                || !isLandscapeVisually();
    }

    /**
     * Resolves the workspace icon that a closing app shrinks back into. It always leaves
     * mAppToHomeTargetRect set, to the icon's bounds or to the default disappear rect.
     */
    private LaunchAppAndBackHomeAnimTarget findClosingShortcutIcon(ClosingAppInfo closingAppInfo) {
        LaunchAppAndBackHomeAnimTarget iconShortcutTarget = null;
        // This returns null, leaving the default rect set below, when there is no launcher, when
        // lookup is not needed, or when simple open/close animation is in use.
        if (mLauncher != null && needFindClosingShortcutIcon()) {
            if (!DeviceLevelUtils.isUseSimpleOpenCloseAnim()) {
                if (closingAppInfo != null) {
                    StatusBarIconTypeAnimHelper helper = StatusBarIconTypeAnimHelper.INSTANCE;
                    // A status-bar type animation takes priority over a workspace shortcut. App
                    // pairs and layouts changed by sosc never search for a shortcut icon.
                    if (helper.isNeedShowStatusBarTypeAnim(closingAppInfo)) {
                        iconShortcutTarget = new StatusBarIconTypeAnimTarget(getContext(), helper.getMIcon().loadDrawable(getContext()), helper.getMRect());
                    } else if (!closingAppInfo.isAppPair && !closingAppInfo.isIconLayoutFromSoscChange) {
                        iconShortcutTarget = CloseShortcutIconUtils.getCloseShortcutIcon(closingAppInfo.componentName, closingAppInfo.userId, mLauncher);
                    }
                }
            }
        }
        if (iconShortcutTarget == null) {
            // No shortcut or widget target was found, so the closing app shrinks into the default
            // disappear rect, sized by mTouchRange.
            mAppToHomeTargetRect.set(DeviceConfig.getClosingAppDefaultDisappearRect(mTouchRange));
        } else {
            // The icon's location lookup can throw. In that case the rect falls back to the
            // default and null is returned, so the caller never animates toward a target whose
            // bounds are unknown.
            try {
                mAppToHomeTargetRect.set(iconShortcutTarget.getAnimTargetOriginalLocation());
            } catch (Exception e) {
                Log.d(TAG, "can't get closingIcon location", e);
                mAppToHomeTargetRect.set(DeviceConfig.getClosingAppDefaultDisappearRect(mTouchRange));
                return null;
            }
        }
        return iconShortcutTarget;
    }

    /**
     * Returns the widget view that launched the closing app. It matches only when that widget sits
     * on the current workspace screen and matches the closing package. Otherwise it returns null
     * and never touches mAppToHomeTargetRect.
     */
    private LaunchAppAndBackHomeAnimTarget findClosingWidgetView(ClosingAppInfo closingAppInfo) {
        LaunchAppAndBackHomeAnimTarget widgetAnimTarget = null;
        if (closingAppInfo != null) {
            if (closingAppInfo.componentName != null && mLauncher != null && !closingAppInfo.isAppPair && !closingAppInfo.isIconLayoutFromSoscChange) {
                WidgetTypeIconAnimHelper.LaunchAppWidgetViewInfo widgetViewInfo = mLauncher.getWidgetTypeIconAnimHelper().getWidgetViewInfo();
                if (needFindClosingShortcutIcon() && widgetViewInfo != null) {
                    if (!DeviceLevelUtils.isUseSimpleOpenCloseAnim()) {
                        String closingPackage = closingAppInfo.componentName.getPackageName();
                        if (mLauncher.getWorkspace().getCurrentScreenId() == widgetViewInfo.getScreenId() && widgetViewInfo.isMatchClosingAppPackage(closingPackage)) {
                            widgetAnimTarget = widgetViewInfo.getStartActivityWidgetView();
                        }
                    }
                }
            }
        }
        return widgetAnimTarget;
    }

    /**
     * Picks the view the app-to-home animation closes into. Checks run in priority order:
     * screen-center cases, then the element being closed to, then the target that was clicked to
     * open, then a widget, then a shortcut icon.
     */
    private LaunchAppAndBackHomeAnimTarget findClosingAnimTarget(boolean force, ActivityManager.RunningTaskInfo backTaskInfo) {
        LaunchAppAndBackHomeAnimTarget resultTarget = null;
        ClosingAppInfo closingAppInfo;

        // Screen-center cases set the default rect before returning null. The close-to-element
        // path returns null without touching the rect.
        if (isNeedToScreenCenter()) {
            mAppToHomeTargetRect.set(DeviceConfig.getClosingAppDefaultDisappearRect(mTouchRange));
            return null;
        } else if (isCloseToElement()) {
            return null;
        }


        LaunchAppAndBackHomeAnimTarget openingTarget = StateManager.Companion.getInstance().getClickedLaunchAppAndBackHomeAnimTarget();
        boolean isVisibleIconTarget = true;
        // The target that opened the app is reused only if it is fully visible now. A partly
        // hidden target falls through, and isVisibleIconTarget=false forces the default rect
        // below.
        if (!DeviceLevelUtils.isUseSimpleOpenCloseAnim()) {
            if (openingTarget != null) {
                Log.i(TAG, "findClosingAnimTarget use opening target:" + openingTarget);
                isVisibleIconTarget = CloseShortcutIconUtils.isIconFullyVisible(openingTarget);
                if (isVisibleIconTarget) {
                    return openingTarget;
                }
            }
        }

        if (backTaskInfo != null) {
            MiuiHomeLog.debug(TAG, "findClosingAnimTarget, runningTaskInfo.baseActivity="
                    + backTaskInfo.baseActivity + ", taskId=" + backTaskInfo.taskId);

            // The app-pair flag is cleared when force is true, so a forced close treats a paired
            // task like a single app.
            closingAppInfo = new ClosingAppInfo(backTaskInfo.baseActivity, ActivityManagerWrapper.getInstance().getRunningTaskInfoUserId(backTaskInfo), ActivityManagerWrapper.isAppPair(backTaskInfo) && !force, isIconLayoutFromSoscChange(Application.getLauncher()));
        } else {
            closingAppInfo = getClosingApp(mLauncher, force);
        }
        Log.d(TAG, "findClosingAnimTarget, closingApp=" + closingAppInfo);
        // The widget is tried before the shortcut icon. Forced closes, unknown apps, sosc layout
        // changes and a partly hidden opening target all skip the lookup and use the default rect.
        if (force || closingAppInfo == null || closingAppInfo.isIconLayoutFromSoscChange || !isVisibleIconTarget) {
            mAppToHomeTargetRect.set(DeviceConfig.getClosingAppDefaultDisappearRect(mTouchRange));
        } else {
            resultTarget = findClosingWidgetView(closingAppInfo);
            if (resultTarget == null) {
                resultTarget = findClosingShortcutIcon(closingAppInfo);
            }
        }
        return resultTarget;
    }

    /**
     * True when the closing app should shrink to the screen center rather than an icon. A null
     * launcher always counts as true.
     */
    private boolean isNeedToScreenCenter() {
        if (mLauncher == null) {
            return true;
        }
        if (mLauncher.getAppsView()!=null && mLauncher.getAppsView().isSearchContainerShow()) {
            Log.d(TAG, "APP Search page is show");
            return true;
        }
        // This overlaps the isCloseToElement check in findClosingAnimTarget. There, the
        // close-to-element case is caught first and returns without setting the default rect.
        if (isCloseToElement()) {
            return true;
        }
        if (RecentsWindowController.Companion.shouldAppExitToScreenCenter(mLauncher.getStateManager())) {
            Log.d(TAG, "isNeedToScreenCenter. shouldAppIconNeedToScreenCenter:"
                    + true);
            return true;
        }

        if (SoscSplitScreenController.getInstance().isHalfSplitMode()) {
            return true;
        }

        if (mLauncher.isShowingUserPresentAnimation()) {
            return true;
        }

        if (isFastLaunchAppDifferentFromRunningTask()) {
            return true;
        }
        if (IStateCenter.Companion.getInstance().isFolderSheetViewShow()) {
            return true;
        }

        return false;
    }

    /**
     * True only for a fast launch with no clicked target, where the running task's package is
     * neither equal nor related to the fast-launch package. A null fast-launch package always
     * gives false.
     */
    private boolean isFastLaunchAppDifferentFromRunningTask() {
        String fastLaunchRunningTaskPkgName = StateManager.Companion.getInstance().getFastLaunchRunningTaskPkgName();
        String runningTaskPkgName = getRunningTaskPkgName();
        if (StateManager.Companion.getInstance().getClickedLaunchAppAndBackHomeAnimTarget() == null &&
                StateManager.Companion.getInstance().isFastLaunch() && fastLaunchRunningTaskPkgName != null &&
                !PkgUtils.Companion.isRelativePackageName(runningTaskPkgName, fastLaunchRunningTaskPkgName) &&
                !TextUtils.equals(fastLaunchRunningTaskPkgName, runningTaskPkgName)) {
            Log.d(TAG, "isNeedToScreenCenter, fastLaunchApp is different from runningTask,"
                    + " fastLaunchPkgName: " + fastLaunchRunningTaskPkgName
                    + ", runningTaskPkgName:" + runningTaskPkgName);
            return true;
        }
        return false;
    }

    public void performAppToHome() {
        performAppToHome(null);
    }

    /**
     * Ends the full-screen home gesture. A null resultTarget is passed to startAppToHomeAnim
     * unchanged. The failure branch below runs when the remote recents animation did not start or
     * there is no launcher.
     */
    public void performAppToHome(LaunchAppAndBackHomeAnimTarget resultTarget) {
        BaseLauncher launcher = mLauncher;
        Log.d(TAG, "performAppToHome !isNeedStopBecauseRecentsRemoteAnimStartFailed()="
                + !isNeedStopBecauseRecentsRemoteAnimStartFailed() + ", launcher=" + launcher);
        if (launcher != null) {
            launcher.notifyBackGestureStatus();
        }
        BaseRecentsImpl recentsImpl = Application.getLauncherApplication().getRecentsImpl();
        if (recentsImpl != null) {
            recentsImpl.setLastBackCloseApp(getRunningTaskPkgName());
        }
        // The sosc gesture is ended before either branch, so split-screen state is closed out even
        // when the animation is aborted.
        GestureSoscController.getInstance().onGestureEnd(4, false);

        if (!isNeedStopBecauseRecentsRemoteAnimStartFailed() && launcher != null) {
            if (mRecentsAnimationListenerImpl != null) {
                // This marks the recents animation to finish at home before the animation starts.
                mRecentsAnimationListenerImpl.setWillFinishToHome(true);
            }

            commonAnimStartAppToHome(launcher);

            startAppToHomeAnim(resultTarget);
            finalization("performAppToHome");
        } else {
            finishAppToHome(false);
            resetLauncherProperty();
            StateManager.Companion.getInstance().sendEvent(new ForceStopTransitionEvent("StopPerformAppToHome"));
            finalization("appTouchResolution2");
        }
        // Both branches clear the recents current task id, which resets it to -1.
        resetCurrentTaskId(launcher);
        HapticFeedbackCompat.getInstance().performHomeGestureAccessibilitySwitch(this);
    }

    /**
     * The half-screen variant of performAppToHome. It also clears isTouchingSingleRange once the
     * gesture ends.
     */
    public void performHalfAppToHome() {
        Log.d(TAG, "performHalfAppToHome");
        GestureSoscController.getInstance().onGestureEnd(4, false);
        BaseLauncher launcher = mLauncher;
        if (!isNeedStopBecauseRecentsRemoteAnimStartFailed() && launcher != null) {
            commonAnimStartAppToHome(launcher);
            startHalfAppToHomeAnim();
            finalization("performHalfAppToHome");
        } else {
            finishHalfAppToHome(false);
            resetSoscLauncherProperty(false);
            StateManager.Companion.getInstance().sendEvent(new ForceStopTransitionEvent("StopperformHalfAppToHome"));
            finalization("halfAppTouchResolution2");
        }
        resetCurrentTaskId(launcher);
        HapticFeedbackCompat.getInstance().performHomeGestureAccessibilitySwitch(this);
        isTouchingSingleRange = false;
    }

    /**
     * Launcher-side work is posted to the main thread. The status-bar flag update runs on the
     * calling thread right away.
     */
    private void commonAnimStartAppToHome(BaseLauncher launcher) {
        PowerKeeperManager.getInstance().notifyPowerKeeperGesture(PowerKeeperManager.Status.TO_HOME);
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            if (!DeviceConfig.isKeepRecentsViewPortrait() && !DeviceConfigs.isRotatable()
                    && !AllAppsSheet.shouldShow(launcher)) {
                launcher.hideLandscapeShortcutMenuLayer();
            }
            if (launcher.getStateManager().getState() == LauncherState.OVERVIEW) {
                // Overview is exited without its animation. The ignore flag is set only around the
                // exit call, so later normal transitions still animate.
                LauncherState.NORMAL.mIsIgnoreOverviewAnim = true;
                launcher.getStateManager().exitOverviewStateIfNeed(true, true);
                LauncherState.NORMAL.mIsIgnoreOverviewAnim = false;
            }

            boolean isInSosc = SoscSplitScreenController.getInstance().isHalfSplitMode();
            if (!DeviceLevelUtils.isUseSimpleAnim()) {
                Log.d(TAG, "commonAnimStartAppToHome ");
                if (isInSosc) {
                    // Launcher alpha and scale are restored to 1 only in half split mode when full
                    // animations are on. Simple-animation devices use
                    // resetLauncherAlphaScaleWhenUseSimpleAnim instead.
                    changeAlphaScaleForFsGesture(1f, 1f);
                }
            }
            // The end detector is cancelled only outside half split mode.
            if (!isInSosc) {
                Log.d(TAG, "commonAnimStartAppToHome cancelEndDetector");
                ConnectAnimManager.getInstance().cancelEndDetector();
            }
            BlurUtils.resetBlur((Launcher) launcher, !ConnectAnimManager.getInstance().isRecentBreakOpenAnimRunning());
            launcher.onGesturePerformAppToHome();
            launcher.getWorkspace().updateMamlDownloadVisible(INVISIBLE);
        });
        if (mIsShowStatusBar) {
            updateSysUiFlagsDirectly(1.0f, -1);
        }
    }


    /**
     * Hides the recents container and unhides the running task's view, posted to the main thread.
     * Note that mLauncher is read without a null check.
     */
    private void finishHideTaskView() {
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            if (mLauncher.getRecentsContainer() != null) {
                mLauncher.getRecentsContainer().setVisibility(GONE);
                if (mLauncher.getRecentsView() != null) {
                    mLauncher.getRecentsView().setRunningTaskHidden(mRunningTaskId, false);
                }
            }
        });
    }

    private void resetCurrentTaskId(BaseLauncher launcher) {
        if (launcher != null) {
            RecentsView recentsView = launcher.getRecentsView();
            if (recentsView != null) {
                recentsView.setCurrentTaskId(-1);
            }
        }
    }

    private void resetLauncherProperty() {
        resetLauncherProperty(false);
    }

    /**
     * When isSearchPagerSwitchToNext is true, the go-to-normal runnable is posted 100 ms late
     * instead of run at once. Nothing runs if the app handles the gesture itself.
     */
    private void resetLauncherProperty(boolean isSearchPagerSwitchToNext) {
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            if (mLauncher != null) {
                commonResetLauncherProperty(isSearchPagerSwitchToNext);
                onAppModeGestureEnd();
            }
        });
    }

    private void resetSoscLauncherProperty(boolean isSearchPagerSwitchToNext) {
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            if (mLauncher != null) {
                commonResetLauncherProperty(isSearchPagerSwitchToNext);
                commonAppModeGestureEnd(true);
            }
        });
    }

    private void commonResetLauncherProperty(boolean isSearchPagerSwitchToNext) {
        if (!mIsAppHandleGesture) {
            if (isSearchPagerSwitchToNext) {
                postGoToNormalStartRunnable();
            } else {
                mGoToNormalStartRunnable.run();
            }
        }
    }

    /**
     * Any pending copy is removed first, so repeated calls leave only one delayed run.
     */
    private void postGoToNormalStartRunnable() {
        removeGoToNormalStartRunnable();
        TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler().postDelayed(mGoToNormalStartRunnable, 100);
    }

    private void removeGoToNormalStartRunnable() {
        TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler().removeCallbacks(mGoToNormalStartRunnable);
    }


    public void modifyTransformVisible(ArrayList<TaskViewTransform> transforms) {
        if (!isRecentsLoaded()) {
            return;
        }

        // Other gesture modes leave visibility unchanged.
        switch (mModeGesture) {
            case APP_MODE_GESTURE:
                // The stack layout keeps five tasks on each side of the current one visible; other
                // layouts keep four.
                modifyTransformVisible(transforms, TaskStackViewLayoutStyle.isStackLayout() ? 5 : 4);
                break;
            case HOME_MODE_GESTURE:
                modifyTransformVisible(transforms, 4);
                break;
            default:
                break;
        }
    }

    /**
     * Only transforms within range of the current task index stay visible. For example, index 6
     * with range 4 keeps indices 2 through 10 visible.
     */
    private void modifyTransformVisible(ArrayList<TaskViewTransform> transforms, int range) {
        int taskIndex = getQuickSwitchOrRunningTaskIndex();
        int size = transforms.size();
        for (int i = 0; i < size; i++) {
            TaskViewTransform transform = transforms.get(i);
            transform.visible = i >= taskIndex - range && i <= taskIndex + range;
        }
    }

    private void onAppModeGestureEnd() {
        commonAppModeGestureEnd(true);
    }

    private void onAppModeGestureEnd(boolean isDimHasAnim) {
        commonAppModeGestureEnd(isDimHasAnim);
    }

    private void onHalfAppModeGestureEnd() {
        commonAppModeGestureEnd(true);
        if (isSoscGestureStartInSplitMode()) {
            TaskViewUtils.showDockDivider(mDockdividers);
        }
    }

    private void onHalfAppModeToHalfAppGestureEnd() {
        commonAppModeGestureEnd(true);
        TaskViewUtils.showDockDivider(mDockdividers);
    }

    /**
     * The dim layer is removed only when isDimHasAnim is true. The mode always returns to IDLE and
     * the layout listener is always removed.
     */
    private void commonAppModeGestureEnd(boolean isDimHasAnim) {
        if (isDimHasAnim) {
            DimLayer.getInstance().removeDimLayer();
        }
        setModeGesture(ModeGesture.IDLE);
        removeLayoutListener();
    }

    /**
     * A null rect or a NaN width or height counts as invalid.
     */
    private boolean isInvalidRectF(RectF rectF) {
        return rectF == null || Float.isNaN(rectF.width()) || Float.isNaN(rectF.height());
    }

    private void resetLauncherAlphaScaleWhenUseSimpleAnim() {
        if (DeviceLevelUtils.isUseSimpleAnim()) {
            changeAlphaScaleForFsGesture(1f, 1f);
        }
    }

    /**
     * A supplied target wins. Otherwise a non-forced lookup runs with no back task info.
     */
    private LaunchAppAndBackHomeAnimTarget findBackAnimTarget(LaunchAppAndBackHomeAnimTarget backNewTarget) {
        return backNewTarget != null ? backNewTarget : findClosingAnimTarget(false, null);
    }

    private void startAppToHomeAnim(LaunchAppAndBackHomeAnimTarget animTarget) {
        if (DeviceConfigs.IS_REDUCE_RESUME_BOOST_DEVICE)
            CPUBooster.getInstance().cancelCpuBoost();
        // Emptied first so a gesture with no icon target does not reuse the rectangle left by an
        // earlier animation.
        mAppToHomeTargetRect.setEmpty();
        LaunchAppAndBackHomeAnimTarget launchAppAndBackHomeAnimTarget = findBackAnimTarget(animTarget);
        mLaunchAppAndBackHomeAnimTargetRef = new WeakReference<>(launchAppAndBackHomeAnimTarget);
        Log.i(TAG, "startAppToHomeAnim launchAppAndBackHomeAnimTarget=" + launchAppAndBackHomeAnimTarget + ", appAndBackHomeAnimTarget=" + animTarget);
        // With no icon to fly back to, the remote target still gets its enter-home finish
        // callback, so it does not wait for an animation that will not run.
        if (launchAppAndBackHomeAnimTarget == null) {
            LaunchAppAndBackHomeAnimTarget remoteAnimTarget = ConnectAnimManager.getInstance().getRemoteAnimTarget();
            if (remoteAnimTarget != null)
                remoteAnimTarget.onEnterHomeAnimFinish();
        }

        // A null target is never an instance, so a missing icon always counts as the non status
        // bar case and resets the helper to undefined.
        final boolean isStatusBarIconTypeAnim = launchAppAndBackHomeAnimTarget instanceof StatusBarIconTypeAnimTarget;
        if (isStatusBarIconTypeAnim) {
            StateNotifyUtils.sendStateToRemote(getContext(), "toStatusBar", "gesture");
        }
        StatusBarIconTypeAnimHelper.INSTANCE.updateAnimStatus(isStatusBarIconTypeAnim
                ? StatusBarIconTypeAnimHelper.AnimStatus.ANIM_STATUS_STARTED
                : StatusBarIconTypeAnimHelper.AnimStatus.ANIM_STATUS_UNDEFINED);

        // mAppToHomeTargetRect was emptied above, so this float copy is empty here; the branches
        // below fill the rotation target rect instead.
        mAppToHomeTargetRectF.set(mAppToHomeTargetRect);

        int currentDisplayRotation = 0;
        final int homeRotation = mWindowManager.getDefaultDisplay().getRotation();
        if (mLauncher != null) {
            // Input consumption is skipped while the launcher shows an overlay, the recents
            // overview or the Google minus screen.
            mIgnoreInputConsumer = mLauncher.getStateManager().isInOverlayState()
                    || RecentsWindowController.Companion.isInRecentWindowOverViewState(mLauncher.getStateManager())
                    || mLauncher.isGoogleMinusScreenShowing();
            currentDisplayRotation = mLauncher.getCurrentDisplayRotation();
        }
        // The current gesture rect is moved from the launcher's display rotation into the home
        // rotation so start and target share one coordinate space.
        RectF rectF = CoordinateTransforms.transformCoordinate(currentDisplayRotation, homeRotation, mCalculator.getCurRect());
        mHomeRotationStartRectF.set(rectF);

        RectF targetRectF = new RectF();
        boolean isCloseToElement = isCloseToElement();
        boolean isQuickSwitch = isQuickSwitchMode();
        // The animation closes to the screen centre only when there is neither an icon target nor
        // an element target.
        boolean isCloseToCenter = (launchAppAndBackHomeAnimTarget == null )&& !isCloseToElement;
        // Only on a foldable in large-screen mode with the home rotated away from 0 does the
        // target need an extra current-to-home coordinate transform.
        boolean isFsDeviceAndNotOrientationHome = DeviceTypeUtils.isFoldDevice() && Application.getInstance().isInFoldLargeScreenMode() &&
                homeRotation != 0;
        RectFSpringAnim.AnimType animType;
        RemoteAnimationTargetSet remoteAnimTargetSet = null;
        CornerRadii startRadius = new CornerRadii(mCalculator.getCurTaskRadius());
        CornerRadii endRadius;
        // The element branch reads the element target from the recents target set;
        // isCloseToElement has already checked that the set and its element target exist.
        if (isCloseToElement) { //灵动岛动画特殊处理
            animType = RectFSpringAnim.AnimType.CLOSE_TO_ELEMENT;
            //target是灵动岛远端动画的目标，start是做tr动画的起始值
            remoteAnimTargetSet = mRecentsAnimationListenerImpl.getTargetSet();
            RemoteAnimationTargetCompat compatRemote = remoteAnimTargetSet.getElementTarget();
            CornerRadii elementRadius = new CornerRadii(compatRemote.cornerRadius);
            // With the SurfaceFlinger animation, the end radius is the start radius scaled by the
            // ratio of the container width to the start width, e.g. a 1080 px container over a 540
            // px start width doubles it.
            if (DynamicIslandAnimInterruptHelper.INSTANCE.getUseSfAnim()) {
                //tr动画的结束圆角大小要乘远端缩放动画缩放的倍数
                endRadius = startRadius.scaledCopy((float) compatRemote.sourceContainerBounds.width() / compatRemote.startBounds.width());
            } else {
                endRadius = elementRadius;
            }

            mAppToHomeRotationTargetRectF.set(compatRemote.sourceContainerBounds);
            setFinalTargetRectF(targetRectF, mAppToHomeRotationTargetRectF, isFsDeviceAndNotOrientationHome);
        } else {
            animType = RectFSpringAnim.AnimType.CLOSE_TO_HOME;
            if (launchAppAndBackHomeAnimTarget != null) {
                mAppToHomeTargetRect.set(launchAppAndBackHomeAnimTarget.getAnimTargetOriginalLocation());
                int offset = launchAppAndBackHomeAnimTarget.getIconTransparentEdge();
                // Insetting by the transparent edge makes the window shrink onto the visible icon
                // shape rather than its padded bounds.
                mAppToHomeTargetRect.inset(offset, offset);
            }
            mAppToHomeRotationTargetRectF.set(mAppToHomeTargetRect);
            // The icon rect is mapped into the source coordinate space of the clip helper before
            // it becomes the animation target.
            mClipAnimationHelper.modifyRectFToSource(mAppToHomeRotationTargetRectF);
            setFinalTargetRectF(targetRectF, mAppToHomeRotationTargetRectF, isFsDeviceAndNotOrientationHome);

            // An icon target gives an estimated icon corner radius; otherwise the radius comes
            // from the current window at the target rect.
            float endRadiusCache = launchAppAndBackHomeAnimTarget != null ? PathDataIconUtil.getCornerRadiusEstimate(launchAppAndBackHomeAnimTarget)
                    : getCurrentWindowRadius(targetRectF);
            endRadius = getAppToHomeAnimEndRadii(endRadiusCache);
        }
        Log.d(TAG, "startAppToHomeAnim isCloseToHomeCenter=" + isCloseToCenter +
                ", isQuickSwitchMode=" + isQuickSwitch);
        WindowAnimParams params = new WindowAnimParams(null, targetRectF,
                startRadius, endRadius, 1.0f, 0f);
        // The extra blur spring is added only for element animations while the dynamic island
        // interrupt helper is enabled.
        if (animType == RectFSpringAnim.AnimType.CLOSE_TO_ELEMENT && DynamicIslandAnimInterruptHelper.INSTANCE.isEnable()) {
            params.setExtraSpringsBundles(List.of("appLeashBlurRadius"));
        }
        final RectFSpringAnim.AnimType finalAnimType = animType;
        RectFParams finalRectFParams = new RectFParams(remoteAnimTargetSet,
                params, animType, false,
                false, isQuickSwitch, (View) launchAppAndBackHomeAnimTarget,
                new WindowAnimListener<RectFParams>() {

                    @Override
                    public void onAnimationStart(Object params) {
                        // The scenario state is set true here and cleared in onAnimationEnd, which
                        // cancel also calls, so the two stay paired.
                        ScenarioRecognitionUtil.INSTANCE.setScenarioState(319L, true);
                        setPipAnimationTypeToAlpha();
                        setPauseAdvanced(true);
                        if (isStatusBarIconTypeAnim) {
                            StatusBarIconTypeAnimHelper.INSTANCE.notifyAnimStartedForStatusBar();
                        }
                        if (isCloseToElement) {
                            MiuiSystemUiProxyWrapper.INSTANCE.onAnimBackToStatusBarStart();
                            MiuiSystemUiProxyWrapper.INSTANCE.onAnimBackToDynamicIslandStart(getElementPkg(), mRunningTaskUserId);
                        }
                        if (launchAppAndBackHomeAnimTarget != null) {
                            // The real icon is hidden while the window flies onto it, and made
                            // visible again by the target's finish handling.
                            launchAppAndBackHomeAnimTarget.setAnimTargetVisibility(View.INVISIBLE);
                            launchAppAndBackHomeAnimTarget.onEnterHomeAnimStart();
                        }
                    }

                    @Override
                    public void onSurfaceEnd(Object params) {
                        finishAppToHomeNew();
                    }

                    @Override
                    public void onAnimationEnd(Object params) {
                        ScenarioRecognitionUtil.INSTANCE.setScenarioState(319L, false);
                        if (isStatusBarIconTypeAnim) {
                            StatusBarIconTypeAnimHelper.INSTANCE.notifyAnimEndForStatusBar();
                        }
                        if (isCloseToElement) {
                            MiuiSystemUiProxyWrapper.INSTANCE.onAnimBackToStatusBarEnd();
                            DynamicIslandAnimInterruptHelper ts = DynamicIslandAnimInterruptHelper.INSTANCE;
                            if (!ts.isBackToDynamicIslandAnimInterrupted()) {
                                ts.notifyCloseAnimEnd(mRecentsAnimationListenerImpl.mRemoteAnimationTargetSet.getFirstTarget(), mRunningTaskUserId);
                            }
                        }
                        if (launchAppAndBackHomeAnimTarget != null) {
                            launchAppAndBackHomeAnimTarget.onEnterHomeAnimFinish();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Object params) {
                        Log.d(TAG, "startAppToHomeAnim onAnimationCancel, animType: " + finalAnimType);
                        // Cancel goes through the same end bookkeeping as a normal finish, so the
                        // scenario state, status bar and dynamic island notifications and the
                        // target's finish callback still fire once, and the surface finish then
                        // returns the gesture to idle.
                        onAnimationEnd(params);
                        // Surface end runs after animation end so the gesture mode is reset only
                        // after the end notifications have been sent.
                        onSurfaceEnd(params);
                    }
                }, null, true, currentDisplayRotation, homeRotation,
                mCalculator, true, 0, false, false, 0, 2,
                true, isCloseToCenter);

        boostGesture();

        // The params are handed to the interrupt helper so that an interrupted dynamic island
        // animation can act on this exact run.
        if (isCloseToElement) {
            DynamicIslandAnimInterruptHelper.INSTANCE.setCurrentRectFParams(finalRectFParams);
        }

        StateManager.Companion.getInstance().sendEvent(new AppToHomeEvent(new GestureAppUpEventInfo(finalRectFParams, isQuickSwitch,
                TaskViewsParams.Companion.buildAppToHomeTaskViewParams())));
    }

    /**
     * Builds end corner radii for app to home: all corners start at endRadiusCache, then two are
     * reduced.
     */
    private CornerRadii getAppToHomeAnimEndRadii(float endRadiusCache){
        boolean soscVerticalMode = GestureSoscController.getInstance().isVerticalSplitMode();
        CornerRadii cornerRadii = new CornerRadii(endRadiusCache);
        // The bottom-right corner and one more corner shrink to about 4.1% of the icon radius,
        // e.g. an estimated radius of 40 gives about 1.64, while the other two corners keep the
        // full radius.
        float reducedRadius = endRadiusCache * 0.041f;
        cornerRadii.setRadiusBR(reducedRadius);
        // In vertical split mode the second reduced corner is bottom-left, otherwise it is
        // top-right.
        if (soscVerticalMode) {
            cornerRadii.setRadiusBL(reducedRadius);
        } else {
            cornerRadii.setRadiusTR(reducedRadius);
        }
        return cornerRadii;
    }

    /**
     * Writes into rectF either sourceRectF as is, or its transform into home coordinates when the
     * foldable check holds.
     */
    private void setFinalTargetRectF(RectF rectF, RectF sourceRectF, boolean isFsDeviceAndNotOrientationHome) {
        if (isFsDeviceAndNotOrientationHome) {
            rectF.set(CoordinateTransforms.transformCoordinateFromCurrentToHome(Application.getLauncher(),
                    sourceRectF));
        } else {
            rectF.set(sourceRectF);
        }
    }

    public void finishAppToHomeNew() {
        //回桌面之后Idle
        setModeGesture(ModeGesture.IDLE);
        if (mLauncher != null) {
            mLauncher.clearCurSelectedShortcutIcon();//清除长按桌面显示效果
            // The screenshot switch runs on the background executor, off the UI thread.
            TouchInteractionService.BACKGROUND_EXECUTOR.execute(() -> switchToScreenshot(true));
        }
    }

    private String getElementPkg() {
        RemoteAnimationTargetCompat compatRemote = mRecentsAnimationListenerImpl.getTargetSet().getFirstTarget();
        if (compatRemote != null) {
            return compatRemote.packageName;
        }
        // An empty package name is returned when the target set has no first target.
        return "";
    }

    /**
     * Close to element requires an element target, no quick switch, normal split mode and no
     * interrupted open-from-home animation; any failing check falls back to the home animation.
     */
    private boolean isCloseToElement() {
        return mRecentsAnimationListenerImpl != null && mRecentsAnimationListenerImpl.getTargetSet() != null
                && mRecentsAnimationListenerImpl.getTargetSet().getElementTarget() != null
                && !isQuickSwitchMode() && SoscSplitScreenController.getInstance().isNormalMode()
                && !DynamicIslandAnimInterruptHelper.INSTANCE.isOpenFromHomeInterrupted();
    }

    private void startHalfAppToHomeAnim() {
        Log.e(TAG, "startHalfAppToHomeAnim, isQuickSwich = " + isQuickSwitchMode() +
                ", isUseSimpleAnim=" + DeviceLevelUtils.isUseSimpleAnim());
        RectF startRect = mCalculator.getCurRect();
        mAppToHomeTargetRect.setEmpty();
        LaunchAppAndBackHomeAnimTarget animTarget = findClosingAnimTarget(true, null);
        mLaunchAppAndBackHomeAnimTargetRef = new WeakReference<>(animTarget);
        // Copied while still empty, so the validity check below always sees the cleared rect, not
        // the icon location set after it.
        mAppToHomeTargetRectF.set(mAppToHomeTargetRect);

        // With an empty start or target rect the half-screen animation is skipped and ends at once
        // without the return animation.
        if (isInvalidRectF(startRect) || isInvalidRectF(mAppToHomeTargetRectF)) {
            finishHalfAppToHome(false);
            Log.w(TAG, "startHalfAppToHomeAnim error: startRect=" + startRect + "   appToHomeTargetRect=" +
                    mAppToHomeTargetRect);
            return;
        }
        int currentDisplayRotation = 0;
        final int homeRotation = mWindowManager.getDefaultDisplay().getRotation();
        if (mLauncher != null)
            currentDisplayRotation = mLauncher.getCurrentDisplayRotation();
        RectF rectF = CoordinateTransforms.transformCoordinate(currentDisplayRotation, homeRotation, startRect);
        if (animTarget != null) {
            mAppToHomeTargetRect.set(animTarget.getAnimTargetOriginalLocation());
            int offset = animTarget.getIconTransparentEdge();
            mAppToHomeTargetRect.inset(offset, offset);
        }
        mHomeRotationStartRectF.set(rectF);
        mAppToHomeRotationTargetRectF.set(mAppToHomeTargetRect);
        beforeStartHalfAppToHomeAnim();
        // Half-app animations always transform both rects from current to home coordinates, unlike
        // the full-screen path, which does so only on rotated foldables.
        RectF targetRectF = CoordinateTransforms.transformCoordinateFromCurrentToHome(Application.getLauncher(),
                mAppToHomeRotationTargetRectF);

        RectF startRectF = CoordinateTransforms.transformCoordinateFromCurrentToHome(Application.getLauncher(),
                mHomeRotationStartRectF);

        float endRadius;
        if (animTarget != null) {
            endRadius = PathDataIconUtil.getCornerRadiusEstimate(animTarget);
        } else {
            endRadius = getCurrentWindowRadius(targetRectF);
        }

        Log.i(TAG, "startHalfAppToHomeAnim, homeRotationStartRectF=" + mHomeRotationStartRectF +
                ", appToHomeRotationTargetRectF=" + mAppToHomeRotationTargetRectF +
                ", homeRotation=" + homeRotation + ", currentDisplayRotation=" + currentDisplayRotation +
                ", animTarget=" + animTarget + ", mCurTaskRadius = " + mCalculator.getCurRect() +
                ", endRadius = " + endRadius);
        WindowAnimParams params = new WindowAnimParams(startRectF, targetRectF, mCalculator.getCurTaskRadius(),
                endRadius, 1f, 0.0f);
        RectFParams finalRectFParams = new RectFParams(null, params, RectFSpringAnim.AnimType.CLOSE_TO_HOME,
                false, false, isQuickSwitchMode(), (View) animTarget, new WindowAnimListener<RectFParams>() {

            @Override
            public void onSurfaceEnd(Object params) {
                finishHalfAppToHome(true);
            }
        }, null, true, currentDisplayRotation,
                homeRotation, mCalculator, true, 0, false, false, mRunningTaskId,
                2, true, true);

        StateManager.Companion.getInstance().sendEvent(new AppToHomeEvent(new GestureAppUpEventInfo(finalRectFParams,
                isQuickSwitchMode(), TaskViewsParams.Companion.buildAppToHomeTaskViewParams())));
    }

    public void setWindowAnimType(RectFSpringAnim.AnimType type) {
        Log.d(TAG, "setWindowAnimType  type=" + type);
        mWindowAnimType = type;
        // A null type clears all three animating flags; otherwise exactly one matches or none,
        // with home and element both counting as animating to the launcher.
        if (type == null) {
            setIsAnimatingToLauncher(false);
            setIsAnimatingToRecents(false);
            setIsAnimatingToApp(false);
        } else {
            setIsAnimatingToLauncher(mWindowAnimType == RectFSpringAnim.AnimType.CLOSE_TO_HOME ||
                    mWindowAnimType == RectFSpringAnim.AnimType.CLOSE_TO_ELEMENT);
            setIsAnimatingToRecents(mWindowAnimType == RectFSpringAnim.AnimType.CLOSE_TO_RECENTS);
            setIsAnimatingToApp(mWindowAnimType == RectFSpringAnim.AnimType.APP_TO_APP);
        }
    }

    public void setIsAnimatingToLauncher(boolean isAnimatingToLauncher) {
        Log.d(TAG, "setIsAnimatingToLauncher  isAnimatingToLauncher=" + isAnimatingToLauncher);
        mIsAnimatingToLauncher = isAnimatingToLauncher;
        if (mLauncher != null && mLauncher.getRecentsContainer() != null) {
            // The recents container is kept in step with this flag so it knows an app to home
            // animation is running.
            mLauncher.getRecentsContainer().setIsFsAppToHomeAnimating(isAnimatingToLauncher);
        }
    }

    public void setIsAnimatingToRecents(boolean isAnimatingToRecents) {
        mIsAnimatingToRecents = isAnimatingToRecents;
    }

    public void setIsAnimatingToApp(boolean isAnimatingToApp) {
        mIsAnimatingToApp = isAnimatingToApp;
    }

    public void resetShortcutIconAlpha(LaunchAppAndBackHomeAnimTarget animTarget) {
        if (mLauncher != null && mLauncher.getAppTransitionManager() instanceof QuickstepAppTransitionManagerImpl) {
            ((QuickstepAppTransitionManagerImpl) mLauncher.getAppTransitionManager()).resetShortcutIconAlpha(animTarget);
        }
    }

    public void cancelAppToHomeAnim() {
        if (mAppToHomeAnim2 != null && mAppToHomeAnim2.isRunning()) {
            mAppToHomeAnim2.cancel();
        }
    }

    private void setPauseAdvanced(boolean pauseAdvanced) {
        boolean isNotInSoSc = GestureSoscController.getInstance().isNormalMode();
        Log.d(TAG, "setPauseAdvanced isNotInSoSc=" + isNotInSoSc);
        // Advanced pause is applied only outside split mode; the camera pause is added when either
        // the task package or its top package needs it.
        if (isNotInSoSc) {
            PauseAdvancedHelper.setPauseAdvanced(getRunningTaskPkgName(), new int[]{mRunningTaskId},
                    pauseAdvanced);
            if (K8FrontCameraManager.getInstance().needPauseAdvance(getRunningTaskPkgName())
                    || K8FrontCameraManager.getInstance().needPauseAdvance(getRunningTaskTopPkgName())) {
                K8FrontCameraManager.getInstance().setCameraPauseAdvanced(new int[]{mRunningTaskId},
                        pauseAdvanced);
            }
        }
    }

    private void cancelSyncTransactionApplier() {
        mTransformParams.setSyncTransactionApplier(null);
    }

    public void setSyncTransactionApplier() {
        if (mLauncher != null && mLauncher.getShortcutMenuLayer() != null) {
            mTransformParams.setSyncTransactionApplier(new SyncRtSurfaceTransactionApplierCompat(
                    mLauncher.getShortcutMenuLayer()));
        }
    }

    public void finishAppToHome(boolean needReturnAnim) {
        finishAppToHome(needReturnAnim, true);
    }

    public void finishAppToHome(boolean needReturnAnim, boolean forceCls) {
        finishAppToHome(needReturnAnim, forceCls, false);
    }

    /**
     * forceCls decides whether the recents animation is finished here; scale picks an immediate
     * finish, where the launcher flag is cleared at once, over a finish that clears it in a
     * callback.
     */
    public void finishAppToHome(boolean needReturnAnim, boolean forceCls, boolean scale) {
        if (forceCls) {
            setPipAnimationTypeToAlpha();
            if (scale) {
                finishDirectly(true, needReturnAnim);
                setIsAnimatingToLauncher(false);
            } else {
                finish(true, () -> setIsAnimatingToLauncher(false), needReturnAnim);
            }
        } else {
            setIsAnimatingToLauncher(false);
        }
        // The stored recents animation is cleared on every path, whatever forceCls is.
        ConnectAnimManager.getInstance().setRecentAnim(null, null);
        onAppModeGestureEnd(forceCls);
        commonFinishAppToHome(forceCls);
    }

    public void finishHalfAppToHome(boolean needReturnAnim) {
        // The split state is finished only when a return animation is requested; the gesture end
        // and the common cleanup always run.
        if (needReturnAnim) {
            finishSosc();
        }
        onHalfAppModeGestureEnd();
        commonFinishAppToHome();
    }

    static {
        TAG = NavStubView.class.getSimpleName();
    }

    /**
     * Common cleanup for every app-to-home finish. The screenshot switch runs off the main thread,
     * and split state is only fixed outside half-split mode.
     */
    private void commonFinishAppToHome(boolean isFinishByBackGroundThread) {
        if (this.mLauncher != null) {
            this.mLauncher.clearCurSelectedShortcutIcon();
            TouchInteractionService.BACKGROUND_EXECUTOR.execute(() -> {
                switchToScreenshot(true);
            });
            if (!GestureSoscController.getInstance().isHalfSplitMode()) {
                this.mLauncher.fixSplitState();
            }
        }
        onAppModeGestureEnd(isFinishByBackGroundThread);
        resetLauncherAlphaScaleWhenUseSimpleAnim();
        // Clears the weak reference so the anim target is not reused by the next gesture.
        if (this.mLaunchAppAndBackHomeAnimTargetRef != null) {
            this.mLaunchAppAndBackHomeAnimTargetRef.clear();
            this.mLaunchAppAndBackHomeAnimTargetRef = null;
        }
    }

    private void commonFinishAppToHome() {
        commonFinishAppToHome(true);
    }

    private boolean isAppToRecentsAnimRunning() {
        return mAppToRecentsAnim2 != null && mAppToRecentsAnim2.isRunning();
    }

    public void endAppToRecentsAnimIfNeeded() {
        if (isAppToRecentsAnimRunning()) {
            mAppToRecentsAnim2.end();
        }
    }

    public void performAppToRecents() {
        performAppToRecents(true);
    }

    public void performAppToRecents(boolean isOnTaskHoldState) {
        Log.d(TAG, "performAppToRecents isOnTaskHoldState=" + isOnTaskHoldState);
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            // Falls back to the home animation when the remote recents animation failed to start,
            // recents is not loaded yet, or recents is disabled.
            if (isNeedStopBecauseRecentsRemoteAnimStartFailed() || !isRecentsLoaded() || isRecentsDisabled()) {
                performAppToHome();
            } else {
                if (mRecentsAnimationListenerImpl != null) {
                    // Set before the animation starts so the remote animation listener knows the
                    // gesture will finish to home.
                    mRecentsAnimationListenerImpl.setWillFinishToHome(true);
                }
                if (mLauncher != null && mLauncher.getRecentsContainer() != null) {
                    // From now on, touch events are sent to the recents container, transformed for
                    // the launcher's rotation first.
                    mEventReceiver = event -> {
                        TransformEventUtils.transformEventIfNeed(event, mLauncher, true);
                        return mLauncher.getRecentsContainer().dispatchTouchEvent(event);
                    };
                }
                PowerKeeperManager.getInstance().notifyPowerKeeperGesture(PowerKeeperManager.Status.TO_RECENT);
                GestureSoscController.getInstance().onGestureEnd(3, false);
                int quickSwitchOrRunningTaskIndex = getQuickSwitchOrRunningTaskIndex();
                mLauncher.getRecentsView().setCurrentTaskId(getQuickSwitchOrRunningTaskId());
                TaskStackView taskStackView = mLauncher.getRecentsView().getTaskStackView();
                // When not in the hold state, this also recomputes the index from the running task
                // id, so the value from getQuickSwitchOrRunningTaskIndex is only kept while
                // holding.
                quickSwitchOrRunningTaskIndex = initLayoutTaskStackViewAlgorithm(isOnTaskHoldState, taskStackView, quickSwitchOrRunningTaskIndex);
                if (com.miui.home.recents.util.Utilities.isUseRemberWindows()) {
                    ForegroundTaskHelper.getInstance().saveForegroundSmallWinowsAndFullScreen();
                }
                StateNotifyUtils.sendStateToRemote(getContext(), "toRecents", "gesture");
                if (!isOnTaskHoldState) {
                    HapticFeedbackCompat.getInstance().performEnterRecent(NavStubView.this);
                }
                finalization("performAppToRecents");
                float curTaskEffectParam = 1.0f;
                TaskViewsElement taskViewsElement = TaskViewsElement.Companion.getInstance();
                float quickSwitchTaskViewPosition = taskStackView.getScrollForTaskView(taskStackView.getStackAlgorithm().getTargetTaskViewIndex(isQuickSwitchMode(), mQuickSwitchTaskIndex, quickSwitchOrRunningTaskIndex));
                // 0.999f marks the new task view effect; the screenshot is then taken up front
                if (taskViewsElement.isNeedNewEffect(quickSwitchOrRunningTaskIndex)) {
                    curTaskEffectParam = 0.999f;
                } else {
                    curTaskEffectParam = 1.0f;
                }
                // Reset on every call; only the 0.999 branch below sets it back to true.
                mRecentslistenerAdapter.skipScreenShot = false;
                RectF homeRotationTargetRectF = taskStackView.getTaskViewWithoutHeaderRectF(quickSwitchOrRunningTaskIndex, quickSwitchTaskViewPosition);
                Log.d(TAG, "homeRotationTargetRectF= " + homeRotationTargetRectF);
                if (homeRotationTargetRectF == null || homeRotationTargetRectF.isEmpty()) {
                    homeRotationTargetRectF = new RectF();
                    Log.d(TAG, "getSourceStackBounds= " + getSourceStackBounds());
                    // Fallback when the task view has no usable bounds: the target is the middle
                    // half of the source stack, e.g. a 1080x2400 stack gives the rect (270, 600,
                    // 810, 1800). The casts to int truncate each edge to a whole pixel.
                    homeRotationTargetRectF.set((int) ((float) getSourceStackBounds().width() * 0.25f), (int) ((float) getSourceStackBounds().height() * 0.25f), (int) ((float) getSourceStackBounds().width() * 0.75f), (int) ((float) getSourceStackBounds().height() * 0.75f));
                    // An effect param of 0 marks that there is no real task view to land on, so
                    // the 0.999 screenshot path below is not taken for this case.
                    curTaskEffectParam = 0.0f;
                    // The running task view is unhidden on a later main-thread pass, after this
                    // frame's animation setup, since the fallback rect does not track any task
                    // view.
                    TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> mLauncher.getRecentsView().setRunningTaskHidden(mRunningTaskId, false));
                } else if (curTaskEffectParam == 0.999f) {
                    // The listener adapter is told the screenshot is already being taken here, so
                    // it should not switch to a screenshot a second time when the animation ends.
                    mRecentslistenerAdapter.skipScreenShot = true;
                    // Posted at the front of the background queue so the screenshot switch runs
                    // before any other pending background work.
                    BackgroundThread.postAtFrontOfQueue(() -> {
                        switchToScreenshot(true);
                    });
                }
                int targetRotation = mWindowManager.getDefaultDisplay().getRotation();
                int currentRotation = getCurrentDisplayRotation();
                // The target rect is computed in home rotation and then mapped into the rotation
                // the app window is drawn in, so the window lands on the task view.
                RectF targetRectF = getRotationRectF(targetRotation, currentRotation, homeRotationTargetRectF);
                mClipAnimationHelper.modifyRectFToSource(targetRectF);
                Log.d(TAG, "performAppToRecents, mCurRect=" + mCurRect + ", homeRotationTargetRectF=" + homeRotationTargetRectF + ", targetRectF=" + targetRectF + ", homeRotation=" + targetRotation + ", currentDisplayRotation=" + currentRotation + ", index=" + quickSwitchOrRunningTaskIndex + ", getQuickSwitchOrRunningTaskId=" + getQuickSwitchOrRunningTaskId());
                mRunningTaskView = mLauncher.getRecentsView().getTaskView(getQuickSwitchOrRunningTaskId());
                CornerRadii cornerRadii = appToRecentsAnimEndRadii();
                WindowAnimParams windowAnimParams = new WindowAnimParams(null, targetRectF, new CornerRadii(mCalculator.getCurTaskRadius()), cornerRadii, 1.0f, curTaskEffectParam);
                RectFSpringAnim.AnimType animType = RectFSpringAnim.AnimType.CLOSE_TO_RECENTS;
                boolean isQuickSwitchMode = isQuickSwitchMode();
                TaskView taskView = mRunningTaskView;
                AppToRecentsAnimatorListenerAdapter appToRecentsAnimatorListenerAdapter = mRecentslistenerAdapter;
                GestureHomeCalculator gestureHomeCalculator = mCalculator;

                RectFParams params = new RectFParams(null, windowAnimParams, animType, false, false, isQuickSwitchMode, taskView, appToRecentsAnimatorListenerAdapter, null, false, currentRotation, targetRotation, gestureHomeCalculator, true, quickSwitchOrRunningTaskIndex, false, false, 0, 2, true);
                boostGesture();
                StateManager.Companion.getInstance().sendEvent(new AppToRecentEvent(new GestureAppUpEventInfo(params, isQuickSwitchMode(), TaskViewsParams.Companion.buildAppToRecentTaskViewParams())));
                onAppModeGestureEnd();
                // The system UI flags are only updated when the status bar is meant to be shown;
                // -1 is passed through as given.
                if (mIsShowStatusBar) {
                    updateSysUiFlagsDirectly(1.0f, -1);
                }
            }
            // Runs on both the recents and the fallback-to-home paths.
            HapticFeedbackCompat.getInstance().performHomeGestureAccessibilitySwitch(NavStubView.this);
        });
    }

    /**
     * Returns the task index to animate towards. Only the non-hold path sends the hold event,
     * shows recents and updates rotation, because in the hold state this was already done when the
     * hold began.
     */
    private int initLayoutTaskStackViewAlgorithm(boolean isOnTaskHoldState, TaskStackView taskStackView, int quickSwitchOrRunningTaskIndex) {
        TaskStack taskStack = taskStackView.getStack();
        if (!isOnTaskHoldState) {
            StateManager.Companion.getInstance().sendEvent(new GestureEnterAppHoldEvent());
            setIsShowRecents(true);
            mLauncher.getRecentsContainer().updateRotation();
            mLauncher.notifyBackGestureStatus();
            quickSwitchOrRunningTaskIndex = RecentsModel.getInstance(getContext()).indexOfTask(mRunningTaskId);
            // The boolean passed to initLayoutAlgorithm differs between the two paths: true here
            // and false in the hold state.
            taskStackView.initLayoutAlgorithm(taskStack, true);
        } else {
            taskStackView.initLayoutAlgorithm(taskStack, false);
        }
        return quickSwitchOrRunningTaskIndex;
    }

    private CornerRadii appToRecentsAnimEndRadii() {
        CornerRadiiMode cornerRadiiMode;
        if (GestureSoscController.getInstance().isSplitMode()) {
            cornerRadiiMode = CornerRadiiMode.RADII_RECENTS_SPLIT_TOP_BOTTOM;
        } else {
            cornerRadiiMode = CornerRadiiMode.RADII_RECENTS;
        }
        return new CornerRadii(cornerRadiiMode);
    }

    /**
     * Maps targetRect from home rotation into the app's rotation. On a fold device in large-screen
     * mode, the case where the app is at rotation 0 and home is not is mapped from home to current
     * rotation. When the app is rotated and home is at 0, the rect is returned unchanged.
     */
    private RectF getRotationRectF(int homeRotation, int currentRotation, RectF targetRect) {
        RectF targetRectF;
        if (DeviceTypeUtils.isFoldDevice() && Application.getInstance().isInFoldLargeScreenMode()) {
            if (currentRotation == 0 && homeRotation != 0) {
                targetRectF = CoordinateTransforms.transformCoordinate2(homeRotation, currentRotation, targetRect);
            } else if (currentRotation != 0 && homeRotation == 0) {
                targetRectF = targetRect;
            } else {
                targetRectF = CoordinateTransforms.transformCoordinate2(currentRotation, 0, targetRect);
            }
        } else {
            int fromRotation;
            if (mCalculator.isLeftPositionGesture() || mCalculator.isRightPositionGesture()) {
                // A side-position gesture in a landscape display needs no mapping. In portrait, a
                // left gesture maps as from rotation 1 and a right gesture as from rotation 3.
                if (isLandscapeDisplay()) {
                    return targetRect;
                } else {
                    int i;
                    if (mCalculator.isLeftPositionGesture()) {
                        i = 1;
                    } else {
                        i = 3;
                    }
                    fromRotation = i;
                }
            } else {
                fromRotation = currentRotation;
            }
            targetRectF = CoordinateTransforms.transformCoordinate2(fromRotation, 0, targetRect);
        }
        return targetRectF;
    }

    /**
     * Animates the app window into the small window. Every early exit goes through
     * skipSmallWindowGestureUpAnim so the small window crop still gets its completion event and
     * reset.
     */
    private void startSmallViewAnim() {
        if (mSmallWindowCrop == null) {
            return;
        }
        if (mSmallWindowCrop.isScreenOff()) {
            skipSmallWindowGestureUpAnim();
            return;
        }
        Bundle params = mSmallWindowCrop.startSmallWindow(mRunningTaskInfo);
        // Skipped if the small window could not be started or there is no window element to
        // animate.
        if (params == null || StateManager.Companion.getInstance().isWindowElementEmpty()) {
            skipSmallWindowGestureUpAnim();
            return;
        }
        boolean isSmallWindowRotate = (Boolean) mSmallWindowCrop.def(params, "inFixedRotation", Boolean.FALSE);
        Log.d(TAG, "getSmallWindowAnimParams: isSmallWindowRotate = " + isSmallWindowRotate);
        RectF targetRect = mSmallWindowCrop.setTargetParams(params, isSmallWindowRotate);
        int fromRotation = mLauncher == null ? 0 : mLauncher.getCurrentDisplayRotation();
        RectF currentAppRect = CoordinateTransforms.transformCoordinate2(fromRotation, 0, mSmallWindowCrop.getCurrentApp());
        RectF transformedTargetRect = CoordinateTransforms.transformCoordinate2(fromRotation, 0, targetRect);
        // Keeps the corner radius proportional to width. For example, a radius of 40 on a
        // 1080-wide stack gives a ratio of about 0.037, so a 540-wide app rect starts with a
        // radius of about 20.
        float radiusRatio = mCalculator.getCurTaskRadius() / getSourceStackBounds().width();
        CornerRadii startCornerRadii = new CornerRadii(mSmallWindowCrop.getCurrentApp().width() * radiusRatio);
        // A rotating small window scales the radius by its width. Otherwise the radius comes from
        // the params, defaulting to 32.
        float endRadius = isSmallWindowRotate ? radiusRatio * targetRect.width()
                : ((Float) mSmallWindowCrop.def(params, "cornerRadius", Float.valueOf(32.0f))).floatValue();
        CornerRadii endCornerRadii = new CornerRadii(endRadius);
        float targetAppAlpha = mSmallWindowCrop.getTargetAppAlpha(isSmallWindowRotate);
        int rotation = mWindowManager.getDefaultDisplay().getRotation();
        RectFParams windowAnimParams = new RectFParams(mRecentsAnimationListenerImpl.getTargetSet(), new WindowAnimParams(currentAppRect, transformedTargetRect, startCornerRadii, endCornerRadii, 1.0f, targetAppAlpha), isSmallWindowRotate ? RectFSpringAnim.AnimType.CLOSE_TO_SMALL_WINDOW_ROTATE : RectFSpringAnim.AnimType.CLOSE_TO_SMALL_WINDOW, true, false, false, null, mSmallWindowAdapter, mClipAnimationHelper, true, rotation, fromRotation, mCalculator, false);
        // Records which window element this animation belongs to, so a later completion can be
        // matched to it.
        mSmallWindowCrop.setSmallWindowCropWindowElemntHashCode(StateManager.Companion.getInstance().getCurrentWindowElementHashCode());
        StateManager.Companion.getInstance().sendEvent(new AppToSmallWindowAnimEvent(new GestureAppToTopWindowAminEventInfo(windowAnimParams)));
    }

    public void skipSmallWindowGestureUpAnim() {
        if (mSmallWindowCrop == null) {
            return;
        }
        Log.d(TAG, "not start small window anim ");
        // The launcher property reset is delayed 100 ms, while the completion event is sent right
        // away.
        TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler().postDelayed(this::resetLauncherProperty, 100);
        mSmallWindowCrop.sendAnimCompletedEventAndResetValue();
    }

    /**
     * Resets single-range touch tracking before choosing a path. If recents is disabled, it always
     * goes home.
     */
    public void performHalfAppToRecents(boolean isOnTaskHoldState) {
        isTouchingSingleRange = false;
        Log.d(TAG, "performHalfAppToRecents: " + this.mIsRecentDisabled);
        if (this.mIsRecentDisabled) {
            performHalfAppToHome();
        } else if (SoscSplitScreenController.getInstance().isHalfSplitMode()) {
            performAppToRecentsInHalfSplit(isOnTaskHoldState);
        } else {
            performHalfAppToRecentsNormal(isOnTaskHoldState);
        }
    }

    private void performAppToRecentsInHalfSplit(boolean isOnTaskHoldState) {
        Log.d(TAG, "performHalfAppToRecentsInHalfSplit");
        // Unlike performAppToRecents, this path does not check isRecentsDisabled; that is done in
        // performHalfAppToRecents.
        if (isNeedStopBecauseRecentsRemoteAnimStartFailed() || !isRecentsLoaded()) {
            performHalfAppToHome();
        } else {
            PowerKeeperManager.getInstance().notifyPowerKeeperGesture(PowerKeeperManager.Status.TO_RECENT);
            mLauncher.onLaunchActivityProcessStart();
            GestureSoscController.getInstance().onGestureEnd(3, false);
            TaskStackView taskStackView = mLauncher.getRecentsView().getTaskStackView();
            StateNotifyUtils.sendStateToRemote(getContext(), "toRecents", "gesture");
            if (!isOnTaskHoldState) {
                HapticFeedbackCompat.getInstance().performEnterRecent(NavStubView.this);
            }
            // Recents is hidden, then shown once the launcher is in OVERVIEW. If it is already
            // there, the stack view is reloaded instead of changing state. The completion event is
            // posted in both cases.
            FolmeUtils.hideThenShowRecentsAnim(taskStackView, () -> {
                if (!mLauncher.isInState(LauncherState.OVERVIEW)) {
                    mLauncher.getStateManager().goToState(LauncherState.OVERVIEW, false);
                } else {
                    mLauncher.getRecentsView().reloadStackView();
                    mLauncher.getRecentsContainer().setupVisible();
                }
                AsyncTaskExecutorHelper.getEventBus().post(new FsGestureEnterRecentsCompleteEvent());
            }, null);
            RectF halfAppToRecentsTargetRectF = new RectF();
            // The target is the middle 30% of the source stack, offset by the stack origin. For
            // example, a 1000x2000 stack at (0,0) gives the rect (350, 700, 650, 1300).
            halfAppToRecentsTargetRectF.set(getSourceStackBounds().left + (getSourceStackBounds().width() * 0.35f), getSourceStackBounds().top + (getSourceStackBounds().height() * 0.35f), getSourceStackBounds().left + (getSourceStackBounds().width() * 0.65f), getSourceStackBounds().top + (getSourceStackBounds().height() * 0.65f));
            Log.d(TAG, "performHalfAppToRecentsInHalfSplit, mCurRect=" + mCurRect + ", homeRotationTargetRectF=" + halfAppToRecentsTargetRectF + ", targetRectF=" + halfAppToRecentsTargetRectF);
            beforeStartHalfAppToRecentsAnim();
            finalization("performAppToRecentsInHalfSplit");
            float endRadii = WindowCornerRadiusUtil.getTaskViewCornerRadius();
            mRunningTaskView = mLauncher.getRecentsView().getTaskView(getQuickSwitchOrRunningTaskId());
            // Stores the target width as the smallest rect width for this animation, here 30% of
            // the stack width.
            mMinRectWidth = halfAppToRecentsTargetRectF.width();
            RectFParams windowAnimParams = new RectFParams(null, new WindowAnimParams(null, CoordinateTransforms.transformCoordinateFromCurrentToHome(mLauncher, halfAppToRecentsTargetRectF),
                    this.mCalculator.getCurTaskRadius(), endRadii, 1.0f, 0.0f), RectFSpringAnim.AnimType.CLOSE_TO_RECENTS, true, true, isQuickSwitchMode(), null, mHalfAppToRecentsInHalfSplitAnimatorListenerAdapter, null, false, 0, 0, mCalculator, true, 0, false, false, mRunningTaskId, mTouchRange);
            StateManager.Companion.getInstance().sendEvent(new HalfAppToRecentEvent(new HalfAppToRecentEventInfo(windowAnimParams, isQuickSwitchMode(), null)));
        }
        HapticFeedbackCompat.getInstance().performHomeGestureAccessibilitySwitch(NavStubView.this);
    }

    /**
     * Runs the transition from a half-swiped app into recents. It falls back to going home when
     * the remote animation failed to start or recents is not loaded. skipEnterRecentFeedback
     * suppresses the enter-recents haptic.
     */
    private void performHalfAppToRecentsNormal(boolean skipEnterRecentFeedback) {
        Log.d(TAG, "performHalfAppToRecentsNormal");
        if (isNeedStopBecauseRecentsRemoteAnimStartFailed() || !isRecentsLoaded()) {
            performHalfAppToHome();
        } else {
            PowerKeeperManager.getInstance().notifyPowerKeeperGesture(PowerKeeperManager.Status.TO_RECENT);
            GestureSoscController.getInstance().onGestureEnd(3, false);
            int quickSwitchOrRunningTaskIndex = getQuickSwitchOrRunningTaskIndex();
            this.mLauncher.getRecentsView().setCurrentTaskId(getQuickSwitchOrRunningTaskId());
            TaskStackView taskStackView = this.mLauncher.getRecentsView().getTaskStackView();
            int initLayoutTaskStackViewAlgorithm = initLayoutTaskStackViewAlgorithm(skipEnterRecentFeedback, taskStackView, quickSwitchOrRunningTaskIndex);
            StateNotifyUtils.sendStateToRemote(getContext(), "toRecents", "gesture");
            if (!skipEnterRecentFeedback) {
                HapticFeedbackCompat.getInstance().performEnterRecent(this);
            }
            finalization("performHalfAppToRecentsNormal");
            float scrollForTaskView = taskStackView.getScrollForTaskView(taskStackView.getStackAlgorithm().getTargetTaskViewIndex(isQuickSwitchMode(), this.mQuickSwitchTaskIndex, initLayoutTaskStackViewAlgorithm));
            // If task reload has not finished yet, the reset is deferred through
            // mPendingResetTaskView instead of being run on stale task views.
            if (this.mReLoadTaskFinished) {
                resetTaskView();
            } else {
                this.mPendingResetTaskView = true;
            }
            RectF taskViewWithoutHeaderRectF = taskStackView.getTaskViewWithoutHeaderRectF(initLayoutTaskStackViewAlgorithm, scrollForTaskView);
            float targetAlpha;
            // With a valid task view rect the window lands fully opaque. Otherwise it shrinks to
            // the middle half of the source bounds and fades to alpha 0. For example, 1080x2400
            // bounds give (270, 600, 810, 1800). In that case the hidden running task view is
            // shown again on the main thread, so it does not stay invisible.
            if (taskViewWithoutHeaderRectF != null && !taskViewWithoutHeaderRectF.isEmpty()) {
                targetAlpha = 1.0f;
            } else {
                // No task view rect available: shrink towards the center of the source bounds
                taskViewWithoutHeaderRectF = new RectF();
                taskViewWithoutHeaderRectF.set((int) (getSourceStackBounds().width() * 0.25f), (int) (getSourceStackBounds().height() * 0.25f), (int) (getSourceStackBounds().width() * 0.75f), (int) (getSourceStackBounds().height() * 0.75f));
                TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> this.mLauncher.getRecentsView().setRunningTaskHidden(this.mRunningTaskId, false));
                targetAlpha = 0.0f;
            }
            RectF rectF = taskViewWithoutHeaderRectF;
            RectF targetRectF;
            // When recents is not kept in portrait, the target is converted from the home rotation
            // to the current display rotation before being mapped back to home coordinates for the
            // animation.
            if (DeviceConfig.isKeepRecentsViewPortrait()) {
                targetRectF = rectF;
            } else {
                int rotation = this.mWindowManager.getDefaultDisplay().getRotation();
                int currentDisplayRotation = getCurrentDisplayRotation();
                targetRectF = CoordinateTransforms.transformCoordinate(rotation, currentDisplayRotation, rectF);
                Log.d(TAG, "performHalfAppToRecentsNormal, homeRotation=" + rotation + ", currentDisplayRotation=" + currentDisplayRotation);
            }
            Log.d(TAG, "performHalfAppToRecentsNormal, mCurRect=" + this.mCurRect + ", homeRotationTargetRectF=" + rectF + ", targetRectF=" + targetRectF);
            beforeStartHalfAppToRecentsAnim();
            final float taskViewCornerRadius = WindowCornerRadiusUtil.getTaskViewCornerRadius();
            this.mRunningTaskView = this.mLauncher.getRecentsView().getTaskView(getQuickSwitchOrRunningTaskId());
            // The final target width is kept as mMinRectWidth for later use during the animation.
            this.mMinRectWidth = targetRectF.width();
            RectFParams rectFParams = new RectFParams(null, new WindowAnimParams(null, CoordinateTransforms.transformCoordinateFromCurrentToHome(this.mLauncher, targetRectF), this.mCalculator.getCurTaskRadius(), taskViewCornerRadius, 1.0f, targetAlpha), RectFSpringAnim.AnimType.CLOSE_TO_RECENTS, false, false, isQuickSwitchMode(), this.mRunningTaskView, this.mHalfAppToRecentsAnimatorListenerAdapter, null, false, 0, 0, this.mCalculator, true, 0, false, false, this.mRunningTaskId, this.mTouchRange);
            StateManager.Companion.getInstance().sendEvent(new HalfAppToRecentEvent(new HalfAppToRecentEventInfo(rectFParams, isQuickSwitchMode(), TaskViewsParams.Companion.buildAppToRecentTaskViewParams())));
        }
        HapticFeedbackCompat.getInstance().performHomeGestureAccessibilitySwitch(this);
    }

    /**
     * Restores the running task view's header to full alpha and unhides the task in recents. Each
     * step is skipped when its target is null.
     */
    private void showRunningTaskView() {
        TaskView taskView = this.mRunningTaskView;
        if (taskView != null) {
            taskView.setHeaderTranslationAndAlpha(0.0f, 0.0f, 1.0f);
        }
        BaseLauncher baseLauncher = this.mLauncher;
        if (baseLauncher != null && baseLauncher.getRecentsView() != null) {
            this.mLauncher.getRecentsView().setRunningTaskHidden(this.mRunningTaskId, false);
        }
    }

    /**
     * The remote target's enter-home finish is posted to the main thread, while the blur reset and
     * finalization run immediately on the calling thread.
     */
    private void finishSmallTop() {
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            LaunchAppAndBackHomeAnimTarget remoteAnimTarget = ConnectAnimManager.getInstance().getRemoteAnimTarget();
            if (remoteAnimTarget != null) {
                remoteAnimTarget.onEnterHomeAnimFinish();
            }
        });
        finishHideTaskView();
        BlurUtils.resetBlur((Launcher) this.mLauncher, true);
        finalization("startTopWindow");
    }

    private void enableChangeSplitRatio() {
        if (this.mLauncher != null && GestureSoscController.getInstance().isHalfSplitMode()) {
            this.mLauncher.enableChangeSplitRatio();
        }
    }

    /**
     * A left move goes to the next higher index and a right move goes to the next lower one,
     * skipping hidden tasks.
     */
    public int getLeftTaskIndex() {
        return getOffsetTaskIndex(1);
    }

    public int getRightTaskIndex() {
        return getOffsetTaskIndex(-1);
    }

    /**
     * Without quick-switch support this always returns the current index, so the gesture stays on
     * the same task.
     */
    private int getOffsetTaskIndex(int offset) {
        int quickSwitchOrRunningTaskIndex = getQuickSwitchOrRunningTaskIndex();
        if (!this.mIsSupportQuickSwitchGesture) {
            Log.d(TAG, "getOffsetTaskIndex, not support quickSwitch, return current task index");
            return quickSwitchOrRunningTaskIndex;
        }
        int firstValidTaskIndex = getFirstValidTaskIndex(quickSwitchOrRunningTaskIndex, offset);
        Log.d(TAG, "getOffsetTaskIndex, offset=" + offset + ", validTaskIndex=" + firstValidTaskIndex);
        return firstValidTaskIndex;
    }

    /**
     * Resolves the task to switch to for a direction: -1 means right, 1 means left, and 0 means
     * derive the direction from the calculator. Returns 0 when recents is not loaded. When the
     * quick-switch index differs from the running index and that task is a pair whose start bounds
     * are set, a move inside the pair keeps the same index and only retargets the single-app
     * bounds.
     */
    public int getQuickSwitchTaskIndex(int direction) {
        if (!isRecentsLoaded()) {
            return 0;
        }
        int runningTaskIndex = this.mRunningTaskIndex;
        int quickSwitchOrRunningTaskIndex = getQuickSwitchOrRunningTaskIndex();
        if (direction == 0) {
            direction = getDirectionByOffset();
        }
        if (runningTaskIndex != quickSwitchOrRunningTaskIndex) {
            TaskStack stack = this.mLauncher.getRecentsView().getTaskStackView().getStack();
            if (stack == null) {
                Log.e(TAG, "getQuickSwitchTaskIndex : stack is null , index is currentTaskIndex");
                return quickSwitchOrRunningTaskIndex;
            }
            List<Task> stackTasks = stack.getStackTasks();
            if (stackTasks != null && !stackTasks.isEmpty()) {
                Task task = stackTasks.get(quickSwitchOrRunningTaskIndex);
                if (task != null && task.hasMultipleTasks() && isQuickSwitchInsidePair()) {
                    if (isQuickSwitchInsidePairDirectionRight(direction, getTaskLocation())) {
                        setParamsWhenQuickSwitchInsidePair(task.cti2Bounds);
                        return quickSwitchOrRunningTaskIndex;
                    }
                    if (isQuickSwitchInsidePairDirectionLeft(direction, getTaskLocation())) {
                        setParamsWhenQuickSwitchInsidePair(task.cti1Bounds);
                        return quickSwitchOrRunningTaskIndex;
                    }
                }
                return getQuickSwitchTaskIndexByDirection(direction);
            }
            Log.e(TAG, "getQuickSwitchTaskIndex : list is null or empty");
            // Without task data, this falls back to one below the current index, never below 0.
            return Math.max(0, quickSwitchOrRunningTaskIndex - 1);
        }
        return getQuickSwitchTaskIndexByDirection(direction);
    }

    private int getQuickSwitchTaskIndexByDirection(int direction) {
        if (direction == -1) {
            return getRightTaskIndex();
        }
        return direction == 1 ? getLeftTaskIndex() : getQuickSwitchOrRunningTaskIndex();
    }

    private int getDirectionByOffset() {
        if (this.mCalculator.isLeftDirection()) {
            return 1;
        }
        return this.mCalculator.isRightDirection() ? -1 : 0;
    }

    /**
     * Returns 0 when there are no target bounds, 1 when the bounds are offset from the left or top
     * edge, and -1 when they sit at the origin.
     */
    private int getTaskLocation() {
        Rect targetSingleAppBounds = getTargetSingleAppBounds();
        return targetSingleAppBounds == null ? 0 : (targetSingleAppBounds.left > 0 || targetSingleAppBounds.top > 0) ? 1 : -1;
    }

    private void setParamsWhenQuickSwitchInsidePair(Rect rect) {
        setTargetSingleAppBounds(rect);
        setInsidePairQuickSwitch(true);
    }

    private boolean isQuickSwitchInsidePair() {
        return getStartSingleAppBounds() != null;
    }

    /**
     * Updates each task's hide state from the current small windows and the split touch range, and
     * returns how many tasks ended up hidden. Returns 0 for a null or empty list. The loop runs
     * over a copy, so the caller's list is not structurally touched, though the Task objects
     * themselves are updated in place.
     */
    private int setTaskIfNeedHide(List<Task> list) {
        Set<MiuiFreeFormManager.MiuiFreeFormStackInfo> allSmallWindows = SmallWindowStateHelper.getInstance().getAllSmallWindows();
        int hiddenCount = 0;
        if (list == null || list.isEmpty()) {
            return 0;
        }
        List<Task> tasks = new ArrayList<>(list);
        boolean isSoscTouchSingleApp = SoscUtils.isSoscTouchSingleApp(this.mTouchRange);
        for (Task task : tasks) {
            task.updateIsNeedHideState(allSmallWindows, isSoscTouchSingleApp);
            if (task.isNeedHide()) {
                hiddenCount++;
            }
        }
        return hiddenCount;
    }

    public int getCurrentPositionTaskIndex() {
        if (this.mCalculator.getCurrentPositionTaskIndexLeft()) {
            return getLeftTaskIndex();
        }
        return this.mCalculator.getCurrentPositionTaskIndexRight() ? getRightTaskIndex() : getQuickSwitchOrRunningTaskIndex();
    }

    /**
     * This is true only outside quick-switch mode when the remote recents animation has neither
     * started nor merged.
     */
    private boolean isNeedStopBecauseRecentsRemoteAnimStartFailed() {
        return !isQuickSwitchMode() && !isRecentsRemoteAnimStarted();
    }

    private boolean isRecentsRemoteAnimStarted() {
        RecentsAnimationListenerImpl recentsAnimationListenerImpl = this.mRecentsAnimationListenerImpl;
        boolean started = false;
        if (recentsAnimationListenerImpl == null) {
            Log.i(TAG, "isRecentsRemoteAnimStarted = false, mRecentsAnimationListenerImpl is null");
            return false;
        }
        if (recentsAnimationListenerImpl.mIsStart || this.mRecentsAnimationListenerImpl.isMergedAnimation()) {
            return true;
        }
        // A fast launch with recents already initialised also counts as started even though the
        // listener has not reported a start.
        if (StateManager.Companion.getInstance().isFastLaunch() && StateManager.Companion.getInstance().hasRecentInit()) {
            started = true;
        }
        return started;
    }

    /**
     * The launcher's rotation is preferred, with the global display rotation used when no launcher
     * is attached.
     */
    private int getCurrentDisplayRotation() {
        BaseLauncher baseLauncher = this.mLauncher;
        return baseLauncher != null ? baseLauncher.getCurrentDisplayRotation() : DisplayManagerGlobalUtils.getRotation();
    }

    /**
     * Picks the rotation to map the target rect from. On a portrait display with a left/right
     * position gesture it is 1 for left and 3 for right. On a landscape display with such a
     * gesture it is 0. Otherwise the given rotation is used.
     */
    private int computeFromRotationForUpdateTargetRectF(int rotation) {
        if (!isPortraitDisplay() || !this.mCalculator.isLeftOrRightPositionGesture()) {
            return (!this.mCalculator.isLeftOrRightPositionGesture() || !isLandscapeDisplay()) ? rotation : 0;
        }
        return this.mCalculator.isLeftPositionGesture() ? 1 : 3;
    }

    /**
     * Computes mAppToAppTargetRectF, the rectangle the window animates to when switching to a
     * neighbouring app. taskIndexOffset is expected in -1..1. Each step moves one full source
     * width (or height for left/right position gestures) plus mHorizontalGap. Example: width 1080,
     * gap 35, offset 1 gives offsetX 1115; offset -1 gives -1115.
     */
    private void updateTargetRectF(int taskIndexOffset, boolean skipSourceOffset) {
        float size;
        if (this.mCalculator.isLeftOrRightPositionGesture()) {
            size = (float) getSourceStackBounds().height();
        } else {
            size = (float) getSourceStackBounds().width();
        }
        float offset = (float) taskIndexOffset;
        float offsetX = (size + this.mHorizontalGap) * offset;
        int homeRotation = getHomeRotation();
        float offsetY = 0.0f;
        // When home is rotated relative to the display, the neighbouring task lies along the y axis
        if (DeviceConfigs.isRotatable()) {
            if (isPortraitDisplay() && homeRotation == 1) {
                offsetY = offset * ((float) getSourceStackBounds().height()) + (offset * this.mHorizontalGap);
                offsetX = 0.0f;
            } else if (isPortraitDisplay() && homeRotation == 3) {
                offsetY = -(offset * ((float) getSourceStackBounds().height()) + (offset * this.mHorizontalGap));
                offsetX = 0.0f;
            } else if (isLandscapeDisplay() && homeRotation == 0) {
                offsetY = -(offset * ((float) getSourceStackBounds().height()) + (offset * this.mHorizontalGap));
                offsetX = 0.0f;
            } else if (isLandscapeDisplay() && homeRotation == 2) {
                offsetY = offset * ((float) getSourceStackBounds().height()) + (offset * this.mHorizontalGap);
                offsetX = 0.0f;
            }
        }
        this.mAppToAppTargetRectF.set(getSourceStackBounds());
        // For left/right position gestures the source bounds are swapped to width = bottom, height
        // = right at the origin, so the rectangle matches the rotated orientation.
        if (this.mCalculator.isLeftOrRightPositionGesture()) {
            RectF rectF = this.mAppToAppTargetRectF;
            rectF.set(0.0f, 0.0f, rectF.bottom, rectF.right);
        }
        // Unless skipSourceOffset is set, subtracting the source left/top places the result
        // relative to the source stack origin instead of the screen.
        if (!skipSourceOffset) {
            offsetX -= (float) getSourceStackBounds().left;
            offsetY -= (float) getSourceStackBounds().top;
        }
        this.mAppToAppTargetRectF.offset(offsetX, offsetY);
        // The result is mapped from the gesture-derived rotation back to rotation 0, so this must
        // run after all offsets are applied.
        int computeFromRotationForUpdateTargetRectF = computeFromRotationForUpdateTargetRectF(getCurrentDisplayRotation());
        RectF targetRectF = this.mAppToAppTargetRectF;
        targetRectF.set(CoordinateTransforms.transformCoordinate2(computeFromRotationForUpdateTargetRectF, 0, targetRectF));
    }

    public void performAppToApp(int taskIndex) {
        if (ConnectAnimManager.USE_CONNECT_ANIM) {
            ConnectAnimManager.getInstance().handleNonAppToHome();
        }
        // If the recents remote animation never started and this is not quick-switch mode, the
        // transition is force-stopped and state is reset, because there are no window targets to
        // animate.
        if (isNeedStopBecauseRecentsRemoteAnimStartFailed()) {
            GestureSoscController.getInstance().onGestureEnd(2, false);
            resetLauncherProperty();
            StateManager.Companion.getInstance().sendEvent(new ForceStopTransitionEvent("StopBecauseRecentsRemoteAnimStartFailed"));
            finalization("performAppToApp");
            Log.d(TAG, "performAppToApp, index=" + taskIndex + ", transiton return");
            return;
        }
        PowerKeeperManager.getInstance().notifyPowerKeeperGesture(PowerKeeperManager.Status.TO_APP);
        int taskIndexOffset = taskIndex - getQuickSwitchOrRunningTaskIndex();
        String state = taskIndexOffset != 0 ? "toAnotherApp" : "toCurrentApp";
        StateNotifyUtils.sendStateToRemote(getContext(), state, "gesture");
        ScenarioRecognitionUtil.INSTANCE.setScenarioState(314L, true);
        setIsQuickSwitching(isQuickSwitchMode() || taskIndex != this.mRunningTaskIndex);
        // The animation only models one neighbour on each side, so larger jumps are clamped to ±1
        // before computing the target rect. taskIndex itself keeps its full value for the listener
        // and the quick-switch index.
        if (taskIndexOffset > 1) {
            taskIndexOffset = 1;
        } else if (taskIndexOffset < -1) {
            taskIndexOffset = -1;
        }
        updateTargetRectF(taskIndexOffset, false);
        Log.d(TAG, "performAppToApp, taskIndex=" + taskIndex + ", taskIndexOffset=" + taskIndexOffset + ", from=" + this.mCurRect + ", to=" + this.mAppToAppTargetRectF);
        // The start-to-drag spring is cancelled so that it does not keep writing the window rect
        // while the app-to-app animation takes over.
        if (this.mStartToDragAnim.isRunning()) {
            this.mStartToDragAnim.cancel();
        }
        if (taskIndex != this.mRunningTaskIndex) {
            StateManager.Companion.getInstance().setAnimEndEnable();
        }
        CornerRadii cornerRadii = new CornerRadii();
        RectFParams rectFParams = new RectFParams(null, new WindowAnimParams(null, this.mAppToAppTargetRectF, new CornerRadii(this.mCalculator.getCurTaskRadius()), cornerRadii, 1.0f, 1.0f), RectFSpringAnim.AnimType.APP_TO_APP, true, true, isQuickSwitchMode(), null, getAppToAppListener(taskIndex, this.mRunningTaskIndex), null, false, getCurrentDisplayRotation(), getHomeRotation(), this.mCalculator, taskIndex == this.mRunningTaskIndex, 0, false, false, 0, 2, true);
        TaskViewParamsInfo taskViewParamsInfo = new TaskViewParamsInfo(this.mAppToAppTargetRectF, this.mRunningTaskIndex, this.mHorizontalGap, false, true, calculateDamping(), calculateResponse(), false, null, cornerRadii, this.mCalculator.getFullscreenProgress(), isQuickSwitchMode(), getQuickSwitchOrRunningTaskIndex(), this.mCalculator.getPer(), this.mWindowMode, this.mRunningTaskId, this.mTouchRange);
        boostGesture();
        StateManager.Companion.getInstance().sendEvent(new AppToAppEvent(new GestureAppUpEventInfo(rectFParams, isQuickSwitchMode(), new TaskViewsParams(3, taskViewParamsInfo, null)), taskIndexOffset));
        setIsShowRecents(true);
        // The quick-switch index and id are recorded only once recents is loaded, because the task
        // id is looked up from the recents task stack view.
        if (isRecentsLoaded()) {
            setQuickSwitchTaskIndex(taskIndex);
            this.mQuickSwitchTaskId = this.mLauncher.getRecentsView().getTaskStackView().getTaskIdFromStackIndex(this.mQuickSwitchTaskIndex);
        }
        finalization("performAppToApp");
        HapticFeedbackCompat.getInstance().performHomeGestureAccessibilitySwitch(this);
    }

    /**
     * Returns the nearest task index from currentIndex in the direction of offset whose task is
     * not marked hidden; a positive offset walks up the list, zero or negative walks down. If no
     * visible task exists in that direction, or the task list is null or empty, currentIndex is
     * returned unchanged, so callers must treat "same index" as "nothing to switch to". Example:
     * list of 5, currentIndex 1, offset 1, tasks 2 and 3 hidden, returns 4.
     */
    private int getFirstValidTaskIndex(int currentIndex, int offset) {
        int index;
        List<Task> taskList = RecentsModel.getInstance(getContext()).getTaskList(TaskStackViewLayoutStyle.isStackLayout());
        // Hide flags must be refreshed before the scan below, because isNeedHide() reads the state
        // that setTaskIfNeedHide just updated against the current small windows and touch range.
        setTaskIfNeedHide(taskList);
        if (taskList == null || taskList.isEmpty()) {
            return currentIndex;
        }
        if (offset > 0) {
            index = currentIndex + 1;
            while (index < taskList.size()) {
                if (!taskList.get(index).isNeedHide()) {
                    return index;
                }
                index++;
            }
            return currentIndex;
        }
        index = currentIndex - 1;
        while (index >= 0) {
            if (!taskList.get(index).isNeedHide()) {
                return index;
            }
            index--;
        }
        return currentIndex;
    }

    private WindowAnimListener<RectFParams> getAppToAppListener(final int finalIndex, final int runningIndex) {
        return new WindowAnimListener<RectFParams>() {
            private boolean isCanceled = false;

            @Override
            public void onAnimationStart(Object target) {
                ScenarioRecognitionUtil util = ScenarioRecognitionUtil.INSTANCE;
                util.setScenarioState(314L, false);
                util.setScenarioState(267L, true);
                mCancelAppToAppAnim = false;
                // 动画启动，我们自己立即丢弃掉 touch event
                mIgnoreInputConsumer = true;
                LaunchAppAndBackHomeAnimTarget remoteAnimTarget = ConnectAnimManager.getInstance().getRemoteAnimTarget();
                if (remoteAnimTarget != null) {
                    remoteAnimTarget.onEnterHomeAnimFinish();
                }
                // For an app pair that stays on the running task, gestures are blocked until
                // onSurfaceEnd calls stopForbidGesture.
                if (ActivityManagerWrapper.isAppPair(mRunningTaskInfo) && finalIndex == runningIndex) {
                    GestureSoscController.getInstance().startForbidGesture();
                }
            }

            @Override
            public void onAnimationCancel(Object anim) {
                Log.e(TAG, "mAppToAppAnim onAnimationCancel");
                isCanceled = true;
            }

            @Override
            public void onSurfaceEnd(Object surfaceParams) {
                InteractionJankMonitorWrapper.end(11);
                Log.e(TAG, "mAppToAppAnim onAnimationEnd finalIndex=" + finalIndex + "runningIndex=" + runningIndex);
                TaskView taskViewFromStackIndex = null;
                if (isRecentsLoaded()) {
                    taskViewFromStackIndex = mLauncher.getRecentsView().getTaskStackView()
                            .getTaskViewFromStackIndex(finalIndex);
                }
                StateNotifyUtils.sendStateBroadcast(getContext(), "quickSwitchAnimEnd", "gesture",
                        taskViewFromStackIndex == null ? "" : taskViewFromStackIndex.getTopPackageName());
                // A new task is launched only when the target differs from the running task and
                // the animation was not cancelled; otherwise the running task is resumed and the
                // gesture state is undone.
                if (finalIndex != runningIndex && !isCanceled) {
                    RemoteAnimationFinishCallbackManager.getInstance().setQuickSwitchApp(true);
                    startNewTask();
                    AnalyticalDataCollectorForRecents.sendQuickSwitchEvent(mHideGestureLine,
                            isLandscapeVisually() ? "landscape" : "portrait",
                            finalIndex > mRunningTaskIndex ? "right" : "left");
                    ScenarioRecognitionUtil.INSTANCE.setScenarioState(267L, false);
                } else {
                    GestureSoscController.getInstance().stopForbidGesture();
                    GestureSoscController.getInstance().onGestureEnd(2, false);
                    resumeLastTask(null);
                    mResumeLastTaskRunnable.run();
                    setIsQuickSwitching(false);
                    if (isSoscGestureStartInHalfSplitMode()) {
                        TaskViewUtils.showDockDivider(mDockdividers);
                    }
                    // Reaching the else branch with different indexes means the switch was
                    // cancelled, so the pending transition is force-stopped.
                    if (finalIndex != runningIndex) {
                        StateManager.Companion.getInstance().sendEvent(new ForceStopTransitionEvent("toApp cancel"));
                    }
                }
                onAppModeGestureEnd();
            }
        };
    }

    public void performHalfAppToHalfApp(int finalIndex) {
        Log.d(TAG, "performHalfAppToHalfApp, taskIndex=" + finalIndex);
        // When the recents remote animation failed to start, the switch is abandoned after
        // restoring launcher state, and no animation event is sent.
        if (isNeedStopBecauseRecentsRemoteAnimStartFailed()) {
            // recents 界面远程动画启动失败，这个时候系统原生逻辑没有开启恢复 launcher 属性，那么我们需要补上
            GestureSoscController.getInstance().onGestureEnd(2, false);
            resetSoscLauncherProperty(false);
            StateManager.Companion.getInstance().sendEvent(new ForceStopTransitionEvent("StopBecauseRecentsRemoteAnimStartFailed"));
            finalization("performHalfAppToHalfApp");
            return;
        }
        PowerKeeperManager.getInstance().notifyPowerKeeperGesture(PowerKeeperManager.Status.TO_APP);
        int runningTaskIndex = getQuickSwitchOrRunningTaskIndex();
        int stepCount = finalIndex - runningTaskIndex;
        int orgRunningTaskIndex = mRunningTaskIndex;
        if (stepCount != 0) {
            StateNotifyUtils.sendStateToRemote(getContext(), "toAnotherApp", "gesture");
        }
        int quickSwitchGuessedIndex = RecentsModel.getInstance(mContext)
                .indexOfTask(mRunningTaskId);
        List<Task> taskList = RecentsModel.getInstance(mContext).getTaskList(TaskStackViewLayoutStyle.isStackLayout());
        int size = taskList.size();
        if (mIsShowRecents || stepCount == 0) {
            setIsHalfQuickSwitching(isQuickSwitchMode() || finalIndex != orgRunningTaskIndex);
        } else {
            if (SmallWindowStateHelper.getInstance().getAllSmallWindows().isEmpty()
                    && !GestureSoscController.getInstance().isSplitMode()) {
                // With no small windows and no split mode, the target is the guessed running index
                // plus the gesture step, clamped to the task list. Example: 5 tasks, guessed index
                // 3, step +2 gives min(4, 5) = 4.
                finalIndex = Math.max(0, Math.min(size - 1, quickSwitchGuessedIndex + stepCount));
            } else {
                // With small windows or split mode some tasks are flagged hidden, so the loops
                // below step to the nearest task that is not hidden in the gesture direction
                // instead of adding the step count.
                setTaskIfNeedHide(taskList);
                // 找不到可以显示的任务时停留在当前任务
                finalIndex = quickSwitchGuessedIndex;
                if (stepCount > 0) {
                    for (int i = quickSwitchGuessedIndex + 1; i < size; i++) {
                        // 遍历到了可以显示的
                        if (!taskList.isEmpty() && !taskList.get(i).isNeedHide()) {
                            finalIndex = i;
                            break;
                        }
                    }
                } else {
                    for (int i = quickSwitchGuessedIndex - 1; i >= 0; i--) {
                        if (!taskList.isEmpty() && !taskList.get(i).isNeedHide()) {
                            finalIndex = i;
                            break;
                        }
                    }
                }
            }
            // The step is recomputed against the guessed index because finalIndex may have moved
            // past hidden tasks; recents is shown only when the target really changed.
            stepCount = finalIndex - quickSwitchGuessedIndex;
            if (stepCount != 0) {
                showRecents();
            }
            setIsHalfQuickSwitching(isQuickSwitchMode() || finalIndex != quickSwitchGuessedIndex);
            // From here on the guessed index counts as the running index, so the listener compares
            // finalIndex against it to decide between resuming and launching.
            orgRunningTaskIndex = quickSwitchGuessedIndex;
        }
        // This runs before the step is clamped, so only the sign of the unclamped step picks which
        // half of a multi-task target supplies the bounds.
        setTargetSingleAppBounds(taskList, finalIndex, stepCount);
        // 步数限制在 -1 到 1 之间
        if (stepCount <= 1 && (!isInsidePairQuickSwitch() || getTaskLocation() != -1)) {
            if (stepCount < -1 || isInsidePairQuickSwitch() && getTaskLocation() == 1) {
                stepCount = -1;
            }
        } else {
            stepCount = 1;
        }
        updateTargetRectF(stepCount, true);
        beforeStartHalfAppToHalfAppAnim();
        ScenarioRecognitionUtil.INSTANCE.setScenarioState(314L, true);
        float currentTaskCornerRadiusX = mCalculator.getCurTaskRadius();
        RectFParams rectFParams = new RectFParams(null,
                new WindowAnimParams(null,
                        mAppToAppTargetRectF,
                        new CornerRadii(currentTaskCornerRadiusX),
                        new CornerRadii(currentTaskCornerRadiusX),
                        1.0f,
                        1.0f),
                RectFSpringAnim.AnimType.APP_TO_APP, true,
                true, isQuickSwitchMode(),
                null, getHalfAppToHalfAppListener(finalIndex, orgRunningTaskIndex),
                null, false, getCurrentDisplayRotation(), getHomeRotation(),
                mCalculator, finalIndex == orgRunningTaskIndex, 0,
                false, false, mRunningTaskId);
        TaskViewParamsInfo paramsInfo = new TaskViewParamsInfo(mAppToAppTargetRectF, mRunningTaskIndex, mHorizontalGap,
                false, true, calculateDamping(), calculateResponse(), false,
                null, new CornerRadii(currentTaskCornerRadiusX), mCalculator.getFullscreenProgress(),
                isQuickSwitchMode(), getQuickSwitchOrRunningTaskIndex(), mCalculator.getPer(), mWindowMode, mRunningTaskId, mTouchRange);
        StateManager.Companion.getInstance().sendEvent(new AppToAppEvent(
                new GestureAppUpEventInfo(rectFParams, isQuickSwitchMode(),
                        new TaskViewsParams(3, paramsInfo, null)), stepCount)
        );
        // The quick switch index and id are recorded only when recents is loaded, because the id
        // is read from the task stack view.
        if (isRecentsLoaded()) {
            setQuickSwitchTaskIndex(finalIndex);
            mQuickSwitchTaskId = mLauncher.getRecentsView().getTaskStackView().getTaskIdFromStackIndex(mQuickSwitchTaskIndex);
        }
        finalization("performHalfAppToHalfApp");
        HapticFeedbackCompat.getInstance().performHomeGestureAccessibilitySwitch(this);
    }

    private WindowAnimListener<RectFParams> getHalfAppToHalfAppListener(final int finalIndex,
                                                                        final int runningIndex) {
        return new WindowAnimListener<RectFParams>() {

            @Override
            public void onAnimationStart(Object target) {
                mCancelAppToAppAnim = false;
                // 动画启动，我们自己立即丢弃掉 touch event
                mIgnoreInputConsumer = true;
            }

            @Override
            public void onAnimationCancel(Object anim) {
                mCancelAppToAppAnim = true;
                resetQuickSwitchStatus();
                GestureSoscController.getInstance().stopForbidGesture();
                GestureSoscController.getInstance().stopForbidLaunchSplit();
                enableChangeSplitRatio();
                Log.d(TAG, "performHalfAppToHalfApp, onAnimationCancel");
            }

            @Override
            public void onSurfaceEnd(Object surfaceParams) {
                // After a cancel, onAnimationCancel has already reset the quick switch and gesture
                // locks, so the end handling is skipped.
                if (mCancelAppToAppAnim) {
                    return;
                }
                TaskView taskViewFromStackIndex = null;
                if (isRecentsLoaded()) {
                    taskViewFromStackIndex = mLauncher.getRecentsView().getTaskStackView()
                            .getTaskViewFromStackIndex(finalIndex);
                }
                StateNotifyUtils.sendStateBroadcast(getContext(), "quickSwitchAnimEnd", "gesture",
                        taskViewFromStackIndex == null ? "" : taskViewFromStackIndex.getTopPackageName());
                if (finalIndex == runningIndex) {
                    GestureSoscController.getInstance().onGestureEnd(2, false);
                    resumeLastTask(null);
                    mResumeLastTaskRunnable.run();
                    GestureSoscController.getInstance().stopForbidGesture();
                    GestureSoscController.getInstance().stopForbidLaunchSplit();
                    enableChangeSplitRatio();
                    setIsHalfQuickSwitching(false);
                    isTouchingSingleRange = false;
                } else {

                    // The half-split launch is posted with a 200 ms delay instead of running
                    // inline; postStartHalfNewTaskRunnable removes any pending copy first, so
                    // repeated ends launch once.
                    postStartHalfNewTaskRunnable();

                    AnalyticalDataCollectorForRecents.sendQuickSwitchEvent(mHideGestureLine,
                            isLandscapeVisually() ? "landscape"
                                    : "portrait",
                            finalIndex > mRunningTaskIndex
                                    ? "right"
                                    : "left");
                }
                onHalfAppModeToHalfAppGestureEnd();
                resetQuickSwitchStatus();
            }
        };
    }

    void resetQuickSwitchStatus() {
        setInsidePairQuickSwitch(false);
        setStartSingleAppBounds(getTargetSingleAppBounds());
    }

    public void setTargetSingleAppBounds(List<Task> taskList, int finalIndex, int stepCount) {
        // Nothing changes for an empty list or a zero step, so the previous target bounds are
        // kept. Otherwise finalIndex must be a valid index into taskList.
        if (taskList != null && !taskList.isEmpty() && stepCount != 0) {
            Task targetTask = taskList.get(finalIndex);
            if (targetTask != null && targetTask.hasMultipleTasks()) {
                // A forward step targets the cti2 half of a multi-task entry and a backward step
                // the cti1 half; a single task clears the target bounds.
                if (stepCount > 0) {
                    setTargetSingleAppBounds(targetTask.cti2Bounds);
                } else if (stepCount < 0) {
                    setTargetSingleAppBounds(targetTask.cti1Bounds);
                }
            } else {
                setTargetSingleAppBounds(null);
            }
        }
    }

    private void resetLauncherPropertyIfNeed() {
        // In half split mode the selected task must keep running, so the common end handling runs
        // on the main thread instead of resetting launcher properties.
        if (SoscSplitScreenController.getInstance().isHalfSplitMode()) {
            // 小窗、半分屏模式选中的 task 正常执行就行，不要清除掉了，不然就消失就回到首页了还
            TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(()-> commonAppModeGestureEnd(true));
        } else {
            // 执行完后恢复正常
            resetLauncherProperty(mIsQuickSwitching);
        }
    }

    /**
     * Every change to the launching flag also resets the blocked-after-start counter to 0.
     */
    private void setIsLaunchingTask(boolean mIsLaunchingNewTask) {
        this.mIsLaunchingNewTask = mIsLaunchingNewTask;
        mBlockedAfterStartNewTaskNum = 0;
    }

    private void setIsStartHalfSplit(boolean mIsStartHalfSplit) {
        this.mIsStartHalfSplit = mIsStartHalfSplit;
    }

    void postFinishRunnable() {
        if (mLauncher != null && mLauncher.getRootView() != null) {
            // Removing the callback first keeps only one pending finish, so the 1200 ms delay
            // restarts from the latest launch.
            mLauncher.getRootView().removeCallbacks(mFinishRunnable);
            mLauncher.getRootView().postDelayed(mFinishRunnable, 1200);
        }
    }

    void postFinishSoscRunnable() {
        if (mLauncher != null && mLauncher.getRootView() != null) {
            mLauncher.getRootView().removeCallbacks(mFinishSoscRunnable);
            mLauncher.getRootView().postDelayed(mFinishSoscRunnable, 1200);
        }
    }

    void removeFinishRunnable() {
        if (mLauncher != null && mLauncher.getRootView() != null) {
            mLauncher.getRootView().removeCallbacks(mFinishRunnable);
        }
    }

    private void removeFinishSoscRunnable() {
        if (mLauncher != null && mLauncher.getRootView() != null) {
            mLauncher.getRootView().removeCallbacks(mFinishSoscRunnable);
        }
    }

    void startNewTask() {
        setIsQuickSwitching(false);
        // On Android R and later the launch happens inside the running animation and the finish is
        // left to the delayed runnable; on earlier versions the animation is finished first and
        // launcher properties are reset right away.
        if (Utilities.atLeastAndroidR()) {
            setIsLaunchingTask(true);
            setIsStartHalfSplit(false);
            startNewTask(mQuickSwitchTaskIndex, false);
            postFinishRunnable();
        } else {
            // 结束动画
            finishDirectly(true);
            startNewTask(mQuickSwitchTaskIndex, false);
            resetLauncherProperty(true);
        }
        finalization("mStartNewTaskRunnable");
    }

    void postStartHalfNewTaskRunnable() {
        removeCallbacks(mStartHalfNewTaskRunnable);
        postDelayed(mStartHalfNewTaskRunnable, 200);
    }

    private void beforeStartHalfAppToRecentsAnim() {
        // 动画执行的过程中禁止手势
        GestureSoscController.getInstance().startForbidGesture();
        GestureSoscController.getInstance().startForbidLaunchSplit();
        // 修改一下 9:1 窗口的显示比例
        reset9_1TaskViewRatio();
    }

    private void reset9_1TaskViewRatio() {
        if (mLauncher != null && mLauncher.getRecentsView() != null && mLauncher.getRecentsView().getTaskStackView() != null) {
            List<TaskView> taskViews = mLauncher.getRecentsView().getTaskStackView().getTaskViews();
            if (taskViews != null) {
                for (int i = 0, size = taskViews.size(); i < size; i++) {
                    TaskView taskView = taskViews.get(i);
                    if (taskView != null && taskView.getTask() != null) {
                        Task task = taskView.getTask();
                        if (task.is9_1Task()) {
                            TaskViewThumbnail thumbnailView = taskView.getThumbnailView();
                            if (thumbnailView != null) thumbnailView.updateThumbnailDrawInfo();
                            TaskViewThumbnail secondThumbnailView = taskView.getSecondThumbnailView();
                            if (secondThumbnailView != null) secondThumbnailView.updateThumbnailDrawInfo();
                        }
                    }
                }
            }
        }
    }

    protected void beforeStartHalfAppToHomeAnim() {
        // 动画执行的过程中禁止手势
        GestureSoscController.getInstance().startForbidGesture();
        GestureSoscController.getInstance().startForbidLaunchSplit();
    }

    /**
     * While a half quick switch is already in progress the gesture and split locks are already
     * held, so they are not requested again.
     */
    private void beforeStartHalfAppToHalfAppAnim() {
        if (mIsHalfQuickSwitching) {
            return;
        }
        GestureSoscController.getInstance().startForbidGesture();
        GestureSoscController.getInstance().startForbidLaunchSplit();
    }

    public Bitmap screenshotForMultiWindow(int taskId) {
        // -1 表示截取当前运行的任务
        if (taskId == -1) {
            ThumbnailData runningThumbnailData = mRecentsAnimationListenerImpl.screenshotTaskForFastLaunch(mRunningTaskId);
            if (runningThumbnailData != null && runningThumbnailData.thumbnail != null) {
                return runningThumbnailData.thumbnail;
            }
        }

        ThumbnailData thumbnailData = mRecentsAnimationListenerImpl.screenshotTaskForFastLaunch(taskId);
        if (thumbnailData != null && thumbnailData.isValidate()) {
            return thumbnailData.thumbnail;
        }

        return null;
    }

    public Bitmap switchToScreenshot(boolean launcherHasSurface) {
        if (mRecentsAnimationListenerImpl == null) return null;

        //if launcher don't hasSurface, don't screenshot
        if (launcherHasSurface && !StateManager.Companion.getInstance().hasValidSurface()) {
            return null;
        }

        ThumbnailData thumbnailData = null;
        if (StateManager.Companion.getInstance().isFastLaunch()) {
            thumbnailData = mRecentsAnimationListenerImpl.screenshotTaskForFastLaunch(mRunningTaskId);
        } else {
            thumbnailData = mRecentsAnimationListenerImpl.screenshotTask(mRunningTaskId);
        }

        // 如果上一+1 任务是一个双开任务也截取一下保证双开之间切换的时候小任务窗的缩略图是实时的
        int mAnotherTaskId = !isRecentsLoaded() ? -1 : mLauncher.getRecentsView().getAnotherMultiTaskId(mRunningTaskId);
        final int screenShotTaskId = mAnotherTaskId;
        ThumbnailData anotherThumbnailData = mAnotherTaskId != -1 ?
                mRecentsAnimationListenerImpl.screenshotTask(mAnotherTaskId) : null;
        final ThumbnailData threadThumbnailData = thumbnailData;
        final ThumbnailData threadAnotherThumbnailData = anotherThumbnailData;
        // Thumbnails are applied on the main thread, and only if recents is still loaded when the
        // block runs. The caller gets the bitmap immediately, whether or not the update has
        // happened yet.
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            if (!isRecentsLoaded()) {
                return;
            }
            Task task = RecentsModel.getInstance(mContext).findTaskById(mRunningTaskId);
            // In stack layout a task marked for blurring keeps its current thumbnail rather than
            // taking the fresh screenshot.
            boolean needBlurThumbnail = TaskStackViewLayoutStyle.isStackLayout() && task != null && task.isBlurThumbnail();
            if (threadThumbnailData != null && threadThumbnailData.isValidate() && !needBlurThumbnail) {
                mLauncher.getRecentsView().updateThumbnail(mRunningTaskId, threadThumbnailData);
            }

            if (threadAnotherThumbnailData != null && threadAnotherThumbnailData.isValidate()) {
                mLauncher.getRecentsView().updateThumbnail(screenShotTaskId, threadAnotherThumbnailData);
            }
        });

        if (thumbnailData != null && thumbnailData.isValidate()) {
            return thumbnailData.thumbnail;
        }
        return null;
    }

    /**
     * The finishRunnable argument is not used; the method only adapts the launcher to the top
     * activity.
     */
    private void resumeLastTask(Runnable finishRunnable) {
        Log.d(TAG, "resumeLastTask");
        if (mLauncher != null) {
            mLauncher.adaptToTopActivityWhenPause();
        }
    }

    private WindowAnimListener<RectFParams> getStartFirstTaskListener() {
        return new WindowAnimListener<RectFParams>() {
            @Override
            public void onSurfaceEnd(Object outParams) {
                Log.d(TAG, "getStartFirstTaskListener onAnimationEnd");
                // Quick-switch state and gesture mode are cleared before the launch so a new
                // gesture that starts during the launch is not treated as part of this one.
                setIsQuickSwitching(false);
                setModeGesture(ModeGesture.IDLE);
                try {
                    // The index set by updateQuickSwitchTaskIndex is used as-is; an out-of-range
                    // index is caught below and falls back to going home instead of launching a
                    // task.
                    TaskView taskView = mLauncher.getRecentsView().getTaskStackView().getTaskViews()
                            .get(mQuickSwitchTaskIndex);
                    if (taskView != null) {
                        taskView.launchTask(false, true, false);
                        // The appeared callback runs when the launcher stops, which happens once
                        // the launched task covers it.
                        mLauncher.addOnStopCallback(mHomeGestureTaskAppearedRunable);
                    }
                } catch (IndexOutOfBoundsException exception) {
                    Log.d(TAG, "start first task failed", exception);
                    performHomeToHome();
                }
            }
        };
    }

    /**
     * Picks the first task view whose task is not hidden; if every task is hidden the previous
     * index and task id are kept.
     */
    private void updateQuickSwitchTaskIndex() {
        BaseLauncher launcher = Application.getLauncher();
        if (launcher == null) {
            return;
        }
        List<TaskView> taskViews = launcher.getRecentsView().getTaskStackView().getTaskViews();
        for (int i = 0; i < taskViews.size(); i++) {
            TaskView tv = taskViews.get(i);
            // finalization runs once per task view checked, before the hidden test, not only once
            // for the chosen one.
            finalization("startHomeAnimation");
            if (!tv.getTask().isNeedHide()) {
                setQuickSwitchTaskIndex(i);
                mQuickSwitchTaskId = launcher.getRecentsView().getTaskIdByIndex(i);
                return;
            }
        }
    }


    private void setQuickSwitchTaskIndex(int quickSwitchTaskIndex) {
        this.mQuickSwitchTaskIndex = quickSwitchTaskIndex;
        Log.d(TAG, "setQuickSwitchTaskIndex, mQuickSwitchTaskIndex=" + mQuickSwitchTaskIndex);
    }

    /**
     * Falls back to home or recents when there is nothing to switch to; otherwise animates the
     * current window rect one screen width plus the gap to the right and sends a start-task event.
     */
    public void startFirstTask() {
        Log.d(TAG, "startFirstTask, mQuickSwitchTaskIndex=" + mQuickSwitchTaskIndex);
        if (!isRecentsLoaded()) {
            performHomeToHome();
            finalization("startFirstTask");
            return;
        }
        // With no task views, the gesture ends in whichever state the launcher is in: recents if
        // already in overview, home otherwise.
        if (mLauncher.getRecentsView().getTaskStackView().getTaskViews() == null ||
                mLauncher.getRecentsView().getTaskStackView().getTaskViews().size() == 0) {
            if (mLauncher.isInState(LauncherState.OVERVIEW)) {
                performHomeToRecents();
            } else {
                performHomeToHome();
            }
            return;
        }


        ArrayList<Task> stackTasks = mLauncher.getRecentsView().getStack().getStackTasks();
        // When the count returned equals the stack size, every task needs hiding and there is no
        // task to start.
        if (setTaskIfNeedHide(stackTasks) == stackTasks.size()) {
            performHomeToHome();
            return;
        }
        setIsQuickSwitching(true);
        updateQuickSwitchTaskIndex();
        RectF sourceStackBounds = new RectF(getSourceStackBounds());
        // The target sits one page to the right: with a 1080-wide screen and a 35 gap the bounds
        // move by 1115.
        sourceStackBounds.offset(mScreenWidth + mHorizontalGap, 0);
        // The helper is reset to the full device rect, while the animation target uses the shifted
        // bounds computed above.
        mClipAnimationHelper.updateSourceStackBounds(DeviceConfigs.getDeviceRect());
        float curTaskRadius = mCalculator.getCurTaskRadius();
        RectFParams firstTaskParams = new RectFParams(null, new WindowAnimParams(
                CoordinateTransforms.transformCoordinateFromCurrentToHome(mLauncher, mCurRect),
                CoordinateTransforms.transformCoordinateFromCurrentToHome(mLauncher, sourceStackBounds),
                new CornerRadii(curTaskRadius), new CornerRadii(),
                1f, 1f),
                RectFSpringAnim.AnimType.START_FIRST_TASK,
                true, true, true,
                null, getStartFirstTaskListener(), mClipAnimationHelper, false,
                getCurrentDisplayRotation(), getHomeRotation(), mCalculator, false);
        // The index passed is one before the quick-switch task, and the quick-switch index itself
        // is passed separately further on.
        TaskViewParamsInfo taskViewParamsInfo = new TaskViewParamsInfo(sourceStackBounds, mQuickSwitchTaskIndex - 1,
                mHorizontalGap, false, true, calculateDamping(), calculateResponse(), false, null, new CornerRadii(
                curTaskRadius), mCalculator.getFullscreenProgress(), true, mQuickSwitchTaskIndex,
                mCalculator.getPer(), mWindowMode, -1, mTouchRange);
        StateManager.Companion.getInstance().sendEvent(new GestureHomeStartTaskEvent(firstTaskParams, taskViewParamsInfo));
        finalization("startFirstTask");
    }

    /**
     * In multi-window mode there is no quick switch; the gesture always goes home.
     */
    public void startFirstTaskOrToHome() {
        if (mLauncher.isInMultiWindowMode()) {
            performHomeToHome();
        } else {
            startFirstTask();
        }
    }

    /**
     * If recents is not loaded or the index has no task view, the task-appeared handling runs at
     * once so the gesture still completes.
     */
    private void startNewTask(int index, boolean needSendEvent) {
        Log.d(TAG, "startNewTask isRecentsLoaded :" + isRecentsLoaded() + ",index:" + index);
        if (isRecentsLoaded()) {
            TaskView taskView = mLauncher.getRecentsView().getTaskStackView().getTaskViewFromStackIndex(index);
            if (taskView != null) {
                // A multi-task entry is launched as invalid only when no event is to be sent.
                boolean needLaunchInvalidTask = taskView.getTask().hasMultipleTasks() && !needSendEvent;
                GestureSoscController.getInstance().onGestureEnd(
                        1, needLaunchInvalidTask
                );
                taskView.launchTask(false, true, false, false,
                        mTouchRange, getTaskLocation());
                // When the remote animation has already started, the stop callback is not added
                // here.
                if (!isRecentsRemoteAnimStarted()) {
                    mLauncher.addOnStopCallback(mHomeGestureTaskAppearedRunable);
                }
                return;
            }
        }
        onHomeGestureTaskAppeared();
    }

    /**
     * Ends the gesture without animating: power keeper and the split controller are told the
     * gesture ended, the launcher is reset, and any running transition is force-stopped before
     * finalization.
     */
    public void finishRecentsActivityDirectly() {
        PowerKeeperManager.getInstance().notifyPowerKeeperGesture(PowerKeeperManager.Status.GESTURE_END);
        GestureSoscController.getInstance().onGestureEnd(2, false);
        resetLauncherProperty();
        StateManager.Companion.getInstance().sendEvent(new ForceStopTransitionEvent(
                "finishRecentsActivityDirectly", false, false));
        finalization("finishRecentsActivity");
        StateNotifyUtils.sendStateToRemote(getContext(), "finishRecentDirectly", "gesture");
    }

    public void finish(boolean toRecents, Runnable onFinishComplete) {
        finish(toRecents, onFinishComplete, false);
    }

    /**
     * The swipe-to-home-finished notice is sent before the controller finishes, and only when a
     * user-leave hint is requested.
     */
    public void finish(boolean toRecents, Runnable onFinishComplete, boolean sendUserLeaveHint) {
        Log.d(TAG, "finish: toRecents=" + toRecents + "   sendUserLeaveHint=" + sendUserLeaveHint);
        if (sendUserLeaveHint) {
            MiuiSystemUiProxyWrapper.INSTANCE.notifySwipeToHomeFinished();
        }
        // If the recents animation listener was never set, finishing does nothing and
        // onFinishComplete is not run.
        if (mRecentsAnimationListenerImpl != null) {
            mRecentsAnimationListenerImpl.finishController(toRecents, onFinishComplete,
                    sendUserLeaveHint);
        }
    }

    public void updateGestureStateToRemote(int gestureState) {
        if (mBarFollowAnimationRunnerImpl != null) {
            mBarFollowAnimationRunnerImpl.updateGestureStateToRemote(gestureState);
        }
    }

    public void finishSoscRecentsActivityDirectly() {
        PowerKeeperManager.getInstance().notifyPowerKeeperGesture(PowerKeeperManager.Status.GESTURE_END);
        GestureSoscController.getInstance().onGestureEnd(2, false);
        resetSoscLauncherProperty(false);
        StateManager.Companion.getInstance().sendEvent(new ForceStopTransitionEvent(
                "finishSoscRecentsActivityDirectly", false, false));
        finalization("finishSoscRecentsActivity");
    }

    public void finishSosc() {
        MiuiSystemUiProxyWrapper.INSTANCE.notifySwipeToHomeFinished();
    }

    /**
     * Same as the two-argument form with changingOrientation false.
     */
    public void finishDirectly(boolean toRecents) {
        Log.d(TAG, "finish: toRecents=" + toRecents);
        if (mRecentsAnimationListenerImpl != null) {
            mRecentsAnimationListenerImpl.finishControllerDirectly(toRecents, false);
        }
    }

    public void finishDirectly(boolean toRecents, boolean changingOrientation) {
        Log.d(TAG, "finishDirectly: toRecents=" + toRecents);
        if (mRecentsAnimationListenerImpl != null) {
            mRecentsAnimationListenerImpl.finishControllerDirectly(toRecents, changingOrientation);
        }
    }

    public void finishSoscDirectly(boolean toRecents) {
        Log.d(TAG, "finishSoscDirectly : toRecents = " + toRecents);
        if (mRecentsAnimationListenerImpl != null) {
            mRecentsAnimationListenerImpl.finishSoscController(
                    mRunningTaskId, toRecents, false);
        }
    }

    public RectF updateTaskPosition(RectF rect, float progress, CornerRadii cornerRadii,
                                    float targetAlpha) {
       return updateTaskPosition(rect, progress, cornerRadii, targetAlpha, true);
    }

    /**
     * Updates the shared transform params and applies them to the current target set;
     * mRecentsAnimationListenerImpl must be non-null here.
     */
    private RectF updateTaskPosition(RectF rect, float progress, CornerRadii cornerRadii,
                                    float targetAlpha, boolean verticalClip) {
        setAppTransformParams(rect, progress, cornerRadii, targetAlpha, verticalClip);
        return mClipAnimationHelper.applyTransformNew(mRecentsAnimationListenerImpl.getTargetSet(),
                mTransformParams);
    }

    public ClipAnimationHelper getClipAnimationHelper() {
        return mClipAnimationHelper;
    }

    public GestureStateMachine getGestureStateMachine() {
        return mStateMachine;
    }

    private void setAppTransformParams(RectF currentRect, float progress, CornerRadii cornerRadii, float targetAlpha, boolean verticalClip) {
        mTransformParams.setTargetAlpha(targetAlpha);
        mTransformParams
                .setRect(currentRect)
                .setClipProgress(progress)
                .setRadii(cornerRadii)
                .setVerticalClip(verticalClip);
        // launcherStateNormal keeps its previous value when there is no launcher.
        if (mLauncher != null) {
            mTransformParams.launcherStateNormal = mLauncher.isInState(LauncherState.NORMAL);
        }

    }

    /**
     * From Android U on, only the nav bar setting counts; before U, the status bar setting is used
     * instead while the gesture line is hidden.
     */
    private boolean isImmersive() {
        if (AndroidVersionUtils.ATLEAST_U) {
            return !mIsShowNavBar;
        } else {
            return !(mHideGestureLine ? mIsShowStatusBar : mIsShowNavBar);
        }
    }

    /**
     * The global setting defaults to 1, so the check is on unless it is set to exactly 0; a touch
     * is a mistake only in real landscape while immersive.
     */
    private boolean isMistakeTouch() {
        if (Settings.Global.getInt(getContext().getContentResolver(), "show_mistake_touch_toast", 1) == 0) {
            Log.d(TAG, "isMistakeTouch: show_mistake_touch_toast = 0");
            return false;
        }
        return isLandScapeActually() && isImmersive();
    }

    private void homeTouchResolution(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                commonHomeTouchFromDown(false);
                break;
            case MotionEvent.ACTION_MOVE:
                commonHomeTouchFromMove(event);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                commonHomeTouchFromUpOrCancel();
                break;
        }
    }

    /**
     * Same as homeTouchResolution except the down event marks a split-range touch when split
     * gestures are supported.
     */
    private void halfHomeTouchResolution(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                commonHomeTouchFromDown(true);
                break;
            case MotionEvent.ACTION_MOVE:
                commonHomeTouchFromMove(event);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                commonHomeTouchFromUpOrCancel();
                break;
        }
    }

    /**
     * Per-gesture state is reset on every down: pending reset, reload flag, running index and
     * current task id, so nothing carries over from the last gesture.
     */
    private void commonHomeTouchFromDown(boolean messageFlag) {
        if (mLauncher != null) {
            mLauncher.notifyHomeModeFsGestureStart();
        }
        cancelAppToHomeAnim();
        reApplyStateIfNeedOnTouchDown();
        mPendingResetTaskView = false;
        mReLoadTaskFinished = false;
        setModeGesture(ModeGesture.HOME_MODE_GESTURE);
        setIsShowRecents(false);
        setRunningTaskIndex(-1);
        resetCurrentTaskId(mLauncher);
        // An opening animation still in progress is taken over by the gesture from the current
        // rect instead of being cut off.
        if (ConnectAnimManager.USE_CONNECT_ANIM && IconAndTaskBreakableAnimManager.getInstance().isAnimChainOn()
                && IconAndTaskBreakableAnimManager.getInstance().getCurrentAnim().isOpenAnim()) {
            ConnectAnimManager.getInstance().connectOpeningAnim(IconAndTaskBreakableAnimManager.getInstance().getCurrentAnim(),
                    mCalculator.getCurRect(), mStateMachine);
        }
        // Launcher state animations are ended on the main thread, since this may run on the touch
        // thread.
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            if (mLauncher != null) {
                mLauncher.getStateManager().endAnimation();
            }
        });
        if (messageFlag && isSupportSplitGesture()) {
            isTouchingSingleRange = true;
        }
    }

    private void reApplyStateIfNeedOnTouchDown() {
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            if (mLauncher != null) {
                View workspace = mLauncher.getWorkspace();
                if (workspace != null && workspace.getAlpha() < 1f && mLauncher.isInState(LauncherState.NORMAL)) {
                    // Workspace is not fully visible while in the normal state: apply the state again
                    mLauncher.getStateManager().reApplyStateIfNeed();
                }
            }
        });
    }

    /**
     * The position is computed before the line progress and pivot use it, and the state machine
     * gets message 3 last.
     */
    private void commonHomeTouchFromMove(MotionEvent event) {
        calculateTaskPosition();
        updateGestureLineProgress(mCalculator.getPer());
        updatePivotLoc(event);
        mStateMachine.sendMessage(3);
    }

    private void commonHomeTouchFromUpOrCancel() {
        actionUpResolution();
        // The gesture line is returned to zero progress after the up handling.
        updateGestureLineProgress(0f);
    }

    public void enterHomeHoldState() {
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            Log.d(TAG, "enterHomeHoldState" + ", " + Log.getStackTraceString(KtUtilsKt.newThrowableIfDebug()));
            if (mLauncher != null && mLauncher.getRecentsView() != null) {
                // The from-gesture flag is set only around the goToState call so only this
                // transition sees it.
                LauncherState.OVERVIEW.mIsFromFsGesture = true;
                Application.getLauncher().getStateManager().goToState(LauncherState.OVERVIEW, false);
                LauncherState.OVERVIEW.mIsFromFsGesture = false;
                // The task view rect restarts from the initial rect each time the hold state is
                // entered.
                mUpdateTaskViewRectF.set(mTaskViewInitRect);
                TaskViewParamsInfo taskViewParamsInfo = new TaskViewParamsInfo(mUpdateTaskViewRectF, -1, mHorizontalGap, false,
                        false, calculateDamping(), calculateResponse(), false, null,
                        new CornerRadii(mCalculator.getCurTaskRadius()), mCalculator.getFullscreenProgress(), isQuickSwitchMode(),
                        mQuickSwitchTaskIndex, mCalculator.getPer(), mWindowMode, mRunningTaskId, mTouchRange);
                GestureHomeMoveEventInfo gestureHomeMoveEventInfo = new GestureHomeMoveEventInfo(
                        3, mCalculator.getPer(), taskViewParamsInfo);
                StateManager.Companion.getInstance().sendEvent(new GestureHomeMoveEvent(gestureHomeMoveEventInfo));
                ((RecentsView) mLauncher.getOverviewPanel()).updateEmptyView();
                setIsShowRecents(true);
                // Without three-layer blur support, recents falls back to a full fast blur.
                if (!BlurUtilities.isThreeLayerBlurSupported()) {
                    BlurUtils.fastBlurWhenUseCompleteRecentsBlur((Launcher) mLauncher, 1f, true);
                }
                HapticFeedbackCompat.getInstance().performEnterRecent(this);
                AsyncTaskExecutorHelper.getEventBus().post(mPrepareEvent);
            }

        });
    }

    public void exitHomeHoldState() {
        Log.d(TAG, "exitHomeHoldState");
        // Uses the rect left by enterHomeHoldState; the event is sent at once, while the view and
        // blur reset run later on the main thread.
        TaskViewParamsInfo taskViewParamsInfo = new TaskViewParamsInfo(mUpdateTaskViewRectF, -1, mHorizontalGap, false,
                true, calculateDamping(), calculateResponse(), false, null,
                new CornerRadii(mCalculator.getCurTaskRadius()),
                mCalculator.getFullscreenProgress(), isQuickSwitchMode(), mQuickSwitchTaskIndex,
                mCalculator.getPer(), mWindowMode, mRunningTaskId, mTouchRange);
        GestureHomeMoveEventInfo gestureHomeMoveEventInfo = new GestureHomeMoveEventInfo(
                4, mCalculator.getPer(), taskViewParamsInfo);
        StateManager.Companion.getInstance().sendEvent(new GestureHomeMoveEvent(gestureHomeMoveEventInfo));

        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            ((RecentsView)mLauncher.getOverviewPanel()).hideEmptyView();
            BlurUtils.resetBlurWhenUseCompleteRecentsBlur((Launcher) mLauncher, true);
        });
    }

    public void actionMoveHomeDrag() {
        // Move type 1 carries no task view params, only the progress.
        GestureHomeMoveEventInfo gestureHomeMoveEventInfo = new GestureHomeMoveEventInfo(
                1, mCalculator.getPer(), null);
        StateManager.Companion.getInstance().sendEvent(new GestureHomeMoveEvent(gestureHomeMoveEventInfo));
        MiuiHomeLog.debug(TAG, "actionMoveHomeDrag");
    }

    public void performHomeToHome() {
        Log.d(TAG, "performHomeToHome");
        // The launcher is handed a home intent only when it is not already in overview. The work
        // runs on the main thread, because the launcher handles new intents there.
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            if (mLauncher != null) {
                if (!mLauncher.isInState(LauncherState.OVERVIEW)) {
                    Intent newIntent = new Intent(Intent.ACTION_MAIN);
                    newIntent.addCategory(Intent.CATEGORY_HOME);
                    newIntent.putExtra("ignore_bring_to_front", true);
                    newIntent.putExtra("filter_flag", true);
                    mLauncher.onNewIntent(newIntent);
                }
            }
        });
        if (ConnectAnimManager.USE_CONNECT_ANIM) {
            ConnectAnimManager.getInstance().handleNonAppToHome();
        }
        BlurUtils.resetBlurWhenUseCompleteRecentsBlur((Launcher) mLauncher, true);
        StateNotifyUtils.sendStateToRemote(getContext(), "toHome", "gesture");
        isTouchingSingleRange = false;
        if (mLauncher != null && mLauncher.getShortcutMenuLayer() != null) {
            TaskViewParamsInfo taskViewParamsInfo = null;
            // Task view parameters are built only while recents is showing. Otherwise the home
            // event carries null parameters.
            if (mIsShowRecents) {
                mUpdateTaskViewRectF.set(mTaskViewInitRect);
                taskViewParamsInfo = new TaskViewParamsInfo(mUpdateTaskViewRectF, -1,
                        mHorizontalGap, false, true, calculateDamping(), calculateResponse(),
                        false, null, new CornerRadii(mCalculator.getCurTaskRadius()),
                        mCalculator.getFullscreenProgress(), isQuickSwitchMode(), mQuickSwitchTaskIndex,
                        mCalculator.getPer(), mWindowMode, mRunningTaskId, mTouchRange);
            }
            GestureHomeToHomeEventInfo eventInfo =
                                        new GestureHomeToHomeEventInfo(taskViewParamsInfo);
            // The mode goes back to idle and the gesture is finalized before the home event is
            // sent, so handlers of that event see a finished gesture.
            setModeGesture(ModeGesture.IDLE);
            finalization("startHomeAnimation");
            StateManager.Companion.getInstance().sendEvent(new GestureHomeToHomeEvent(eventInfo));
        } else {
            Log.d(TAG, "mLauncher is null or getShortcutMenuLayer null");
            changeAlphaScaleForFsGesture(1.0f, 1.0f);
            setModeGesture(ModeGesture.IDLE);
            finalization("startHomeAnimation");
        }
    }

    public void performHomeToRecents() {
        Log.d(TAG, "performHomeToRecents mIsRecentDisable = " + mIsRecentDisabled);
        // When recents is disabled, a swipe toward recents ends as a plain return home.
        if (mIsRecentDisabled) {
            performHomeToHome();
            return;
        }
        isTouchingSingleRange = false;
        if (ConnectAnimManager.USE_CONNECT_ANIM) {
            ConnectAnimManager.getInstance().handleNonAppToHome();
        }
        reset9_1TaskViewRatio();
        StateManager.Companion.getInstance().sendEvent(new GestureHomeToRecentEvent());
        if (com.miui.home.recents.util.Utilities.isUseRemberWindows()) {
            ForegroundTaskHelper.getInstance().setForegroundSmallWindows(SmallWindowStateHelper.getInstance().getNormalSmallWindows());
            ForegroundTaskHelper.getInstance().clearFullScreenTask();
        }
        StateNotifyUtils.sendStateToRemote(getContext(), "toRecents", "gesture");
        setModeGesture(ModeGesture.IDLE);
        finalization("startHomeAnimation");
        HapticFeedbackCompat.getInstance().performHomeGestureAccessibilitySwitch(this);
    }

    public void actionMoveHomeTaskHold() {
        MiuiHomeLog.debug(TAG, "actionMoveHomeTaskHold");

        float tvTaskViewHeight;

        float screenWidth = mCalculator.getVisibleScreenWidth();
        float screenHeight = mCalculator.getVisibleScreenHeight();
        mCalculator.calculateTaskWidthHome();
        mCalculator.calculateTaskXHome(getSourceStackBounds());
        float tvTaskViewWidth = mCalculator.getTaskViewWidth();
        // A zero width would make the division below invalid. In that case the height falls back
        // to the width, which gives a square.
        if (screenWidth == 0.0f) {
            tvTaskViewHeight = tvTaskViewWidth;
        } else {
            // The task keeps the screen's aspect ratio. For example, a width of 540 on a 1080 x
            // 2400 screen gives a height of 1200.
            tvTaskViewHeight = tvTaskViewWidth * screenHeight / screenWidth;
        }
        float per = mCalculator.getPer();
        float taskViewY = mCalculator.getCurTaskY();
        // The task center moves between the screen middle and the task's own center according to
        // the progress value per. For a 2400 px tall screen, a task at y 600 that is 1000 px tall,
        // and per 0.5, this would give a center between 1200 and 1100, assuming getPercentsValue
        // interpolates linearly.
        float finialCenterY = getPercentsValue(per, screenHeight / 2f, taskViewY + tvTaskViewHeight / 2f);
        if (mCurRect == null) {
            mCurRect = new RectF();
        }
        mCurRect.left = mCalculator.getTaskViewX();
        mCurRect.right = mCurRect.left + tvTaskViewWidth;
        mCurRect.top = finialCenterY - tvTaskViewHeight / 2f;
        mCurRect.bottom = finialCenterY + tvTaskViewHeight / 2f;
        TaskViewParamsInfo taskViewParamsInfo = new TaskViewParamsInfo(mCurRect,
                -1, mHorizontalGap, false, true,
                0.9f, 0.2f, false, null,
                new CornerRadii(), mCalculator.getFullscreenProgress(),
                isQuickSwitchMode(), mQuickSwitchTaskIndex, mCalculator.getPer(), mWindowMode, mRunningTaskId, mTouchRange);

        GestureHomeMoveEventInfo eventInfo =
                new GestureHomeMoveEventInfo(2,
                        mCalculator.getPer(), taskViewParamsInfo);
        StateManager.Companion.getInstance().sendEvent(new GestureHomeMoveEvent(eventInfo));
    }

    private void assistantEditTouchResolution(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                updatePivotLoc(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The HOME key is injected only for a fast pull-up while window mode is 9.
                if (mCalculator.isFastPullUp() &&
                        mWindowMode == 9) {
                    injectKeyEventDownAndUp(KeyEvent.KEYCODE_HOME);
                }
                finalization("assistantEditTouchResolution");
                break;
            default:
                break;
        }
    }

    private void keyguardTouchResolution(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                updatePivotLoc(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only window mode 4 with a fast pull-up does anything here. The keyguard editor
                // gets the gesture as a broadcast when its base and top activities come from one
                // package, and gets BACK when they do not. Any other task gets HOME.
                if (mCalculator.isFastPullUp() && mWindowMode == 4) {
                    // mRunningTaskInfo is read without a null check, so it must be set before this
                    // touch path runs.
                    ComponentName keyguardEditor = mRunningTaskInfo.baseActivity;
                    if (keyguardEditor != null && mRunningTaskInfo.topActivity != null &&
                            "com.miui.keyguard.editor.EditorActivity".equals(
                                    keyguardEditor.getClassName())) {
                        if (TextUtils.equals(mRunningTaskInfo.baseActivity.getPackageName(),
                                mRunningTaskInfo.topActivity.getPackageName())) {
                            sendBroadcastToAppForHandleGesture(getActionUpSpeedAndDirection());
                        } else {
                            Log.d(TAG, "keyguardTouchResolution: KEYCODE_BACK");
                            injectKeyEventDownAndUp(KeyEvent.KEYCODE_BACK);
                        }
                    } else {
                        Log.d(TAG, "keyguardTouchResolution: KEYCODE_HOME");
                        injectKeyEventDownAndUp(KeyEvent.KEYCODE_HOME);
                    }
                }
                resetCurrentTaskId(mLauncher);
                finalization("keyguardTouchResolution");
                break;
            default:
                break;
        }
    }

    private void accessibilityTouchResolution(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                updatePivotLoc(event);
                break;
            case MotionEvent.ACTION_MOVE:
                updatePivotLoc(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Pausing during the swipe takes precedence and triggers a long click when the
                // menu shortcut is available. Otherwise, a release outside the safe area counts as
                // a plain click.
                if (isPauseWhileSwipeUp() && isAccessibilityMenuShortcutAvailable()) {
                    notifyAccessibilityButtonLongClicked();
                } else if (!isSafeArea()) {
                    notifyAccessibilityButtonClicked(0);
                }
                finalization("accessibilityTouchResolution");
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                updatePivotLoc(event);
                break;
        }
    }

    private void recentsTouchResolution(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                AsyncTaskExecutorHelper.getEventBus().post(mRecentsModeEvent);
                endAppToRecentsAnimIfNeeded();
                // The split ratio is saved on touch down so that exitRecentsHoldState(true) can
                // restore it later.
                mSplitRatioBeforeHold = GestureSoscController.getInstance().getSplitRadio();
                break;
            case MotionEvent.ACTION_MOVE:
                updatePivotLoc(event);
                mStateMachine.sendMessage(3);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                resetSplitRatioBeforeHold();
                actionUpResolution();
                finalization("recentsTouchResolution");
                break;
        }
    }

    private void halfRecentsTouchResolution(MotionEvent event) {
        recentsTouchResolution(event);
    }

    public void actionMoveRecentsDrag() {
        MiuiHomeLog.debug(TAG, "actionMoveRecentsDrag");
        calculateTaskPosition();
        StateManager.Companion.getInstance().sendEvent(new GestureRecentMoveEvent(
                1,
                new GestureRecentMoveEventInfo(mCalculator.getPer())));
    }

    public void enterRecentsHoldState() {
        enterRecentsHoldState(false);
    }

    public void enterRecentsHoldState(boolean isDockRadio) {
        StateManager.Companion.getInstance().sendEvent(new GestureRecentMoveEvent(
                2,
                new GestureRecentMoveEventInfo(mCalculator.getPer())));
        AsyncTaskExecutorHelper.getEventBus().post(mHoldStateEvent);
        BlurUtils.resetBlurWhenUseCompleteRecentsBlur((Launcher) mLauncher, true);
        // Docking sets the split to an even 0.5 ratio.
        if (isDockRadio) {
            SoscSplitScreenController.getInstance().setSplitRatio(0.5f);
        }
    }

    public void exitRecentsHoldState() {
        exitRecentsHoldState(false);
    }

    public void exitRecentsHoldState(boolean recoverSoscRatio) {
        Log.d(TAG, "exitRecentsHoldState");
        StateManager.Companion.getInstance().sendEvent(new GestureRecentMoveEvent(
                3,
                new GestureRecentMoveEventInfo(mCalculator.getPer())));
        AsyncTaskExecutorHelper.getEventBus().post(mExitStateEvent);
        BlurUtils.fastBlurWhenUseCompleteRecentsBlur((Launcher) mLauncher, 1.0f, true);
        // This restores the ratio saved on touch down. The saved value is -1 if no down event was
        // seen in recents mode.
        if (recoverSoscRatio) {
            SoscSplitScreenController.getInstance().setSplitRatio(mSplitRatioBeforeHold);
        }
    }

    public void performRecentsToHome() {
        Log.d(TAG, "performRecentsToHome");
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            StateManager.Companion.getInstance().sendEvent(new GestureRecentUpEvent(true, true));
            StateNotifyUtils.sendStateToRemote(getContext(), "toHome", "gesture");
            if (mLauncher != null) {
                mLauncher.getStateManager().exitOverviewStateIfNeed(true, false);
            }
            finalization("performRecentsToHome");
            LauncherSoscController.getInstance().setHalfSplitWhenToHome();
        });
        HapticFeedbackCompat.getInstance().performHomeGestureAccessibilitySwitch(this);
    }

    public void performRecentsRest(boolean toOverview) {
        Log.d(TAG, "performRecentsRest");
        StateManager.Companion.getInstance().sendEvent(new GestureRecentUpEvent(false, toOverview));
        AsyncTaskExecutorHelper.getEventBus().post(mExitStateEvent);
        StateNotifyUtils.sendStateToRemote(getContext(), "toRecents", "gesture");
        // The blur is restored only when the gesture settles back in overview.
        if (!toOverview) {
            return;
        }
        BlurUtils.fastBlurWhenUseCompleteRecentsBlur((Launcher) mLauncher, 1.0f, true);
    }

    public void startTailCatcher() {
        mFrameHandler.post(mTailCatcherTask);
    }

    public void updatePivotLoc(MotionEvent event) {
        mCalculator.updatePivotLoc(event, mEnterRecentsRunnable);
    }

    public void injectKeyEventDownAndUp(int keyCode) {
        Utilities.injectKeyEventDownAndUp(Application.getInstance().getRecentsImpl().getInputManager(),
                getDisplay().getDisplayId(), keyCode, mCalculator.getDownTime());
    }

    private void initValue(MotionEvent event) {
        mCalculator.initValue(event);
        resetStateMachine();
        mIsAppHold = false;
        mIsResetTaskView = false;
        mIsCancelBreakOpenAnim = false;
        AsyncTaskExecutorHelper.getEventBus().post(mFsGestureStartEvent);
    }

    private void resetStateMachine() {
        // A machine still waiting for a callback is kept as it is, with its pending messages left
        // in place. Any other machine has message 12 cleared first and is then replaced, so a new
        // gesture starts from a fresh state.
        if (mStateMachine != null && !mStateMachine.isWaitingCallback()) {
            mStateMachine.removeMessage(12);
        }
        // This is true when there is no machine yet or the current one is idle. Both cases get a
        // new instance.
        if (mStateMachine == null || !mStateMachine.isWaitingCallback()) {
            mStateMachine = new GestureStateMachine("GestureStateMachine", this);
        }
    }

    private void resetValue() {
        setIsInFsMode(true);
        // This records which down event started the current gesture.
        mLastDownNo = mDownNo;
    }

    private int getActionUpSpeedAndDirection() {
        // The result is a code passed on to the state machine or an app broadcast: fast pull-up is
        // 5; a fast pull-down is 6 when pulled left, 7 when pulled right and 4 otherwise; a slower
        // release is 8 when pulled left, 9 when pulled right and 10 otherwise. A fast pull-up is
        // checked first, so it wins over any sideways movement.
        return mCalculator.isFastPullUp() ? 5 :
                mCalculator.isFastPullDown() ? (mCalculator.isPullLeft() ? 6 :
                        (mCalculator.isPullRight() ? 7 : 4)) :
                        (mCalculator.isPullLeft() ? 8 :
                                (mCalculator.isPullRight() ? 9 :
                                        10));
    }

    private void actionUpResolution() {
        // Queued frame work, including the tail catcher task, is dropped before the release code
        // is sent. This keeps a late frame from acting after the gesture has ended.
        mFrameHandler.removeCallbacksAndMessages(null);
        mStateMachine.sendMessage(getActionUpSpeedAndDirection());
    }

    private void sendBroadcastToAppForHandleGesture(int actionUpSpeedAndDirection) {
        Intent intent = new Intent("com.miui.home.fullScreenGesture.actionUp");
        String pkgName;
        if (isOverlayWindowHandleGesture()) {
            pkgName = mOverlayWindowHandleGesturePackageName;
        } else {
            // topActivity is read without a check. An overlay package, when one is set, takes
            // priority over the top activity.
            pkgName = mRunningTaskInfo.topActivity.getPackageName();
        }
        intent.setPackage(pkgName).putExtra("actionUpSpeedAndDirection", actionUpSpeedAndDirection);
        Log.d(TAG, "sendBroadcastToAppForHandleGesture, pkgName=" + pkgName + ", gesture=" + actionUpSpeedAndDirection);
        getContext().sendBroadcast(intent);
        WindowVisibilityObserver.getInstance().onSendBroadcastToAppForHandleGesture();
    }

    private boolean isOverlayWindowHandleGesture() {
        return mOverlayWindowHandleGesturePackageName != null;
    }

    public boolean isSafeArea() {
        // With no calculator yet, every point counts as the safe area.
        return mCalculator == null || mCalculator.isSafeArea();
    }

    public boolean isSafeAreaWithoutGestureLine() {
        return mCalculator == null || mCalculator.isSafeAreaWithoutGestureLine();
    }

    /*
     * Is it possible to perform QuickSwitch
     */
    public boolean canPerformQuickSwitch() {
        // The safe-area test depends on the gesture line: it is used when the line is shown and
        // left out when the line is hidden.
        return !mHideGestureLine ? isSafeArea() : isSafeAreaWithoutGestureLine();
    }

    public boolean isOverDistanceThread() {
        // This is false until a calculator exists.
        return mCalculator != null && mCalculator.isOverDistanceThread();
    }

    /**
     * This is the common end of every gesture path. It clears the per-gesture flags, drops any
     * queued frame callbacks and marks the view as no longer in full-screen gesture mode.
     */
    private void finalization(String reason) {
        Log.d(TAG, "===>>>finalization executed from: " + reason);
        if (mLauncher != null && mLauncher.getRotationHelper() != null) {
            mLauncher.getRotationHelper().setCurrentTransitionRequest(0);
        }
        mIsPointerEvent = false;
        mNeedBreakOpenAnim = false;
        // These are the extras that performHomeToHome puts on its home intent. Removing them here
        // stops the next gesture from carrying them over.
        mHomeIntent.removeExtra("ignore_bring_to_front");
        mHomeIntent.removeExtra("filter_flag");
        if (mFrameHandler != null) {
            mFrameHandler.removeCallbacksAndMessages(null);
        }
        setIsInFsMode(false);
    }

    private void setIsInFsMode(boolean isInFsMode) {
        mIsInFsMode = isInFsMode;
    }

    @Override
    public boolean gatherTransparentRegion(Region region) {
        // A missing region or a touch judged to be a mistake falls back to the default handling.
        if (region == null || isMistakeTouch()) {
            return super.gatherTransparentRegion(region);
        }
        int width = getWidth();
        int height = getHeight();
        Log.d(TAG, "gatherTransparentRegion: need render w:" + width + "  h:" + height);
        // A view that has not been laid out yet adds nothing to the region.
        if (width <= 0 || height <= 0) {
            return super.gatherTransparentRegion(region);
        }
        getLocationInWindow(mLocation);
        // The whole view bounds are added to the region and false is returned, so the area is
        // treated as rendered rather than transparent.
        region.op(mLocation[0], mLocation[1], mLocation[0] + width, mLocation[1] + height,
                Region.Op.UNION);
        return false;
    }

    private void updateViewLayout(int height) {
        // The window layout is updated only while the view is attached, because the window manager
        // rejects views that are not attached.
        if (isAttachedToWindow()) {
            mWindowManager.updateViewLayout(this, getWindowParam(height));
        }
        tryRequestTransparentRegionForParent();
    }

    private void tryRequestTransparentRegionForParent() {
        if (!isAttachedToWindow()) {
            return;
        }
        if (getParent() == null) {
            return;
        }
        getParent().requestTransparentRegion(this);
    }

    public WindowManager.LayoutParams getWindowParam(int height) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, height,
                WindowManager.LayoutParams.TYPE_NAVIGATION_BAR_PANEL,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        com.miui.home.recents.util.Utilities.setFitInsetsTypes(params, 0);
        params.flags |= WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING;
        params.gravity = Gravity.BOTTOM;
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        MiuiWindowManagerUtils.addExtraFlag(params, 268435456);
        params.setCanPlayMoveAnimation(false);
        params.setTitle(mHideGestureLine ? "GestureStub" : "GestureStubHome");
        return params;
    }

    public int getHotSpaceHeight() {
        // Fold devices with a shell always use 25dp. Other devices use 20.5dp when the gesture
        // line is hidden and 25dp otherwise. At a density of 2.75, 25dp is 68 px after truncation.
        float heightDP = DeviceConfigs.IS_FOLD_DEVICE_WITH_SHELL ? 25 : (mHideGestureLine ? 20.5f : 25);
        float density = getResources().getDisplayMetrics().density;
        int heightPX = (int) (heightDP * density);
        Log.w(TAG, "getHotSpaceHeight   heightDP=" + heightDP + "   density=" + density + "   heightPX=" + heightPX);
        return heightPX;
    }
    
    public void setLauncher(BaseLauncher launcher) {
        mLauncher = launcher;
        // A null launcher also drops the crop, so the crop helpers, which all check for null,
        // become no-ops until setTopWindowCrop runs again. The exception is created only to log
        // the caller's stack.
        if (null == launcher) {
            Log.d(TAG, "setLauncher null", new Exception());
            mSmallWindowCrop = null;
        }
    }

    private void updateSmallWindowCrop(float x, float y, boolean supportBack) {
        // The crop is set up only once per gesture, in window mode 2, outside multi-window, when a
        // valid surface exists and shouldInitTopWindowCrop agrees. After that, every later call
        // just updates it.
        if (!isTopWindowInit() && mLauncher != null && mWindowMode == 2
                && shouldInitTopWindowCrop() && !DeviceConfigs.isInMultiWindowMode()
                && StateManager.Companion.getInstance().hasValidSurface()) {
            // The extra checks are applied only when the crop is first set up. Once it is
            // initialized, updates continue even if small-window support changes in the middle of
            // the gesture.
            if (isSupportSmallWindow && isSupportSmallWindowByRotation() && mCalculator.isBottomPositionGesture()) {
                initTopWindowCrop();
                updateTopWindowCrop(x, y, supportBack);
            }
        } else if (isTopWindowInit()) {
            updateTopWindowCrop(x, y, supportBack);
        }
    }

    private boolean hasTopWindowCrop() {
        return !DeviceUtils.isMiuiLiteV2()
                && RecentsAndFSGestureUtils.canTaskEnterMiniSmallWindow(getContext(), mRunningTaskInfo,
                        mRunningTaskComponentName.getPackageName(), mRunningTaskId, mRunningTaskUserId)
                && SmallWindowConfig.isSupportSmallWindow();
    }

    private boolean isSupportSmallWindowByRotation() {
        int homeRotation = getHomeRotation();
        int displayRotation = mLauncher.getCurrentDisplayRotation();
        Log.d(TAG, "isSupportByRotation: homeRotation= " + homeRotation + "; displayRotation= "
                + displayRotation);
        // Only fold devices in large-screen mode compare rotations. A mismatch between home and
        // display rotation means the app forces an orientation, and such apps get no small window.
        if (DeviceTypeUtils.isFoldDevice() && Application.getInstance().isInFoldLargeScreenMode()) {
            if (displayRotation == Surface.ROTATION_0 && homeRotation != Surface.ROTATION_0) {
                Log.d(TAG, "isSupportByRotation: Applications that force vertical screens do not support");
                return false;
            } else if (displayRotation != Surface.ROTATION_0 && homeRotation == Surface.ROTATION_0) {
                Log.d(TAG, "isSupportByRotation: Applications that force horizontal screens do not support");
                return false;
            }
        }
        return true;
    }

    private void initTopWindowCrop() {
        Log.d(TAG, "NavStubView::initTopWindowCrop");
        if (mSmallWindowCrop == null) {
            return;
        }
        mSmallWindowCrop.setVisibility(View.VISIBLE);
        mSmallWindowCrop.initTopWindowCrop(isLandscapeVisually(), mScreenWidth, mScreenHeight);
    }

    private boolean shouldInitTopWindowCrop() {
        // Setting up the crop needs the recents remote animation to be running, and either a hold
        // or more than 40% gesture progress. It is refused when the app handles the gesture itself
        // or when recents is disabled.
        return isRecentsRemoteAnimStarted() && (mIsAppHold || mCalculator.getPer() > 0.4F) && !mIsAppHandleGesture && !isRecentsDisabled();
    }

    private boolean isTopWindowInit() {
        return mSmallWindowCrop != null && mSmallWindowCrop.isInit();
    }

    private void updateTopWindowCrop(float x, float y, boolean supportBack) {
        if (mSmallWindowCrop == null) {
            return;
        }
        PointF velocity = mCalculator.getVelocity();
        int state = mSmallWindowCrop.updateState(x, y, (float) Math.hypot(velocity.x, velocity.y), supportBack);
        Log.d(TAG, "updateTopWindowCrop state= " + state);
        // An updateState result of 1 enters the hold state and 0 exits it. Any other value leaves
        // the state as it is. Both changes go through the handler, so the event reaches
        // StateManager on the handler's thread and not inside the touch callback.
        if (state == 1) {
            // enter the top window hold state
            mHandler.sendMessage(mHandler.obtainMessage(259));
        } else if (state == 0) {
            // exit the top window hold state
            mHandler.sendMessage(mHandler.obtainMessage(270));
        }
    }

    private void resetTopWindowCrop() {
        Log.d(TAG, "NavStubView::resetTopWindowCrop");
        if (mSmallWindowCrop != null) {
            mSmallWindowCrop.resetTopWindowCrop();
        }
    }

    private void exitTopWindowCrop() {
        Log.d(TAG, "NavStubView::exitTopWindowCrop");
        if (mSmallWindowCrop != null) {
            mSmallWindowCrop.exitTopWindowCrop();
        }
    }

    private boolean isStartTopWindow() {
        // The hold state is read only after the crop reports that it is initialized. The null
        // check repeats the one already inside isTopWindowInit.
        return isTopWindowInit() && mSmallWindowCrop != null && mSmallWindowCrop.isInHoldState();
    }

    private void startTopWindow(ActivityManager.RunningTaskInfo runningTaskInfo) {
        if (mSmallWindowCrop == null) {
            return;
        }
        Log.d(TAG, "NavStubView::startTopWindow = " + mSmallWindowCrop.isInHoldState());
        mSmallWindowCrop.startTopWindow(mSmallWindowCrop.getCurrentApp(), runningTaskInfo);
    }

    private void notifyAccessibilityButtonClicked(int displayId) {
        MiuiSystemUiProxyWrapper.INSTANCE.notifyAccessibilityButtonClicked(displayId);
    }

    private void notifyAccessibilityButtonLongClicked() {
        MiuiSystemUiProxyWrapper.INSTANCE.notifyAccessibilityButtonLongClicked();
    }

    private boolean isAccessibilityMenuAvailable() {
        // These bit masks read mSystemUiFlags: 0x10 means the accessibility menu is available,
        // 0x20 the shortcut, 0x80 overview disabled and 0x100 home disabled.
        return (mSystemUiFlags & 0x10L) != 0;
    }

    private boolean isAccessibilityMenuShortcutAvailable() {
        return (mSystemUiFlags & 0x20L) != 0;
    }

    public boolean isHomeDisabled() {
        return (mSystemUiFlags & 0x100L) != 0;
    }

    public boolean isOverviewDisabled() {
        return (mSystemUiFlags & 0x80L) != 0;
    }

    private void setTopWindowCrop() {
        mSmallWindowCrop = mLauncher.getSmallWindow();
    }

    public void clearWhenLauncherDestroy() {
        mRunningTaskView = null;
    }

    public RectFSpringAnim getAppToHomeAnim2() {
        return mAppToHomeAnim2;
    }

    public void updateCurrentRect(RectF rect) {
        if (rect == null) {
            return;
        }
        // The incoming rect is adopted only when no current rect exists. Otherwise its values are
        // copied in, so the caller's object is never rotated in place once mCurRect exists.
        if (mCurRect == null) {
            mCurRect = rect;
        } else {
            mCurRect.set(rect);
        }
        calculateRotationRect(mCurRect);
    }

    public float getDimAlpha() {
        return mDimAlpha;
    }

    public void setPipAnimationTypeToAlpha() {
        MiuiSystemUiProxyWrapper.INSTANCE.setPipAnimationTypeToAlpha();
    }

    public int getScreenWidth() {
        return mScreenWidth;
    }

    public int getScreenHeight() {
        return mScreenHeight;
    }

    protected void resetSplitRatioBeforeHold() {
        // -1 means no split ratio was recorded before the hold.
        mSplitRatioBeforeHold = -1;
    }

    public float getSplitRatioBeforeHold() {
        return mSplitRatioBeforeHold;
    }

    private void exitFreeFormWindowIfNeeded() {
    }

    private boolean ignoreTouchPosition(int touchedPosition, int mode) {
        // Touch position 2 is ignored only in mode 1.
        return touchedPosition == 2 && mode == 1;
    }

    public static boolean isQuickSwitchInsidePairDirectionLeft(int orientation, int quickSwitch) {
        return orientation == 1 && quickSwitch == 1;
    }

    public static boolean isQuickSwitchInsidePairDirectionRight(int orientation, int quickSwitch) {
        return orientation == -1 && quickSwitch == -1;
    }

    private boolean useHomeSysUiFlags(float per) {
        // Home system UI flags apply once progress passes about 0.15.
        return per > 0.14999998F;
    }

    class HalfAppToRecentsInHalfSplitAnimatorListenerAdapter implements WindowAnimListener<RectFParams> {
        @Override
        public void onSurfaceEnd(Object currentParams) {
            enableChangeSplitRatio();
            setIsAnimatingToRecents(false);

            // The header reset, the unhiding and the clearing of mRunningTaskView all run together
            // on the main thread. The follow-up runnable is posted 20 ms later on the same
            // handler, so it runs after the unhide.
            TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
                if (mRunningTaskView != null) {
                    mRunningTaskView.setHeaderTranslationAndAlpha(0, 0, 1f);
                }
                mLauncher.getRecentsView().setRunningTaskHidden(mRunningTaskId, false);
                TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler().postDelayed(mHalfAppEnterRecentsRunnale, 20);
                mRunningTaskView = null;
            });

            AsyncTaskExecutorHelper.getEventBus().post(mCompleteEvent);
            mLauncher.onLaunchActivityProcessEnd();
            onHalfAppModeGestureEnd();
        }

        @Override
        public void onAnimationCancel(Object currentParams) {
            // Split-ratio changes are re-enabled on cancel as well as on end, so an interrupted
            // animation does not leave them locked.
            enableChangeSplitRatio();
        }
    }

    class HalfAppToRecentsAnimatorListenerAdapter implements WindowAnimListener<RectFParams> {

        @Override
        public void onSurfaceEnd(Object currentParams) {
            setIsAnimatingToRecents(false);

            TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
                if (mRunningTaskView != null) {
                    mRunningTaskView.setHeaderTranslationAndAlpha(0, 0, 1f);
                }
                mLauncher.getRecentsView().setRunningTaskHidden(mRunningTaskId, false);
                TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler().postDelayed(mHalfAppEnterRecentsRunnale, 20);
                mRunningTaskView = null;
            });

            switchToScreenshot(true);
            AsyncTaskExecutorHelper.getEventBus().post(mCompleteEvent);

            // The launch-process end is reported here only in half split mode. The half-split
            // listener reports it unconditionally.
            if (SoscSplitScreenController.getInstance().isHalfSplitMode()) {
                mLauncher.onLaunchActivityProcessEnd();
            }
            onHalfAppModeGestureEnd();
        }
    }

    class AppToRecentsAnimatorListenerAdapter implements WindowAnimListener<RectFParams> {
        public boolean skipScreenShot = false;

        @Override
        public void onAnimationStart(Object currentParams) {
            if (mRecentsAnimationListenerImpl != null) {
                DynamicIslandAnimInterruptHelper.INSTANCE.notifyAppToRecent(
                            mRecentsAnimationListenerImpl.mRemoteAnimationTargetSet);
            }
            if (mRunningTaskView != null) {
                final Task task = mRunningTaskView.getTask();
                // The blur thumbnail is turned off only when the running task is among the
                // animation's remote targets. That way the live surface, not a blurred copy, is
                // what shows during the move.
                if (task != null && task.key != null && mRecentsAnimationListenerImpl != null
                        && mRecentsAnimationListenerImpl.getTargetSet() != null
                        && mRecentsAnimationListenerImpl.getTargetSet().findTask(task.key.id) != null) {
                    mRunningTaskView.setShowBlurThumbnail(false);
                }
            }
            setPauseAdvanced(false);
            TraceUtils.beginSection("MHWAnimation#  AppToRecentsAnimFromGesture  # AppToRecentsAnimatorListenerAdapter:NavStubView");
            setIsAnimatingToRecents(true);
            final LaunchAppAndBackHomeAnimTarget launchAppAndBackHomeAnimTarget =
                    ConnectAnimManager.getInstance().getRemoteAnimTarget();
            if (launchAppAndBackHomeAnimTarget != null) {
                launchAppAndBackHomeAnimTarget.onEnterHomeAnimFinish();
            }
            // Either the recents view or its task stack may be absent, and then clip width is left
            // as it is.
            Optional.ofNullable(mLauncher.getRecentsView()).map(RecentsView::getTaskStackView)
                    .ifPresent(taskStackView -> taskStackView.setForceDisableClipWidth(true));
        }

        @Override
        public void onAnimationCancel(Object currentParams) {
            if (mRunningTaskView != null) {
                mRunningTaskView.setShowBlurThumbnail(true);
            }
            TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
                setPipAnimationTypeToAlpha();
                showRunningTaskView();
                mRunningTaskView = null;
            });
        }

        @Override
        public void onSurfaceEnd(Object currentParams) {
            setIsAnimatingToRecents(false);
            // The view is captured before the main-thread task clears mRunningTaskView, so the
            // blur flag still reaches the view that was animated.
            final TaskView launchAppRunningTaskView = mRunningTaskView;
            TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
                showRunningTaskView();
                mRunningTaskView = null;
            });
            if (launchAppRunningTaskView != null) {
                launchAppRunningTaskView.setShowBlurThumbnail(true);
            }
            // A caller can set skipScreenShot to keep the end of the animation from switching to
            // the screenshot.
            if (!skipScreenShot) {
                switchToScreenshot(true);
            }
            AsyncTaskExecutorHelper.getEventBus().post(mCompleteEvent);
            TraceUtils.endSection();
        }
    }

    private class H extends Handler {

        @Override
        public void handleMessage(Message msg) {
            MotionEvent ev = mDownEvent;
            switch (msg.what) {
                case 256: // MSG_CHECK_GESTURE_STUB_TOUCHABLE
                    // A started gesture or a missing down event means the touch is not a
                    // stationary press, so the check is dropped without passing anything through.
                    if (ev == null || mIsGestureStarted) {
                        return;
                    }
                    float diffX = mCalculator.getCurrX() - ev.getRawX();
                    float diffY = mCalculator.getCurrY() - ev.getRawY();
                    Log.d(TAG, "handleMessage MSG_CHECK_GESTURE_STUB_TOUCHABLE" + " diffX: " + diffX + " diffY: "
                            + diffY + " mDownX: " + ev.getRawX() + " mDownY: " + ev.getRawY());
                    // Only a press that stays within 30 px of the down point on both axes counts
                    // as a pass-through click, and it is re-posted as message 255 after any
                    // earlier pending one is dropped. For example, a down at (500, 2300) with the
                    // current point at (520, 2290) passes, while a current point at (500, 2250)
                    // does not.
                    if (Math.abs(diffX) <= 30.0F
                            && Math.abs(diffY) <= 30.0F) {
                        mHandler.removeMessages(255);
                        Message message = mHandler.obtainMessage(255);
                        mHandler.sendMessage(message);
                    }
                    break;
                case 257: // MSG_RESET_GESTURE_STUB_TOUCHABLE
                    mPendingResetStatus = false;
                    disableTouch(false);
                    Log.d(TAG, "handleMessage MSG_RESET_GESTURE_STUB_TOUCHABLE");
                    break;
                case 255: // MSG_THROUGH_PASS_CLICK
                    // The gesture may have begun between posting and handling, and in that case
                    // the click must stay with the gesture.
                    if (mIsGestureStarted) {
                        return;
                    }
                    Log.d(TAG, "handleMessage MSG_THROUGH_PASS_CLICK");
                    // Touch is disabled before the recents animation finishes, so no new stub
                    // gesture can begin while the event is handed back. Messages 260 and 257 are
                    // then timed off this moment: the injection follows at 100 ms and the
                    // re-enable at 400 ms.
                    disableTouch(true);
                    finishRecentsAnimation("disableTouch true");
                    sendMessageDelayed(obtainMessage(260), 100);
                    // The flag stays set from here until message 257 clears it. It marks the
                    // window in which touch is off and still waiting to be restored.
                    mPendingResetStatus = true;
                    sendMessageDelayed(obtainMessage(257), 400);
                    break;
                case 260: // pass the touch through to the app
                    // While a pointer is still down or moving, the saved down event is only
                    // cleared and nothing is injected. Injection happens only once the action has
                    // moved past these.
                    if (mCurrAction == MotionEvent.ACTION_MOVE || mCurrAction == MotionEvent.ACTION_DOWN
                            || mCurrAction == MotionEvent.ACTION_POINTER_DOWN) {
                        clearDownEvent();
                    } else if (isNeedInjectWithFinishCallBack()) {
                        mRecentsAnimationListenerImpl
                                .addFinishCallBack(() -> injectEvent(), 200);
                    } else {
                        injectEvent();
                    }
                    break;
                case 258: // replay a pointer event
                    // The event comes from the message itself rather than from mDownEvent. The
                    // handler owns it and recycles it right after replaying it, so the sender must
                    // not touch it afterwards.
                    ev = (MotionEvent) msg.obj;
                    onPointerEvent(ev);
                    ev.recycle();
                    break;
                case 259: { // enter the top window hold state
                    HapticFeedbackCompat.getInstance().performEnterRecent(NavStubView.this);
                    // The app rect starts as the full screen and the task-view parameters start
                    // from the current gesture progress, so the hold state begins from where the
                    // finger left the window.
                    final RectF appRect = new RectF(0, 0, mScreenWidth, mScreenHeight);
                    final TaskViewParamsInfo paramsInfo = new TaskViewParamsInfo(appRect, mRunningTaskIndex,
                            mHorizontalGap, useHorizontalStyleToInitTaskView(), true,
                            calculateDamping(), calculateResponse(), false, null,
                            new CornerRadii(mCalculator.getCurTaskRadius()),
                            mCalculator.getFullscreenProgress(), isQuickSwitchMode(), getQuickSwitchOrRunningTaskIndex(),
                            mCalculator.getPer(),
                            mWindowMode, mRunningTaskId, mTouchRange);
                    StateManager.Companion.getInstance().sendEvent(
                            new EnterTopWindowHoldStateEvent(
                            new EnterTopWindowHoldStateEventInfo(new TaskViewsParams(
                                    17, paramsInfo, null))));
                    break;
                }
                case 270: // exit the top window hold state
                    StateManager.Companion.getInstance().sendEvent(new ExitTopWindowHoldStateEvent());
                    break;
            }
        }
    }

}
