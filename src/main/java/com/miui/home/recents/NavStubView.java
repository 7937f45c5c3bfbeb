package com.miui.home.recents;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Trace;
import android.util.Log;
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
import com.miui.home.common.messages.recents.FsGestureStartEvent;
import com.miui.home.common.multithread.BackgroundThread;
import com.miui.home.common.utils.SoscUtils;
import com.miui.home.launcher.BaseLauncher;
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

public class NavStubView extends FrameLayout
        implements RecentsAnimationListenerImpl.SwipeAnimationListener,
        SmallWindowStateHelper.SmallWindowStateCallback, GestureSoscController.GestureSoscListener {
    GestureStateMachine mStateMachine;
    private BarFollowAnimationRunnerImpl mBarFollowAnimationRunnerImpl;

    enum ModeGesture {
        IDLE,
        APP_MODE_GESTURE,
        HALF_APP_MODE_GESTURE,
        HOME_MODE_GESTURE
    }

    public static final String TAG;
    private static int TOUCH_SLOP;
    private boolean isFromSmallWindow;
    private RectFSpringAnim mAppToAppAnim;
    private GestureHomeCalculator mCalculator;
    private boolean mCancelAppToAppAnim;
    private float mDimAlpha;
    private boolean mDisableHomeRecents;
    private boolean mDisableTouch;
    private RemoteAnimationTargetCompat[] mDockdividers;
    private MotionEvent mDownEvent;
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
    private boolean mIsHalfQuickSwitching;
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
    private int mQuickSwitchTaskIndex;
    private RecentsAnimationListenerImpl mRecentsAnimationListenerImpl;
    private ComponentName mRunningTaskComponentName;
    private int mRunningTaskId;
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
    WindowVisibilityObserver.WindowHandleGestureListener mWindowHandleGestureListener =
            new WindowVisibilityObserver.WindowHandleGestureListener() {
                @Override
                public void updateWindowHandleGestureState(boolean handleGesture) {
                    setWindowHandleGestureState(handleGesture);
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
    private RectF mCurRect = new RectF();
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
            // Clears both launch flags before the launched event goes out, so listeners see the
            // task launch as complete.
            setIsLaunchingTask(false);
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
    private final Runnable mEnterRecentsRunnable = () -> {
        // Nothing is reported when the app handles the gesture itself; the haptic tick fires only
        // in quick switch mode.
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

    /**
     * When the small window animation ends, the crop overlay switches its stroke, if that overlay
     * still exists.
     */
    class AppToSmallWindowAnimatorAdapter
            implements WindowAnimListener<RectFParams> {
        @Override
        public void onSurfaceEnd(Object target) {
            Log.d(TAG, "onAnimationEnd");
            if (mSmallWindowCrop != null) {
                mSmallWindowCrop.startStrokeSwitch();
            }
        }
    }

    /**
     * Holds the raw screen coordinates of the last event given; update returns the same instance,
     * so a caller that keeps it sees later updates.
     */
    class MotionEventPosition {
        float rawX;
        float rawY;

        public MotionEventPosition update(MotionEvent event) {
            rawX = event.getRawX();
            rawY = event.getRawY();
            return this;
        }
    }

}
