package com.miui.home.recents;
import android.app.ActivityOptions;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Trace;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import com.android.systemui.shared.recents.system.ActivityManagerWrapper;
import com.android.systemui.shared.recents.system.ActivityOptionsCompat;
import com.android.systemui.shared.recents.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.recents.utilities.ConnectAnimHelper;
import com.android.systemui.shared.recents.utilities.Utilities;
import com.miui.home.R;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.ApplicationConfig;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.RecentsAndFSGestureUtils;
import com.miui.home.launcher.anim.LaunchAppAndBackHomeAnimTarget;
import com.miui.home.launcher.common.BackgroundThread;
import com.miui.home.launcher.common.BlurUtils;
import com.miui.home.launcher.dock.v3.dependencies.GestureTriggerMode;
import com.miui.home.launcher.dock.v3.dependencies.GlobalGestureDispatcherImpl;
import com.miui.home.library.utils.CPUBooster;
import com.miui.home.recents.anim.ConnectAnimManager;
import com.miui.home.recents.anim.StateManager;
import com.miui.home.recents.breakableAnim.IconAndTaskBreakableAnimManager;
import com.miui.home.recents.event.GestureAppDownEventInfo;
import com.miui.home.recents.event.GestureAppFastDownEvent;
import com.miui.home.recents.event.ResetLauncherPropertyEvent;
import com.miui.home.recents.event.TaskLaunchedEvent;
import com.miui.home.recents.event.TaskLaunchedEventInfo;
import com.miui.home.recents.util.ClipAnimationHelper;
import com.miui.home.recents.util.RectFSpringAnim;
import com.miui.home.recents.util.WindowCornerRadiusUtil;
import com.miui.home.recents.views.RecentsTopWindowCrop;
import com.miui.home.recents.views.RecentsTopWindowDropTargetWorldCirculate;
import com.miui.launcher.utils.ActivityUtilsCompat;
import com.miui.launcher.utils.BoostHelper;
import java.lang.ref.WeakReference;
import java.util.function.Predicate;

public class GestureModeApp extends GestureMode implements RecentsAnimationListenerImpl.SwipeAnimationListener {
    protected static GestureModeAppInfo sGestureModeAppInfo = new GestureModeAppInfo();
    private Predicate<MotionEvent> mEventReceiver;
    protected boolean mIgnoreInputConsumer;
    private boolean mIsDarkMode;
    protected boolean mIsStartGesture;
    private boolean mIsSupportPushAppEnterWorldCirculate;
    protected boolean mIsTouching;
    protected long mLastTouchTime;
    private WeakReference<LaunchAppAndBackHomeAnimTarget> mLaunchAppAndBackHomeAnimTargetRef;
    protected boolean mNeedBreakOpenAnim;
    protected boolean mNeedCreateDimLayer;
    protected RemoteAnimationTargetCompat[] mNonAppTargets;
    protected RecentsAnimationListenerImpl mRecentsAnimationListenerImpl;
    protected ComponentName mRunningTaskComponentName;
    protected int mRunningTaskId;
    protected int mRunningTaskUserId;
    private int mUpTypeBeforeRecentsAnimStart;
    protected GlobalGestureDispatcherImpl mGlobalGestureDispatcher;
    protected WindowManager mWindowManager;
    protected final ClipAnimationHelper.TransformParams mTransformParams;
    protected final ClipAnimationHelper.TransformParams mHomeTransformParams;
    protected float mTaskViewRadius;
    protected AntiMistakeTouchView mAntiMistakeTouchView;

    @Override
    GestureTriggerMode triggerMode() {
        return GestureTriggerMode.APP;
    }

