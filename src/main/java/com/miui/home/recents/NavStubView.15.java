package com.miui.home.recents;
import android.graphics.Rect;
import android.graphics.RectF;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.utilities.CornerRadii;
import com.miui.home.common.MiuiHomeLog;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.hapticfeedback.HapticFeedbackCompat;
import com.miui.home.common.utils.AndroidVersionUtils;
import com.miui.home.common.utils.BlurUtilities;
import com.miui.home.common.utils.KtUtilsKt;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.common.BlurUtils;
import com.miui.home.launcher.util.CoordinateTransforms;
import com.miui.home.launcher.util.PowerKeeperManager;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.recents.anim.ConnectAnimManager;
import com.miui.home.recents.anim.RectFParams;
import com.miui.home.recents.anim.StateManager;
import com.miui.home.recents.anim.TaskViewParamsInfo;
import com.miui.home.recents.anim.windowanim.WindowAnimListener;
import com.miui.home.recents.breakableAnim.IconAndTaskBreakableAnimManager;
import com.miui.home.recents.event.ForceStopTransitionEvent;
import com.miui.home.recents.event.GestureHomeMoveEvent;
import com.miui.home.recents.event.GestureHomeMoveEventInfo;
import com.miui.home.recents.event.GestureHomeStartTaskEvent;
import com.miui.home.recents.messages.FsGestureEnterRecentsPrepareEvent;
import com.miui.home.recents.util.ClipAnimationHelper;
import com.miui.home.recents.util.RectFSpringAnim;
import com.miui.home.recents.util.StateNotifyUtils;
import com.miui.home.recents.util.WindowAnimParams;
import com.miui.home.recents.views.RecentsView;
import com.miui.home.recents.views.TaskView;
import com.miui.home.smallwindow.SmallWindowStateHelper;
import java.util.ArrayList;
import java.util.List;

public class NavStubView extends FrameLayout
        implements RecentsAnimationListenerImpl.SwipeAnimationListener, SmallWindowStateHelper.SmallWindowStateCallback,
        GestureSoscController.GestureSoscListener {

    public static final String TAG;

    private GestureHomeCalculator mCalculator;
    private int mScreenWidth;
    private final ClipAnimationHelper.TransformParams mTransformParams;
    private final ClipAnimationHelper mClipAnimationHelper;
    private final FsGestureEnterRecentsPrepareEvent mPrepareEvent = new FsGestureEnterRecentsPrepareEvent();
    private float mHorizontalGap = 35;
    public boolean isTouchingSingleRange = false;
    private final Rect mTaskViewInitRect = new Rect();
    private final RectF mUpdateTaskViewRectF = new RectF();
    private RectF mCurRect = new RectF();
    private boolean mIsShowStatusBar = true;
    private boolean mIsShowNavBar;
    private boolean mHideGestureLine;
    GestureStateMachine mStateMachine;
    private boolean mPendingResetTaskView = false;
    public boolean mReLoadTaskFinished = false;

    private BarFollowAnimationRunnerImpl mBarFollowAnimationRunnerImpl;

    private Runnable mHomeGestureTaskAppearedRunable = () -> onHomeGestureTaskAppeared();

    private BaseLauncher mLauncher;
    private int mQuickSwitchTaskId, mQuickSwitchTaskIndex, mRunningTaskId;
    private RecentsAnimationListenerImpl mRecentsAnimationListenerImpl;

    enum ModeGesture {
        IDLE,
        APP_MODE_GESTURE,
        HALF_APP_MODE_GESTURE,
        HOME_MODE_GESTURE,
    }
    private int mWindowMode;
    private int mTouchRange = 2;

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
                } catch (ArrayIndexOutOfBoundsException exception) {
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
                    BlurUtils.fastBlurWhenUseCompleteRecentsBlur(mLauncher, 1f, true);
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
            BlurUtils.resetBlurWhenUseCompleteRecentsBlur(mLauncher, true);
        });
    }

    public void actionMoveHomeDrag() {
        // Move type 1 carries no task view params, only the progress.
        GestureHomeMoveEventInfo gestureHomeMoveEventInfo = new GestureHomeMoveEventInfo(
                1, mCalculator.getPer(), null);
        StateManager.Companion.getInstance().sendEvent(new GestureHomeMoveEvent(gestureHomeMoveEventInfo));
        MiuiHomeLog.debug(TAG, "actionMoveHomeDrag");
    }

}
