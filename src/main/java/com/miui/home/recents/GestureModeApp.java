/*
 * Drives the swipe that starts over a foreground app. On gesture start it records the running task
 * and starts a recents animation on a background executor. While the window follows the finger it
 * streams move events to StateManager. On release, the tracker's up type selects performAppToApp,
 * performAppToHome or performAppToRecents, and each builds rect and task-view parameters and sends
 * one event to StateManager. Flags such as mIsShowRecents and the recents listener are shared by
 * the main, gesture and background executors, so launcher view work is posted to the main thread.
 * A handler on a background looper drives the top-window crop overlay.
 */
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
import com.miui.home.common.animate.LaunchAppAndBackHomeAnimTarget;
import com.miui.home.launcher.common.BackgroundThread;
import com.miui.home.launcher.common.BlurUtils;
import com.miui.home.launcher.dock.v3.dependencies.GestureTriggerMode;
import com.miui.home.launcher.dock.v3.dependencies.GlobalGestureDispatcherImpl;
import com.miui.home.library.utils.CPUBooster;
import com.miui.home.library.utils.PkgUtils;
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
import com.miui.home.recents.util.WindowAnimParams;
import com.miui.home.recents.anim.windowanim.WindowAnimListener;
import com.android.systemui.shared.recents.utilities.CornerRadii;
import com.miui.home.recents.util.WindowCornerRadiusUtil;
import com.miui.home.recents.views.RecentsTopWindowCrop;
import com.miui.home.recents.views.RecentsTopWindowDropTargetWorldCirculate;
import com.miui.launcher.utils.ActivityUtilsCompat;
import com.miui.launcher.utils.BoostHelper;
import java.lang.ref.WeakReference;
import java.util.function.Predicate;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.View;
import com.android.systemui.shared.recents.sosc.SoscSplitScreenController;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.allapps.LauncherModeController;
import com.miui.home.common.hapticfeedback.HapticFeedbackCompat;
import com.miui.home.common.messages.LauncherLifecycleMessage;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.recents.event.AppDockSwipe;
import com.miui.home.recents.event.GestureEnterAppHoldEvent;
import com.miui.home.recents.event.GestureEnterAppHoldEventInfo;
import com.miui.home.recents.messages.GestureModeAppMultiTouchEvent;
import com.miui.home.recents.util.RemoteAnimationTargetSet;
import com.miui.home.recents.util.RotationHelper;
import com.miui.home.recents.util.StateBroadcastUtils;
import com.miui.home.recents.util.TimeOutBlocker;
import com.miui.home.smallwindow.SmallWindowStateHelper;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import android.app.ActivityManager;
import android.provider.Settings;
import com.android.systemui.shared.recents.utilities.RemoteAnimationFinishCallbackManager;
import com.miui.home.recents.event.GestureAppDownEvent;
import com.miui.home.recents.event.GestureQuickDownEvent;
import com.miui.home.recents.messages.FsGestureEnterRecentsPrepareEvent;
import com.miui.home.recents.messages.FsGestureModeAppTouchUpEvent;
import com.miui.home.recents.messages.GestureModeAppStateEvent;
import com.miui.home.recents.util.BoostRtHelper;
import com.miui.launcher.utils.LauncherUtils;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.TaskStack;
import com.miui.home.launcher.util.CoordinateTransforms;
import com.miui.home.recents.anim.TaskViewParamsInfo;
import com.miui.home.recents.event.GestureAppMoveEvent;
import com.miui.home.recents.event.GestureAppMoveEventInfo;
import com.miui.home.recents.views.RecentsView;
import com.miui.home.recents.views.TaskStackView;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import android.text.TextUtils;
import android.view.Surface;
import com.android.systemui.shared.recents.system.SyncRtSurfaceTransactionApplierCompat;
import com.miui.home.launcher.AnalyticalDataCollectorForRecents;
import com.miui.home.launcher.dock.v3.dependencies.GlobalGesture;
import com.miui.home.recents.anim.RectFParams;
import com.miui.home.recents.anim.TaskViewsParams;
import com.miui.home.recents.event.AppToAppEvent;
import com.miui.home.recents.event.ForceStopTransitionEvent;
import com.miui.home.recents.event.GestureAppUpEventInfo;
import com.miui.home.recents.views.TaskView;
import java.util.Set;
import miui.app.MiuiFreeFormManager;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.common.utils.DeviceLevelUtils;
import com.miui.home.launcher.pin.PinAppManger;
import com.miui.home.launcher.util.ClosingAppInfo;
import com.miui.home.launcher.util.WidgetTypeIconAnimHelper;
import com.miui.home.recents.event.AppToRecentEvent;
import com.miui.home.recents.messages.DockAppToHomeEvent;
import android.graphics.drawable.Drawable;
import com.android.systemui.shared.recents.model.ThumbnailData;
import com.miui.home.launcher.PathDataIconUtil;
import com.miui.home.launcher.anim.StatusBarIconTypeAnimHelper;
import com.miui.home.launcher.anim.StatusBarIconTypeAnimTarget;
import com.miui.home.launcher.util.PauseAdvancedHelper;
import com.miui.home.recents.event.AppToHomeEvent;
import android.os.Looper;
import android.os.Message;
import com.miui.home.common.multithread.UiThreadHelper;
import com.miui.home.recents.messages.FsGestureEnterRecentsCompleteEvent;
import com.miui.home.recents.util.TraceUtils;
import com.miui.home.recents.views.TaskViewTransform;

/**
 * Implements SwipeAnimationListener so that the RecentsAnimationListenerImpl created in
 * startRecentsAnimation can call onRecentsAnimationStart, onRecentsAnimationCanceled and
 * onTaskAppeared back on this object.
 */
public class GestureModeApp extends GestureMode implements RecentsAnimationListenerImpl.SwipeAnimationListener {
    /**
     * Static, so every GestureModeApp instance shares the last-position index that performAppToApp
     * records and getTaskIndexToSwitch reads back when a keyboard switch has no right-hand
     * neighbour.
     */
    protected static GestureModeAppInfo sGestureModeAppInfo = new GestureModeAppInfo();
    /**
     * Receives the events that onInputConsumerEvent forwards. enableInputProxy points it at the
     * launcher root view, and performAppToRecents swaps it to the recents container. When it is
     * null, forwarded events are dropped.
     */
    private Predicate<MotionEvent> mEventReceiver;
    /**
     * While true, onInputConsumerEvent swallows every event without forwarding it.
     * disableInputProxy and the start of an app-to-app animation set it, and enableInputProxy
     * clears it.
     */
    protected boolean mIgnoreInputConsumer;
    private boolean mIsDarkMode;
    /**
     * Set in onStartGesture after all early-return checks pass, and cleared by
     * onAppModeGestureEnd. Up events are ignored while it is false, and modifyTransformVisible
     * only adjusts transforms while it or a pending keyboard switch is set.
     */
    protected boolean mIsStartGesture;
    private boolean mIsSupportPushAppEnterWorldCirculate;
    /**
     * True from a successful gesture start until the finger lifts. onRecentsAnimationStart only
     * enables the input proxy while it is still set; after release, the chosen outcome enables the
     * proxy itself.
     */
    protected boolean mIsTouching;
    /**
     * Uptime of the last anti-mistake prompt. isTriggerMistakeTouch and handleMistakeTouch compare
     * it against a 2000 ms window, so the prompt is not re-shown for every swipe inside that
     * window.
     */
    protected long mLastTouchTime;
    /**
     * Weak reference to the home-animation target chosen in startAppToHomeAnim2. finishAppToHome
     * clears it and sets it to null so that a finished icon or widget is not kept alive.
     */
    private WeakReference<LaunchAppAndBackHomeAnimTarget> mLaunchAppAndBackHomeAnimTargetRef;
    /**
     * Recomputed by breakOpenAnimIfNeeded at each app-mode start. When it is set, the start
     * runnable maps the source bounds onto the running open animation's rect for the home intent,
     * and cancelBreakOpenRectFAnim finishes that animation through the transition manager instead
     * of cancelling mBreakOpenRectFAnim.
     */
    protected boolean mNeedBreakOpenAnim;
    protected boolean mNeedCreateDimLayer;
    /**
     * Divider targets that are hidden when a multi-task recents animation starts.
     * performAppToAppAnimationEnd shows them again when the switch lands back on the same task or
     * is cancelled.
     */
    protected RemoteAnimationTargetCompat[] mNonAppTargets;
    /**
     * Listener for the current recents animation. Each startRecentsAnimation call finalizes the
     * previous one and replaces it. Its mIsStart and merged-animation flags are the only input to
     * isRecentsRemoteAnimStarted.
     */
    protected RecentsAnimationListenerImpl mRecentsAnimationListenerImpl;
    protected ComponentName mRunningTaskComponentName;
    /**
     * Derived from mRunningTaskInfo in getRunningTaskInfo at each app-mode start. It is used to
     * hide or show the running card, to take screenshots and in every event info sent to
     * StateManager.
     */
    protected int mRunningTaskId;
    protected int mRunningTaskUserId;
    /**
     * -1 means no release is pending. Otherwise it holds the up type recorded by
     * actionUpAppWaitToDrag until the delayed replay runnable consumes it and sets it back to -1.
     */
    private int mUpTypeBeforeRecentsAnimStart;
    protected GlobalGestureDispatcherImpl mGlobalGestureDispatcher;
    protected WindowManager mWindowManager;
    /**
     * Reused for every app-window transform applied in updateTaskPosition. Its sync transaction
     * applier is installed by setSyncTransactionApplier and removed at each app-mode start by
     * cancelSyncTransactionApplier.
     */
    protected final ClipAnimationHelper.TransformParams mTransformParams;
    protected final ClipAnimationHelper.TransformParams mHomeTransformParams;
    protected float mTaskViewRadius;
    protected AntiMistakeTouchView mAntiMistakeTouchView;

    @Override
    GestureTriggerMode triggerMode() {
        return GestureTriggerMode.APP;
    }