    public GestureModeApp(GlobalGestureDispatcherImpl globalGestureDispatcher) {
        mGlobalGestureDispatcher = globalGestureDispatcher;
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_HOME)
                .setPackage(Application.getInstance().getPackageName());
        // This assumes the package resolves its own home activity. A null result here would throw
        // when reading activityInfo.
        ResolveInfo launcherInfo = Application.getInstance().getPackageManager().resolveActivity(launcherIntent, 0);
        ComponentName launcherComponentName = new ComponentName(Application.getInstance().getPackageName(), launcherInfo.activityInfo.name);
        // The home intent is reused for every recents start, and the animation extras are put on
        // it or removed from it each time.
        mHomeIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .setComponent(launcherComponentName)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent intent = new Intent().setPackage(mContext.getPackageName());
        mRecentsPendingIntent = PendingIntent.getActivity(mContext, 0, intent,
                50331656);
        mTransformParams = new ClipAnimationHelper.TransformParams();
        mHomeTransformParams = new ClipAnimationHelper.TransformParams();
        mAntiMistakeTouchView = new AntiMistakeTouchView(mContext);
        mTaskViewRadius = WindowCornerRadiusUtil.getTaskViewCornerRadius();
        updateTopWindowCrop();
    }

    public boolean mReLoadTaskFinished = false;
    protected RectF mCurRect = new RectF();
    protected RectF mRotationCurRect = new RectF();
    protected boolean mPendingResetTaskView = false;

    private enum QueryTaskSupportSmallWindowState {
        IDLE, RUNNING, FINISH
    }

    protected boolean mIsShowRecents = false;
    protected boolean mIsAppHandleGesture = false;
    private boolean mIsAppWaitTimeOut = false;
    private boolean mIsStartRecentsWaitCallback = false;
    private volatile boolean mIsFirstRecentsMove = false;
    private volatile boolean mIsQuickSwitchMode;
    private Handler mSmallWindowCropHandler;
    private final RectF mHomeRotationStartRectF = new RectF();
    private final RectF mAppToHomeRotationTargetRectF = new RectF();
    private boolean mIsRecentAnimationCanceled = false;
    private final RectF mPreRect = new RectF();
    private long mSwipeUpStartTimeMs;
    private PendingIntent mRecentsPendingIntent;
    private Intent mHomeIntent;
    private RecentsTopWindowCrop mTopWindowCrop;

    private void checkTopWindowCrop() {
        // The inflated crop view is rebuilt only when the global config flag differs from the
        // cached one.
        if (mIsSupportPushAppEnterWorldCirculate != ApplicationConfig.sIsSupportPushAppEnterWorldCirculate) {
            updateTopWindowCrop();
        }
    }

    private void updateTopWindowCrop() {
        // Top window cropping requires both the global config and supportTopWindowCrop.
        mIsSupportPushAppEnterWorldCirculate = ApplicationConfig.sIsSupportPushAppEnterWorldCirculate
                && supportTopWindowCrop();

        if (mIsSupportPushAppEnterWorldCirculate) {
            mTopWindowCrop = (RecentsTopWindowCrop) LayoutInflater.from(mContext).inflate(
                    R.layout.recents_top_window_drop_target_world_circulate, null);
            mTopWindowCrop.setOnStateChangedListener((key, value) -> {
                if (value == 3) {
                    getTopWindowCropHandler().sendMessage(getTopWindowCropHandler()
                            .obtainMessage(259));
                }
            });
            setupTopWindowCrop();
        }
    }

    @Override
    public void setGestureTouchEventTracker(GestureTouchEventTracker gestureTouchEventTracker) {
        super.setGestureTouchEventTracker(gestureTouchEventTracker);
        setupTopWindowCrop();
    }

    private void setupTopWindowCrop() {
        // Setup needs the crop view and the tracker. It is called both after inflation and when
        // the tracker is set, so whichever comes last completes it.
        if (!mIsSupportPushAppEnterWorldCirculate || mTopWindowCrop == null || mTracker == null) {
            return;
        }
        RecentsTopWindowDropTargetWorldCirculate recentsTopWindowDropTargetWorldCirculate =
                (RecentsTopWindowDropTargetWorldCirculate) mTopWindowCrop;
        // A non-null finish callback marks the view as already wired, so the callbacks are bound
        // once.
        if (recentsTopWindowDropTargetWorldCirculate.getFinish() == null) {
            recentsTopWindowDropTargetWorldCirculate.setCurTaskRadius(mTracker::getCurTaskRadius)
                    .setCurTaskFullscreenProgress(mTracker::getCurTaskFullscreenProgress)
                    .setFinish(this::finish)
                    .setUpdateWindowPosition(this::updateTaskPosition);
        }
    }

    @Override
    public void updateGestureOperations() {
        BaseRecentsImpl baseRecents = Application.getLauncherApplication().getRecentsImpl();
        // Single-finger bottom up is added when the nav bar is shown or the gesture line is
        // hidden. Bottom left and right also need a visible gesture line.
        if (baseRecents != null && (baseRecents.isShowNavBar() || baseRecents.isHideGestureLine())) {
            addGestureOperation(GestureOperationHelper.BOTTOM_1_UP);
            if (!baseRecents.isHideGestureLine() && RecentsAndFSGestureUtils.isSupportQuickSwitchGesture()) {
                addGestureOperation(GestureOperationHelper.BOTTOM_1_LEFT);
                addGestureOperation(GestureOperationHelper.BOTTOM_1_RIGHT);
            }
        }
        // Three- and four-finger gestures need multi-finger support or a shown nav bar. Left and
        // right variants also need quick switch support.
        if (baseRecents != null && (baseRecents.isMultiFingerSlideSupport() || baseRecents.isShowNavBar())) {
            addGestureOperation(GestureOperationHelper.SCREEN_3_UP);
            addGestureOperation(GestureOperationHelper.SCREEN_4_UP);

            if (RecentsAndFSGestureUtils.isSupportQuickSwitchGesture()) {
                addGestureOperation(GestureOperationHelper.SCREEN_3_LEFT);
                addGestureOperation(GestureOperationHelper.SCREEN_3_RIGHT);
                addGestureOperation(GestureOperationHelper.SCREEN_4_LEFT);
                addGestureOperation(GestureOperationHelper.SCREEN_4_RIGHT);
            }
        }
    }

    protected int mTouchRange = 2;

    public void setTouchRange(int range) {
        Log.v("MiuiPadHome_GestureModeApp", "setTouchRange : " + range);
        mTouchRange = range;
    }

    protected int mSoscState = -1;

    public void setSoscState(int state) {
        mSoscState = state;
    }

    /**
     * State 2 counts as split mode. States 0 and 1 count as half-split, and -1 is the initial
     * value.
     */
    protected boolean isSoscGestureStartInSplitMode() {
        return mSoscState == 2;
    }

    protected boolean isSoscGestureStartInHalfSplitMode() {
        return mSoscState == 0 || mSoscState == 1;
    }

    @Override
    public void onRecentsAnimationStart(RecentsAnimationListenerImpl listenerImpl) {
        ConnectAnimHelper.getInstance().setRequestingAnimation(false);
        // If the up gesture was handled and timed out before the remote animation started, this
        // late start is finished at once. The flag is then cleared so the next start proceeds
        // normally.
        if (mIsAppWaitTimeOut) {
            finishRecentsActivityDirectly();
            mIsAppWaitTimeOut = false;
            return;
        }
        onRecentsAnimationStartHandleDockiDivider(listenerImpl);
        if (mIsTouching) {
            enableInputProxy();
        }
        mIsFirstRecentsMove = true;
        tryPerformAppToAppAnimByKeyboard();
        if (!StateManager.Companion.getInstance().isFastLaunch()) {
            // Replays an up that arrived before the animation was ready. On the fast-launch path
            // the replay comes from onRecentsCalled instead.
            performActionUpIfUpBeforeRecentsAnimStart(0);
        }
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> setStartRecentsWaitCallback(false));
        // Removing before posting keeps at most one pending screenshot switch. Posting at the
        // front of the queue lets it run ahead of queued background work.
        BackgroundThread.removeCallbacks(switchToScreenshotRunnable);
        BackgroundThread.postAtFrontOfQueue(switchToScreenshotRunnable);
    }

    private Runnable switchToScreenshotRunnable = () -> {
        switchToScreenshot();
        Log.i("MiuiPadHome_GestureModeApp", "onRecentsAnimationStart before send MSG_ON_RECENT_ANIM_START");
    };

    private Matrix mMatrix = new Matrix();
    private float[] mMatrixArray = new float[9];
    private int[] mCropArray = new int[4];

    private Runnable mStartRecentsAnimationRunnable = () -> {
        Trace.beginAsyncSection("startRecentsTransition", 0);
        // Boosts only the calling thread, for 500 ms.
        CPUBooster.getInstance().boostThreadLevel(new int[]{android.os.Process.myTid()}, 500, 2);
        BoostHelper.getInstance().setTurboSchedActionWithPriority(new int[]{android.os.Process.myTid()}, 500L);
        RectFSpringAnim currentAnim = IconAndTaskBreakableAnimManager.getInstance().getCurrentAnim();
        // Break-open mapping is used only when a breakable animation is running and the connect
        // animation path is off. Every other case strips the extras from the reused home intent.
        if (mNeedBreakOpenAnim && currentAnim != null && !ConnectAnimManager.USE_CONNECT_ANIM) {
            RectF currentRect = new RectF();
            currentRect.set(currentAnim.getCurrentRectF());
            // Both widths must be positive before dividing by them; otherwise the extras are
            // cleared so the home activity never receives a stale or undefined matrix.
            if (currentRect.width() > 0 && getSourceStackBounds() != null && getSourceStackBounds().width() > 0) {
                // Map the task bounds onto the running break-open animation rect and pass it to the home activity
                float targetHWRatio = currentRect.height() / currentRect.width();
                // Gives the rect the same aspect ratio as the task bounds, so a FILL mapping
                // scales uniformly. For 1000x2000 bounds and a 300-wide rect, the height becomes
                // 600.
                currentRect.bottom = currentRect.top + currentRect.width()
                        * getSourceStackBounds().height() / getSourceStackBounds().width();
                // The matrix and the arrays are fields reused on every start, so the reset keeps
                // earlier transforms from accumulating.
                mMatrix.reset();
                mMatrix.setRectToRect(new RectF(getSourceStackBounds()), currentRect, Matrix.ScaleToFit.FILL);
                mMatrix.getValues(mMatrixArray);
                mCropArray[0] = 0;
                mCropArray[1] = 0;
                mCropArray[2] = getSourceStackBounds().width();
                // The crop keeps the full task width and uses the animation's ratio for height.
                // For 1000-wide bounds and a ratio of 1.5, the crop is 0,0,1000,1500.
                mCropArray[3] = (int) (targetHWRatio * getSourceStackBounds().width());
                float currentRadiusValue = currentAnim.getCurrentRadius();
                mHomeIntent.putExtra("KEY_RECENTSANIMATION_MATRIX", mMatrixArray)
                        .putExtra("KEY_RECENTSANIMATION_CROP", mCropArray)
                        .putExtra("KEY_RECENTSANIMATION_RADIUS", currentRadiusValue);
            } else {
                removeRecentsAnimationExtra();
            }
        } else {
            removeRecentsAnimationExtra();
        }

        if (Utilities.atLeastAndroidU()) {
            ActivityOptions activityOptions = ActivityUtilsCompat.makeBackgroundActivityAllowedOptions();
            activityOptions.setPendingIntentBackgroundActivityStartMode(
                    ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED);
            // Launch as transient unless the running task is the home task
            if (mRunningTaskInfo == null ||
                    !ActivityManagerWrapper.getInstance().isHomeTask(mRunningTaskInfo)) {
                ActivityOptionsCompat.setTransientLaunch(activityOptions);
            }
            ActivityOptionsCompat
                    .setSourceInfo(activityOptions, 4, mSwipeUpStartTimeMs);

            SystemUiProxyWrapper systemUiProxyWrapper = SystemUiProxyWrapper.INSTANCE.getNoCreate();
            // If the proxy is not created yet, the recents activity is not started, and the
            // wait-callback flag is set to false.
            boolean startActivity = systemUiProxyWrapper == null ? false : systemUiProxyWrapper.startRecentsActivity(mRecentsPendingIntent,
                    mHomeIntent, activityOptions,
                    mRecentsAnimationListenerImpl);
            setStartRecentsWaitCallback(startActivity);
        } else {
            ActivityManagerWrapper.getInstance()
                    .startRecentsActivity(mHomeIntent, null, mRecentsAnimationListenerImpl);
        }
        // The fast-down event is sent only after recents has been initialized. Its callback
        // cancels the pending start runnable before replaying the up.
        if (StateManager.Companion.getInstance().hasRecentInit()) {
            StateManager.Companion.getInstance().sendEvent(new GestureAppFastDownEvent(new GestureAppDownEventInfo(isGestureHalf(), false,
                    new RecentsAnimationListenerImpl.RecentsAnimListener() {
                        @Override
                        public void onRecentsCalled() {
                            removeRecentsAnimStartRunable();
                            performActionUpIfUpBeforeRecentsAnimStart(0);
                        }
                    }, isGestureHalf())));
        }
        Trace.endAsyncSection("startRecentsTransition", 0);
    };

    private int mBlockNum = 0;
    private boolean mIsExceedBlockNum = false;
    private Runnable mStartRecentsWaitCallbackTimeOut = new Runnable() {
        @Override
        public void run() {
            mIsStartRecentsWaitCallback = false;
            Log.d("MiuiPadHome_GestureModeApp", "mStartRecentsWaitCallback, time out.");
        }
    };

    private Runnable mCancelRecentsAnimationRunnable = () ->
            ActivityManagerWrapper.getInstance().cancelRecentsAnimation(true);

    private final Runnable mPerformActionUpIfUpBeforeRecentsAnimStartRunable = new Runnable() {
        @Override
        public void run() {
            // A value of -1 means no up is pending. The value is reset after handling, so the up
            // is replayed only once.
            if (mUpTypeBeforeRecentsAnimStart != -1) {
                // Keyboard-driven gestures skip the synthetic final move event.
                if (!mTracker.isKeyboardEventTracker()) {
                    sendAppMoveEvent(true, false);
                }
                actionUpAppDrag(mUpTypeBeforeRecentsAnimStart);
                // If the remote animation has not started yet, the flag is set so that
                // onRecentsAnimationStart finishes the recents activity instead of running the
                // gesture.
                if (!isRecentsRemoteAnimStarted()) {
                    mIsAppWaitTimeOut = true;
                    Log.e("MiuiPadHome_GestureModeApp", "performActionUpIfUpBeforeRecentsAnimStart: is app wait time out");
                }
                mUpTypeBeforeRecentsAnimStart = -1;
            }
        }
    };

    protected RectFSpringAnim mBreakOpenRectFAnim;
    Runnable finishBreakOpenAnimRunnable = () -> {
        if (mLauncher.getAppTransitionManager() instanceof QuickstepAppTransitionManagerImpl) {
            ((QuickstepAppTransitionManagerImpl) mLauncher.getAppTransitionManager()).doAnimationFinish();
        }
    };

    ViewTreeObserver.OnGlobalLayoutListener mTaskStackViewLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // The listener removes itself first, so it runs once per registration even though
            // later layout passes would otherwise trigger it again.
            mLauncher.getRecentsView().getTaskStackView().getViewTreeObserver().removeOnGlobalLayoutListener(mTaskStackViewLayoutListener);
            if (mLauncher.getRecentsContainer() != null) {
                mLauncher.getRecentsContainer().setAlpha(1.0f);
            }
            // The running task is hidden and its stack index is recorded before the task view is
            // positioned. The positioning and the drag move both depend on that index.
            mLauncher.getRecentsView().setRunningTaskHidden(mRunningTaskId, true);
            mTracker.setRunningTaskIndex(
                    mLauncher.getRecentsView().getTaskStackView().getStackIndexFromTaskId(mRunningTaskId));
            mReLoadTaskFinished = true;
            updateTaskViewToInitPosition(false);
            if (mTracker.isStartGesture()) {
                actionMoveAppDrag(true);
            }
            // A reset requested before the reload finished is applied here, once the task stack
            // has laid out.
            if (mPendingResetTaskView) {
                mTracker.resetTaskView(!needDelayBlur(), getQuickSwitchOrRunningTaskIndex());
            }
        }
    };

    ViewTreeObserver.OnGlobalLayoutListener mRecentsViewLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // This is one-shot, like the task stack listener.
            mLauncher.getRecentsView().getViewTreeObserver().removeOnGlobalLayoutListener(mRecentsViewLayoutListener);
            updateTaskViewToInitPosition(false);
        }
    };

    Runnable onClosingAnimConnectEndRunnable = () -> {
        if (isRecentsLoaded()) {
            mLauncher.getRecentsView().setRunningTaskHidden(mRunningTaskId, false);
        }
        onAppModeGestureEnd();
        GestureSoscController.getInstance().stopForbidGesture();
        GestureSoscController.getInstance().stopForbidLaunchSplit();
    };

    Runnable mResumeLastTaskRunnable = () -> {
        if (isRecentsLoaded()) {
            mLauncher.getRecentsView().setRunningTaskHidden(mRunningTaskId, false);
        }
        resetLauncherProperty();
        GestureSoscController.getInstance().stopForbidGesture();
        GestureSoscController.getInstance().stopForbidLaunchSplit();
    };

    private boolean mDisableUpdateStatusBarClock = false;
    private Runnable enableUpdateStatusBarClockRunnable = () -> mDisableUpdateStatusBarClock = false;

    private boolean mIsLaunchingNewTask = false;
    /**
     * Reports the launched task before clearing the launching flag and resetting launcher
     * properties.
     */
    Runnable mFinishRunnable = new Runnable() {
        @Override
        public void run() {
            StateManager.Companion.getInstance().sendEvent(new TaskLaunchedEvent(new TaskLaunchedEventInfo(isGestureHalf(), mRunningTaskId)));
            setIsLaunchingTask(false);
            resetLauncherProperty(true);
        }
    };

    protected boolean isPerformAppToRecentsOnce = false;

    Runnable mEnterRecentsRunnale = new Runnable() {
        @Override
        public void run() {
            finish(true, null);
            if (needDelayBlur()) {
                BlurUtils.fastBlurWhenGestureResetTaskView(mLauncher, false);
            }
        }
    };

    private Runnable mGoToNormalStartRunnable = () -> {
        Launcher launcher = Application.getLauncher();
        if (launcher != null) {
            // The reset event is sent only when the launcher is already in NORMAL state, because
            // the state change that follows would not trigger it.
            if (mLauncher.isInState(LauncherState.NORMAL)) {
                StateManager.Companion.getInstance().sendEvent(new ResetLauncherPropertyEvent());
            }
            launcher.disableChangeSplitRatioOnce();
            launcher.getStateManager().goToState(LauncherState.NORMAL, false);
        }
    };

    private QueryTaskSupportSmallWindowState mQueryTaskSupportSmallWindowState = QueryTaskSupportSmallWindowState.IDLE;

    Runnable mRemoveTopViewRunnable = new Runnable() {
        @Override
        public void run() {
            // Removal can throw if the view is not attached. The error is logged so the runnable
            // never propagates it.
            try {
                Log.d("MiuiPadHome_GestureModeApp", "mRemoveSmallViewRunnable");
                mWindowManager.removeViewImmediate(mTopWindowCrop);
            } catch (Exception e) {
                Log.e("MiuiPadHome_GestureModeApp", "exitSmallWindowCrop error");
            }
        }
    };
}
