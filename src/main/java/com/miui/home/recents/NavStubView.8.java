package com.miui.home.recents;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import com.android.systemui.shared.recents.sosc.SoscSplitScreenController;
import com.android.systemui.shared.recents.system.UserGestureProxyPositionHelper;
import com.android.systemui.shared.recents.system.WindowTransitionCompat;
import com.android.systemui.shared.recents.utilities.RecentsAnimationHelper;
import com.miui.home.common.animate.LaunchAppAndBackHomeAnimTarget;
import com.miui.home.common.multithread.UiThreadHelper;
import com.miui.home.common.sfanim.SfAnimCapability;
import com.miui.home.common.utils.SoscUtils;
import com.miui.home.common.utils.TimeOutBlocker;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.common.BlurUtils;
import com.miui.home.launcher.util.AppHandleGestureManager;
import com.miui.home.recents.anim.ConnectAnimManager;
import com.miui.home.recents.anim.StateManager;
import com.miui.home.recents.event.GestureAppDownEvent;
import com.miui.home.recents.event.GestureAppDownEventInfo;
import com.miui.home.recents.util.RectFSpringAnim;
import com.miui.home.recents.util.StateNotifyUtils;
import com.miui.home.recents.views.RecentsView;
import com.miui.home.recents.views.TaskView;
import com.miui.home.smallwindow.SmallWindowStateHelper;

public class NavStubView extends FrameLayout implements RecentsAnimationListenerImpl.SwipeAnimationListener, SmallWindowStateHelper.SmallWindowStateCallback, GestureSoscController.GestureSoscListener {
    public static final String TAG;
    private RectFSpringAnim mAppToAppAnim;
    private int mBlockedAfterStartNewTaskNum = 0;
    private int mCurrAction = -1;
    private GestureHomeCalculator mCalculator;
    private Context mContext = null;
    private GestureLineWidthObserver mGestureLineWidthObserver;
    private boolean mHasPreRequested = false;
    private boolean mHideGestureLine;
    private volatile boolean mIsAppDragging;
    private boolean mIsAppHandleGesture;
    private boolean mIsBlockedAfterExitSmallWindowMode = false;
    private boolean mIsBlockedAfterStartNewTask = false;
    private volatile boolean mIsGestureStarted;
    private volatile boolean mIsKeyguardLocked = false;
    private boolean mIsLaunchingNewTask = false;
    private BaseLauncher mLauncher;
    private String mOverlayWindowHandleGesturePackageName;
    private boolean mPendingResetTaskView = false;
    private ActivityManager.RunningTaskInfo mPreviousGestureRunningTaskInfo;
    private RecentsAnimationListenerImpl mRecentsAnimationListenerImpl;
    public boolean mReLoadTaskFinished = false;
    private int mRunningTaskId;
    private ActivityManager.RunningTaskInfo mRunningTaskInfo;
    private long mSwipeUpStartTimeMs;
    private int mTouchRange = 2;
    GestureStateMachine mStateMachine;
    public boolean isTouchingSingleRange = false;
    private volatile boolean isSupportSmallWindow = false;
    enum ModeGesture {
        IDLE,
        APP_MODE_GESTURE,
        HALF_APP_MODE_GESTURE,
        HOME_MODE_GESTURE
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

    private Intent mHomeIntent;

    private MotionEventPosition mMotionEventPosition = new MotionEventPosition();

    /**
     * Latches the blocked state on ACTION_DOWN (action 0) and keeps it for the whole gesture; on
     * UP (1) or CANCEL (3) it reports the latched value once, finalizes if it was blocked, and
     * clears it so the next gesture starts unblocked. Moves return the latched value unchanged.
     */
    private boolean isBlockedAfterExitSmallWindowMode(MotionEvent event) {
        int action = event.getAction();
        if (action != 0) {
            if (action == 1 || action == 3) {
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
        if (action != 0) {
            if (action == 1 || action == 3) {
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
                BlurUtils.resetBlur(mLauncher, true);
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
                BlurUtils.resetBlur(mLauncher, true);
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
        BlurUtils.fastBlurWhenUseCompleteRecentsBlur(mLauncher, 1f, mLauncher != null && mLauncher.getAppTransitionManager() != null && mLauncher.getAppTransitionManager().isOpenAnimRunning());
        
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
}