    public GestureModeApp(GlobalGestureDispatcherImpl globalGestureDispatcher) {
        // mContext comes from GestureMode and must already be set when this body runs, because the
        // window manager, the pending intent and the overlay are all created from it.
        mGlobalGestureDispatcher = globalGestureDispatcher;
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_HOME)
                .setPackage(Application.getInstance().getPackageName());
        // Resolves this package's own CATEGORY_HOME activity. launcherInfo is dereferenced without
        // a check, so the package must declare one.
        ResolveInfo launcherInfo = Application.getInstance().getPackageManager().resolveActivity(launcherIntent, 0);
        ComponentName launcherComponentName = new ComponentName(Application.getInstance().getPackageName(), launcherInfo.activityInfo.name);
        // Handed to startRecentsActivity on every gesture. The start runnable adds or strips the
        // matrix, crop and radius extras on this same instance each time, so their values never
        // leak from one gesture into the next.
        mHomeIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .setComponent(launcherComponentName)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent intent = new Intent().setPackage(mContext.getPackageName());
        // Built once and reused as the recents pending intent for every start on Android U and
        // later. The intent carries only this package name, and the flags are passed as a raw
        // integer.
        mRecentsPendingIntent = PendingIntent.getActivity(mContext, 0, intent,
                50331656);
        mTransformParams = new ClipAnimationHelper.TransformParams();
        mHomeTransformParams = new ClipAnimationHelper.TransformParams();
        mAntiMistakeTouchView = new AntiMistakeTouchView(mContext);
        // Read once at construction. Later radius lookups in performAppToRecents call
        // WindowCornerRadiusUtil again rather than using this field.
        mTaskViewRadius = WindowCornerRadiusUtil.getTaskViewCornerRadius();
        // Inflates the crop overlay only when both the global flag and supportTopWindowCrop allow
        // it. supportTopWindowCrop returns false in this class, so without an override
        // mTopWindowCrop stays null.
        updateTopWindowCrop();
    }

    /**
     * Set by the task-stack layout listener after showRecents, or immediately in quick-switch
     * mode. initAppModeValues clears it at each app-mode start.
     */
    public boolean mReLoadTaskFinished = false;
    protected RectF mCurRect = new RectF();
    protected RectF mRotationCurRect = new RectF();
    /**
     * Checked by the task-stack layout listener, which also resets the task view when it is true.
     * initAppModeValues and startGestureQuickSwitchMode clear it.
     */
    protected boolean mPendingResetTaskView = false;

    /**
     * Per-gesture progress of top-window crop setup. IDLE lets initAndUpdateTopWindowCrop try
     * once, FINISH stops later tries, and initAppModeValues sets it back to IDLE.
     */
    private enum QueryTaskSupportSmallWindowState {
        IDLE, RUNNING, FINISH
    }

    protected boolean mIsShowRecents = false;
    protected boolean mIsAppHandleGesture = false;
    /**
     * Set by the replay runnable when a release was acted on before the remote animation arrived.
     * onRecentsAnimationStart then finishes recents directly instead of animating, and
     * onPrepareRecentsAnimationStart skips its setup.
     */
    private boolean mIsAppWaitTimeOut = false;
    /**
     * True from a successful startRecentsActivity call until onRecentsAnimationStart or the 1500
     * ms timeout clears it. While it is set, isStartRecentsNotFinish blocks new gestures.
     */
    private boolean mIsStartRecentsWaitCallback = false;
    /**
     * Volatile because onRecentsAnimationStart sets it and move handling reads it from a different
     * path. The first move after a start opens the onRecentsAnimationPlaying trace section and
     * clears it.
     */
    private volatile boolean mIsFirstRecentsMove = false;
    /**
     * Volatile because it is read both on the gesture executor and on touch handling. While it is
     * true, moves, releases and outcome parameters follow the quick-switch branches instead of the
     * app-drag ones.
     */
    private volatile boolean mIsQuickSwitchMode;
    private Handler mSmallWindowCropHandler;
    /**
     * Start rect of the last app-to-home animation, already rotated into display coordinates by
     * startAppToHomeAnim2.
     */
    private final RectF mHomeRotationStartRectF = new RectF();
    /**
     * Target rect of the last app-to-home animation: either the element container bounds or the
     * icon rect after inset.
     */
    private final RectF mAppToHomeRotationTargetRectF = new RectF();
    /**
     * Set by onRecentsAnimationCanceled and cleared by startRecentsAnimation. onStartGesture also
     * clears it in quick-switch mode when no remote animation has started.
     */
    private boolean mIsRecentAnimationCanceled = false;
    /**
     * Last rect sent with a move event. sendAppMoveEvent skips a diff update whose rect equals it.
     * Gesture start and ACTION_DOWN empty it so that the first move always goes out.
     */
    private final RectF mPreRect = new RectF();
    /**
     * Uptime captured in onStartGesture. On Android U and later it is passed to setSourceInfo as
     * the time for the recents launch options.
     */
    private long mSwipeUpStartTimeMs;
    private PendingIntent mRecentsPendingIntent;
    private Intent mHomeIntent;
    /**
     * Stays null unless updateTopWindowCrop found the overlay supported. Every use below checks
     * for null or goes through isTopWindowInit.
     */
    private RecentsTopWindowCrop mTopWindowCrop;

    private void checkTopWindowCrop() {
        // The cached field holds the flag combined with supportTopWindowCrop. When it differs from
        // the current global flag, the overlay is rebuilt.
        if (mIsSupportPushAppEnterWorldCirculate != ApplicationConfig.sIsSupportPushAppEnterWorldCirculate) {
            updateTopWindowCrop();
        }
    }

    private void updateTopWindowCrop() {
        mIsSupportPushAppEnterWorldCirculate = ApplicationConfig.sIsSupportPushAppEnterWorldCirculate
                && supportTopWindowCrop();

        if (mIsSupportPushAppEnterWorldCirculate) {
            // Inflated without a parent because it is added later as its own window through
            // WindowManager.addView in initTopWindowCrop.
            mTopWindowCrop = (RecentsTopWindowCrop) LayoutInflater.from(mContext).inflate(
                    R.layout.recents_top_window_drop_target_world_circulate, null);
            mTopWindowCrop.setOnStateChangedListener((key, value) -> {
                // When the overlay reports value 3, message 259 is queued on the crop handler.
                // That message shows recents if needed, cancels connect animations and animates
                // the task view back to its initial position.
                if (value == 3) {
                    getTopWindowCropHandler().sendMessage(getTopWindowCropHandler()
                            .obtainMessage(259));
                }
            });
            // This call does nothing until a tracker exists, because the overlay callbacks read
            // from mTracker. setGestureTouchEventTracker calls it again later.
            setupTopWindowCrop();
        }
    }

    @Override
    public void setGestureTouchEventTracker(GestureTouchEventTracker gestureTouchEventTracker) {
        super.setGestureTouchEventTracker(gestureTouchEventTracker);
        // The constructor's call returns early while mTracker is null, so the overlay callbacks
        // are wired here once the tracker arrives.
        setupTopWindowCrop();
    }

    private void setupTopWindowCrop() {
        if (!mIsSupportPushAppEnterWorldCirculate || mTopWindowCrop == null || mTracker == null) {
            return;
        }
        RecentsTopWindowDropTargetWorldCirculate recentsTopWindowDropTargetWorldCirculate =
                (RecentsTopWindowDropTargetWorldCirculate) mTopWindowCrop;
        // A non-null finish callback shows that the callbacks are already wired. Later calls keep
        // the first binding rather than rebinding to a newer tracker.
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
        if (baseRecents != null && (baseRecents.isShowNavBar() || baseRecents.isHideGestureLine())) {
            addGestureOperation(GestureOperationHelper.BOTTOM_1_UP);
            if (!baseRecents.isHideGestureLine() && RecentsAndFSGestureUtils.isSupportQuickSwitchGesture()) {
                addGestureOperation(GestureOperationHelper.BOTTOM_1_LEFT);
                addGestureOperation(GestureOperationHelper.BOTTOM_1_RIGHT);
            }
        }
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

    /**
     * Passed into every event info and into DeviceConfig's default disappear rect. It stays 2
     * until setTouchRange changes it.
     */
    protected int mTouchRange = 2;

    public void setTouchRange(int range) {
        Log.v("MiuiPadHome_GestureModeApp", "setTouchRange : " + range);
        mTouchRange = range;
    }

    /**
     * -1 until setSoscState is called. A value of 2 makes isSoscGestureStartInSplitMode true, and
     * 0 or 1 make isSoscGestureStartInHalfSplitMode true. Any other value makes both false.
     */
    protected int mSoscState = -1;

    public void setSoscState(int state) {
        mSoscState = state;
    }

    protected boolean isSoscGestureStartInSplitMode() {
        return mSoscState == 2;
    }

    protected boolean isSoscGestureStartInHalfSplitMode() {
        return mSoscState == 0 || mSoscState == 1;
    }

    @Override
    public void onRecentsAnimationStart(RecentsAnimationListenerImpl listenerImpl) {
        // Cleared before the timeout check so that the requesting flag is reset on both the
        // discard path and the normal path.
        ConnectAnimHelper.getInstance().setRequestingAnimation(false);
        // A release was already replayed before the animation arrived, so recents is finished at
        // once instead of animating. The flag is consumed so that the next start proceeds
        // normally.
        if (mIsAppWaitTimeOut) {
            finishRecentsActivityDirectly();
            mIsAppWaitTimeOut = false;
            return;
        }
        onRecentsAnimationStartHandleDockiDivider(listenerImpl);
        // Input is only redirected while the finger is still down. After release, the chosen
        // outcome enables the proxy itself.
        if (mIsTouching) {
            enableInputProxy();
        }
        // Arms the trace marker so that the first move event after this start opens the
        // onRecentsAnimationPlaying section.
        mIsFirstRecentsMove = true;
        // Picks up a keyboard switch that was requested before the animation existed. It only runs
        // once recents is also shown and the launcher has started.
        tryPerformAppToAppAnimByKeyboard();
        if (!StateManager.Companion.getInstance().isFastLaunch()) {
            // Posts the release replay with no delay. It does nothing when no up type was
            // recorded, and it is skipped during a fast launch.
            performActionUpIfUpBeforeRecentsAnimStart(0);
        }
        // Clearing the wait flag on the main executor also removes the pending 1500 ms timeout.
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> setStartRecentsWaitCallback(false));
        // Removing before reposting keeps only one screenshot request queued. Posting at the front
        // lets it run ahead of other background work.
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

    /**
     * Runs on the background executor. It boosts its own thread for 500 ms, prepares the home
     * intent extras, starts the recents activity and, if recents has been initialized, sends a
     * fast-down event carrying the split state, task id and touch range.
     */
    private Runnable mStartRecentsAnimationRunnable = () -> {
        Trace.beginAsyncSection("startRecentsTransition", 0);
        CPUBooster.getInstance().boostThreadLevel(new int[]{android.os.Process.myTid()}, 500, CPUBooster.ThreadLevel.HIGH_FOR_NON_RENDER_THREAD);
        BoostHelper.getInstance().setTurboSchedActionWithPriority(new int[]{android.os.Process.myTid()}, 500L);
        RectFSpringAnim currentAnim = IconAndTaskBreakableAnimManager.getInstance().getCurrentAnim();
        // Extras are added only when breaking a running open animation outside the
        // connect-animation path. Every other case strips them, so a matrix from an earlier
        // gesture never reaches the home activity.
        if (mNeedBreakOpenAnim && currentAnim != null && !ConnectAnimManager.USE_CONNECT_ANIM) {
            RectF currentRect = new RectF();
            currentRect.set(currentAnim.getCurrentRectF());
            // Both widths must be positive because the rect height and the bounds width are used
            // as divisors below.
            if (currentRect.width() > 0 && getSourceStackBounds() != null && getSourceStackBounds().width() > 0) {
                // Map the task bounds onto the running break-open animation rect and pass it to the home activity
                float targetHWRatio = currentRect.height() / currentRect.width();
                // Example: an animation rect of 200x300 with 1000x2000 source bounds gives
                // targetHWRatio 1.5. The bottom becomes top+400, so the matrix scales the bounds
                // by 0.2 onto 200x400. The crop is 1000 by 1500, which keeps the animation's 1.5
                // ratio in source pixels.
                currentRect.bottom = currentRect.top + currentRect.width()
                        * getSourceStackBounds().height() / getSourceStackBounds().width();
                mMatrix.reset();
                mMatrix.setRectToRect(new RectF(getSourceStackBounds()), currentRect, Matrix.ScaleToFit.FILL);
                mMatrix.getValues(mMatrixArray);
                mCropArray[0] = 0;
                mCropArray[1] = 0;
                mCropArray[2] = getSourceStackBounds().width();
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

        // On Android U and later the recents activity starts through the system UI proxy with
        // background start allowed, and the wait-callback flag follows the result. Older versions
        // call ActivityManagerWrapper and never set that flag.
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

            SystemUiProxyWrapper systemUiProxyWrapper = MiuiSystemUiProxyWrapper.INSTANCE;
            // A null proxy counts as a failed start, so the wait flag is set false and no gesture
            // is blocked waiting for a callback.
            boolean startActivity = systemUiProxyWrapper == null ? false : systemUiProxyWrapper.startRecentsActivity(mRecentsPendingIntent,
                    mHomeIntent, activityOptions,
                    mRecentsAnimationListenerImpl, null);
            setStartRecentsWaitCallback(startActivity);
        } else {
            ActivityManagerWrapper.getInstance()
                    .startRecentsActivity(mHomeIntent, null, mRecentsAnimationListenerImpl);
        }
        // The fast-down event is sent only after recents has been initialized. It tells
        // StateManager whether the gesture is half-screen, which task is running and the touch
        // range.
        if (StateManager.Companion.getInstance().hasRecentInit()) {
            StateManager.Companion.getInstance().sendEvent(new GestureAppFastDownEvent(new GestureAppDownEventInfo(
                    GestureSoscController.getInstance().isSplitMode(), mRunningTaskId, isGestureHalf(), mTouchRange)));
        }
        Trace.endAsyncSection("startRecentsTransition", 0);
    };

    /**
     * Counts isStartRecentsNotFinish calls that saw the remote animation started. Every third such
     * call sets mIsExceedBlockNum, and each new wait resets both.
     */
    private int mBlockNum = 0;
    private boolean mIsExceedBlockNum = false;

    /**
     * Clears the wait flag 1500 ms after a start if no callback arrived, so that a lost callback
     * stops blocking new gestures.
     */
    private Runnable mStartRecentsWaitCallbackTimeOut = new Runnable() {
        @Override
        public void run() {
            mIsStartRecentsWaitCallback = false;
            Log.d("MiuiPadHome_GestureModeApp", "mStartRecentsWaitCallback, time out.");
        }
    };

    /**
     * Queued by cancelRecentsAnimation when the start runnable has already left the queue, so the
     * cancel runs after it on the same executor.
     */
    private Runnable mCancelRecentsAnimationRunnable = () ->
            ActivityManagerWrapper.getInstance().cancelRecentsAnimation(true);

    /**
     * Replays a release that happened before the remote animation started. It sends one last move
     * for touch input, runs the drag outcome, and marks a wait timeout if the animation still has
     * not started, so that the later start is discarded.
     */
    private final Runnable mPerformActionUpIfUpBeforeRecentsAnimStartRunable = new Runnable() {
        @Override
        public void run() {
            if (mUpTypeBeforeRecentsAnimStart != -1) {
                // Keyboard trackers have no finger position, so no final move event is sent for
                // them.
                if (!mTracker.isKeyboardEventTracker()) {
                    sendAppMoveEvent(true, false);
                }
                actionUpAppDrag(mUpTypeBeforeRecentsAnimStart);
                // Checked after the outcome has run. If the animation is still missing,
                // mIsAppWaitTimeOut makes onRecentsAnimationStart finish recents directly.
                if (!isRecentsRemoteAnimStarted()) {
                    mIsAppWaitTimeOut = true;
                    Log.e("MiuiPadHome_GestureModeApp", "performActionUpIfUpBeforeRecentsAnimStart: is app wait time out");
                }
                // Reset last, so that a second post of this runnable, for example from
                // onRecentsAnimationStart, finds -1 and does nothing.
                mUpTypeBeforeRecentsAnimStart = -1;
            }
        }
    };

    protected RectFSpringAnim mBreakOpenRectFAnim;
    /**
     * Finishes the break-open animation only when the launcher's transition manager is the
     * quickstep implementation; otherwise it does nothing.
     */
    Runnable finishBreakOpenAnimRunnable = () -> {
        if (mLauncher.getAppTransitionManager() instanceof QuickstepAppTransitionManagerImpl) {
            ((QuickstepAppTransitionManagerImpl) mLauncher.getAppTransitionManager()).doAnimationFinish();
        }
    };

    /**
     * One-shot listener that removes itself first. It reveals the recents container, hides the
     * running task's card, re-reads the card's stack index and marks tasks reloaded. Then it moves
     * the task view to its initial position and, if the gesture is still live, re-sends the
     * current drag as an update.
     */
    ViewTreeObserver.OnGlobalLayoutListener mTaskStackViewLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Removed before any other work so that later layouts of the task stack do not run
            // this setup again.
            mLauncher.getRecentsView().getTaskStackView().getViewTreeObserver().removeOnGlobalLayoutListener(mTaskStackViewLayoutListener);
            if (mLauncher.getRecentsContainer() != null) {
                mLauncher.getRecentsContainer().setAlpha(1.0f);
            }
            mLauncher.getRecentsView().setRunningTaskHidden(mRunningTaskId, true);
            mTracker.setRunningTaskIndex(
                    mLauncher.getRecentsView().getTaskStackView().getStackIndexFromTaskId(mRunningTaskId));
            // Must be set before updateTaskViewToInitPosition and the drag re-send so that they
            // see the reloaded stack.
            mReLoadTaskFinished = true;
            updateTaskViewToInitPosition(false);
            if (mTracker.isStartGesture()) {
                actionMoveAppDrag(true);
            }
            if (mPendingResetTaskView) {
                mTracker.resetTaskView(!needDelayBlur(), getQuickSwitchOrRunningTaskIndex());
            }
        }
    };

    /**
     * One-shot listener that removes itself, then places the task view at its initial position
     * without animation after the recents view lays out.
     */
    ViewTreeObserver.OnGlobalLayoutListener mRecentsViewLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            mLauncher.getRecentsView().getViewTreeObserver().removeOnGlobalLayoutListener(mRecentsViewLayoutListener);
            updateTaskViewToInitPosition(false);
        }
    };

    /**
     * Un-hides the running task card if recents is loaded, ends the app gesture and lifts both
     * split-screen gesture locks.
     */
    Runnable onClosingAnimConnectEndRunnable = () -> {
        if (isRecentsLoaded()) {
            mLauncher.getRecentsView().setRunningTaskHidden(mRunningTaskId, false);
        }
        onAppModeGestureEnd();
        GestureSoscController.getInstance().stopForbidGesture();
        GestureSoscController.getInstance().stopForbidLaunchSplit();
    };
    /**
     * Run on the main executor by resumeLastTask when a switch lands on the running task or is
     * cancelled. It un-hides the running card, resets the launcher immediately and lifts both
     * split-screen locks.
     */
    Runnable mResumeLastTaskRunnable = () -> {
        if (isRecentsLoaded()){
            mLauncher.getRecentsView().setRunningTaskHidden(mRunningTaskId, false);
        }
        resetLauncherProperty();
        GestureSoscController.getInstance().stopForbidGesture();
        GestureSoscController.getInstance().stopForbidLaunchSplit();
    };

    /**
     * Set for 80 ms around a task launch by disableUpdateStatusBarClock; the posted runnable
     * clears it again.
     */
    private boolean mDisableUpdateStatusBarClock = false;
    private Runnable enableUpdateStatusBarClockRunnable = () -> mDisableUpdateStatusBarClock = false;

    /**
     * While true, isSupportGestureOperation, onStartGesture and touch handling reject new
     * gestures. Only Android S and later ever set it.
     */
    private boolean mIsLaunchingNewTask = false;
    /**
     * Fallback posted for 1500 ms after startNewTask. Unless onTasksAppearedFinished removes it
     * first, it sends the launched event, clears the launching flag and resets the launcher with
     * the delayed go-to-normal.
     */
    Runnable mFinishRunnable = new Runnable() {
        @Override
        public void run() {
            StateManager.Companion.getInstance().sendEvent(new TaskLaunchedEvent(new TaskLaunchedEventInfo(null)));
            setIsLaunchingTask(false);
            resetLauncherProperty(true);
        }
    };

    /**
     * Set when performAppToRecents runs, reported in the finger-up state event, then cleared so
     * that the next gesture starts false.
     */
    protected boolean isPerformAppToRecentsOnce = false;

    /**
     * Finishes the recents controller toward recents, then applies a fast blur only when recents
     * is kept portrait and the launcher is landscape.
     */
    Runnable mEnterRecentsRunnale = new Runnable() {
        @Override
        public void run() {
            finish(true, null);
            if (needDelayBlur()) {
                BlurUtils.fastBlurWhenGestureResetTaskView(mLauncher, false);
            }
        }
    };

    /**
     * Sends a reset event only when the launcher is already in NORMAL, then moves the
     * application's current launcher to NORMAL without animation and turns off split-ratio changes
     * for one time.
     */
    private Runnable mGoToNormalStartRunnable = () -> {
        Launcher launcher = Application.getLauncher();
        if (launcher != null) {
            if (mLauncher.isInState(LauncherState.NORMAL)) {
                StateManager.Companion.getInstance().sendEvent(new ResetLauncherPropertyEvent());
            }
            launcher.disableChangeSplitRatioOnce();
            launcher.getStateManager().goToState(LauncherState.NORMAL, false);
        }
    };

    /**
     * Starts at IDLE so that the first qualifying move of the first gesture can try to set up the
     * overlay.
     */
    private QueryTaskSupportSmallWindowState mQueryTaskSupportSmallWindowState = QueryTaskSupportSmallWindowState.IDLE;

    /**
     * Removal errors are logged and swallowed, since exit can be requested for a view that is no
     * longer attached.
     */
    Runnable mRemoveTopViewRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Log.d("MiuiPadHome_GestureModeApp", "mRemoveSmallViewRunnable");
                mWindowManager.removeViewImmediate(mTopWindowCrop);
            } catch (Exception e) {
                Log.e("MiuiPadHome_GestureModeApp", "exitSmallWindowCrop error");
            }
        }
    };

    /**
     * Prepares the clip helper before the start callback. It takes the source stack from the
     * running task's target, the home stack bounds and a target rect in the recents layout, then
     * shares the source bounds with the tracker.
     */
    public void onPrepareRecentsAnimationStart(RecentsAnimationListenerImpl listener) {
        //没有收到启动动画成功的回调，就已经开始超时了
        if (mIsAppWaitTimeOut) {
            return;
        }
        if (mTracker != null) {
            // The tracker supplies the starting rect so that performAppToApp and
            // performAppToRecents animate from where the window currently is.
            mCurRect = mTracker.initCurRect(mCurRect);
            Log.d("MiuiPadHome_GestureModeApp", "onRecentsAnimationStart: " + "mCurRect=" + mCurRect);
        }
        // When the system reports no minimized home bounds, a multi-window launcher uses its root
        // view's screen position, with sides ordered by orientation. Otherwise the full screen is
        // used.
        Rect minimizedHomeBounds = listener.mInimizedHomeBounds;
        if (minimizedHomeBounds == null && mLauncher != null && mLauncher.isInMultiWindowMode()) {
            int[] location = new int[2];
            View rootView = mLauncher.getRootView();
            rootView.getLocationOnScreen(location);
            int width, height;
            // Example: a 1600x1000 root view in portrait gives width 1000 and height 1600. In
            // landscape the larger side becomes the width.
            if (!isLandscapeConsiderKeptPortrait()) {
                width = Math.min(rootView.getWidth(), rootView.getHeight());
                height = Math.max(rootView.getWidth(), rootView.getHeight());
            } else {
                width = Math.max(rootView.getWidth(), rootView.getHeight());
                height = Math.min(rootView.getWidth(), rootView.getHeight());
            }
            minimizedHomeBounds = new Rect(location[0], location[1], location[0] + width,
                    location[1] + height);
        } else if (minimizedHomeBounds == null) {
            minimizedHomeBounds = getFullScreenSizeHomeStackBoundByOrientation();
        }
        mClipAnimationHelper.updateSourceStack(listener.findRemoteAnimationTargetCompat(
                mRunningTaskId));
        updateSourceStackBounds(listener.mRemoteAnimationTargetSet);
        mClipAnimationHelper.updateHomeStack(minimizedHomeBounds);
        mClipAnimationHelper.prepareAnimation(false);
        mClipAnimationHelper.setNeedSoscMinimizedTranslate(GestureSoscController.getInstance().isMinimized(),
                GestureSoscController.getInstance().isPredictAndCallbackNormalMode());
        // Seeds mPreRect with the source bounds, so a first move whose rect equals them is treated
        // as unchanged.
        mPreRect.set(mClipAnimationHelper.getSourceStackBounds());

        Rect targetRect = new Rect();
        if (DeviceConfig.isInMultiWindowMode() && isLandscapeConsiderKeptPortrait()) {
            //分屏或者小窗且横屏时，目标区域直接使用源窗口区域
            targetRect = new Rect(mClipAnimationHelper.getSourceStackBounds());
        } else if (isRecentsLoaded()) {
            // Outside the multi-window landscape case, the stack algorithm's card bounds are
            // reoriented the same way and shortened by the card header height, so the window
            // shrinks onto the thumbnail area below the header.
            targetRect = mLauncher.getRecentsView().getTaskStackView().getStackAlgorithm().getTaskViewBounds();
            int width, height;
            if (!isLandscapeConsiderKeptPortrait()) {
                width = Math.min(targetRect.width(), targetRect.height());
                height = Math.max(targetRect.width(), targetRect.height());
            } else {
                width = Math.max(targetRect.width(), targetRect.height());
                height = Math.min(targetRect.width(), targetRect.height());
            }
            targetRect.right = targetRect.left + width;
            targetRect.bottom = targetRect.top + height - mLauncher.getRecentsView().getTaskStackView().getStackAlgorithm().getRecentsTaskViewHeaderHeight();
        }
        // With an empty or inverted target, it falls back to the device size scaled by 0.5 through
        // scaleRectAboutCenter.
        if (targetRect.width() <= 0 || targetRect.height() <= 0) {
            Log.d("MiuiPadHome_GestureModeApp", "onRecentsAnimationStart, targetRect is invalidate");
            targetRect.set(0, 0, DeviceConfig.getDeviceWidth(), DeviceConfig.getDeviceHeight());
            com.miui.home.recents.util.Utilities.scaleRectAboutCenter(targetRect, 0.5f);
        }
        Log.d("MiuiPadHome_GestureModeApp", "onRecentsAnimationStart, targetRect=" + targetRect);
        mClipAnimationHelper.updateTargetRect(targetRect);
        // The tracker keeps the same source bounds that the clip helper uses, so move calculations
        // and transforms share one origin.
        mTracker.setSourceStackBounds(mClipAnimationHelper.getSourceStackBounds());
    }

    protected void updateSourceStackBounds(RemoteAnimationTargetSet targetSet) {
        // Protected so that subclasses can derive the source bounds differently from the same
        // target set.
        mClipAnimationHelper.updateSourceStackBounds(targetSet);
    }


    @Override
    public boolean isSupportDockFollowGesture() {
        // Laptop mode never lets the dock follow the gesture.
        return !LauncherModeController.isLaptopMode();
    }

    protected void onRecentsAnimationStartHandleDockiDivider(RecentsAnimationListenerImpl listener) {
        // Only multi-task targets carry a divider. Android U reads it from the target set, older
        // versions ask the split controller or the system UI proxy, and the result is hidden and
        // kept in mNonAppTargets.
        if (listener.mRemoteAnimationTargetSet.hasMultiTask()) {
            if (Utilities.atLeastAndroidU()) {
                mNonAppTargets = listener.mRemoteAnimationTargetSet.getDockDivider();
            } else if (SoscSplitScreenController.getInstance().isSupportSosc()) {
                mNonAppTargets = SoscSplitScreenController.getInstance().onGoingToRecentsLegacy(listener.mRemoteAnimationTargetSet.unfilteredApps);
            } else {
                mNonAppTargets = MiuiSystemUiProxyWrapper.INSTANCE
                        .onGoingToRecentsLegacy(listener.mRemoteAnimationTargetSet.unfilteredApps);
            }
            TaskViewUtils.hideDockDivider(mNonAppTargets);
        }
    }

    @Override
    public boolean shouldPerformAppToAppByKeyBoard() {
        // A keyboard switch is pending only while the tracker still holds an unconsumed switch key
        // and the quick-switch gesture is supported.
        return mTracker.isQuickSwitchKeyEventUnconsumed() && RecentsAndFSGestureUtils.isSupportQuickSwitchGesture();
    }

    protected void tryPerformAppToAppAnimByKeyboard() {
        // Called from several points because a keyboard switch needs an unconsumed key, a started
        // remote animation, recents shown and a started launcher together. The first call that
        // sees all four performs the switch.
        Log.d("MiuiPadHome_GestureModeApp", "performAppToAppAnimByKeyboard, shouldPerformAppToAppByKeyBoard="
                + shouldPerformAppToAppByKeyBoard() + ", isRecentsRemoteAnimStarted()=" + isRecentsRemoteAnimStarted()
                + ", mIsShowRecents=" + mIsShowRecents + ", mLauncher.isStarted=" + mLauncher.isStarted());
        // Cancels any delayed go-to-normal before the switch is evaluated, so it cannot move the
        // launcher back to NORMAL in the middle of the switch.
        removeGoToNormalStartRunnable();
        TouchInteractionService.GESTURE_EXECUTOR.execute(() -> {
            if (shouldPerformAppToAppByKeyBoard() && isRecentsRemoteAnimStarted() && mIsShowRecents
                    && mLauncher.isStarted()) {
                // The key is consumed first, so a later call to this method does not run the
                // switch again.
                mTracker.setQuickSwitchKeyEventUnconsumed(false);
                // Snapshot changes are accepted again now that the gesture resolves into a switch.
                RecentsModel.getInstance(mContext).setIgnoreTaskSnapshotChanged(false);
                cancelBreakOpenRectFAnim();
                cancelRecentsAnimation();
                performAppToApp(getTaskIndexToSwitch());
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LauncherLifecycleMessage message) {
        if (message.getLifecycle() == 1) {
            AsyncTaskExecutorHelper.getEventBus().unregister(this);
            tryPerformAppToAppAnimByKeyboard();
        }
    }

    @Override
    public void startSwitchTaskByKeyboard() {
        if (!isQuickSwitchMode()) {
            if (isRecentsRemoteAnimStarted()) {
                //动画是异步的，当进switchApp,但未触发动画时，mIsShowRecents还是false
                return;
            }
            // The tracker saves the keyboard rect now, and the quick-switch branch reads it back
            // later.
            mCurRect = mTracker.saveKeyboardSwitchTaskRectWhenStart();
            if (mLauncher != null && !mLauncher.isStarted() &&
                    !AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
                AsyncTaskExecutorHelper.getEventBus().register(this);
            }
            mGlobalGestureDispatcher.dispatchGestureStart(triggerMode());
            startGestureAppMode(true);
            // Stops unless the remote animation has started or a key switch is pending. The early
            // return leaves the gesture started without a hold event.
            boolean stop = isNeedStopBecauseRecentsRemoteAnimStartFailed();
            Log.w("MiuiPadHome_GestureModeApp", "showRecents stop = " + stop + "\tmIsShowRecents = " + mIsShowRecents + "\tmLauncherNull = " + (mLauncher == null));
            if (stop || mIsShowRecents || mLauncher == null || mLauncher.getRootView() == null) {
                return;
            }
            StateManager.Companion.getInstance().sendEvent(new GestureEnterAppHoldEvent());
            if (mLauncher.getRecentsView().getTaskStackView() != null) {
                mTracker.setRunningTaskIndex(mLauncher.getRecentsView().getTaskStackView().getStackIndexFromTaskId(mRunningTaskId));
            }
            setIsShowRecents(true);
            LauncherState.OVERVIEW.disableRestore = false;
            // The restore flag is cleared now and set back to true 200 ms later by a post on the
            // launcher root view.
            mLauncher.getRootView().postDelayed(() -> LauncherState.OVERVIEW.disableRestore = true, 200);
            tryPerformAppToAppAnimByKeyboard();
        } else {
            // 快速切换模式下直接切换到下一个任务
            TouchInteractionService.GESTURE_EXECUTOR.execute(() -> {
                mCurRect = mTracker.getKeyboardSwitchTaskRectWhenStart();
                startGestureQuickSwitchMode();
                setIsReadyToQuickSwitchMode(false);
                mGlobalGestureDispatcher.dispatchGestureStart(triggerMode());
                mTracker.setQuickSwitchKeyEventUnconsumed(false);
                performAppToApp(getTaskIndexToSwitch());
            });
        }
    }

    protected boolean isLandscapeConsiderKeptPortrait() {
        // A null launcher counts as portrait. When recents is kept portrait, the launcher's
        // display rotation decides; otherwise the resource configuration orientation decides.
        if (mLauncher == null) {
            return false;
        }
        return DeviceConfig.isKeepRecentsViewPortrait()
                ? RotationHelper.isLandscapeRotation(mLauncher.getCurrentDisplayRotation())
                : mLauncher.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void onRecentsAnimationCanceled(boolean thumbnailSuccess) {
        // The flag lets onStartGesture in quick-switch mode tell a cancelled animation apart from
        // one still running. A launcher already in NORMAL gets its shortcut-menu layer alpha and
        // scale restored.
        mIsRecentAnimationCanceled = true;
        if (mLauncher.isInState(LauncherState.NORMAL)) {
            mTracker.changeAlphaScaleForFsGesture(LauncherState.NORMAL.getShortcutMenuLayerAlpha(), LauncherState.NORMAL.getShortcutMenuLayerScale());
        }
        Log.d("MiuiPadHome_GestureModeApp", "onRecentsAnimationCanceled");
    }

    @Override
    public void onTaskAppeared(RemoteAnimationTargetCompat app) {
        Log.e("MiuiPadHome_GestureModeApp", "onTaskAppeared");
        // The quick-switch target appearing means the launch took effect, so the launcher is reset
        // with the delayed go-to-normal. Any appearance also ends the launching state.
        if (app != null && mTracker.getQuickSwitchTaskId() == app.taskId) {
            resetLauncherProperty(true);
        }
        onTasksAppearedFinished();
    }


    public void onTasksAppeared(RemoteAnimationTargetCompat[] apps) {
        // The appeared targets are shown first. Any of them that matches the quick-switch task
        // resets the launcher, and the divider for a split launch is obtained and shown last.
        TaskViewUtils.showAppearedTaskTargets(apps);
        for (RemoteAnimationTargetCompat app : apps) {
            if (app != null && mTracker.getQuickSwitchTaskId() == app.taskId) {
                resetLauncherProperty(true);
            }
        }
        onTasksAppearedFinished();
        RemoteAnimationTargetCompat[] dockDivider = null;
        if (SoscSplitScreenController.getInstance().isSupportSosc()) {
            dockDivider = SoscSplitScreenController.getInstance().onStartingSplitLegacy(apps);
        } else {
            dockDivider = MiuiSystemUiProxyWrapper.INSTANCE.onStartingSplitLegacy(apps);
        }
        TaskViewUtils.showDockDivider(dockDivider);
    }

    public boolean onSwitchToScreenshot(Runnable finishAnimationListener) {
        // Always reports success after forcing a screenshot, subject to the valid-surface check.
        // The finish listener is not called.
        switchToScreenshot(true);
        return true;
    }


    /**
     * Removes the 1500 ms fallback first so that it cannot fire again after the real callback. The
     * launching flag is cleared on the main executor.
     */
    private void onTasksAppearedFinished() {
        removeFinishRunnable();
        StateManager.Companion.getInstance().sendEvent(new TaskLaunchedEvent(new TaskLaunchedEventInfo(null)));
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> setIsLaunchingTask(false));
    }

    protected Rect getFullScreenSizeHomeStackBoundByOrientation() {
        // Example: a 1200x2000 device gives 0,0,1200,2000 when the launcher is portrait and
        // 0,0,2000,1200 when it is landscape.
        int width, height;
        if (!isLandscapeConsiderKeptPortrait()) {
            width = Math.min(DeviceConfig.getDeviceWidth(), DeviceConfig.getDeviceHeight());
            height = Math.max(DeviceConfig.getDeviceWidth(), DeviceConfig.getDeviceHeight());
        } else {
            width = Math.max(DeviceConfig.getDeviceWidth(), DeviceConfig.getDeviceHeight());
            height = Math.min(DeviceConfig.getDeviceWidth(), DeviceConfig.getDeviceHeight());
        }
        return new Rect(0, 0, width, height);
    }

    @Override
    public void onMultiWindowModeChanged(boolean inMultiWindowMode) {
        // Leaving multi-window mode restores full-screen home bounds. Entering it keeps the
        // current bounds, which are refreshed at the next prepare.
        if (!inMultiWindowMode) {
            mClipAnimationHelper.updateHomeStack(getFullScreenSizeHomeStackBoundByOrientation());
        }
    }

    @Override
    public boolean isToHoldState() {
        if (isRecentsDisabled()) {
            Log.w("MiuiPadHome_GestureModeApp", "isToAppHoldState: isRecentsDisabled");
            return false;
        }
        if (!isAllowEnterToRecents()) {
            return false;
        }

        if (isQuickSwitchMode()) {
            return true;
        }

        boolean hoverEnterApp = mTracker.isTailCatcherHold();
        boolean isSlideAction = mTracker.isSlideLeft() || mTracker.isSlideRight();
        if (hoverEnterApp && isAllowToAppHoldState()) {
            mTracker.setAppHold(hoverEnterApp);
            if (mLauncher != null && mLauncher.getRootView() != null) {
                HapticFeedbackCompat.getInstance().performEnterRecent(mLauncher.getRootView());
            }
        }
        return (hoverEnterApp || isSlideAction) && isAllowToAppHoldState();
    }

    private boolean isAllowToAppHoldState() {
        // A null overlay counts as not holding, so only the remote animation's start decides.
        return (mTopWindowCrop == null || !mTopWindowCrop.isInHoldState()) && isRecentsRemoteAnimStarted();
    }

    @Override
    public boolean isForbidUpdateTaskView() {
        // While the overlay is holding, task-view updates are suppressed so that the overlay owns
        // the window position.
        return mTopWindowCrop != null && mTopWindowCrop.isInHoldState();
    }

    @Override
    public boolean isSupportGestureOperation(float x, float y, MotionEvent event, int pointerIndex) {
        // 三指左右滑动不交给本模式处理
        if (GestureOperationHelper.isThreePointerSwipeLeftOrRightInScreen(event, pointerIndex)) {
            return false;
        }
        // Rejects the gesture while a launch is in progress, or while the post-small-window
        // blocker is active for the same package that last left small-window mode.
        if (mIsLaunchingNewTask || (TimeOutBlocker.isBlocked("BLOCKER_ID_FOR_APP_DRAG_AFTER_EXIT_SMALL_WINDOW_MODE")
                && mRunningTaskComponentName != null
                && SmallWindowStateHelper.getInstance()
                .isLastValidSmallWindowPackageName(mRunningTaskComponentName.getPackageName()))) {
            Log.d("MiuiPadHome_GestureModeApp", "isSupportGestureOperation: gesture mode app is blocked");
            return false;
        }
        if (Application.getInstance().isClickAppWaitForCallback()) {
            //防止最近任务删除后，点击最近任务，reattach成功后，随即向屏幕上滑动，最近任务被close，但又reattach了
            Log.d("MiuiPadHome_GestureModeApp", "isSupportGestureOperation: isClickAppWaitForCallback");
            return false;
        }
        // Each early false stops the gesture before the base class sees it. The dock-swipe event
        // below is sent only when all earlier checks passed.
        if (ConnectAnimManager.getInstance().isWaitingForRemoteAnim()){
            Log.d("MiuiPadHome_GestureModeApp", "isSupportGestureOperation: isWaitingForRemoteAnim");
            return false;
        }
        if (StateManager.Companion.getInstance().isBlockForSplitScreen()) {
            Log.d("MiuiPadHome_GestureModeApp", "isSupportGestureOperation: isSplitOpenAnimRunning");
            return false;
        }
        if (isStartRecentsNotFinish()) {
            Log.d("MiuiPadHome_GestureModeApp", "isSupportGestureOperation: isStartRecentsNotFinish");
            return false;
        }
        // Touchpad gestures with more than two pointers are checked as if they started one
        // bottom-region height higher.
        if (mTracker != null && mTracker.isMotionEventFromTouchPad(event) && event.getPointerCount() > 2) {
            return super.isSupportGestureOperation(x, y - GestureOperationHelper.sBottomRegionHeight, event, pointerIndex);
        }
        if (StateManager.Companion.getInstance().isAppDockAnim()) {
            StateManager.Companion.getInstance().sendEvent(new AppDockSwipe());
            Log.d("MiuiPadHome_GestureModeApp", "isSupportGestureOperation: is app dock anim");
            return false;
        }
        return super.isSupportGestureOperation(x, y, event, pointerIndex);
    }

    @Override
    public void onStartGesture() {
        // Each early return below leaves mIsStartGesture false, so the matching up event is
        // ignored and no outcome runs.
        super.onStartGesture();
        if (mIsLaunchingNewTask) {
            //上次点击动画未结束，手势模式为手势操作模式
            Log.i("MiuiPadHome_GestureModeApp", "is launching new task, gesture mode app is blocked");
            return;
        }
        if (handleMistakeTouch()) {
            //未开始动画就选到最后一个最近任务，有个上划，依然去告诉AMS开始滑动动画了，避免，误触的情况
            return;
        }
        if (mRunningTaskInfo == null) {
            Log.e("MiuiPadHome_GestureModeApp", "onStartGesture: start gesture failed, because mRunningTaskInfo is null");
            return;
        }
        if (mLauncher != null && !DeviceConfig.isInHalfSoscSplitMode()) {
            // Split-ratio changes are turned off for one time, except when the gesture starts in
            // half split mode.
            mLauncher.disableChangeSplitRatioOnce();
        }
        // Emptied so that the first move of this gesture always sends an event.
        mPreRect.setEmpty();
        mIsStartGesture = true;
        mIsTouching = true;
        mSwipeUpStartTimeMs = SystemClock.uptimeMillis();
        SoscSplitScreenController.getInstance().onGestureStart(mTouchRange);
        GestureSoscController.getInstance().onGestureStart(mTouchRange);
        if (mTracker != null) {
            mTracker.initAppDragStartDefaultRect();
        }
        initFirstSplitTask();
        // A stale quick-switch flag is dropped when no window animation or recent transition is
        // running, so this gesture starts a fresh app drag.
        if (isQuickSwitchMode()) {
            if (!StateManager.Companion.getInstance().isWindowAnimRunning() && !StateManager.Companion.getInstance().hasRecentTransition()) {
                mIsQuickSwitchMode = false;
                mTracker.setIsReadyToQuickSwitchMode(false);
            }
            if (mIsRecentAnimationCanceled && !isRecentsRemoteAnimStarted()) {
                mIsRecentAnimationCanceled = false;
            }
        }
        if (!isQuickSwitchMode()) {
            startGestureAppMode(false);
        } else {
            startGestureQuickSwitchMode();
        }
        StateBroadcastUtils.sendStateBroadcast(mContext, "taskSnapshot",
                "gesture");

        notifyFourFingerGestureStateChanged(true);
        mGlobalGestureDispatcher.dispatchGestureStart(triggerMode());
    }

    private void notifyFourFingerGestureStateChanged(boolean isStart) {
        //4指直接进入最近任务ui，3指到设置拿到手势动画时，下一个手势会接管，回调都不会收到
        if (!isStart || (isStart && mTracker.getPointerCount() == 4)) {
            AsyncTaskExecutorHelper.getEventBus().post(new GestureModeAppMultiTouchEvent(isStart));
        }
    }

    protected void initFirstSplitTask() {
        //存在分屏后打开SystemUI崩溃时，Home后依然有小米分屏手势的情况
        if (!ActivityManagerWrapper.getInstance().isSoscFirstSplitScreenTaskEmpty()) {
            ActivityManagerWrapper.getInstance().resetSoscFirstSplitScreenTaskNull();
            Log.d("MiuiPadHome_GestureModeApp", "initFirstSplitTask");
        }
    }

    @Override
    public boolean isTriggerMistakeTouch() {
        // True only when the touch counts as a mistake and the last prompt was more than 2000 ms
        // ago.
        return isMistakeTouch()
                && SystemClock.uptimeMillis() - mLastTouchTime > 2000L;
    }

    /**
     * Returns true to swallow the gesture. Inside the anti-mistake view it slides up and swallows
     * only after 2000 ms since the last prompt; otherwise the gesture passes. Outside the view it
     * always slides up and swallows. A null view never swallows.
     */
    protected boolean handleMistakeTouch() {
        boolean pointerCountGreaterThanOne = isMistakeTouch();
        if (!pointerCountGreaterThanOne) {
            return false;
        }
        if (DeviceConfig.isShowGestureLine()) {
            return true;
        }
        long currentTime = SystemClock.uptimeMillis();
        long deltaTime = currentTime - mLastTouchTime;
        // containsLocation is given half the real device height and the tracker's current x.
        if (mAntiMistakeTouchView != null && mAntiMistakeTouchView.containsLocation(DeviceConfig.getDeviceRealHeight() / 2.0f, mTracker.getCurrentX())) {
            if (deltaTime > 2000L) {
                if (mAntiMistakeTouchView != null) {
                    mAntiMistakeTouchView.slideUp();
                }
                mLastTouchTime = SystemClock.uptimeMillis();
                return true;
            } else {
                return false;
            }
        } else if (mAntiMistakeTouchView == null) {
            return false;
        } else {
            mAntiMistakeTouchView.slideUp();
            return true;
        }
    }

    protected boolean isMistakeTouch() {
        // True only for a single-pointer touch in landscape with both the gesture line and the nav
        // bar hidden, and with the global show_mistake_touch_toast setting not 0. A missing
        // setting counts as 1.
        if (DeviceConfig.isShowGestureLine()) {
            return false;
        }
        if (mTracker.getPointerCount() > 1) {
            return false;
        }
        if (Settings.Global.getInt(mContext.getContentResolver(), "show_mistake_touch_toast", 1) == 0) {
            return false;
        }
        BaseRecentsImpl recentsImpl = Application.getLauncherApplication().getRecentsImpl();
        boolean showNavBar = recentsImpl != null && recentsImpl.isShowNavBar();
        return mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !DeviceConfig.isShowGestureLine() && !showNavBar;
    }

    protected void startGestureAppMode(boolean isStartLauncherView) {
        // The state event is posted before any reset, and it marks whether this instance is the
        // half-screen variant.
        Log.d("MiuiPadHome_GestureModeApp", "startGestureAppMode");
        AsyncTaskExecutorHelper.getEventBus().post(new GestureModeAppStateEvent(true, this instanceof GestureModeHalfApp));
        initAppModeValues();

        // The break-open decision and the running-task info must come before the down event,
        // because that event carries mRunningTaskId.
        breakOpenAnimIfNeeded();
        getRunningTaskInfo();
        // Tasks matched in getRunningTaskInfo as handling the gesture themselves skip the down
        // event and the launcher view setup.
        if (!mIsAppHandleGesture) {
            boolean restoreReloadTask = isGestureHalf();
            StateManager.Companion.getInstance().sendEvent(new GestureAppDownEvent(
                    new GestureAppDownEventInfo(GestureSoscController.getInstance().isSplitMode(), mRunningTaskId, isGestureHalf(), mTouchRange)));
            initLauncherViewState();
        }
        boolean isOpeningFolder = mLauncher != null && mLauncher.getAppTransitionManager() != null && mLauncher.getAppTransitionManager().isOpenAnimRunning();
        BlurUtils.fastBlurWhenUseCompleteRecentsBlur(mLauncher, 1.0F, isOpeningFolder);
        // Clears pending overlay messages. If an exit was pending, its view removal is still
        // posted.
        removeAllTopWindowMessages();
    }

    private void initAppModeValues() {
        // Resets per-gesture state. Snapshot changes are ignored from here until actionUpAppMode
        // or the keyboard switch accepts them again.
        setIsShowRecents(false);
        mReLoadTaskFinished = false;
        mPendingResetTaskView = false;
        mQueryTaskSupportSmallWindowState = QueryTaskSupportSmallWindowState.IDLE;
        mNeedCreateDimLayer = true;
        mNeedBreakOpenAnim = false;
        mUpTypeBeforeRecentsAnimStart = -1;
        RecentsModel.getInstance(mContext).setIgnoreTaskSnapshotChanged(true);
        cancelSyncTransactionApplier();
        removeGoToNormalStartRunnable();
    }

    public void setRunningTaskInfo(ActivityManager.RunningTaskInfo runningTaskInfo) {
        mRunningTaskInfo = runningTaskInfo;
    }

    /**
     * Matches whole entries of the colon separated list. A null component keeps the dock.
     */
    public static boolean calcWithoutDock(ComponentName runningTaskTopActivityComponentName) {
        // Example: if the list held a.B, then B or a.B2 would not match, because the name is
        // searched with a colon on each side.
        if (runningTaskTopActivityComponentName == null) {
            Log.d("MiuiPadHome_GestureModeApp", "WithoutDock, launcher need dock, because runningTaskTopActivityComponentName is null");
            return false;
        }
        String runningTaskTopActivityName = runningTaskTopActivityComponentName.getClassName();
        boolean withoutDock = (":com.android.settings.Settings$UsbDetailsActivity:com.android.settings.connecteddevice.usb.UsbModeChooserActivity:com.xiaomi.voiceassistant.powerkey.PowerKeyGuideActivity:com.miui.circulate.world.CirculateWorldActivity:com.xiaomi.miplay.client.permission.PermissionActivity:com.xiaomi.voiceassistant.PermissionActivity:com.android.systemui.settings.brightness.BrightnessDialog:com.miui.cloudservice.wxapi.WXEntryActivity:com.xiaomi.voiceassistant.mainui.BackActivity:com.miui.miinput.keyboard.keyboardbluetooth.BluetoothEnablePairingConnectedActivity:com.android.settings.bluetooth.BluetoothPairingDialog:com.miui.freeform.guide.MiuiDesktopModeGuideActivity:com.android.quicksearchbox.SearchActivity:com.android.thememanager.settings.ThemeAndWallpaperSettingDialogActivity:com.android.thememanager.settings.SettingsMineWallpaperTabDialogActivity:com.milink.ui.activity.DisplayDialogActivity" + ":").contains(":" + runningTaskTopActivityName + ":");
        Log.d("MiuiPadHome_GestureModeApp", "WithoutDock, runningTaskTopActivityComponentName=" + runningTaskTopActivityName + ", withoutDock=" + withoutDock);
        return withoutDock;
    }

    private void getRunningTaskInfo() {
        // mRunningTaskInfo must be set before this runs, because its baseActivity is read below
        // without a check.
        mRunningTaskId = ActivityManagerWrapper.getInstance().getTaskId(mRunningTaskInfo);
        if (mLauncher != null && mLauncher.getRecentsView() != null) {
            mLauncher.getRecentsView().setCurrentTaskId(mRunningTaskId);
            if (mLauncher.getRecentsView().getTaskStackView() != null) {
                // The index comes from the recents model rather than the view, since the stack
                // view may not have been laid out yet.
                mTracker.setRunningTaskIndex(RecentsModel.getInstance(mContext).indexOfTask(mRunningTaskId));
            }
        }
        mRunningTaskUserId = ActivityManagerWrapper.getInstance().getRunningTaskInfoUserId(mRunningTaskInfo);
        mRunningTaskComponentName = mRunningTaskInfo.baseActivity;
        String picker = "com.miui.personalassistant.picker.business.home.pages.PickerHomeActivity:" + "com.miui.personalassistant.picker.business.home.pages.PickerSearchActivity:" + "com.miui.personalassistant.picker.business.list.activity.PickerAppListActivity:" + "com.miui.personalassistant.picker.business.list.activity.PickerMaMlListActivity:" + "com.miui.personalassistant.picker.business.detail.PickerDetailActivity:" + "com.miui.personalassistant.maml.EditMamlWidgetActivity:" + "com.xiaomi.voiceassistant.mainui.home.FloatActivity:" + "com.android.thememanager.settings.ThemeAndWallpaperHomeEditDialogActivity:" + "com.android.thememanager.settings.SettingsMineWallpaperTabHomeEditDialogActivity:" + "com.android.thememanager.settings.AiWallpaperListHomeEditDialogActivity";
        String gallery = ":com.android.thememanager.settings.ThemeAndWallpaperHomeEditDialogActivity" + "&com.miui.gallery.picker.PickGalleryActivity:" + "com.miui.gallery.gallerywidget.ui.CustomDispatchActivity" + "&com.miui.gallery.picker.PickFeaturedAlbumActivity:" + "com.miui.gallery.gallerywidget.ui.CustomDispatchActivity" + "&com.miui.gallery.picker.PickGalleryActivity";
        // Two delimited lists of activity names are passed to isContainsRunningTaskActivity. When
        // it reports a match, the gesture is left to the app and the launcher steps aside.
        mIsAppHandleGesture = com.miui.home.recents.util.Utilities.isContainsRunningTaskActivity(mRunningTaskInfo, picker, gallery);
    }

    public boolean needBreakOpenAnim() {
        // Breaking applies only when a transition manager exists, the icon and task animation
        // chain is on, merge handling is not skipped and the gesture priority thread is not in
        // use.
        return mLauncher != null && mLauncher.getAppTransitionManager() != null && IconAndTaskBreakableAnimManager.getInstance().isAnimChainOn() && !RemoteAnimationFinishCallbackManager.getInstance().isNoNeedHandleMerge() && !TouchInteractionService.isUseGesturePriorityThread();
    }

    private void breakOpenAnimIfNeeded() {
        mNeedBreakOpenAnim = needBreakOpenAnim();
        Log.e("MiuiPadHome_GestureModeApp", "mNeedBreakOpenAnim=" + mNeedBreakOpenAnim);
        if (mNeedBreakOpenAnim) {
            if (mLauncher.getAppTransitionManager() instanceof QuickstepAppTransitionManagerImpl) {
                ((QuickstepAppTransitionManagerImpl) mLauncher.getAppTransitionManager()).breakOpenAnim();
            }
        }
    }

    protected void setStartRecentsWaitCallback(boolean isStartRecentsWaitCallback) {
        // Starting a wait resets the block counter and re-arms the 1500 ms timeout. Ending a wait
        // cancels the timeout.
        mIsStartRecentsWaitCallback = isStartRecentsWaitCallback;
        Log.d("MiuiPadHome_GestureModeApp", "mIsStartRecentsWaitCallback " + mIsStartRecentsWaitCallback);
        if (mIsStartRecentsWaitCallback) {
            mBlockNum = 0;
            mIsExceedBlockNum = false;
            TouchInteractionService.BACKGROUND_EXECUTOR.getHandler().removeCallbacks(mStartRecentsWaitCallbackTimeOut);
            TouchInteractionService.BACKGROUND_EXECUTOR.getHandler().postDelayed(mStartRecentsWaitCallbackTimeOut, 1500);
        } else {
            TouchInteractionService.BACKGROUND_EXECUTOR.getHandler().removeCallbacks(mStartRecentsWaitCallbackTimeOut);
        }
    }

    public boolean isStartRecentsWaitCallback() {
        return mIsStartRecentsWaitCallback;
    }

    /**
     * Whether an earlier recents animation start is still pending. On every third check that
     * finds the remote animation started, only the wait for the callback is taken into account.
     */
    public boolean isStartRecentsNotFinish() {
        boolean isQuickSwitchMode = isQuickSwitchMode();
        boolean isStartRecentsWaitCallback = isStartRecentsWaitCallback();
        boolean isStartRecentsNotFinish = isRecentsRemoteAnimStarted();
        // The started flag is ignored when the split controller reports normal mode and
        // StateManager has no home.
        boolean isRecentOpenAnimRunning = SoscSplitScreenController.getInstance().isNormalMode();
        if (isRecentOpenAnimRunning && StateManager.Companion.getInstance().notHasHome()) {
            isStartRecentsNotFinish = false;
        }
        Log.d("MiuiPadHome_GestureModeApp", "isStartRecentsNotFinish isQuickSwitchMode=" + isQuickSwitchMode + " isStartRecentsWaitCallback=" + isStartRecentsWaitCallback + " isRecentsRemoteAnimStarted=" + isRecentsRemoteAnimStarted() + " isRecentOpenAnimRunning=" + StateManager.Companion.getInstance().notHasHome());

        // Quick-switch gestures are never blocked by a pending start, and this check returns
        // before the counter changes.
        if (isQuickSwitchMode) {
            return false;
        }

        // Example: with no wait and the animation started, calls 1 and 2 return true, call 3
        // resets the counter and returns false, and call 4 returns true again.
        if (isStartRecentsNotFinish) {
            Log.d("MiuiPadHome_GestureModeApp", "isStartRecentsNotFinish mBlockNum=" + mBlockNum);
            mBlockNum++;
            if (mBlockNum == 3) {
                Log.d("MiuiPadHome_GestureModeApp", "isStartRecentsNotFinish reset");
                mBlockNum = 0;
                mIsExceedBlockNum = true;
            }
        }
        if (mIsExceedBlockNum) {
            mIsExceedBlockNum = false;
            return isStartRecentsWaitCallback;
        }
        return isStartRecentsWaitCallback || isStartRecentsNotFinish;
    }

    public RecentsAnimationListenerImpl startRecentsAnimation() {
        Log.i("MiuiPadHome_GestureModeApp", "recentflow  startRecentsAnimation");
        if (mRecentsAnimationListenerImpl != null) {
            // The previous listener is marked finalized before a fresh one replaces it.
            mRecentsAnimationListenerImpl.setFinalize();
        }
        mRecentsAnimationListenerImpl = new RecentsAnimationListenerImpl();
        mNeedCreateDimLayer = true;
        mIsAppWaitTimeOut = false;
        mIsRecentAnimationCanceled = false;
        ConnectAnimHelper.getInstance().setRecentsAnimationListener(mRecentsAnimationListenerImpl);
        mRecentsAnimationListenerImpl.addListener(this);
        // A replay posted for the previous listener is removed before the new start is queued.
        TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler().removeCallbacks(mPerformActionUpIfUpBeforeRecentsAnimStartRunable);
        // The start runs off the calling thread. Until its callback arrives,
        // isRecentsRemoteAnimStarted stays false and a release is routed to actionUpAppWaitToDrag.
        TouchInteractionService.BACKGROUND_EXECUTOR.execute(mStartRecentsAnimationRunnable);
        return mRecentsAnimationListenerImpl;
    }

    public RecentsAnimationListenerImpl startRecentsAnimationForFastLaunch() {
        // Works like startRecentsAnimation but is tied to StateManager's current sync id. It fills
        // the clip helper's home and source bounds from StateManager up front, and it does not
        // clear the timeout or cancel flags.
        if (mRecentsAnimationListenerImpl != null) {
            mRecentsAnimationListenerImpl.setFinalize();
        }
        mRecentsAnimationListenerImpl = new RecentsAnimationListenerImpl(StateManager.Companion.getInstance().getCurRemoteSyncId());
        Log.i("MiuiPadHome_GestureModeApp", "recentflow startRecentsAnimationForFastLaunch mRecentsAnimationListenerImpl=" + mRecentsAnimationListenerImpl);
        mNeedCreateDimLayer = true;
        ConnectAnimHelper.getInstance().setRecentsAnimationListener(mRecentsAnimationListenerImpl);
        mRecentsAnimationListenerImpl.addListener(this);
        mTracker.calculateTaskPosition();
        mClipAnimationHelper.updateHomeStack(getFullScreenSizeHomeStackBoundByOrientation());
        Rect sourceStackBounds = StateManager.Companion.getInstance().getSourceStackBounds();
        mClipAnimationHelper.updateSourceStackBounds(sourceStackBounds);
        TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler().removeCallbacks(mPerformActionUpIfUpBeforeRecentsAnimStartRunable);
        TouchInteractionService.BACKGROUND_EXECUTOR.execute(mStartRecentsAnimationRunnable);
        return mRecentsAnimationListenerImpl;
    }

    private void cancelRecentsAnimation() {
        // If the start runnable is still queued it is removed, so no animation starts. If it
        // already left the queue, a cancel is queued to run after it on the same executor.
        if (!isRecentsRemoteAnimStarted()) {
            if (LauncherUtils.hasCallbacks(TouchInteractionService.BACKGROUND_EXECUTOR.getHandler(), mStartRecentsAnimationRunnable)) {
                TouchInteractionService.BACKGROUND_EXECUTOR.getHandler().removeCallbacks(mStartRecentsAnimationRunnable);
            } else {
                TouchInteractionService.BACKGROUND_EXECUTOR.execute(mCancelRecentsAnimationRunnable);
            }
        }
    }

    protected void initLauncherViewState() {
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            if (mLauncher != null && mLauncher.getRecentsContainer() != null) {
                // The recents container starts invisible. The task-stack layout listener sets its
                // alpha back to 1 once cards are placed.
                mLauncher.getRecentsContainer().setAlpha(0);
            }
            // Window mode 6 additionally cancels any launcher state animation.
            if (isAppPair()) {
                initLauncherViewCancelAnim();
            }
        });
    }

    protected void initLauncherViewCancelAnim() {
        if (mLauncher != null) {
            mLauncher.getStateManager().cancelAnimation();
        }
    }

    protected void startGestureQuickSwitchMode() {
        Log.d("MiuiPadHome_GestureModeApp", "startGestureQuickSwitchMode");
        // Recents is already visible in this mode, so it is marked shown and reloaded at once. The
        // running card is un-hidden and thumbnails leave hardware layers before relayout.
        setIsShowRecents(true);
        mReLoadTaskFinished = true;
        mPendingResetTaskView = false;
        mNeedBreakOpenAnim = false;
        StateManager.Companion.getInstance().sendEvent(new GestureQuickDownEvent());
        removeGoToNormalStartRunnable();
        AsyncTaskExecutorHelper.getEventBus().post(new FsGestureEnterRecentsPrepareEvent());
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            if (mLauncher.getRecentsView() != null) {
                mLauncher.getRecentsView().setRunningTaskHidden(mRunningTaskId, false);
                if (mLauncher.getRecentsView().getTaskStackView() != null) {
                    mLauncher.getRecentsView().getTaskStackView().setAllThumbnailViewHardware(false);
                    mLauncher.getRecentsView().getTaskStackView().requestLayout();
                }
            }
        });
        BlurUtils.fastBlurWhenUseCompleteRecentsBlur(mLauncher, 1.0F, false);
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        // Up, pointer-up and cancel all end the gesture the same way.
        super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPreRect.setEmpty();
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (!mIsStartGesture) {
                    Log.i("MiuiPadHome_GestureModeApp", "MotionEvent.ACTION_UP gesture not started, just return");
                    return;
                }
                if (mIsLaunchingNewTask) {
                    Log.i("MiuiPadHome_GestureModeApp", "MotionEvent.ACTION_UP is launching new task, gesture mode app is blocked");
                    return;
                }

                AsyncTaskExecutorHelper.getEventBus().post(new FsGestureModeAppTouchUpEvent());
                Runnable sendEvent = new Runnable() {
                    @Override
                    public void run() {
                        BoostRtHelper.getInstance().boostGesture(mLauncher);
                    }
                };
                // The performance boost is posted 30 ms after the finger lifts.
                TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler().postDelayed(sendEvent, 30);
                mIsTouching = false;

                if (isQuickSwitchMode()) {
                    actionUpQuickSwitchMode();
                } else {
                    actionUpAppMode(event);
                }

                // Reports the end of app mode, including whether recents was entered during this
                // gesture, before that flag is cleared.
                AsyncTaskExecutorHelper.getEventBus().post(new GestureModeAppStateEvent(
                        false, this instanceof GestureModeHalfApp, isPerformAppToRecentsOnce));
                notifyFourFingerGestureStateChanged(false);
                isPerformAppToRecentsOnce = false;
                break;

            case MotionEvent.ACTION_MOVE:
                if (mIsLaunchingNewTask) {
                    Log.i("MiuiPadHome_GestureModeApp", "MotionEvent.ACTION_MOVE is launching new task, gesture mode app is blocked");
                    return;
                }
                if (GestureModeHelper.isDisableHomeRecents()) {
                    Log.d("MiuiPadHome_GestureModeApp", "Disable Home and Recents");
                    return;
                }
                if (!isQuickSwitchMode()) {
                    // The tracker's hold state is passed as the update flag, so task views are
                    // updated only while holding.
                    actionMoveAppDrag(mTracker.isInHoldState());
                } else {
                    actionMoveQuickSwitchTaskHold();
                }
                break;
        }
    }

    protected void actionUpQuickSwitchMode() {
        // Up types: 4 uses the task in the current direction, 5 goes home, 6 and 8 use the right
        // task, 7 and 9 use the left task, and 10 stays in the safe area and otherwise opens
        // recents. Any other value does nothing.
        Log.e("MiuiPadHome_GestureModeApp", "actionUpQuickSwitchMode: upType=" + mTracker.getUpType());
        setIsReadyToQuickSwitchMode(false);

        switch (mTracker.getUpType()) {
            case 4: {
                performAppToApp(getCurrentPositionTaskIndex());
                break;
            }
            case 5: {
                performAppToHome();
                break;
            }
            case 6:
            case 8:
                performAppToApp(getRightTaskIndex());
                break;
            case 7:
            case 9: {
                performAppToApp(getLeftTaskIndex());
                break;
            }
            case 10: {
                if (mTracker.isSafeArea()) {
                    performAppToApp(getCurrentPositionTaskIndex());
                } else {
                    performAppToRecents();
                }
                break;
            }
        }
    }

    protected void actionUpAppMode(MotionEvent ev) {
        // Snapshot updates resume at release, and a break-open animation still running is ended
        // before any outcome.
        RecentsModel.getInstance(mContext).setIgnoreTaskSnapshotChanged(false);
        cancelBreakOpenRectFAnim();
        // Gestures handled by the app end the split session, clear the current task id, reset the
        // launcher and broadcast the up type to the top activity's package.
        if (mIsAppHandleGesture) {
            GestureSoscController.getInstance().onGestureEnd(4, false);
            if (mLauncher != null && mLauncher.getRecentsView() != null) {
                mLauncher.getRecentsView().setCurrentTaskId(-1);
            }
            resetLauncherProperty();
            onAppModeGestureEnd();
            if (mRunningTaskInfo != null && mRunningTaskInfo.topActivity != null) {
                sendBroadcastToAppForHandleGesture(mTracker.getUpType(),
                        mRunningTaskInfo.topActivity.getPackageName());
            }
        } else {
            // Outside hold, the outcome depends on whether the remote animation has started. A
            // release that comes too early is deferred instead.
            if (!mTracker.isInHoldState()) {
                if (isRecentsRemoteAnimStarted()) {
                    actionUpAppDrag(mTracker.getUpType());
                } else {
                    actionUpAppWaitToDrag(mTracker.getUpType());
                }
            } else {
                actionUpAppHold(mTracker.getUpType());
            }
            if (isMistakeTouch() && mAntiMistakeTouchView != null) {
                mAntiMistakeTouchView.slideDown(false);
            }
        }
    }

    private void removeRecentsAnimStartRunable() {
        TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler()
                .removeCallbacks(mPerformActionUpIfUpBeforeRecentsAnimStartRunable);
    }

    protected void performActionUpIfUpBeforeRecentsAnimStart(int millis) {
        // Posts on the main handler without removing earlier posts. The runnable's -1 reset makes
        // any extra run do nothing.
        TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler()
                .postDelayed(mPerformActionUpIfUpBeforeRecentsAnimStartRunable, millis);
    }

    protected void actionUpAppWaitToDrag(int upType) {
        Log.d("MiuiPadHome_GestureModeApp", "actionUpAppWaitToDrag: action up before recents animation start , upType = " + upType);
        // Android U and later wait 1500 ms, older versions 500 ms. If onRecentsAnimationStart
        // arrives first it posts the replay with no delay, and the later post finds nothing to do.
        mUpTypeBeforeRecentsAnimStart = upType;
        mIsAppWaitTimeOut = false;
        performActionUpIfUpBeforeRecentsAnimStart(Utilities.atLeastAndroidU() ? 1500 : 500);
    }

    protected void actionUpAppDrag(int upType) {
        // Unlike actionUpAppHold, an unknown up type does nothing here, and type 10 outside the
        // safe area enters recents through the hold path (isNormalWay false).
        switch (upType) {
            case 4:
                performAppToApp(getCurrentPositionTaskIndex());
                break;
            case 5:
                performAppToHome();
                break;
            case 6:
                performAppToApp(getRightTaskIndex());
                break;
            case 7:
                performAppToApp(getLeftTaskIndex());
                break;
            case 8:
                performAppToApp(getRightTaskIndex());
                break;
            case 9:
                performAppToApp(getLeftTaskIndex());
                break;
            case 10:
                if (mTracker.isSafeArea()) {
                    performAppToApp(getCurrentPositionTaskIndex());
                } else {
                    performAppToRecents(false);
                }
                break;
            default:
                break;
        }
    }

    protected void actionUpAppHold(int upType) {
        // Same mapping as the drag case, except that type 10 outside the safe area enters recents
        // the normal way and any unknown up type goes home.
        switch (upType) {
            case 4:
                performAppToApp(getCurrentPositionTaskIndex());
                break;
            case 5:
                performAppToHome();
                break;
            case 6:
                performAppToApp(getRightTaskIndex());
                break;
            case 7:
                performAppToApp(getLeftTaskIndex());
                break;
            case 8:
                performAppToApp(getRightTaskIndex());
                break;
            case 9:
                performAppToApp(getLeftTaskIndex());
                break;
            case 10:
                if (mTracker.isSafeArea()) {
                    performAppToApp(getCurrentPositionTaskIndex());
                } else {
                    performAppToRecents();
                }
                break;

            default:
                performAppToHome();
                break;
        }
    }

    @Override
    public void onChangeToHoldState() {
        // Quick-switch gestures are already showing recents, so there is no hold to enter.
        if (isQuickSwitchMode()) {
            return;
        }
        boolean stop = isNeedStopBecauseRecentsRemoteAnimStartFailed();
        Log.w("MiuiPadHome_GestureModeApp", "showRecents stop = " + stop + "\tmIsShowRecents = " + mIsShowRecents + "\tmLauncherNull = " + (mLauncher == null));
        if (!stop && !mIsShowRecents && mLauncher != null && mLauncher.getRootView() != null) {
            StateManager.Companion.getInstance().sendEvent(
                    new GestureEnterAppHoldEvent());
            // The stack index is read on the main executor, since it queries the task stack view.
            TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
                if (mLauncher.getRecentsView().getTaskStackView() != null) {
                    mTracker.setRunningTaskIndex(mLauncher.getRecentsView().getTaskStackView()
                            .getStackIndexFromTaskId(mRunningTaskId));
                }
            });
            setIsShowRecents(true);
            LauncherState.OVERVIEW.disableRestore = false;
            // The restore flag is cleared now and set back to true 200 ms later, the same way as
            // in the keyboard path.
            mLauncher.getRootView().postDelayed(() -> LauncherState.OVERVIEW.disableRestore = true, 200);
            mGlobalGestureDispatcher.dispatchHolding(triggerMode());
        }
    }

    public void enableInputProxy() {
        // Does nothing before a listener exists. With an element target, window input is turned
        // off outright. Gestures handled by the app leave input alone. Otherwise the input
        // consumer is enabled and its events are routed to the launcher root view.
        if (mRecentsAnimationListenerImpl == null) {
            return;
        }
        if (isElementAnim()) {
            mRecentsAnimationListenerImpl.disableWindowInput();
            return;
        }

        if (mIsAppHandleGesture) {
            return;
        }
        mIgnoreInputConsumer = false;
        if (mRecentsAnimationListenerImpl != null) {
            mRecentsAnimationListenerImpl.enableInputConsumer();
        }
        BaseRecentsImpl recentsImpl = Application.getLauncherApplication().getRecentsImpl();
        if (recentsImpl != null && recentsImpl.getInputConsumer() != null) {
            recentsImpl.getInputConsumer().setTouchListener(this::onInputConsumerEvent);
        }
        if (mLauncher != null && mLauncher.getRootView() != null) {
            mEventReceiver = mLauncher.getRootView()::dispatchTouchEvent;
        }
    }

    public void disableInputProxy() {
        // mRecentsAnimationListenerImpl is dereferenced without a check, so a listener must
        // already exist.
        mIgnoreInputConsumer = true;
        mRecentsAnimationListenerImpl.disableInputConsumer();
    }

    private boolean onInputConsumerEvent(MotionEvent ev) {
        // Always returns true, so the consumer treats every event as handled even when it is
        // dropped.
        if (mIgnoreInputConsumer || isQuickSwitchMode() || DeviceConfig.isIsFixedRotating()) {
            Log.d("MiuiPadHome_GestureModeApp", "onInputConsumerEvent, don't handle touch event, because mIgnoreInputConsumer="
                    + mIgnoreInputConsumer + ", isQuickSwitchMode=" + isQuickSwitchMode() + ", isIsFixedRotating="
                    + DeviceConfig.isIsFixedRotating());
            return true;
        }
        // The event is copied because the consumer owns the original, and the copy is delivered
        // later on the main executor.
        MotionEvent newEv = MotionEvent.obtain(ev);
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            // The receiver is read once into a local, so a swap by performAppToRecents cannot
            // change it between the null check and the call.
            Predicate<MotionEvent> eventReceiver = mEventReceiver;
            if (eventReceiver != null) {
                eventReceiver.test(newEv);
            }
        });
        return true;
    }

    public int getTaskIndexToSwitch() {
        // If the right neighbour equals the current index, meaning nothing lies to the right, the
        // left neighbour is used; otherwise the recorded last index. The result is clamped to the
        // last stack index, so 5 tasks with last index 7 give 4. An unloaded recents gives 0.
        if (isRecentsLoaded()) {
            int size = mLauncher.getRecentsView().getTaskStackView().getStack().getTaskCount();
            int indexToSwitch =
                    (getRightTaskIndex() == getQuickSwitchOrRunningTaskIndex()) ? getLeftTaskIndex() : sGestureModeAppInfo.mLastRunningTaskIndex;
            return Math.min(size - 1, indexToSwitch);
        }
        return 0;
    }

    public int getLeftTaskIndex() {
        // Left means the nearest higher index that is not hidden. Without a loaded non-empty
        // stack, the model's list is scanned instead.
        int leftIndex = getQuickSwitchOrRunningTaskIndex();
        TaskStack stack = Optional.ofNullable(mLauncher)
                .map(Launcher::getRecentsView)
                .map(RecentsView::getTaskStackView)
                .map(TaskStackView::getStack)
                .orElse(null);
        List<Task> taskList;
        if (stack != null && stack.getTaskCount() > 0) {
            taskList = stack.getStackTasks();
        } else {
            taskList = RecentsModel.getInstance(mContext).getTaskList();
        }

        int taskListSize = taskList.size();
        if (taskList.isEmpty()) {
            Log.e("MiuiPadHome_GestureModeApp", "getLeftTaskIndex : list is null or empty");
            // An empty list returns min(size - 1, current + 1), which is -1.
            return Math.min(taskListSize - 1, leftIndex + 1);
        }
        setTaskIfNeedHide(taskList);

        // Example: current 2, task 3 hidden and task 4 visible returns 4. If none is visible the
        // current index is returned unchanged.
        for (int pre = leftIndex + 1; pre <= taskListSize - 1; pre++) {
            Task task = taskList.get(pre);
            if (!task.isNeedHide()) {
                setTargetSingleAppBoundsLeft(task);
                leftIndex = pre;
                break;
            }
        }
        Log.e("MiuiPadHome_GestureModeApp", "TransitionTest getLeftTaskIndex  isRecentsLoaded() index=" + leftIndex);
        return leftIndex;
    }

    public int getRightTaskIndex() {
        // Right means the nearest lower index that is not hidden. Example: current 3 with task 2
        // hidden and task 1 visible returns 1, and current 0 returns 0.
        if (isRecentsLoaded()) {
            int currentTaskIndex = getQuickSwitchOrRunningTaskIndex();
            TaskStack stack = mLauncher.getRecentsView().getTaskStackView().getStack();
            if (stack == null) {
                Log.e("MiuiPadHome_GestureModeApp", "TransitionTest getRightTaskIndex\u3000stack is null , index is currentTaskIndex");
                return currentTaskIndex;
            }
            ArrayList<Task> tasks = stack.getStackTasks();
            if (tasks == null || tasks.isEmpty()) {
                Log.e("MiuiPadHome_GestureModeApp", "getRightTaskIndex : list is null or empty");
                // An empty list steps one to the right without the hide check, never below 0.
                return Math.max(0, currentTaskIndex - 1);
            }
            setTaskIfNeedHide(tasks);
            int nextIndex = currentTaskIndex;
            for (int next = currentTaskIndex - 1; next >= 0; next--) {
                Task task = tasks.get(next);
                if (!task.isNeedHide()) {
                    setTargetSingleAppBoundsRight(task);
                    nextIndex = next;
                    break;
                }
            }
            Log.i("MiuiPadHome_GestureModeApp", "TransitionTest getRightTaskIndex isRecentsLoaded() index=" + nextIndex);
            return nextIndex;
        }
        Log.i("MiuiPadHome_GestureModeApp", "TransitionTest getRightTaskIndex isRecentsLoaded() return 0");
        return 0;
    }

    public int getCurrentPositionTaskIndex() {
        // Without a direction, the current quick-switch or running index is used, so the window
        // returns to its own card.
        if (mTracker.isLeftDirection()) {
            return getLeftTaskIndex();
        } else if (mTracker.isRightDirection()) {
            return getRightTaskIndex();
        } else {
            return getQuickSwitchOrRunningTaskIndex();
        }
    }

    protected int getQuickSwitchTaskIndexByDirection(int direction) {
        // -1 maps to the right task and 1 to the left, matching getDirectionByOffset.
        if (direction == -1) {
            return getRightTaskIndex();
        } else if (direction == 1) {
            return getLeftTaskIndex();
        } else {
            return getQuickSwitchOrRunningTaskIndex();
        }
    }

    protected int getQuickSwitchOrRunningTaskId() {
        return isQuickSwitchMode() ? mTracker.getQuickSwitchTaskId() : mRunningTaskId;
    }

    protected void calculateRotationRect(RectF curRect) {
        if (curRect == null) {
            Log.e("MiuiPadHome_GestureModeApp", "calculateRotationRect: rectF is null, return");
            return;
        }
        // Only rotatable devices transform from the launcher's rotation to the display's current
        // rotation. Other devices copy the rect as is.
        if (DeviceConfig.isRotatable() && mLauncher != null) {
            int toRotation = mWindowManager.getDefaultDisplay().getRotation();
            mRotationCurRect.set(CoordinateTransforms.transformCoordinate(mLauncher.getCurrentDisplayRotation(),
                    toRotation, curRect));
        } else {
            mRotationCurRect.set(curRect);
        }
    }

    private void sendAppMoveEvent(boolean isUpdate, boolean isDiff) {
        // Sends nothing for gestures handled by the app or before the remote animation starts,
        // since there is no window to drive yet.
        if (mIsAppHandleGesture || !isRecentsRemoteAnimStarted()) {
            return;
        }

        int curRotation = mLauncher != null ? mLauncher.getCurrentDisplayRotation() : 0;
        int toRotation = mTracker.getHomeRotation();
        // The tracker rect is transformed from the launcher rotation into the home rotation. With
        // isDiff set, an unchanged rect is skipped.
        RectF curRect = CoordinateTransforms.transformCoordinate2(curRotation, toRotation, mTracker.getCurRect());
        if (isDiff && curRect.equals(mPreRect)) {
            return;
        }
        mPreRect.set(curRect);

        if (isRecentsRemoteAnimStarted()) {
            if (mIsFirstRecentsMove) {
                Trace.beginAsyncSection("onRecentsAnimationPlaying", 0);
                mIsFirstRecentsMove = false;
            }
        }

        // The event carries the rect, the running index, the spring damping and response, the
        // window radius, the fullscreen progress and the quick-switch state. The last int before
        // the task id is the launcher receiver, 2 for app drag.
        StateManager.Companion.getInstance().sendEvent(new GestureAppMoveEvent(new GestureAppMoveEventInfo(mTracker.getPer(), 1f,
                isUpdate, curRotation, toRotation, new TaskViewParamsInfo(curRect, mTracker.getRunningTaskIndex(),
                mTracker.getHorizontalGap(), false, false, mTracker.calculateDamping(),
                mTracker.calculateResponse(), false, null, new CornerRadii(mTracker.getCurrentWindowRadius(curRect, mLauncher)),
                mTracker.getCurTaskFullscreenProgress(), isQuickSwitchMode(), mTracker.getQuickSwitchTaskIndex(),
                mTracker.getPer(), 2, mRunningTaskId, mTouchRange),
                new GestureHomeCalculator(getLaunchPositionByTouchRange()), false)));

        // Any move hides the anti-mistake prompt again.
        if (isMistakeTouch() && mAntiMistakeTouchView != null) {
            mAntiMistakeTouchView.slideDown(false);
        }
    }

    public void actionMoveAppDrag(boolean isUpdate) {
        Log.d("MiuiPadHome_GestureModeApp", "actionMoveAppDrag needUpdateTaskStack=" + isUpdate);
        // Moves always use the diff check, so identical rects during a drag send no event.
        sendAppMoveEvent(isUpdate, true);
        StateBroadcastUtils.sendStateBroadcast(mContext, "toDragEnd", "gesture");
    }

    @Override
    public Rect getSourceStackBounds() {
        // During a started fast launch StateManager's bounds win. Otherwise the clip helper's
        // bounds are used, and before any start the base class value.
        if (isRecentsRemoteAnimStarted()) {
            Rect bounds = !StateManager.Companion.getInstance().isFastLaunch() ? null : StateManager.Companion.getInstance().getSourceStackBounds();
            return bounds != null ? bounds : mClipAnimationHelper.getSourceStackBounds();
        } else {
            return super.getSourceStackBounds();
        }
    }

    protected boolean isNeedStopBecauseRecentsRemoteAnimStartFailed() {
        // A failed start counts only outside quick-switch mode and when no keyboard switch is
        // pending. Those two cases carry on without the animation.
        return !isQuickSwitchMode() && !isRecentsRemoteAnimStarted() && !shouldPerformAppToAppByKeyBoard();
    }

    protected boolean isRecentsRemoteAnimStarted() {
        if (mRecentsAnimationListenerImpl == null) {
            Log.i("MiuiPadHome_GestureModeApp", "isRecentsRemoteAnimStarted = false, mRecentsAnimationListenerImpl is null");
            return false;
        }
        // A merged animation counts as started even before mIsStart is set.
        return mRecentsAnimationListenerImpl.mIsStart || mRecentsAnimationListenerImpl.isMergedAnimation();
    }

    private void removeRecentsAnimationExtra() {
        mHomeIntent.removeExtra("KEY_RECENTSANIMATION_MATRIX");
        mHomeIntent.removeExtra("KEY_RECENTSANIMATION_CROP");
        mHomeIntent.removeExtra("KEY_RECENTSANIMATION_RADIUS");
    }

    private void updateTaskViewToInitPosition(boolean useAnim) {
        RectF taskViewInitRect = new RectF(getSourceStackBounds());
        int[] pos = new int[2];
        mLauncher.getRootView().getLocationOnScreen(pos);
        taskViewInitRect.offsetTo(pos[0] - taskViewInitRect.left, 0);
        // Forces the tracker's initial params onto the task view. The animation is used only when
        // message 259 asks for it.
        mTracker.updateTaskViewNew(mTracker.getInitParams()
                .setUseAnim(useAnim)
                .setForceUpdate(true));
    }


    protected boolean isRecentsLoaded() {
        // Every getTaskStackView call below that is guarded by this check depends on all three
        // links being non-null.
        return (mLauncher != null && mLauncher.getRecentsView() != null && mLauncher.getRecentsView().getTaskStackView() != null);
    }

    protected void cancelBreakOpenRectFAnim() {
        // The break-open animation is finished through the transition manager, while a plain RectF
        // animation is only cancelled if it is running. Either way the flag is cleared.
        if (mNeedBreakOpenAnim) {
            finishBreakOpenAnimRunnable.run();
        } else if (mBreakOpenRectFAnim != null && mBreakOpenRectFAnim.isRunning()) {
            mBreakOpenRectFAnim.cancel();
        }
        mNeedBreakOpenAnim = false;
    }

    public RectF updateTaskPosition(RectF cornerRect, float curProgress, float[] radii, float targetAlpha) {
        // Called by the overlay to place the window. mRecentsAnimationListenerImpl must exist
        // because its target set is read directly.
        setAppTransformParams(cornerRect, curProgress, radii, targetAlpha, true);
        return mClipAnimationHelper.applyTransformNew(mRecentsAnimationListenerImpl.getTargetSet(), mTransformParams);
    }

    protected void setAppTransformParams(RectF cornerRect, float clipProgress, float[] radii,
                                         float targetAlpha, boolean isVerticalClip) {
        mTransformParams.setTargetAlpha(targetAlpha);
        // Only entries 0, 2, 4 and 6 of radii are read, so the array needs at least seven values,
        // and entry 0 also becomes the single radius.
        mTransformParams.setRect(cornerRect)
                .setClipProgress(clipProgress)
                .setRadius(radii[0])
                .setRadii(new CornerRadii(radii[0], radii[2], radii[4], radii[6]))
                .setVerticalClip(isVerticalClip);
        if (mLauncher != null) {
            // Records whether the launcher is in NORMAL for the transform; a null launcher leaves
            // the previous value.
            mTransformParams.launcherStateNormal = mLauncher.isInState(LauncherState.NORMAL);
        }
    }

    protected void showRecents() {
        // Posted to main. It does nothing if recents is already shown, the launcher is missing or
        // the animation failed to start. Both layout listeners are registered before the state
        // change so that they fire on the layout it triggers.
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(()->{
            if (isNeedStopBecauseRecentsRemoteAnimStartFailed() || mIsShowRecents || mLauncher == null) {
                Log.d("MiuiPadHome_GestureModeApp", "showRecents return");
                return;
            }
            Log.d("MiuiPadHome_GestureModeApp", "showRecents");
            Launcher launcher = mLauncher;
            launcher.getRecentsView().getViewTreeObserver().addOnGlobalLayoutListener(mRecentsViewLayoutListener);
            AsyncTaskExecutorHelper.getEventBus().post(new FsGestureEnterRecentsPrepareEvent());
            mTracker.changeAlphaScaleForFsGesture(mTracker.getLauncherAlphaInRecents(), mTracker.getLauncherScaleInRecents());
            OverviewState overviewState = LauncherState.OVERVIEW;
            // The gesture flag is set only around the state change, so that only this entry into
            // overview sees it.
            overviewState.mIsFromFsGesture = true;
            // first setup RecentsView Ui.
            if (mLauncher.isInState(LauncherState.OVERVIEW)) {
                // Already in overview, the state callbacks are run directly and the container made
                // visible, because goToState would not re-enter it.
                overviewState.onStateEnabled(mLauncher);
                mLauncher.getRecentsContainer().setVisibility(View.VISIBLE);
            } else {
                mLauncher.getStateManager().goToState(LauncherState.OVERVIEW, false);
            }
            // reset mIsFromFsGesture
            overviewState.mIsFromFsGesture = false;
            mLauncher.getRecentsView().getTaskStackView().getViewTreeObserver().addOnGlobalLayoutListener(mTaskStackViewLayoutListener);
            mLauncher.getRecentsView().setRunningTaskHidden(mRunningTaskId, true);
            mLauncher.getRecentsView().setCurrentTaskId(mRunningTaskId);
            mTracker.setRunningTaskIndex(mLauncher.getRecentsView().getTaskStackView().getStackIndexFromTaskId(mRunningTaskId));
            setIsShowRecents(true);
            // User control is set after the running card is hidden, so the state manager leaves
            // the card where the gesture puts it.
            mLauncher.getStateManager().setUserControlled(true);
            LauncherState.OVERVIEW.disableRestore = false;
            mLauncher.getRootView().postDelayed(() -> LauncherState.OVERVIEW.disableRestore = true, 200);
            tryPerformAppToAppAnimByKeyboard();
        });
    }

    public void setIsShowRecents(boolean isShowRecents) {
        this.mIsShowRecents = isShowRecents;
    }

    private void cancelSyncTransactionApplier() {
        mTransformParams.setSyncTransactionApplier(null);
    }

    public void setSyncTransactionApplier() {
        // The applier is bound to the recents container. Without a container the previous applier,
        // possibly null, stays.
        if (mLauncher != null && mLauncher.getRecentsContainer() != null) {
            mTransformParams.setSyncTransactionApplier(new SyncRtSurfaceTransactionApplierCompat(mLauncher.getRecentsContainer()));
        }
    }

    protected boolean isTaskInQuickSwitchHideList(Task task, Set<MiuiFreeFormManager.MiuiFreeFormStackInfo> allSmallWindows){
        // A task is hidden if a small window has the same user and package (and, for multi-task
        // apps, the same stack id), or if it cannot join the current split. The split check runs
        // inside the loop, so an empty set always returns false.
        boolean touchSingleApp = GestureSoscController.getInstance().isTouchSingleApp();
        for (MiuiFreeFormManager.MiuiFreeFormStackInfo info : allSmallWindows) {
            int userId = info.userId;
            String packageName = info.packageName;
            //先过滤小窗和非双开应用
            if ((userId == task.getUserId())
                    && TextUtils.equals(packageName, task.getBaseComponent().getPackageName())
                    && (!task.key.isSupportMultipleTask() || task.key.id == info.stackId)){
                return true;
            }
            //再过滤在分屏模式下不支持加载分屏的app
            if (task.isSoscSplitModeNotSupportSplit(touchSingleApp)){
                return true;
            }
        }
        return false;
    }

    public void performAppToApp(int quickswitchTaskIndex) {
        // Enables input first, so touches during the switch go to the launcher or are ignored
        // while the animation runs.
        Log.i("MiuiPadHome_GestureModeApp", "performAppToApp: taskIndex=" + quickswitchTaskIndex + "\tmRunningTaskId=" + mRunningTaskId);
        enableInputProxy();
        // Without quick-switch support the requested index is replaced by the current one, so the
        // window returns to its own card.
        if (!RecentsAndFSGestureUtils.isSupportQuickSwitchGesture() || !isSupportQuickSwitchGesture()) {
            quickswitchTaskIndex = getQuickSwitchOrRunningTaskIndex();
        }
        if (mLauncher != null) {
            mLauncher.notifyPowerKeeperGesture("to_app", !mTracker.isKeyboardEventTracker());
        }
        if (ConnectAnimManager.USE_CONNECT_ANIM) {
            ConnectAnimManager.getInstance().handleNonAppToHome();
        }
        Log.d("MiuiPadHome_GestureModeApp", "TransitionTest performAppToApp, taskIndex=" + quickswitchTaskIndex
                + " isNeedStopBecauseRecentsRemoteAnimStartFailed=" + isNeedStopBecauseRecentsRemoteAnimStartFailed());

        // If the remote animation never started there is nothing to animate. The split session
        // ends, the launcher resets and StateManager is told to stop.
        if (isNeedStopBecauseRecentsRemoteAnimStartFailed()) {
            Log.d("MiuiPadHome_GestureModeApp", "performAppToApp2222");
            GestureSoscController.getInstance().onGestureEnd(2, false);
            resetLauncherProperty();
            StateManager.Companion.getInstance().sendEvent(new ForceStopTransitionEvent("StopBecauseRecentsRemoteAnimStartFailed"));
            return;
        }

        final int runningTaskIndex = getQuickSwitchOrRunningTaskIndex();
        // Records the current and requested indices, which getTaskIndexToSwitch reads back later.
        sGestureModeAppInfo.updateLastPositionTaskIndex(runningTaskIndex, quickswitchTaskIndex);
        int indexOffset = quickswitchTaskIndex - runningTaskIndex;
        List<Task> allTasks = new ArrayList<>();
        // Before recents is shown, the target is recomputed from the model list. With no small
        // windows the offset is clamped: running 3, offset +2 and 6 tasks give 5. Otherwise the
        // first visible task in the offset's direction is used.
        if (!mIsShowRecents && indexOffset != 0 && isSupportQuickSwitchGesture()) {
            RecentsModel.getInstance(Application.getInstance()).getTaskLoader();
            int runningTaskTmpIndex = RecentsModel.getInstance(Application.getInstance()).indexOfTask(mRunningTaskId);
            allTasks = RecentsModel.getInstance(Application.getInstance()).getTaskList();
            Set<MiuiFreeFormManager.MiuiFreeFormStackInfo> allSmallWindows = SmallWindowStateHelper.getInstance().getAllSmallWindows();
            //先设置一下运行中的栈底部应用位置
            mTracker.setRunningTaskIndex(runningTaskTmpIndex);
            if (notHaveHideTaskView(allSmallWindows)){
                quickswitchTaskIndex = Math.max(0, Math.min(allTasks.size() - 1, indexOffset + runningTaskTmpIndex));
            } else {
                quickswitchTaskIndex = getFirstValidTaskIndex(allTasks, runningTaskTmpIndex, indexOffset);
            }
            indexOffset = quickswitchTaskIndex - runningTaskTmpIndex;
            // Quick-switch readiness turns on only when the target differs from the running task
            // or quick switch is already active.
            setIsReadyToQuickSwitchMode(isQuickSwitchMode() || quickswitchTaskIndex != runningTaskTmpIndex);
            Log.d("MiuiPadHome_GestureModeApp", "performAp11pToApp11: "+isQuickSwitchMode() + "===" + (quickswitchTaskIndex != runningTaskTmpIndex));
        } else {
            if (mLauncher != null && mLauncher.getRecentsView() != null) {
                allTasks = mLauncher.getRecentsView().getTaskList();
            }
            Log.d("MiuiPadHome_GestureModeApp", "performAp11pToApp22: "+isQuickSwitchMode() + "===" + (quickswitchTaskIndex != mTracker.getRunningTaskIndex()));
            setIsReadyToQuickSwitchMode(isQuickSwitchMode() || (quickswitchTaskIndex != mTracker.getRunningTaskIndex()));
        }

        // indexOffset becomes 0, so step is 0 and the window animates back without any horizontal
        // move.
        if (!isSupportQuickSwitchGesture()) {
            //不支持快开判断，重置快开状态
            setIsReadyToQuickSwitchMode(false);
            indexOffset = 0;
        }
        //设置单个动画的目标位置
        setTargetSingleAppBounds(allTasks,quickswitchTaskIndex, indexOffset);

        //设置轻上动画的目标位置
        float x = 0;
        float y = 0;
        updateSysUiFlags(0, quickswitchTaskIndex);
        // Animate to the next target
        RectF target = new RectF(getSourceStackBounds());
        // 手势水平上动画的stask矩形位置偏移量
        float spaceOffset = mTracker.getHorizontalGap();
        float width = hasSideMagicWindowsTask() ? mTracker.getScreenWidth() : getSourceStackBounds().width();
        int rotDelta;
        // step is the offset clamped to -1..1, so a jump of several tasks still moves the window
        // by one screen. Example: width 1000, gap 40 and step 1 give x = 1040.
        int step = handleIndexOffset(indexOffset);
        x = step * width + spaceOffset * step;
        int homeRotation = mTracker.getHomeRotation();
        // On rotatable devices the move goes along y when the home rotation is sideways to the
        // display. 90 on portrait and 180 on landscape move down, 270 on portrait and 0 on
        // landscape move up, and any other case keeps the x offset.
        if (DeviceConfig.isRotatable()) {
            if (mTracker.isPortraitDisplay() && homeRotation == Surface.ROTATION_90) {
                rotDelta = 1;
            } else if (mTracker.isPortraitDisplay() && homeRotation == Surface.ROTATION_270) {
                rotDelta = 0;
            } else if (mTracker.isLandscapeDisplay() && homeRotation == Surface.ROTATION_0) {
                rotDelta = 0;
            } else if (mTracker.isLandscapeDisplay() && homeRotation == Surface.ROTATION_180) {
                rotDelta = 1;
            } else {
                rotDelta = -1;
            }
        } else {
            rotDelta = -1;
        }
        switch (rotDelta) {
            case 0:
                x = 0;
                y = -(getSourceStackBounds().height() * step + spaceOffset * step);
                break;
            case 1:
                x = 0;
                y = spaceOffset * step + getSourceStackBounds().height() * step;
                break;
        }
        offsetTargetRect(target, x, y);

        if (mLauncher != null) {
            // The target is brought from the launcher's rotation into the home rotation so that it
            // matches the tracker's rects.
            target.set(CoordinateTransforms.transformCoordinate2(mLauncher.getCurrentDisplayRotation(), homeRotation,target));
        }

        Log.e("MiuiPadHome_GestureModeApp", "performAppToApp, from=" + mCurRect + ", mTracker.getCurRect() = " + mTracker.getCurRect() + ", to=" + target);

        beforeStartAppToAppAnim();
        // Landing on the running task keeps it visible. Any other target turns on the
        // animation-end handling first.
        boolean keepRunningTaskVisible = quickswitchTaskIndex == mTracker.getRunningTaskIndex();
        if (!keepRunningTaskVisible){
            StateManager.Companion.getInstance().setAnimEndEnable();
        }
        // The start rect is mCurRect when switching (step non-zero) and the tracker's current rect
        // otherwise. The receiver is 5 in quick-switch mode and 2 otherwise.
        StateManager.Companion.getInstance().sendEvent(new AppToAppEvent(
                new GestureAppUpEventInfo(new RectFParams(null, new WindowAnimParams(step != 0 ? mCurRect : mTracker.getCurRect(), target,
                        mTracker.getCurTaskRadius(), mTracker.getCurTaskRadius(), 1f, 1f),
                        RectFSpringAnim.AnimType.APP_TO_APP, true, true, isQuickSwitchMode(),
                        null, getAppToAppListener(quickswitchTaskIndex), null, false,
                        mLauncher.getCurrentDisplayRotation(), mTracker.getHomeRotation(), null,
                        keepRunningTaskVisible, 0, false, isGestureHalf(), mRunningTaskId, mTouchRange),
                        isQuickSwitchMode(), new TaskViewsParams(3,
                        new TaskViewParamsInfo(target,getQuickSwitchOrRunningTaskIndex(),
                                mTracker.getHorizontalGap(), false,
                                true, mTracker.calculateDamping(),
                                mTracker.calculateResponse(), false,
                                null, new CornerRadii(mTracker.getCurTaskRadius()),
                                mTracker.getCurTaskFullscreenProgress(), isQuickSwitchMode(), getQuickSwitchOrRunningTaskIndex(), mTracker.getPer(),
                                isQuickSwitchMode() ? 5 : 2,
                                mRunningTaskId, mTouchRange),
                        null)), step));
        setIsShowRecents(true);
        // The quick-switch index and id are stored only when recents is loaded, since the id is
        // read from the stack view.
        if (isRecentsLoaded()) {
            mTracker.setQuickSwitchTaskIndex(quickswitchTaskIndex);
            mTracker.setQuickSwitchTaskId(mLauncher.getRecentsView().getTaskStackView().getTaskIdFromStackIndex(mTracker.getQuickSwitchTaskIndex()));
        }
        if (mLauncher != null && mLauncher.getRootView() != null) {
            HapticFeedbackCompat.getInstance().performHomeGestureAccessibilitySwitch(mLauncher.getRootView());
        }

        // Reports the app outcome with the tracker's up type to the global dispatcher.
        mGlobalGestureDispatcher.dispatchToGesture(triggerMode(), GlobalGesture.AppMode, mTracker.getUpType());
    }

    // 根据quickSwitch方向，找到离mRunningTaskIndex最近可滑过去的TaskIndex
    private int getFirstValidTaskIndex(List<Task> allTasks, int index, int indexOffset) {
        // A positive offset scans upward and anything else scans downward. If no task qualifies,
        // the input index is returned. Example: index 2, offset -1 and task 1 hidden give 0 when
        // task 0 is visible.
        setTaskIfNeedHide(allTasks);
        if (indexOffset > 0) {
            for (int i = index + 1; i < allTasks.size(); i++) {
                if (!allTasks.isEmpty() && !allTasks.get(i).isNeedHide()) {
                    return i;
                }
            }
        } else {
            for (int i = index - 1; i >= 0; i--) {
                if (allTasks != null && !allTasks.isEmpty() && !allTasks.get(i).isNeedHide()) {
                    return i;
                }
            }
        }
        return index;
    }

    private WindowAnimListener<RectFParams> getAppToAppListener(final int finalTaskIndex) {
        return new WindowAnimListener<RectFParams>() {
            // Captured per listener, so an end that follows a cancel resumes the old task instead
            // of launching.
            private boolean isCanceled = false;

            @Override
            public void onAnimationCancel(Object anim) {
                isCanceled = true;
                // A cancel clears pair quick-switch and copies the target single-app bounds into
                // the start bounds, as the end path also does.
                resetQuickSwitchStatus();
                GestureSoscController.getInstance().stopForbidGesture();
                GestureSoscController.getInstance().stopForbidLaunchSplit();
                Log.d("MiuiPadHome_GestureModeApp", "performAppToApp, onAnimationCancel");
            }

            @Override
            public void onAnimationEnd(Object anim) {
                Log.d("MiuiPadHome_GestureModeApp", "performAppToApp, onAnimationEnd, finalTaskIndex=" + finalTaskIndex);
                TaskView targetView = null;
                if (isRecentsLoaded()) {
                    targetView = mLauncher.getRecentsView().getTaskStackView().getTaskViewFromStackIndex(finalTaskIndex);
                }
                // The broadcast names the landed card's top package, or an empty string when no
                // card is found.
                StateBroadcastUtils.sendStateBroadcast(mContext, "quickSwitchAnimEnd", "gesture", targetView == null ? "" : targetView.getTopPackageName());
                performAppToAppAnimationEnd(finalTaskIndex, isCanceled);
                resetQuickSwitchStatus();
            }

            @Override
            public void onAnimationStart(Object anim) {
                Log.d("MiuiPadHome_GestureModeApp", "performAppToApp, onAnimationStart");
                // Touches from the input consumer are dropped once the switch animation starts.
                mIgnoreInputConsumer = true;

                LaunchAppAndBackHomeAnimTarget animTarget = ConnectAnimManager.getInstance().getRemoteAnimTarget();
                if (animTarget != null) {
                    animTarget.onEnterHomeAnimFinish();
                }
            }
        };
    }

    void resetQuickSwitchStatus(){
        // The target bounds become the start bounds for the next switch, and pair quick-switch is
        // cleared.
        mTracker.setInsidePairQuickSwitch(false);
        mTracker.setStartSingleAppBounds(mTracker.getTargetSingleAppBounds());
    }

    public void setTargetSingleAppBounds(List<Task> tasks, int quickswitchTaskIndex, int indexOffset){
        // The base version only clears the tracker's target bounds. Subclasses can override it
        // together with the left and right hooks.
        mTracker.setTargetSingleAppBounds(null);
    }

    protected void offsetTargetRect(RectF target, float x , float y){
        target.offset(x, y);
    }

    protected boolean notHaveHideTaskView(Set<MiuiFreeFormManager.MiuiFreeFormStackInfo> allSmallWindows){
        // Any small window means tasks may be hidden, so performAppToApp scans for a visible task
        // instead of clamping.
        return allSmallWindows.isEmpty();
    }

    protected void performAppToAppAnimationEnd(int finalTaskIndex, boolean isCanceled){
        int runningTaskIndex = mTracker.getRunningTaskIndex();
        Log.d("MiuiPadHome_GestureModeApp", "performAppToAppAnimationEnd, finalTaskIndex=" + finalTaskIndex + ", runningTaskIndex=" + runningTaskIndex);
        // Landing on the running task or a cancel resumes it and shows the divider again. Any
        // other index launches the chosen task and sends quick-switch analytics.
        if (finalTaskIndex == runningTaskIndex || isCanceled) {
            GestureSoscController.getInstance().onGestureEnd(2, false);
            // We didn't switch, switch back now.
            resumeLastTask(mResumeLastTaskRunnable);
            setIsReadyToQuickSwitchMode(false);
            TaskViewUtils.showDockDivider(mNonAppTargets);
        } else {
            RemoteAnimationFinishCallbackManager.getInstance().setQuickSwitchApp(true);
            startNewTask();
            AnalyticalDataCollectorForRecents.sendQuickSwitchEvent(false,
                    DeviceConfig.isScreenOrientationLandscape() ? "landscape" : "portrait",
                    finalTaskIndex > mTracker.mRunningTaskIndex ? "right" : "left");
        }
        onAppModeGestureEnd();
        mGlobalGestureDispatcher.dispatchToGesture(triggerMode(), GlobalGesture.AppMode, getTracker().getUpType());
    }

    protected String getGestureForAnalyticalData(){
        // Returns a label for one, three or four pointers, and a catch-all label for any other
        // count.
        int pointerCount = mTracker.getPointerCount();
        if (pointerCount == 1) {
            return "单指";
        } else if (pointerCount == 3) {
            return "三指";
        } else if (pointerCount == 4) {
            return "四指";
        }
        return "其它";
    }

    protected void resumeLastTask(Runnable runnable) {
        Log.e("MiuiPadHome_GestureModeApp", "resumeLastTask");
        // The runnable runs on the main executor, and the launcher adapts to the top activity
        // immediately.
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(runnable);
        if (mLauncher != null) {
            mLauncher.adaptToTopActivityWhenPause();
        }
    }

    // 禁止状态栏时钟的实时刷新
    private void disableUpdateStatusBarClock() {
        // Reposting cancels any earlier re-enable, so the 80 ms window restarts on each launch.
        if (mLauncher == null) {
            return;
        }
        mLauncher.getRootView().removeCallbacks(enableUpdateStatusBarClockRunnable);
        mDisableUpdateStatusBarClock = true;
        mLauncher.getRootView().postDelayed(enableUpdateStatusBarClockRunnable, 80);
    }

    protected void startNewTask(int quickswitchTaskIndex){
        // Launches only a real task view that is not hidden. A missing or hidden card, or unloaded
        // recents, resets the launcher instead.
        if (isRecentsLoaded()) {
            TaskView newTaskView = mLauncher.getRecentsView().getTaskStackView().getTaskViewFromStackIndex(quickswitchTaskIndex);
            Set<MiuiFreeFormManager.MiuiFreeFormStackInfo> allSmallWindows = SmallWindowStateHelper.getInstance().getAllSmallWindows();
            if (newTaskView != null && newTaskView.getTask() != null && newTaskView.getTask().getBaseComponent() != null
                    && !isTaskInQuickSwitchHideList(newTaskView.getTask(), allSmallWindows)) {
                boolean supportMultipleTask = newTaskView.getTask().hasMultipleTasks();
                GestureSoscController.getInstance().onGestureEnd(1, supportMultipleTask);
                // Whether the launch treats the switch as a key action depends on whether the
                // switch key is still unconsumed.
                newTaskView.launchTask(false, !mTracker.isQuickSwitchKeyEventUnconsumed(), false);
            } else {
                resetLauncherProperty();
            }
        } else {
            resetLauncherProperty();
        }
    }

    void startNewTask() {
        // The launching flag is set before the launch so that new gestures are rejected, and the
        // 1500 ms fallback is posted afterwards so the launch stays covered if no appeared
        // callback arrives.
        setIsReadyToQuickSwitchMode(false);
        disableUpdateStatusBarClock();
        setIsLaunchingTask(true);
        startNewTask(mTracker.getQuickSwitchTaskIndex());
        postFinishRunnable();
    }


    private void setIsLaunchingTask(boolean isLaunchingTask) {
        // Below Android S the flag never changes, so launches there do not block gestures.
        if (Utilities.atLeastAndroidS()) {
            Log.d("MiuiPadHome_GestureModeApp", "setIsLaunchingTask: " + isLaunchingTask);
            mIsLaunchingNewTask = isLaunchingTask;
        }
    }

    public boolean isLaunchingTask() {
        return mIsLaunchingNewTask;
    }

    private boolean isGestureHalf() {
        return this instanceof GestureModeHalfApp;
    }

    void postFinishRunnable() {
        // Without a root view no fallback is posted, and the launching flag waits for
        // onTasksAppearedFinished.
        if (mLauncher != null && mLauncher.getRootView() != null) {
            mLauncher.getRootView().removeCallbacks(mFinishRunnable);
            mLauncher.getRootView().postDelayed(mFinishRunnable, 1500L);
        }
    }

    void removeFinishRunnable() {
        if (mLauncher != null && mLauncher.getRootView() != null) {
            mLauncher.getRootView().removeCallbacks(mFinishRunnable);
        }
    }

    protected void updateSysUiFlags(float toPercent, int appIndex) {
        // Before the remote animation there is nothing to update. While recents is not shown or
        // the gesture holds, the threshold is reported as not crossed.
        if (!isRecentsRemoteAnimStarted()) {
            return;
        } else if (!isRecentsLoaded() || !mIsShowRecents || mTracker.isInHoldState()) {
            mRecentsAnimationListenerImpl.setWindowThresholdCrossed(false);
            return;
        }
        updateSysUiFlagsDirectly(toPercent, appIndex);
    }

    private void updateSysUiFlagsDirectly(float toPercent, int appIndex) {
        // Above a progress of about 0.15 the home flags are used. Otherwise the target card's
        // thumbnail flags are used, with the threshold crossed only if they are non-zero.
        // performAppToHome passes 1, so it always takes the home branch.
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(()->{
            if(!isRecentsRemoteAnimStarted()){
                return;
            }
            if (useHomeSysUiFlags(toPercent)) {
                mRecentsAnimationListenerImpl.setWindowThresholdCrossed(true);
                mLauncher.getSystemUiController().updateUiState(DeviceConfig.isLightBgForStatusBar(mLauncher), "GestureHome");
            } else if (isRecentsLoaded()) {
                TaskView targetTaskView = mLauncher.getRecentsView().getTaskStackView().getTaskViewFromStackIndex(appIndex);
                int flags = targetTaskView == null ? 0 : targetTaskView.getThumbnailView().getSysUiStatusNavFlags();
                mRecentsAnimationListenerImpl.setWindowThresholdCrossed(flags != 0);
                mLauncher.getSystemUiController().updateUiState(flags, "TaskviewThumbnail");
            }
        });
    }

    protected boolean needDelayBlur() {
        // The blur is delayed only when recents is kept portrait and the launcher is in landscape.
        return DeviceConfig.isKeepRecentsViewPortrait() && isLandscapeConsiderKeptPortrait();
    }

    public boolean hasSideMagicWindowsTask() {
        // True when the running task is in that windowing mode and its bounds are narrower than
        // the screen. performAppToApp then moves by the screen width instead of the window width.
        boolean hasSideMagicWindowsTask = ActivityManagerWrapper.getInstance().isInMagicWindowsMode(mRunningTaskInfo);
        Rect windowBound = ActivityManagerWrapper.getInstance().getWindowingBounds(mRunningTaskInfo);
        return hasSideMagicWindowsTask && windowBound != null && windowBound.width() < mTracker.getScreenWidth();
    }

    public void performAppToRecents() {
        performAppToRecents(true);
    }

    /**
     * @param isNormalWay false when entering from the hold gesture.
     */
    public void performAppToRecents(boolean isNormalWay) {
        // Runs on the main executor. If entry is not allowed, the animation failed, recents is
        // unloaded or recents is disabled, the gesture goes home instead.
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(()->{
            Log.e("MiuiPadHome_GestureModeApp", "performAppToRecents" +
                    "\tmIsShowRecents=" + mIsShowRecents + "\tmReLoadTaskFinished=" + mReLoadTaskFinished);
            if (!isAllowEnterToRecents()) {
                performAppToHome();
                return;
            }
            // Set before the checks, so a fallback to home still reports that recents was
            // attempted.
            isPerformAppToRecentsOnce = true;
            if (!isNeedStopBecauseRecentsRemoteAnimStartFailed() && isRecentsLoaded() && !isRecentsDisabled()) {
                enableInputProxy();
                if (mLauncher != null && mLauncher.getRecentsContainer() != null) {
                    // Touches now go to the recents container, and quick-switch skipping is turned
                    // off so every event reaches it.
                    mEventReceiver = mLauncher.getRecentsContainer()::dispatchTouchEvent;
                    // Enable dispatch every input event
                    mLauncher.getRecentsContainer().setSkipTouchWhenQuickSwitching(false);
                }
                if (mLauncher != null) {
                    // collect the scene for power keeper.
                    mLauncher.notifyPowerKeeperGesture("to_recent", !mTracker.isKeyboardEventTracker());
                }

                // end the session
                GestureSoscController.getInstance().onGestureEnd(3,false);

                int targetTaskIndex = getQuickSwitchOrRunningTaskIndex();
                mLauncher.getRecentsView().setCurrentTaskId(getQuickSwitchOrRunningTaskId());
                TaskStackView stackView = mLauncher.getRecentsView().getTaskStackView();
                TaskStack taskStack = stackView.getStack();
                // The hold path also sends the hold event, refreshes rotation and insets, and
                // takes the index from the model before laying out.
                if (isNormalWay) {
                    stackView.initLayoutAlgorithm(taskStack, true);
                } else {
                    StateManager.Companion.getInstance().sendEvent(new GestureEnterAppHoldEvent());
                    setIsShowRecents(true);
                    mLauncher.getRecentsContainer().updateRotation();
                    mLauncher.notifyBackGestureStatus();
                    mLauncher.getRecentsContainer().updateInsetsForLayoutAlgorithm();
                    targetTaskIndex = RecentsModel.getInstance(Application.getInstance()).indexOfTask(mRunningTaskId);
                    stackView.initLayoutAlgorithm(taskStack, true);
                }

                ActivityManager.RunningTaskInfo fullTask = getForegroundFullScreenTask();
                ForegroundTaskHelper.getInstance().setFullScreenTask(fullTask);
                if (fullTask != null && fullTask.baseActivity != null) {
                    Log.d("MiuiPadHome_GestureModeApp", "performAppToRecents: full " + fullTask.baseActivity.getPackageName());
                }
                ForegroundTaskHelper.getInstance().setForegroundSmallWindows(SmallWindowStateHelper.getInstance().getAllSmallWindows());
                StateBroadcastUtils.sendStateBroadcast(mContext, "toRecents", "gesture");
                if (!isNormalWay && mLauncher.getRootView() != null) {
                    HapticFeedbackCompat.getInstance().performEnterRecent(mLauncher.getRootView());
                }

                // The card rect comes from the layout algorithm at the scroll needed to show the
                // target card.
                RectF targetRectF = stackView.getTaskViewWithoutHeaderRectF(targetTaskIndex,
                        stackView.getScrollForTaskView(stackView.getStackAlgorithm().getTargetTaskViewIndex(isQuickSwitchMode(), mTracker.getQuickSwitchTaskIndex(), targetTaskIndex)));

                boolean animatingTaskViewToFillRecentView = false;
                // When the card has no rect, the window shrinks to the middle quarter of the
                // source bounds, so 1000x2000 gives 375,750 to 625,1250. The last animation value
                // becomes 0 instead of 1, and the running card is un-hidden.
                if (targetRectF == null || targetRectF.isEmpty()) {
                    targetRectF = new RectF();
                    targetRectF.set((int) (getSourceStackBounds().width() * 0.375f),
                            (int) (getSourceStackBounds().height() * 0.375f),
                            (int) (getSourceStackBounds().width() * 0.625f),
                            (int) (getSourceStackBounds().height() * 0.625f));
                    animatingTaskViewToFillRecentView = true;
                    mLauncher.getRecentsView().setRunningTaskHidden(mRunningTaskId,false);
                }
                int displayRotation = mWindowManager.getDefaultDisplay().getRotation();
                int overviewRotation = mLauncher.getCurrentDisplayRotation();

                Log.d("MiuiPadHome_GestureModeApp", "performAppToRecents" +
                        ", mCurRect=" + mCurRect +
                        ", homeRotationTargetRectF=" + targetRectF +
                        ", targetRectF=" + targetRectF);

                float startWindowRoundedCornerRadius = WindowCornerRadiusUtil.getTaskViewCornerRadius();
                CornerRadii endCornerRadii = null;

                boolean isSoscUpDownSplitMode = GestureSoscController.getInstance().isUpDownSplitMode();

                if (isSoscUpDownSplitMode) {
                    endCornerRadii = new WindowCornerRadiusUtil().getCornerRadii(2);
                } else {
                    endCornerRadii = new WindowCornerRadiusUtil().getCornerRadii(3);
                }

                TaskView runningTaskView = mLauncher.getRecentsView().getTaskView(getQuickSwitchOrRunningTaskId());
                final TaskView runningTaskViewRef = runningTaskView;

                // The screenshot runs on the background executor, so the main thread is not held
                // while the animation starts.
                TouchInteractionService.BACKGROUND_EXECUTOR.execute(() -> switchToScreenshot(true));
                beforeStartAppToRecentsAnim();
                AppToRecentsAnimatorListenerAdapter listenerAdapter = new AppToRecentsAnimatorListenerAdapter();
                listenerAdapter.runningTaskView = runningTaskView;
                RectFParams rectParams = new RectFParams(null, new WindowAnimParams(null, targetRectF,
                        new CornerRadii(1.0f), endCornerRadii, 1.0f,
                        animatingTaskViewToFillRecentView ? 0 : 1),
                        RectFSpringAnim.AnimType.CLOSE_TO_RECENTS, false, false, isQuickSwitchMode(),
                        runningTaskViewRef, listenerAdapter, null, false,
                        overviewRotation, displayRotation, null,
                        true, 0, false, isGestureHalf(), mRunningTaskId, mTouchRange);

                // The window starts at full radius and ends at the radii chosen by split layout.
                // The task views use the standard app-to-recents params.
                StateManager.Companion.getInstance().sendEvent(new AppToRecentEvent(new GestureAppUpEventInfo(rectParams, isQuickSwitchMode(),
                        TaskViewsParams.Companion.buildAppToRecentTaskViewParams())));
                // Ends the app gesture as soon as the event is sent, before the animation
                // finishes.
                onAppModeGestureEnd();

                mGlobalGestureDispatcher.dispatchToGesture(triggerMode(), GlobalGesture.RecentMode, mTracker.getUpType());
            } else {
                performAppToHome(); // fallback
            }
            if (mLauncher != null && mLauncher.getRootView() != null) {
                HapticFeedbackCompat.getInstance().performHomeGestureAccessibilitySwitch(mLauncher.getRootView());
            }
        });
    }

    private LaunchAppAndBackHomeAnimTarget findClosingWidgetView(Rect result, final ClosingAppInfo closingApp) {
        // Returns the widget that opened the app only on full devices, for single apps not in a
        // split change, with launcher and system orientation matching, on the same workspace
        // screen, and when the widget matches the closing package.
        if(DeviceLevelUtils.isLowLevelOrLiteDevice()){
            return null;
        }
        if (closingApp == null || closingApp.componentName == null
                || mLauncher == null || closingApp.isAppPair || closingApp.isIconLayoutFromSoscChange){
            return null;
        }
        if (mLauncher.isLauncherLayoutOrientNotTheSameWithSys()) {
            Log.w("MiuiPadHome_GestureModeApp","get empty icon:isLauncherLayoutOrientNotTheSameWithSys");
            return null;
        }
        WidgetTypeIconAnimHelper.LaunchAppWidgetViewInfo launchAppWidgetViewInfo = mLauncher.getWidgetTypeIconAnimHelper().getWidgetViewInfo();

        if (!needFindClosingShortcutIcon() || launchAppWidgetViewInfo == null || DeviceLevelUtils.isLowLevelOrLiteDevice()) {
            return null;
        }

        String packageName = closingApp.componentName.getPackageName();
        long openAppScreenId = launchAppWidgetViewInfo.getScreenId();
        boolean isCurrentStartAppScreen = mLauncher.getWorkspace().getCurrentScreenId() == openAppScreenId;
        if (!isCurrentStartAppScreen || !launchAppWidgetViewInfo.isMatchClosingAppPackage(packageName)) {
            return null;
        }
        LaunchAppAndBackHomeAnimTarget startActivityWidgetView = launchAppWidgetViewInfo.getStartActivityWidgetView();
        // The rect receives the widget's original location, which findClosingAnimTarget leaves as
        // the animation target.
        result.set(startActivityWidgetView.getAnimTargetOriginalLocation());

        return startActivityWidgetView;
    }

    private LaunchAppAndBackHomeAnimTarget findClosingAnimTarget(Rect result, int startIndex, int endIndex) {
        // Falls back to DeviceConfig's default disappear rect, returning null, for screen-center
        // cases, translucent targets, a missing app and mirror components. Otherwise it prefers
        // the launching widget, then a shortcut icon.
        if(isNeedToScreenCenter() || DeviceConfig.isRemoveFloatingIconAndBackToCenter()){
            result.set(DeviceConfig.getClosingAppDefaultDisappearRect(mTouchRange));
            Log.d("MiuiPadHome_GestureModeApp", "find closing icon failed, isNeedToScreenCenter = " + isNeedToScreenCenter()
                    + ", DeviceConfig.isRemoveFloatingIconAndBackToCenter() = " + DeviceConfig.isRemoveFloatingIconAndBackToCenter());
        }else if(isTranslucent()){
            result.set(DeviceConfig.getClosingAppDefaultDisappearRect(mTouchRange));
            Log.d("MiuiPadHome_GestureModeApp", "find closing icon failed, isTranslucent = " + isTranslucent());
        }else{
            ClosingAppInfo closingApp = getClosingApp(mLauncher);
            if (closingApp == null || closingApp.isIconLayoutFromSoscChange) {
                result.set(DeviceConfig.getClosingAppDefaultDisappearRect(mTouchRange));
                Log.d("MiuiPadHome_GestureModeApp", "find closing icon failed, closingApp = " + closingApp);
            }else if (PinAppManger.MIRROR_COMPONENT1.equals(closingApp.componentName) ||
                    PinAppManger.MIRROR_COMPONENT2.equals(closingApp.componentName)){
                result.set(DeviceConfig.getClosingAppDefaultDisappearRect(mTouchRange));
                Log.d("MiuiPadHome_GestureModeApp", "find closing icon failed, mirror app");
            }else {
                LaunchAppAndBackHomeAnimTarget widgetAnimTarget = findClosingWidgetView(result, closingApp);
                if(widgetAnimTarget != null){
                    return widgetAnimTarget;
                }
                LaunchAppAndBackHomeAnimTarget closingIcon = findClosingShortcutIcon(result, closingApp);
                // Targets that are not a ShortcutIcon, including null, are returned as is, with
                // the rect already set by findClosingShortcutIcon.
                if (!(closingIcon instanceof ShortcutIcon)) {
                    return closingIcon;
                }
                // A hotseat icon falls back to the default rect when the indices differ or in third-party split mode.
                if (((ShortcutIcon) closingIcon).isInHotSeat() && (mLauncher != null &&
                        startIndex != endIndex || GestureSoscController.getInstance().isSplitMode()&&GestureSoscController.getInstance().isThirdPartySplit())) {
                    Log.d("MiuiPadHome_GestureModeApp", "find closing icon failed.");
                    result.set(DeviceConfig.getClosingAppDefaultDisappearRect(mTouchRange));
                } else {
                    // Return the target icon view
                    return closingIcon;
                }
            }
        }
        return null;
    }

    private boolean isNeedToScreenCenter() {
        // True for the assistant overlay, half split, the user-present animation, a free-form
        // quick-switch card without element animation, or a fast launch whose package is neither
        // equal nor related to the running one.
        if (mLauncher != null && mLauncher.isInState(LauncherState.ASSISTANT_OVERLAY_STATE)) {
            return true;
        }

        if (SoscSplitScreenController.getInstance().isHalfSplitMode()) {
            return true;
        }

        if (mLauncher != null && mLauncher.isShowingUserPresentAnimation()) {
            return true;
        }

        if (isQuickSwitchMode() && getQuickSwitchOrRunningTaskView() != null
                    && getQuickSwitchOrRunningTaskView().isFreeFormMode() && !isElementAnim()) {
            return true;
        }

        String fastLaunchApp = StateManager.Companion.getInstance().getFastLaunchRunningTaskPkgName();
        String runningPackageName = getRunningTaskPkgName();
        if (StateManager.Companion.getInstance().isFastLaunch() && fastLaunchApp != null
                && !PkgUtils.Companion.isRelativePackageName(runningPackageName, fastLaunchApp)
                && !TextUtils.equals(fastLaunchApp, runningPackageName)) {
            Log.d("MiuiPadHome_GestureModeApp", "isNeedToScreenCenter, fastLaunchApp is different from runningTask");
            return true;
        }

        return false;
    }

    private TaskView getQuickSwitchOrRunningTaskView() {
        if (mLauncher != null && mLauncher.getRecentsView() != null && mLauncher.getRecentsView().getTaskStackView() != null) {
            return mLauncher.getRecentsView().getTaskStackView().getTaskViewFromStackIndex(getQuickSwitchOrRunningTaskIndex());
        }
        return null;
    }

    private void cancelAnimToDragAnim() {
        // Cancels whichever connect animations are running, so the task view can be driven back to
        // its start position.
        if (ConnectAnimManager.getInstance().isRecentBreakOpenAnimRunning()) {
            ConnectAnimManager.getInstance().getRecentAnim().cancel();
        }
        if (ConnectAnimManager.getInstance().isRemoteOpenBreakAnimRunning()) {
            ConnectAnimManager.getInstance().getRemoteOpenBreakAnim().cancel();
        }
    }

    public void performAppToHome() {
        // Enables input and ends the split session before the failure check, so both paths close
        // the session.
        Log.e("MiuiPadHome_GestureModeApp", "performAppToHome");
        enableInputProxy();

        // end the session
        GestureSoscController.getInstance().onGestureEnd(4,false);

        // Without a started animation or a launcher there is nothing to animate. The controller
        // finishes, the launcher resets and StateManager is told to stop.
        if (isNeedStopBecauseRecentsRemoteAnimStartFailed() || mLauncher == null) {
            finishAppToHome(false);
            resetLauncherProperty();
            StateManager.Companion.getInstance().sendEvent(new ForceStopTransitionEvent("StopPerformAppToHome"));
        } else {
            if (mRecentsAnimationListenerImpl != null) {
                // Clears the merged-animation flag before the home animation starts.
                mRecentsAnimationListenerImpl.setIsMergedAnimation(false);
            }
            mLauncher.notifyPowerKeeperGesture("to_home", !mTracker.isKeyboardEventTracker());
            ForegroundTaskHelper.getInstance().clearForegroundTasks();
            StateBroadcastUtils.sendStateBroadcast(mContext, "toHome", "gesture");
            TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
                if (!DeviceConfig.isKeepRecentsViewPortrait() && !DeviceConfig.isRotatable()) {
                    mLauncher.hideLandscapeShortcutMenuLayer();
                }
                if (mLauncher.getStateManager().getState() == LauncherState.OVERVIEW) {
                    // The ignore flag is raised only around the exit call, so later NORMAL
                    // transitions animate as usual.
                    LauncherState.NORMAL.mIsIgnoreOverviewAnim = true;
                    mLauncher.getStateManager().exitOverviewStateIfNeed(true, true);
                    LauncherState.NORMAL.mIsIgnoreOverviewAnim = false;
                }
                // Simple-animation devices and half split skip the launcher's scale effect by
                // restoring alpha and scale to 1 at once.
                if (DeviceLevelUtils.isUseSimpleAnim() || SoscSplitScreenController.getInstance().isHalfSplitMode()) {
                    mTracker.changeAlphaScaleForFsGesture(1.0f, 1.0f);
                }
                mLauncher.onGesturePerformAppToHome();
                mLauncher.getWorkspace().updateMamlDownloadVisible(View.INVISIBLE);
            });
            if (isNotifyDock()) {
                AsyncTaskExecutorHelper.getEventBus().post(new DockAppToHomeEvent());
            }
            BaseRecentsImpl sysUINavigationImpl = Application.getLauncherApplication().getRecentsImpl();
            if (sysUINavigationImpl != null
                    && sysUINavigationImpl.isShowStatusBar()) {
                // Applies home status bar flags at once when the status bar shows, since progress
                // 1 is above the threshold.
                updateSysUiFlagsDirectly(1, -1);
            }
            startAppToHomeAnim2();

        }

        if (mLauncher != null && mLauncher.getRecentsView() != null) {
            mLauncher.getRecentsView().setCurrentTaskId(-1);
        }
        if (mLauncher != null && mLauncher.getRootView() != null) {
            HapticFeedbackCompat.getInstance().performHomeGestureAccessibilitySwitch(mLauncher.getRootView());
        }
        mGlobalGestureDispatcher.dispatchToGesture(triggerMode(), GlobalGesture.HomeMode, mTracker.getUpType());
    }

    private boolean isTranslucent() {
        return mRecentsAnimationListenerImpl != null && mRecentsAnimationListenerImpl.getTargetSet() != null && mRecentsAnimationListenerImpl.getTargetSet().isTranslucent();
    }

    public void startAppToHomeAnim2() {
        // Picks a closing target and its rect, builds the rect and task-view params, and sends
        // AppToHomeEvent. NaN rects finish at once and run the finish callback instead.
        Log.e("MiuiPadHome_GestureModeApp", "startAppToHomeAnim, isQuickSwich=" + isQuickSwitchMode() + ", isUseSimpleAnim=" + DeviceLevelUtils.isUseSimpleAnim());

        final Rect targetRect = new Rect();
        RectF startRect = mTracker.getCurRect();
        int displayRotation = mWindowManager.getDefaultDisplay().getRotation();
        final int launcherRotation = mLauncher != null ? mLauncher.getCurrentDisplayRotation() : 0;
        LaunchAppAndBackHomeAnimTarget launchAppAndBackHomeAnimTarget = findClosingAnimTarget(targetRect, displayRotation, launcherRotation);
        mLaunchAppAndBackHomeAnimTargetRef = new WeakReference<>(launchAppAndBackHomeAnimTarget);
        // Only NaN sizes or a null rect abort. Empty rects still animate.
        if (isInvalidRectF(startRect) || isInvalidRectF(new RectF(targetRect))) {
            finishAppToHome(false);
            RemoteAnimationFinishCallbackManager.getInstance().executeFinishCallback();
            Log.w("MiuiPadHome_GestureModeApp", "startAppToHomeAnim error: startRect=" + startRect + "   targetRect=" + targetRect);
            return;
        }
        final boolean isStatusBarIconTypeAnim = launchAppAndBackHomeAnimTarget instanceof StatusBarIconTypeAnimTarget;
        // The status-bar animation status is set before the animation, so its helper can tell a
        // status-bar icon target from any other.
        StatusBarIconTypeAnimHelper.INSTANCE.updateAnimStatus(isStatusBarIconTypeAnim ? StatusBarIconTypeAnimHelper.AnimStatus.ANIM_STATUS_STARTED : StatusBarIconTypeAnimHelper.AnimStatus.ANIM_STATUS_UNDEFINED);
        // The start rect moves from launcher rotation to display rotation so that it matches the
        // target rect's space.
        startRect = CoordinateTransforms.transformCoordinate(launcherRotation, displayRotation, startRect);
        mHomeRotationStartRectF.set(startRect);
        RemoteAnimationTargetSet remoteAnimationTargetSet;
        RectFSpringAnim.AnimType animType;
        float targetCornerRadius;
        boolean needReorderToTop;
        beforeStartAppToHomeAnim();
        // Element targets close onto the element's container bounds and corner radius, without
        // reordering.
        if (isElementAnim()) {
            remoteAnimationTargetSet = mRecentsAnimationListenerImpl.getTargetSet();
            RemoteAnimationTargetCompat targetCompat = remoteAnimationTargetSet.getElementTarget();
            mAppToHomeRotationTargetRectF.set(targetCompat.sourceContainerBounds);
            targetCornerRadius = targetCompat.cornerRadius;
            needReorderToTop = false;
            animType = RectFSpringAnim.AnimType.CLOSE_TO_ASSISTANT;
        } else {
            // Without a target, the radius defaults to 20 and the rect stays the default disappear
            // rect.
            targetCornerRadius = launchAppAndBackHomeAnimTarget != null ? PathDataIconUtil.getCornerRadiusEstimate(launchAppAndBackHomeAnimTarget) : 20;
            needReorderToTop = launchAppAndBackHomeAnimTarget == null;
            remoteAnimationTargetSet = null;
            if (launchAppAndBackHomeAnimTarget != null) {
                targetRect.set(launchAppAndBackHomeAnimTarget.getAnimTargetOriginalLocation());
                // Example: an icon at 100,100,200,200 with a transparent edge of 10 becomes
                // 110,110,190,190.
                int transparentEdge = launchAppAndBackHomeAnimTarget.getIconTransparentEdge();
                targetRect.inset(transparentEdge, transparentEdge);
            }
            mAppToHomeRotationTargetRectF.set(targetRect);
            animType = RectFSpringAnim.AnimType.CLOSE_TO_HOME;
        }
        RectF rotationRectF = mAppToHomeRotationTargetRectF;
        float windowRadius = mTracker.getCurTaskRadius();
        boolean useImmediateTransformer = isQuickSwitchMode();
        View targetUnderSurface = (View) launchAppAndBackHomeAnimTarget;
        WindowAnimListener<RectFParams> rectFSpringAnimListener = new WindowAnimListener<RectFParams>() {

            @Override
            public void onAnimationStart(Object rectFSpringAnim) {
                // Advanced pause is turned on when the animation starts and turned off by the
                // app-to-recents listener.
                setPauseAdvanced(true);
                if (isStatusBarIconTypeAnim) {
                    StatusBarIconTypeAnimHelper.INSTANCE.notifyAnimStartedForStatusBar();
                }
                if (launchAppAndBackHomeAnimTarget != null) {
                    // The target icon is hidden during the animation unless the device removes the
                    // floating icon and goes back to center.
                    if (!DeviceConfig.isRemoveFloatingIconAndBackToCenter()) {
                        launchAppAndBackHomeAnimTarget.setAnimTargetVisibility(View.INVISIBLE);
                        launchAppAndBackHomeAnimTarget.onEnterHomeAnimStart();
                    }
                }
            }

            @Override
            public void onAnimationCancel(Object rectFSpringAnim) {
                if (launchAppAndBackHomeAnimTarget != null) {
                    if (!DeviceConfig.isRemoveFloatingIconAndBackToCenter()) {
                        launchAppAndBackHomeAnimTarget.onEnterHomeAnimFinish();
                    }
                }
                // A cancel ends the gesture and restores the icon, but does not finish the
                // controller.
                onAppModeGestureEnd();
                Log.v("MiuiPadHome_GestureModeApp", "AppToHome onAnimationCancel");
            }

            @Override
            public void onAnimationEnd(Object rectFSpringAnim) {
                if (isStatusBarIconTypeAnim) {
                    StatusBarIconTypeAnimHelper.INSTANCE.notifyAnimEndForStatusBar();
                }
                // finishAppToHomeNew only ends the gesture and takes a screenshot. The controller
                // is not finished here.
                finishAppToHomeNew();
                if (launchAppAndBackHomeAnimTarget != null) {
                    if (!DeviceConfig.isRemoveFloatingIconAndBackToCenter()) {
                        launchAppAndBackHomeAnimTarget.onEnterHomeAnimFinish();
                    }
                }
                Log.v("MiuiPadHome_GestureModeApp", "AppToHome onAnimationEnd");
            }
        };
        boolean isGestureHalf = isGestureHalf();
        int taskId = mRunningTaskId;
        boolean unSetPauseUserLeaving = needUnSetPauseUserLeaving();
        RectFParams rectFParams = new RectFParams(remoteAnimationTargetSet, new WindowAnimParams(null, rotationRectF, windowRadius, targetCornerRadius, 1.0F, 0.0F), animType, false, false, useImmediateTransformer, targetUnderSurface, rectFSpringAnimListener, null, true, launcherRotation, displayRotation, null, true, 0, false,
                isGestureHalf, taskId, mTouchRange);
        StateManager stateManager = StateManager.Companion.getInstance();
        boolean isQuickSwitch = isQuickSwitchMode();
        Rect initRect = mTracker.getTaskViewInitRect();
        RectF initRectF = new RectF(initRect);
        int index = getQuickSwitchOrRunningTaskIndex();
        float centerPointX = mTracker.getHorizontalGap();
        float damping = mTracker.calculateDamping();
        float response = mTracker.calculateResponse();
        boolean useExpToLaunchHomeAnim = isQuickSwitchMode();
        // Outside quick-switch mode the recents container is hidden when the main animation stops.
        Runnable stopRecentsMainAnimFinish = !isQuickSwitchMode() ? this::finishHideTaskView : null;
        float windowRadius1 = mTracker.getCurTaskRadius();
        float fullscreenProgress = mTracker.getCurTaskFullscreenProgress();
        boolean isAppWindowFollowHandX = isQuickSwitchMode();
        int quickSwitchIndex = mTracker.getQuickSwitchTaskIndex();
        float appWindowCornerRadius = mTracker.getPer();
        int whichLauncherReceiver = 2;
        int runningTaskId = mRunningTaskId;
        boolean isExpRecents = mTracker.isKeyboardEventTracker();
        float[] customClipBounds = new float[]{-1, -1, -1, -1};
        // The task views start from the tracker's initial rect at the quick-switch or running
        // index, with launcher receiver 2.
        TaskViewParamsInfo taskViewParamsInfo = new TaskViewParamsInfo(
                initRectF, index, centerPointX, false, true, damping, response, useExpToLaunchHomeAnim, stopRecentsMainAnimFinish, new CornerRadii(windowRadius1),
                fullscreenProgress, isAppWindowFollowHandX, quickSwitchIndex,
                appWindowCornerRadius, whichLauncherReceiver, runningTaskId, mTouchRange);
        TaskViewsParams taskViewsParams = new TaskViewsParams(6, taskViewParamsInfo, null);
        int launchPosition = getLaunchPositionByTouchRange();
        GestureAppUpEventInfo gestureUpInfo = new GestureAppUpEventInfo(rectFParams, isQuickSwitch, taskViewsParams);
        stateManager.sendEvent(new AppToHomeEvent(gestureUpInfo));
    }

    public void finishAppToHomeNew() {
        // Ends the gesture, sets picture-in-picture animation to alpha, clears the selected icon
        // and takes a screenshot in the background.
        onAppModeGestureEnd();
        setPipAnimationTypeToAlpha();
        if (mLauncher != null) {
            mLauncher.clearCurSelectedShortcutIcon();
            TouchInteractionService.BACKGROUND_EXECUTOR.execute(() -> switchToScreenshot(true));
        }
    }

    private boolean isElementAnim() {
        // True only when the target set has an element target, which selects the assistant close
        // animation and turns off window input.
        return mRecentsAnimationListenerImpl != null && mRecentsAnimationListenerImpl.getTargetSet() != null && mRecentsAnimationListenerImpl.getTargetSet().getElementTarget() != null;
    }

    public void resetShortcutIconAlpha(LaunchAppAndBackHomeAnimTarget target) {
        if (mLauncher != null && mLauncher.getAppTransitionManager() instanceof QuickstepAppTransitionManagerImpl) {
            ((QuickstepAppTransitionManagerImpl) mLauncher.getAppTransitionManager()).resetShortcutIconAlpha(target);
        }
    }

    @Override
    public void disableInputConsumer() {
        disableInputProxy();
    }

    private void setPauseAdvanced(boolean pause) {
        // Advanced pause is applied only in normal split state, to the running package and task
        // id.
        boolean isNotInSoSc = GestureSoscController.getInstance().isNormalMode();
        Log.d("MiuiPadHome_GestureModeApp", "setPauseAdvanced isNotInSoSc=" + isNotInSoSc);
        if (isNotInSoSc) {
            PauseAdvancedHelper.setPauseAdvanced(getRunningTaskPkgName(), new int[]{mRunningTaskId}, pause);
        }
    }

    private String getRunningTaskPkgName() {
        if (mRunningTaskInfo != null && mRunningTaskInfo.baseActivity != null) {
            return mRunningTaskInfo.baseActivity.getPackageName();
        }
        return null;
    }

    private boolean needUnSetPauseUserLeaving() {
        // True when the running package is in the helper's list for delayed user-leave on
        // picture-in-picture entry.
        if (mRunningTaskInfo != null && mRunningTaskInfo.baseActivity != null) {
            String pkgName = mRunningTaskInfo.baseActivity.getPackageName();
            return PauseAdvancedHelper.FRONT_PAGE_ENTER_PIP_DELAY_SET_USER_LEAVE.contains(pkgName);
        }
        return false;
    }

    protected void finishRecentsActivityDirectly() {
        // Ends the split session, resets the launcher and clears the wait flag before forcing
        // StateManager to stop.
        GestureSoscController gestureController = GestureSoscController.getInstance();
        gestureController.onGestureEnd(2, false);
        resetLauncherProperty();
        setStartRecentsWaitCallback(false);
        StateManager.Companion.getInstance().sendEvent(new ForceStopTransitionEvent("finishRecentsActivityDirectly", false, false));
        Log.e("MiuiPadHome_GestureModeApp", "finishRecentsActivityDirectly: ");
    }


    protected void resetLauncherProperty() {
        resetLauncherProperty(/* isResetToSecondLauncherPage */ false);
    }

    private void resetLauncherProperty(boolean isResetToSecondLauncherPage) {
        // Gestures handled by the app skip the state change. isResetToSecondLauncherPage delays it
        // by 150 ms, otherwise it runs at once on the main thread.
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            if (mLauncher != null) {
                if (!mIsAppHandleGesture) {
                    if (isResetToSecondLauncherPage) {
                        postGoToNormalStartRunnable();
                    } else {
                        mGoToNormalStartRunnable.run();
                    }
                }
                onAppModeGestureEnd();
            }
        });
    }

    private void finishHideTaskView() {
        // mLauncher is dereferenced without a check on the main executor, so a launcher must exist
        // when this runs.
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            if (mLauncher.getRecentsContainer() != null) {
                mLauncher.getRecentsContainer().setVisibility(View.GONE);
                if (mLauncher.getRecentsView() != null) {
                    mLauncher.getRecentsView().setRunningTaskHidden(mRunningTaskId, false);
                }
            }
        });
    }

    public boolean needFindClosingShortcutIcon() {
        // A shortcut icon is searched when the device rotates, recents is kept portrait, or the
        // launcher is portrait.
        return DeviceConfig.isRotatable() || DeviceConfig.isKeepRecentsViewPortrait() || !isLandscapeConsiderKeptPortrait();
    }

    private LaunchAppAndBackHomeAnimTarget findClosingShortcutIcon(Rect rect, ClosingAppInfo closingAppInfo) {
        LaunchAppAndBackHomeAnimTarget iconView = null;
        if (mLauncher != null && needFindClosingShortcutIcon() && !DeviceLevelUtils.isLowLevelOrLiteDevice() && closingAppInfo != null) {
            // The status-bar icon type comes first, then a real shortcut for apps that are not a
            // pair or in a split change.
            if (StatusBarIconTypeAnimHelper.INSTANCE.isNeedShowStatusBarTypeAnim(closingAppInfo)) {
                Drawable statusBarDrawable = StatusBarIconTypeAnimHelper.INSTANCE.getMIcon().loadDrawable(mContext);
                iconView = new StatusBarIconTypeAnimTarget(mContext, statusBarDrawable, StatusBarIconTypeAnimHelper.INSTANCE.getMRect());
            } else if (!closingAppInfo.isAppPair && !closingAppInfo.isIconLayoutFromSoscChange) {
                iconView = CloseShortcutIconUtils.getCloseShortcutIcon(closingAppInfo.componentName, closingAppInfo.userId, mLauncher);
            }
        }
        if (iconView == null) {
            //这个接口是获取要关闭的应用户窗口缩小后的位置
            rect.set(DeviceConfig.getClosingAppDefaultDisappearRect(mTouchRange));
        } else {
            try {
                rect.set(iconView.getAnimTargetOriginalLocation());
            } catch (Exception e) {
                Log.d("MiuiPadHome_GestureModeApp", "can't get closingIcon location", e);
                rect.set(DeviceConfig.getClosingAppDefaultDisappearRect(mTouchRange));
                return null;
            }
        }
        return iconView;
    }

    private ClosingAppInfo getClosingApp(final Launcher launcher) {
        if (launcher == null) {
            return null;
        }
        ClosingAppInfo closingAppInfo = null;
        // In quick-switch mode the info comes from the switched-to card, and a missing card yields
        // null. Otherwise it comes from the running task.
        if (isQuickSwitchMode() && isRecentsLoaded()) {
            TaskView closingView = launcher.getRecentsView().getTaskStackView().getTaskViewFromStackIndex(getQuickSwitchOrRunningTaskIndex());
            if (closingView != null && closingView.getTask() != null) {
                closingAppInfo = getClosingAppInfo(closingView, launcher);
            }
        } else {
            closingAppInfo = getClosingAppInfo(null, launcher);
        }
        return closingAppInfo;
    }

    protected ClosingAppInfo getClosingAppInfo(TaskView closingView, Launcher launcher) {
        if (closingView != null) {
            return new ClosingAppInfo(
                    closingView.getTask().key.getComponent(),
                    closingView.getTask().key.userId,
                    closingView.getTask().hasMultipleTasks(),
                    isIconLayoutFromSoscChange(launcher));
        }
        return new ClosingAppInfo(mRunningTaskComponentName, mRunningTaskUserId, isAppPair(), isIconLayoutFromSoscChange(launcher));
    }

    private boolean isAppPair() {
        return ActivityManagerWrapper.getInstance().getWindowModeFromTaskInfo(mRunningTaskInfo) == 6;
    }

    protected boolean isIconLayoutFromSoscChange(Launcher launcher) {
        if (launcher == null) {
            Log.e("MiuiPadHome_GestureModeApp", "isIconLayoutFromSoscChange: launcher is null, return false");
            return false;
        }
        // True while the launcher is in a split change, or in All Apps while the split controller
        // goes from single to off.
        boolean isIconLayout = launcher.isInSoscing();
        boolean isSingleToOffState = GestureSoscController.getInstance().isSingleToOffState();
        boolean isInAllAppsState = launcher.isInState(LauncherState.ALL_APPS);
        Log.d("MiuiPadHome_GestureModeApp", "isIconLayoutFromSoscChange: isIconLayout=" + isIconLayout + "   isSingleToOffState=" + isSingleToOffState + "   isInAllAppsState=" + isInAllAppsState);
        return isIconLayout || (isSingleToOffState && isInAllAppsState);
    }

    public void finishAppToHome(boolean isAlpha) {
        setPipAnimationTypeToAlpha();
        // Clears the tracker's animating-to-launcher flag once the controller finishes, and drops
        // the weak target reference.
        finish(true, () -> mTracker.setIsAnimatingToLauncher(false), isAlpha);
        if (mLauncher != null) {
            mLauncher.clearCurSelectedShortcutIcon();
            TouchInteractionService.BACKGROUND_EXECUTOR.execute(() -> switchToScreenshot(true));
            fixSplitState();
        }
        ConnectAnimManager.getInstance().setRecentAnim(null, null);
        onAppModeGestureEnd();
        if (mLaunchAppAndBackHomeAnimTargetRef != null) {
            mLaunchAppAndBackHomeAnimTargetRef.clear();
            mLaunchAppAndBackHomeAnimTargetRef = null;
        }
    }

    public void switchToScreenshot(boolean check) {
        if (mRecentsAnimationListenerImpl == null) {
            return;
        }
        // With check set, a valid surface in StateManager is required. Recents with no task views
        // is also skipped.
        if (check && !StateManager.Companion.getInstance().hasValidSurface()) {
            return;
        }
        if (mLauncher.getRecentsView() != null) {
            if (!mLauncher.getRecentsView().getTaskViews().isEmpty()) {
                switchToScreenshot();
            }
        }
    }

    private void switchToScreenshot() {
        // Screenshots of the running task, and of its paired task when there is another multi-task
        // id, are taken on the calling thread. Only the view update is posted to main.
        Log.d("MiuiPadHome_GestureModeApp", "switchToScreenshot: screenshotTask, mRecentsAnimationListenerImpl = " + mRecentsAnimationListenerImpl);
        if (mRecentsAnimationListenerImpl == null) {
            return;
        }
        ThumbnailData thumbnailData;
        if (StateManager.Companion.getInstance().isFastLaunch()) {
            thumbnailData = mRecentsAnimationListenerImpl.screenshotTaskForFastLaunch(mRunningTaskId);
        } else {
            thumbnailData = mRecentsAnimationListenerImpl.screenshotTask(mRunningTaskId);
        }
        Task task = RecentsModel.getInstance(mContext).findTaskById(mRunningTaskId);
        int anotherMultiTaskId = -1;
        if (task != null) {
            anotherMultiTaskId = task.getAnotherMultiTaskId(mRunningTaskId);
        }
        ThumbnailData anotherThumbnail = anotherMultiTaskId != -1? mRecentsAnimationListenerImpl.screenshotTask(anotherMultiTaskId): null;
        final int anotherTaskId = anotherMultiTaskId;
        ThumbnailData runningThumbnail = thumbnailData;
        ThumbnailData anotherTaskThumbnail = anotherThumbnail;
        // Recents may have been unloaded while the screenshots were taken
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            if (isRecentsLoaded()) {
                if (runningThumbnail != null && runningThumbnail.isValidate()) {
                    mLauncher.getRecentsView().updateThumbnail(mRunningTaskId, runningThumbnail);
                }
                if (anotherTaskThumbnail != null && anotherTaskThumbnail.isValidate()) {
                    mLauncher.getRecentsView().updateThumbnail(anotherTaskId, anotherTaskThumbnail);
                }
            }
        });
    }

    public boolean isForceUseAppMode() {
        // True while the tracker animates toward the launcher or toward recents, and false without
        // a tracker.
        return mTracker != null && (mTracker.getIsAnimatingToLauncher() || mTracker.getIsAnimatingToRecents());
    }

    public boolean isIsAnimatingToLauncher() {
        return mTracker != null && mTracker.getIsAnimatingToLauncher();
    }

    public boolean isIsAnimatingToRecents() {
        return mTracker != null && mTracker.getIsAnimatingToRecents();
    }

    public boolean isForceAppModeToHome() {
        return mTracker != null && mTracker.getIsAnimatingToLauncher();
    }

    public boolean isForceAppModeToRecents() {
        return mTracker != null && mTracker.getIsAnimatingToRecents();
    }

    private void postGoToNormalStartRunnable(){
        // Removing first keeps only one delayed go-to-normal pending.
        removeGoToNormalStartRunnable();
        TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler().
                postDelayed(mGoToNormalStartRunnable, 150L);
    }

    private void removeGoToNormalStartRunnable(){
        TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler().
                removeCallbacks(mGoToNormalStartRunnable);
    }

    protected void beforeStartAppToHomeAnim(){}

    protected void beforeStartAppToRecentsAnim(){}

    protected void beforeStartAppToAppAnim(){}

    @Override
    public void modifyTransformVisible(ArrayList<TaskViewTransform> transformList) {
        // Transforms change only while recents is loaded and a gesture or keyboard switch is in
        // progress. The tracker is passed receiver 3 and the current index.
        if (isRecentsLoaded() && (mIsStartGesture || shouldPerformAppToAppByKeyBoard())) {
            Log.d("MiuiPadHome_GestureModeApp", "modifyTransformVisible");
            this.mTracker.modifyTransformVisible(transformList, 3, getQuickSwitchOrRunningTaskIndex());
        }
    }

    protected int getQuickSwitchOrRunningTaskIndex() {
        // Quick-switch mode reads the tracker's quick-switch index; otherwise the running index.
        return isQuickSwitchMode() ? this.mTracker.getQuickSwitchTaskIndex() : this.mTracker.getRunningTaskIndex();
    }

    protected ActivityManager.RunningTaskInfo getForegroundFullScreenTask() {
        RecentsModel recentsModel = RecentsModel.getInstance(this.mContext);
        return recentsModel.getVisibleTaskIgnoreHome();
    }

    protected void onAppModeGestureEnd() {
        this.mIsStartGesture = false;
    }

    private boolean isInvalidRectF(RectF targetRectF) {
        // Only null or NaN sizes are invalid. Empty or inverted rects pass.
        return targetRectF == null
                || Float.isNaN(targetRectF.width())
                || Float.isNaN(targetRectF.height());
    }

    protected boolean isNotifyDock() {
        return true;
    }

    public void finish(boolean toRecents, Runnable onFinishComplete) {
        finish(toRecents, onFinishComplete, false);
    }

    public void finish(boolean toRecents, Runnable onFinishComplete, boolean sendUserLeaveHint) {
        Log.d("MiuiPadHome_GestureModeApp", "finish: toRecents=" + toRecents + "   sendUserLeaveHint=" + sendUserLeaveHint);
        // The swipe-to-home notice goes to system UI before the controller finishes. Without a
        // listener only that notice is sent.
        if (sendUserLeaveHint) {
            SystemUiProxyWrapper systemUiProxy = MiuiSystemUiProxyWrapper.INSTANCE;
            if (systemUiProxy != null) {
                systemUiProxy.notifySwipeToHomeFinished();
            }
        }
        RecentsAnimationListenerImpl recentsAnimationListenerImpl = this.mRecentsAnimationListenerImpl;
        if (recentsAnimationListenerImpl != null) {
            recentsAnimationListenerImpl.finishController(toRecents, onFinishComplete, sendUserLeaveHint);
        }
    }

    @Override
    public void onRecentsContainerTouchDown() {
    }

    public boolean isReadyToQuickSwitchMode() {
        Log.d("MiuiPadHome_GestureModeApp", "isReadyToQuickSwitch11Mode: 1");
        if (this.mTracker == null) {
            Log.d("MiuiPadHome_GestureModeApp", "isReadyToQuickSwitch11Mode: 2");
            return false;
        }
        // Without a tracker this is false, and setIsReadyToQuickSwitchMode does nothing.
        return this.mTracker.getIsReadyToQuickSwitchMode();
    }

    public void setIsReadyToQuickSwitchMode(boolean isReadyToQuickSwitchMode) {
        if (this.mTracker == null) {
            return;
        }
        this.mTracker.setIsReadyToQuickSwitchMode(isReadyToQuickSwitchMode);
    }

    public boolean isQuickSwitchMode() {
        return mIsQuickSwitchMode;
    }

    public void setIsQuickSwitchMode(boolean quickSwitchMode) {
        mIsQuickSwitchMode = quickSwitchMode;
    }

    public boolean isSupportQuickSwitchGesture() {
        return true;
    }

    public void actionMoveQuickSwitchTaskHold() {
        Log.d("MiuiPadHome_GestureModeApp", "actionMoveQuickSwitchTaskHold11");
        // Copies the tracker's rect, sends the move and updates system UI flags for the card under
        // the current direction.
        mCurRect = this.mTracker.getCurRect();
        updateQuickSwitchTaskHold();
        updateSysUiFlags(this.mTracker.getPer(), getCurrentPositionTaskIndex());
    }

    private void updateQuickSwitchTaskHold() {
        // Uses the quick-switch index as both target and running index, with the window following
        // x and receiver 5.
        calculateRotationRect(mCurRect);
        if (isRecentsRemoteAnimStarted() && mIsFirstRecentsMove) {
            Trace.beginAsyncSection("onRecentsAnimationPlaying", 0);
            mIsFirstRecentsMove = false;
        }

        StateManager stateManager = StateManager.Companion.getInstance();
        float per = mTracker.getPer();
        int rotation = mLauncher.getCurrentDisplayRotation();
        int homeRotation = mTracker.getHomeRotation();
        RectF targetRectF = mRotationCurRect;
        int targetPosition = mTracker.getQuickSwitchTaskIndex();

        float xGap = mTracker.getHorizontalGap();
        float damping = mTracker.calculateDamping();
        float response = mTracker.calculateResponse();
        float curTaskRadius = mTracker.getCurTaskRadius();
        float curTaskFullscreenProgress = mTracker.getCurTaskFullscreenProgress();
        int runningTaskIndex = mTracker.getQuickSwitchTaskIndex();
        float runningTaskFullscreenProgress = mTracker.getPer();
        int runningTaskId = mRunningTaskId;
        boolean keyboardEventTracker = mTracker.isKeyboardEventTracker();
        TaskViewParamsInfo taskViewParamsInfo = new TaskViewParamsInfo(targetRectF,
                targetPosition,
                xGap,
                false,
                true,
                damping,
                response,
                false, null, new CornerRadii(curTaskRadius), curTaskFullscreenProgress, true, runningTaskIndex,
                runningTaskFullscreenProgress, 5,
                runningTaskId, mTouchRange);
        int launchPosition = getLaunchPositionByTouchRange();
        boolean half = isGestureHalf();
        GestureAppMoveEventInfo info = new GestureAppMoveEventInfo(per,
                1f,
                true,
                rotation,
                homeRotation,
                taskViewParamsInfo,
                new GestureHomeCalculator(launchPosition),
                false);
        stateManager.sendEvent(new GestureAppMoveEvent(info));
    }

    public Handler getTopWindowCropHandler() {
        // Created lazily on the background looper. Every handler use goes through this getter.
        if (mSmallWindowCropHandler == null) {
            mSmallWindowCropHandler = new SmallWindowCropHandler(UiThreadHelper.getBackgroundLooper());
        }
        return mSmallWindowCropHandler;
    }

    private void updateTopWindowCropConfiguration() {
        if (mTopWindowCrop != null) {
            mTopWindowCrop.updateConfiguration();
        }
    }

    private void resetTopWindowCrop(){
        if (mTopWindowCrop != null) {
            mTopWindowCrop.resetTopWindowCrop();
        }
    }

    private void initAndUpdateTopWindowCrop(MotionEventPosition smallWindowPos) {
        // The first qualifying move tries setup once per gesture. Later moves feed the raw
        // position and velocity to the ready overlay. In multi-window mode the state stays IDLE,
        // so later moves try again.
        if (!isTopWindowInit() && mLauncher != null && mRunningTaskComponentName != null && !isQuickSwitchMode()
                && shouldInitTopWindowCrop() && mQueryTaskSupportSmallWindowState == QueryTaskSupportSmallWindowState.IDLE) {
            if (!DeviceConfig.isInMultiWindowMode()) {
                checkTopWindowCrop();
                if (mIsSupportPushAppEnterWorldCirculate) {
                    initTopWindowCrop();
                }
                mQueryTaskSupportSmallWindowState = QueryTaskSupportSmallWindowState.FINISH;
            }
        } else if (isTopWindowInit() ){
            mTopWindowCrop.updateState(smallWindowPos.rawX, smallWindowPos.rawY, mTracker.getVelocity());
        }
    }

    private void initTopWindowCrop() {
        Log.d("MiuiPadHome_GestureModeApp", "initTopWindowCrop");
        // addView errors are logged and setup continues, so the overlay still receives its size
        // and abilities.
        try {
            if (!mTopWindowCrop.isAttachedToWindow()) {
                Log.d("MiuiPadHome_GestureModeApp", "initSmallWindowCrop    addView");
                mWindowManager.addView(mTopWindowCrop, mTopWindowCrop.getLayoutParamForWindow());
            }
        } catch (Exception e) {
            Log.w("MiuiPadHome_GestureModeApp", "initTopWindowCrop error", e);
        }
        mTopWindowCrop.initTopWindowCrop(DeviceConfig.isScreenOrientationLandscape(),
                (int) mTracker.getScreenWidth(),
                (int)mTracker.getScreenHeight(), RecentsAndFSGestureUtils.canTaskEnterMiniSmallWindow(mContext, mRunningTaskInfo, mRunningTaskComponentName.getPackageName(),
                        mRunningTaskId, mRunningTaskUserId), RecentsAndFSGestureUtils.canTaskEnterWorldcirculate(mRunningTaskInfo, mRunningTaskComponentName.getPackageName(), mRunningTaskId));
    }

    public boolean supportTopWindowCrop(){
        return false;
    }

    private boolean shouldInitTopWindowCrop(){
        // Needs a single pointer, a hold or progress above 0.4, a gesture not handled by the app,
        // and recents enabled.
        return mTracker.getPointerCount() == 1 && (mTracker.isAppHold() || mTracker.getPer() > 0.4f)
                && !mIsAppHandleGesture && !isRecentsDisabled();
    }

    private boolean isTopWindowInit() {
        return mTopWindowCrop != null && mTopWindowCrop.isInit();
    }

    private void removeAllTopWindowMessages() {
        Log.d("MiuiPadHome_GestureModeApp", "removeAllSmallWindowMessages");
        // If an exit was pending, the view removal is posted again after the queue is cleared, so
        // the overlay is not left attached.
        boolean hasMsg = getTopWindowCropHandler().hasMessages(3);
        getTopWindowCropHandler().removeCallbacksAndMessages(null);
        if (hasMsg) {
            getTopWindowCropHandler().post(() -> mRemoveTopViewRunnable.run());
        }
    }

    private void exitTopWindowCrop() {
        Log.d("MiuiPadHome_GestureModeApp", "exitSmallWindowCrop");
        if (!isTopWindowInit()) {
            return;
        }
        mTopWindowCrop.exitTopWindowCrop(mRemoveTopViewRunnable);
    }

    // Clamps the offset to the range [-1, 1].
    protected int handleIndexOffset(int indexOffset) {
        // Example: -3 gives -1, 2 gives 1, and 0 stays 0.
        if (indexOffset > 1) {
            return 1;
        }
        if (indexOffset < -1) {
            return -1;
        }
        return indexOffset;
    }

    public boolean isAllowEnterToRecents() {
        return true;
    }


    @Override
    public boolean isHandleKeyboardInputEvent() {
        return true;
    }

    private void startTopWindow() {
        // The remote target's animation finishes on main while the overlay starts from the current
        // rect.
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            LaunchAppAndBackHomeAnimTarget animTarget =
                    ConnectAnimManager.getInstance().getRemoteAnimTarget();
            if (animTarget != null) {
                animTarget.onEnterHomeAnimFinish();
            }
        });
        mTopWindowCrop.startTopWindow(mCurRect, mRunningTaskInfo);
}

    @Override
    public void onConfigurationChanged(int changes, boolean isDarkMode) {
        // Only the dark-mode flag is kept; configuration changes are not acted on otherwise.
        if (this.mIsDarkMode != isDarkMode) {
            this.mIsDarkMode = isDarkMode;
        }
    }

    public void updateCurrentRect(RectF currentRect) {
        // A null rect is ignored. Otherwise it is copied into mCurRect, or assigned if mCurRect
        // was null, and the rotated copy is refreshed.
        if (currentRect == null) {
            return;
        }
        if (this.mCurRect == null) {
            this.mCurRect = currentRect;
        } else {
            this.mCurRect.set(currentRect);
        }
        calculateRotationRect(this.mCurRect);
    }

    protected int getDirectionByOffset() {
        // Left maps to 1, right to -1 and neither to 0, matching
        // getQuickSwitchTaskIndexByDirection.
        int direction = 0;
        if (this.mTracker.isLeftDirection()) {
            direction = 1;
        } else if (this.mTracker.isRightDirection()) {
            direction = -1;
        }
        return direction;
    }

    public void abortTransition() {
        // Aborting always resolves the gesture toward home.
        performAppToHome();
    }

    public void setPipAnimationTypeToAlpha() {
        SystemUiProxyWrapper systemUiProxyWrapper = MiuiSystemUiProxyWrapper.INSTANCE;
        if (systemUiProxyWrapper != null) {
            systemUiProxyWrapper.setPipAnimationTypeToAlpha();
        }
    }

    protected int getLaunchPositionByTouchRange() {
        // Every move and home event uses position 1 unless a subclass overrides this.
        return 1;
    }

    protected void fixSplitState(){}

    private boolean useHomeSysUiFlags(float per) {
        // Above about 0.15 the home flags are used.
        return per > 0.14999998F;
    }

    protected void setTargetSingleAppBoundsLeft(Task task){}

    protected void setTargetSingleAppBoundsRight(Task task){}

    @Override
    public boolean isSupportChangeToHoldState() {
        return true;
    }

    /**
     * Cancel and end both un-hide the running card and restore its header. Only end clears the
     * animating flag, takes a fresh screenshot and posts the complete event.
     */
    private class AppToRecentsAnimatorListenerAdapter implements WindowAnimListener<RectFParams> {
        private TaskView runningTaskView;

        @Override
        public void onAnimationStart(Object anim) {
            // Advanced pause set on the way home is cleared when the animation to recents starts.
            setPauseAdvanced(false);
            TraceUtils.beginSection("MHWAnimation#  AppToRecentsAnimFromGesture  # performAppToRecents:GestureModeApp");
            mTracker.setIsAnimatingToRecents(true);
            LaunchAppAndBackHomeAnimTarget animTarget =
                    ConnectAnimManager.getInstance().getRemoteAnimTarget();
            if (animTarget != null) {
                animTarget.onEnterHomeAnimFinish();
            }
        }

        @Override
        public void onAnimationCancel(Object anim) {
            TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
                setPipAnimationTypeToAlpha();
                showRunningTaskView();
            });
        }

        @Override
        public void onAnimationEnd(Object anim) {
            mTracker.setIsAnimatingToRecents(false);
            TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
                setPipAnimationTypeToAlpha();
                showRunningTaskView();
            });
            // The queued screenshot is removed and one is taken directly, so the card shows the
            // latest frame.
            BackgroundThread.removeCallbacks(switchToScreenshotRunnable);
            switchToScreenshot(true);
            AsyncTaskExecutorHelper.getEventBus().post(new FsGestureEnterRecentsCompleteEvent());
            TraceUtils.endSection();
        }

        private void showRunningTaskView() {
            if (runningTaskView != null) {
                runningTaskView.setHeaderTranslationAndAlpha(0, 0, 1);
            }
            if (mLauncher != null && mLauncher.getRecentsView() != null) {
                mLauncher.getRecentsView().setRunningTaskHidden(mRunningTaskId, false);
            }
        }
    }

    /**
     * Raw screen position carried in message 2 to the overlay.
     */
    class MotionEventPosition{
        float rawX;
        float rawY;
    }

    /**
     * Runs on the background looper. Message 1 resets, 2 initializes or updates from a position, 3
     * exits, 4 starts and 5 refreshes configuration. Message 259 shows recents if needed, cancels
     * connect animations and animates the task view back.
     */
    public class SmallWindowCropHandler extends Handler {
        public SmallWindowCropHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 2:
                    initAndUpdateTopWindowCrop((MotionEventPosition) message.obj);
                    break;
                case 1:
                    resetTopWindowCrop();
                    break;
                case 4:
                    startTopWindow();
                    break;
                case 3:
                    exitTopWindowCrop();
                    break;
                case 5:
                    updateTopWindowCropConfiguration();
                    break;
                case 259:
                    if (!mIsShowRecents) {
                        showRecents();
                    }
                    cancelAnimToDragAnim();
                    updateTaskViewToInitPosition(true);
                    break;
            }
        }
    }
}
