/*
 * Drives a navigation gesture that starts while the launcher home screen is in front, and sends
 * each phase to the shared StateManager singleton as an event. Gesture start resets the
 * per-gesture flags, hides the recents dock and may bring the launcher to the front. Each move
 * sends a GestureHomeMoveEvent whose first argument is 1 while dragging, 2 while holding, 3 on
 * entering hold and 4 on returning to drag. Release picks a quick switch to a task, a return home,
 * or entry into recents, from the tracker's up type. The inherited mTracker supplies all geometry
 * and gesture state, and mIsShowRecents carries the hold outcome into the release decision. The
 * global gesture dispatcher hears of the start, the hold and the final outcome.
 */
package com.miui.home.recents;

import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.utilities.CornerRadii;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.RecentsAndFSGestureUtils;
import com.miui.home.launcher.common.BlurUtils;
import com.miui.home.common.hapticfeedback.HapticFeedbackCompat;
import com.miui.home.launcher.dock.v3.dependencies.GestureTriggerMode;
import com.miui.home.launcher.dock.v3.dependencies.GlobalGesture;
import com.miui.home.launcher.dock.v3.dependencies.GlobalGestureDispatcherImpl;
import com.miui.home.state.api.CancelShortcutMenuReason;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.recents.anim.ConnectAnimManager;
import com.miui.home.recents.anim.RectFParams;
import com.miui.home.recents.anim.StateManager;
import com.miui.home.recents.anim.TaskViewParamsInfo;
import com.miui.home.recents.event.GestureHomeDownEvent;
import com.miui.home.recents.event.GestureHomeMoveEvent;
import com.miui.home.recents.event.GestureHomeMoveEventInfo;
import com.miui.home.recents.event.GestureHomeStartTaskEvent;
import com.miui.home.recents.event.GestureHomeToHomeEvent;
import com.miui.home.recents.event.GestureHomeToHomeEventInfo;
import com.miui.home.recents.event.GestureHomeToRecentEvent;
import com.miui.home.recents.messages.FsGestureEnterRecentsPrepareEvent;
import com.miui.home.recents.messages.HideRecentsDockDuringHomeGestureEvent;
import com.miui.home.recents.messages.ShowRecentsDockDuringHomeGestureEvent;
import com.miui.home.recents.anim.windowanim.WindowAnimListener;
import com.miui.home.recents.util.RectFSpringAnim;
import com.miui.home.recents.util.WindowAnimParams;
import com.miui.home.recents.util.StateBroadcastUtils;
import com.miui.home.recents.views.TaskView;
import com.miui.home.smallwindow.SmallWindowStateHelper;

import java.util.ArrayList;
import java.util.List;

import miuix.device.DeviceUtils;

public class GestureModeHome extends GestureMode {
    private static final String TAG = "MiuiPadHome_GestureModeHome";
    protected boolean mPendingResetTaskView = false;
    public boolean mReLoadTaskFinished = false;
    /**
     * Set to true on the main thread once hold state is entered, and cleared at each gesture
     * start. On release it chooses the task-view parameters sent by performHomeToHome, and on MIUI
     * lite v2 devices it sends the fallback release paths to recents instead of home.
     */
    protected boolean mIsShowRecents = false;
    /**
     * Holds the task rectangle during hold moves and is reused on each move.
     * startSwitchTaskByKeyboard replaces it with the tracker's saved rect. startFirstTask uses it
     * as the start rect of the quick-switch window animation.
     */
    protected RectF mCurRect = new RectF();
    protected GlobalGestureDispatcherImpl mGlobalGestureDispatcher;
    private DecelerateInterpolator mDecelerateInterpolator = new DecelerateInterpolator();
    /**
     * Kept as one instance so that removeCallbacks in onStartGesture and onEnterNextGestureMode
     * can cancel the delayed post made on release.
     */
    private Runnable mShowRecentsDockDuringHomeGestureRunnable = () -> AsyncTaskExecutorHelper.getEventBus().post(new ShowRecentsDockDuringHomeGestureEvent());


    @Override
    GestureTriggerMode triggerMode() {
        return GestureTriggerMode.HOME;
    }

    @Override
    public void updateGestureOperations() {
        // The single-finger bottom swipe up is registered only when the nav bar is shown or the
        // gesture line is hidden. The bottom swipe right also needs a visible line and
        // quick-switch support. The three- and four-finger swipes up are always registered.
        BaseRecentsImpl recentsImpl = Application.getLauncherApplication().getRecentsImpl();
        if (recentsImpl != null && (recentsImpl.isShowNavBar() || recentsImpl.isHideGestureLine())) {
            addGestureOperation(GestureOperationHelper.BOTTOM_1_UP);
            if (!recentsImpl.isHideGestureLine() && RecentsAndFSGestureUtils.isSupportQuickSwitchGesture()) {
                addGestureOperation(GestureOperationHelper.BOTTOM_1_RIGHT);
            }
        }
        if (RecentsAndFSGestureUtils.isSupportQuickSwitchGesture()) {
            addGestureOperation(GestureOperationHelper.SCREEN_3_RIGHT);
            addGestureOperation(GestureOperationHelper.SCREEN_4_RIGHT);
        }
        addGestureOperation(GestureOperationHelper.SCREEN_3_UP);
        addGestureOperation(GestureOperationHelper.SCREEN_4_UP);
    }

    @Override
    public boolean isSupportGestureOperation(float startX, float moveEventY, MotionEvent event, int gestureOperation) {
        // Three-finger horizontal swipes and gestures that begin while an app click still awaits
        // its callback are refused before the base check runs.
        if (GestureOperationHelper.isThreePointerSwipeLeftOrRightInScreen(event, gestureOperation)) {
            return false;
        }
        if (Application.getInstance().isClickAppWaitForCallback()) {
            Log.d(TAG, "isSupportGestureOperation: isClickAppWaitForCallback");
            return false;
        }
        if (mTracker != null && mTracker.isMotionEventFromTouchPad(event) && event.getPointerCount() > 2) {
            // for touch pad multi-finger gestures, shift the y position past the bottom gesture region
            return super.isSupportGestureOperation(startX, moveEventY - GestureOperationHelper.sBottomRegionHeight, event, gestureOperation);
        }
        return super.isSupportGestureOperation(startX, moveEventY, event, gestureOperation);
    }

    public GestureModeHome(GlobalGestureDispatcherImpl globalGestureDispatcher) {
        super();
        mGlobalGestureDispatcher = globalGestureDispatcher;
    }

    @Override
    public boolean isToHoldState() {
        // Hold is reachable only while recents is enabled, and then only when the tracker reports
        // a tail-catch hold or a slide to the right.
        boolean isDisableHomeRecents = isRecentsDisabled();
        if (isDisableHomeRecents) {
            Log.w(TAG, "isToHomeHoldState: isRecentsDisabled");
            return false;
        }
        return mTracker.isTailCatcherHold() || mTracker.isSlideRight();
    }

    @Override
    public boolean isResetToDragState() {
        return mTracker.isSlideBack();
    }

    @Override
    public void onChangeToHoldState() {
        Log.e(TAG, "onChangeToHoldState");
        // All the work runs on the main thread, and the launcher and its recents view are checked
        // inside the task because it may run after they are gone.
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            if (mLauncher == null || mLauncher.getRecentsView() == null) {
                return;
            }
            // The OVERVIEW state's flag is true only for the duration of this goToState call, so
            // later transitions see it as false again.
            LauncherState.OVERVIEW.mIsFromFsGesture = true;
            Application.getLauncher().getStateManager().goToState(LauncherState.OVERVIEW, false);
            LauncherState.OVERVIEW.mIsFromFsGesture = false;
            // The tracker's current geometry, spring values, quick-switch flags and progress are
            // captured at the moment of entering hold. The initial rect is wrapped in a new RectF.
            TaskViewParamsInfo taskViewParamsInfo = new TaskViewParamsInfo(new RectF(mTracker.getTaskViewInitRect()), -1, mTracker.getHorizontalGap(),
                    false, false, mTracker.calculateDamping(), mTracker.calculateResponse(), false, null,
                    new CornerRadii(mTracker.getCurTaskRadius()), mTracker.getCurTaskFullscreenProgress(), mTracker.getIsReadyToQuickSwitchMode(), mTracker.getQuickSwitchTaskIndex(),
                    mTracker.getPer(), 1, mTracker.getRunningTaskIndex(), 2);
            GestureHomeMoveEventInfo moveEventInfo = new GestureHomeMoveEventInfo(3, mTracker.getPer(), taskViewParamsInfo);
            StateManager.Companion.getInstance().sendEvent(new GestureHomeMoveEvent(moveEventInfo));
            // Any open shortcut menu is cancelled with reason recents_show before the recents
            // blur, haptic feedback and prepare event.
            if (mLauncher.isInShortcutMenuState()) {
                mLauncher.cancelShortcutMenu(7, new CancelShortcutMenuReason("recents_show"));
            }
            // Marks that recents was shown, which later decides the corner radii in
            // performHomeToHome and the recents fallback on release.
            mIsShowRecents = true;
            BlurUtils.fastBlurWhenUseCompleteRecentsBlur(mLauncher, 1.0f, true);
            HapticFeedbackCompat.getInstance().performEnterRecent(mLauncher.getRootView());
            AsyncTaskExecutorHelper.getEventBus().post(new FsGestureEnterRecentsPrepareEvent());
            mGlobalGestureDispatcher.dispatchHolding(triggerMode());
        });
    }

    @Override
    public void onResetToDragState() {
        // Sends the same kind of parameter set as onChangeToHoldState but with move code 4, and
        // posts only the blur reset to the main thread.
        super.onResetToDragState();
        Rect targetRect = mTracker.getTaskViewInitRect();
        final RectF tempRect = new RectF(targetRect);
        float horizontalGap = mTracker.getHorizontalGap();
        float dampingRatio = mTracker.calculateDamping();
        float stiffness = mTracker.calculateResponse();
        float curTaskRadius = mTracker.getCurTaskRadius();
        float curTaskFullscreenProgress = mTracker.getCurTaskFullscreenProgress();
        boolean isReadyToQuickSwitchMode = mTracker.getIsReadyToQuickSwitchMode();
        int quickSwitchTaskIndex = mTracker.getQuickSwitchTaskIndex();
        float per = mTracker.getPer();
        int runningTaskIndex = mTracker.getRunningTaskIndex();
        boolean isKeyboardEventTracker = mTracker.isKeyboardEventTracker();
        TaskViewParamsInfo taskViewParamsInfo = new TaskViewParamsInfo(tempRect, -1, horizontalGap, false, true,
                dampingRatio, stiffness, false, null, new CornerRadii(curTaskRadius), curTaskFullscreenProgress, isReadyToQuickSwitchMode,
                quickSwitchTaskIndex, per, 1, runningTaskIndex, 2);
        float moveEventPer = mTracker.getPer();
        GestureHomeMoveEventInfo moveEventInfo = new GestureHomeMoveEventInfo(4,
                moveEventPer, taskViewParamsInfo);
        StateManager.Companion.getInstance().sendEvent(new GestureHomeMoveEvent(moveEventInfo));
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            BlurUtils.resetBlurWhenUseCompleteRecentsBlur(mLauncher, true);
        });
    }

    @Override
    public void onStartGesture() {
        super.onStartGesture();
        // A running closing animation is cancelled first, then the launcher is brought to the
        // front if needed. Only after that is the launcher notified and the down event sent.
        ConnectAnimManager.getInstance().cancelClosingAnim();
        checkIfStartHome();
        initFirstSplitTask();
        if (mLauncher != null) {
            mLauncher.notifyHomeModeFsGestureStart();
            // On the main thread, a dock-show still pending from the previous release is cancelled
            // so it cannot fire during this gesture. The dock is then hidden and the launcher
            // state reapplied; mLauncher is checked again because the task runs later.
            TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
                TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler().removeCallbacks(mShowRecentsDockDuringHomeGestureRunnable);
                AsyncTaskExecutorHelper.getEventBus().post(new HideRecentsDockDuringHomeGestureEvent());
                if (mLauncher != null) {
                    mLauncher.getStateManager().reApplyStateIfNeed();
                }
            });
        }
        StateManager.Companion.getInstance().sendEvent(new GestureHomeDownEvent());
        if (mTracker != null) {
            // Resets the running task index to -1 so that a value from an earlier gesture is not
            // carried over.
            mTracker.setRunningTaskIndex(-1);
        }
        mPendingResetTaskView = false;
        mReLoadTaskFinished = false;
        mIsShowRecents = false;
        StateBroadcastUtils.sendStateBroadcast(mContext, "taskSnapshot", "gesture");
        mGlobalGestureDispatcher.dispatchGestureStart(triggerMode());
    }

    /**
     * Empty here; onStartGesture calls it right after checkIfStartHome, so an override runs at
     * that point.
     */
    protected void initFirstSplitTask() {

    }

    /**
     * Stores the task that checkIfStartHome compares against the launcher. It must be set before a
     * gesture starts, because isOtherHomeActivityOnTop reads its topActivity.
     */
    public void setRunningTaskInfo(ActivityManager.RunningTaskInfo activity) {
        mRunningTaskInfo = activity;
    }

    protected void checkIfStartHome() {
        // Does nothing while an animation to the launcher or to recents is running, or when the
        // launcher already has window focus or has been resumed.
        if (mTracker.getIsAnimatingToLauncher() || mTracker.getIsAnimatingToRecents()) {
            return;
        }
        if (mLauncher == null || mLauncher.hasWindowFocus() || mLauncher.hasBeenResumed()) {
            return;
        }
        //If top activity is another launcher, start mLauncher to be on top.
        if (isOtherHomeActivityOnTop(mRunningTaskInfo)) {
            // The home intent carries FLAG_ACTIVITY_NEW_TASK and is started from mContext.
            Intent homeIntent = new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_HOME)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(homeIntent);
            Log.v(TAG, "checkIfStartHome");
        }
    }

    private boolean isOtherHomeActivityOnTop(ActivityManager.RunningTaskInfo topActivity) {
        // Equality of component names decides the result: any top activity whose component differs
        // from the launcher's counts as another home.
        return !mLauncher.getComponentName().equals(topActivity.topActivity);
    }

    @Override
    public boolean isSupportChangeToHoldState() {
        return true;
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        Log.d(TAG, "onTouchEvent     event=" + event.getActionMasked());
        // Moves are ignored while home recents is disabled. Up, pointer-up and cancel all end the
        // gesture, so lifting one finger of a multi-finger gesture also finishes it.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (GestureModeHelper.isDisableHomeRecents()) {
                    Log.e(TAG, "disable gesture: ");
                    return;
                }
                if (!mTracker.isInHoldState()) {
                    actionMoveHomeDrag();
                } else {
                    actionMoveHomeTaskHold();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                // Whatever the outcome, the dock is shown again 685 ms after release unless a new
                // gesture start or a switch to recents mode cancels it first.
                TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler().postDelayed(mShowRecentsDockDuringHomeGestureRunnable, 685);
                if (mTracker.isInHoldState()) {
                    actionUpHomeHold();
                } else {
                    actionUpHomeDrag();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean isHandleKeyboardInputEvent() {
        return true;
    }

    @Override
    public void onEnterNextGestureMode(GestureMode nextGestureMode) {
        super.onEnterNextGestureMode(nextGestureMode);
        // Posts the event with false rather than using the runnable's no-argument form.
        if (nextGestureMode instanceof GestureModeRecents) {
            //隐藏recentsDockContainer的延时任务，需要在Home页手势离开Home以后调用
            TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler().removeCallbacks(mShowRecentsDockDuringHomeGestureRunnable);
            AsyncTaskExecutorHelper.getEventBus().post(new ShowRecentsDockDuringHomeGestureEvent(false));
        }
    }

    public void actionMoveHomeDrag() {
        Log.e(TAG, "actionMoveHomeDrag");
        // A drag move carries only the progress from getPer and no task-view parameters.
        GestureHomeMoveEventInfo moveEventInfo = new GestureHomeMoveEventInfo(1, mTracker.getPer(), null);
        StateManager.Companion.getInstance().sendEvent(new GestureHomeMoveEvent(moveEventInfo));
    }

    public void actionMoveHomeTaskHold() {
        Log.e(TAG, "actionMoveHomeTaskHold");
        // mCurRect is recreated if it is null, then overwritten with the tracker's current
        // home-mode rect on every move.
        if (mCurRect == null) {
            mCurRect = new RectF();
        }
        mCurRect.set(mTracker.getCurRectHomeMode());
        // Hold moves use fixed spring values of 0.9 and 0.2 instead of the tracker's calculated
        // damping and response, and mark quick switch as not ready.
        TaskViewParamsInfo taskViewParamsInfo = new TaskViewParamsInfo(mCurRect, -1, mTracker.getHorizontalGap(), false,
                true, 0.9f, 0.2f, false, null, new CornerRadii(mTracker.getCurTaskRadius()), mTracker.getCurTaskFullscreenProgress(), false, mTracker.getQuickSwitchTaskIndex(),
                mTracker.getPer(), 1, mTracker.getRunningTaskIndex(), 2);
        GestureHomeMoveEventInfo moveEventInfo = new GestureHomeMoveEventInfo(2, mTracker.getPer(), taskViewParamsInfo);
        StateManager.Companion.getInstance().sendEvent(new GestureHomeMoveEvent(moveEventInfo));
    }

    private void actionUpHomeDrag() {
        // Releasing before hold was reached always returns home.
        performHomeToHome();
    }

    @Override
    public void startSwitchTaskByKeyboard() {
        // Keyboard switching does nothing without quick-switch support. Otherwise it saves the
        // start rect into mCurRect, resets the running index, announces the start, enters hold and
        // launches the first task.
        if (!RecentsAndFSGestureUtils.isSupportQuickSwitchGesture()) {
            return;
        }
        mCurRect = mTracker.saveKeyboardSwitchTaskRectWhenStart();
        mTracker.setRunningTaskIndex(-1);
        mGlobalGestureDispatcher.dispatchGestureStart(triggerMode());
        onChangeToHoldState();
        startFirstTask();
    }

    protected void actionUpHomeHold() {
        // Up type 7 switches whenever quick switch is supported, while 9 also needs
        // canPerformQuickSwitch. Type 10 also needs the distance threshold to be crossed, then
        // falls back to home inside the safe area and to recents outside it. For example, type 10
        // with quick switch supported and allowed, but the threshold not crossed and outside the
        // safe area, enters recents.
        switch (mTracker.getUpType()) {
            case 7:
                if (RecentsAndFSGestureUtils.isSupportQuickSwitchGesture()) {
                    startFirstTask();
                } else {
                    performHomeToHome();
                }
                break;
            case 9:
                if (RecentsAndFSGestureUtils.isSupportQuickSwitchGesture() && mTracker.canPerformQuickSwitch()) {
                    startFirstTask();
                } else {
                    // The fallback runs on the main thread, where mIsShowRecents was set by
                    // onChangeToHoldState.
                    TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
                        if (mIsShowRecents && DeviceUtils.isMiuiLiteV2()) {
                            performHomeToRecents();
                        } else {
                            performHomeToHome();
                        }
                    });
                }
                break;
            case 10:
                // Quick switch only past the distance threshold, otherwise fall back by the safe area
                if (RecentsAndFSGestureUtils.isSupportQuickSwitchGesture() && mTracker.canPerformQuickSwitch()
                        && mTracker.isOverDistanceThread()) {
                    startFirstTask();
                } else if (mTracker.isSafeArea()) {
                    performHomeToHome();
                } else {
                    performHomeToRecents();
                }
                break;
            default:
                TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
                    if (mIsShowRecents && DeviceUtils.isMiuiLiteV2()) {
                        performHomeToRecents();
                    } else {
                        performHomeToHome();
                    }
                });
                break;
        }
    }

    /**
     * Picks the first TaskView whose task is not marked to hide, and stores its index and task id
     * in the tracker. For example, views [hidden, visible, visible] give index 1 and the id from
     * getTaskIdByIndex(1). If every task is hidden, the tracker keeps whatever index it held
     * before.
     */
    private void updateQuickSwitchTaskIndex() {
        final Launcher launcher = Application.getLauncher();
        if (launcher == null) {
            return;
        }
        final List<TaskView> taskViews = launcher.getRecentsView().getTaskStackView().getTaskViews();
        for (int i = 0; i < taskViews.size(); i++) {
            final TaskView view = taskViews.get(i);
            if (!view.getTask().isNeedHide()) {
                mTracker.setQuickSwitchTaskIndex(i);
                int taskIdByIndex = launcher.getRecentsView().getTaskIdByIndex(i);
                mTracker.setQuickSwitchTaskId(taskIdByIndex);
                break;
            }
        }
    }

    private WindowAnimListener<RectFParams> getStartFirstTaskListener() {
        return new WindowAnimListener<RectFParams>() {
            // Makes a cancel take effect once and turns a later end into a no-op. It is cleared on
            // each animation start.
            private boolean cancelStartFirstTaskAnim;

            @Override
            public void onAnimationStart(Object anim) {
                cancelStartFirstTaskAnim = false;
            }

            @Override
            public void onAnimationCancel(Object anim) {
                if (cancelStartFirstTaskAnim) {
                    return;
                }
                cancelStartFirstTaskAnim = true;
                // A cancel only leaves quick-switch mode; it launches no task and goes nowhere
                // else.
                mTracker.setIsReadyToQuickSwitchMode(false);
            }

            @Override
            public void onAnimationEnd(Object anim) {
                Log.d(TAG, "getStartFirstTaskListener onAnimationEnd");
                if (cancelStartFirstTaskAnim) {
                    return;
                }
                mTracker.setIsReadyToQuickSwitchMode(false);
                try {
                    int quickSwitchTaskIndex = mTracker.getQuickSwitchTaskIndex();
                    // Looks up the target TaskView by the tracker's index. An index past the end
                    // of the list throws IndexOutOfBoundsException, which is caught below and
                    // falls back to home.
                    TaskView taskView = Application.getLauncher().getRecentsView().getTaskStackView().getTaskViews().get(quickSwitchTaskIndex);
                    if (taskView != null) {
                        Launcher launcher = Application.getLauncher();
                        if (launcher != null) {
                            // The launcher goes back to NORMAL state only once it stops, that is
                            // after the launched task has covered it.
                            launcher.addOnStopCallback(() -> {
                                launcher.getStateManager().goToState(LauncherState.NORMAL, false);
                            });
                        }
                        // The second argument is true only when the tracker reports that the
                        // quick-switch key event was not left unconsumed.
                        taskView.launchTask(false, !mTracker.isQuickSwitchKeyEventUnconsumed(), false);
                    }
                } catch (IndexOutOfBoundsException e) {
                    Log.d(TAG, "start first task failed", e);
                    performHomeToHome();
                }
            }
        };
    }

    public void startFirstTask() {
        Log.d(TAG, "startFirstTask, mQuickSwitchTaskIndex=" + mTracker.getQuickSwitchTaskIndex());
        // Without loaded recents there is nothing to switch to, so the gesture returns home.
        if (!mTracker.isRecentsLoaded()) {
            performHomeToHome();
            return;
        }
        //If TaskViews is empty, go to recents or home instead.
        if (mLauncher.getRecentsView().getTaskStackView().getTaskViews() == null || mLauncher.getRecentsView().getTaskStackView().getTaskViews().size() == 0) {
            if (mLauncher.isInState(LauncherState.OVERVIEW)) {
                performHomeToRecents();
            } else {
                performHomeToHome();
            }
            return;
        }
        ArrayList<Task> stackTasks = mLauncher.getRecentsView().getStack().getStackTasks();
        //When all tasks are hidden, there is nothing to switch to.
        if (setTaskIfNeedHide(stackTasks) == stackTasks.size()) {
            performHomeToHome(false);
            return;
        }
        mTracker.setIsReadyToQuickSwitchMode(true);
        //每次start first 动画的时候切换到recentTask[0]
        mTracker.setQuickSwitchTaskIndex(0);
        // The index is reset to 0 first, so that updateQuickSwitchTaskIndex can move it to the
        // first task that is not hidden.
        updateQuickSwitchTaskIndex();
        RectF initRectF = new RectF(mTracker.getTaskViewInitRect());
        // The target is the task rect shifted right by one screen width plus the gap. For example,
        // a left edge of 0 with a width of 1080 and a gap of 40 becomes 1120.
        initRectF.offset(mTracker.getScreenWidth() + mTracker.getHorizontalGap(), 0);
        RectFParams rectFParams = new RectFParams(null,
                new WindowAnimParams(mCurRect,
                initRectF,
                mTracker.getCurTaskRadius(),
                mTracker.getCurTaskRadius(),
                1f, 1f),
                RectFSpringAnim.AnimType.APP_TO_APP, true, true, true, null, getStartFirstTaskListener(), null,
                false, mLauncher.getCurrentDisplayRotation(), mTracker.getHomeRotation(), null, false,
                0, false, false, -1, 2, true, false);
        // The task-view index passed is one before the quick-switch index, and the running index
        // is -1 because the current task is being switched away from.
        TaskViewParamsInfo taskViewParamsInfo = new TaskViewParamsInfo(initRectF, mTracker.getQuickSwitchTaskIndex() - 1, mTracker.getHorizontalGap(), false, true,
                mTracker.calculateDamping(), mTracker.calculateResponse(), false, null, new CornerRadii(mTracker.getCurTaskRadius()), mTracker.getCurTaskFullscreenProgress(), true,
                mTracker.getQuickSwitchTaskIndex(), mTracker.getPer(), 1, -1, 2);
        GestureHomeStartTaskEvent event = new GestureHomeStartTaskEvent(rectFParams, taskViewParamsInfo);
        StateManager.Companion.getInstance().sendEvent(event);
        // The tracker is finalized only after the start event is sent, and the dispatcher is then
        // told the gesture ends in app mode.
        mTracker.finalization("startFirstTask");
        mGlobalGestureDispatcher.dispatchToGesture(triggerMode(), GlobalGesture.AppMode, mTracker.getUpType());
    }

    public void performHomeToHome() {
        // The public form always clears the foreground task information.
        performHomeToHome(true);
    }

    private void performHomeToHome(boolean clearForeground) {
        Log.e(TAG, "performHomeToHome");
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            // The home intent is handed to the launcher's onNewIntent on the main thread, and only
            // when the launcher is not in OVERVIEW. Its extras mark it as coming from a gesture
            // and ask that the task not be brought to front.
            if (mLauncher != null && !mLauncher.isInState(LauncherState.OVERVIEW)) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.putExtra("ignore_bring_to_front", true);
                intent.putExtra("filter_flag", true); // 标识为手势动作
                mLauncher.onNewIntent(intent);
            }
        });
        if (ConnectAnimManager.USE_CONNECT_ANIM) {
            ConnectAnimManager.getInstance().handleNonAppToHome();
        }
        BlurUtils.resetBlurWhenUseCompleteRecentsBlur(mLauncher, true);
        //不是返回到桌面状态，不需要清除前台任务信息
        if (!mTracker.isSlideBack() && clearForeground) {
            ForegroundTaskHelper.getInstance().clearForegroundTasks();
            StateBroadcastUtils.sendStateBroadcast(mContext, "toHome", "gesture");
        }

        // The tracker is finalized, the home event sent and the dispatcher told only when the
        // launcher and its shortcut menu layer exist.
        if (mLauncher != null && mLauncher.getShortcutMenuLayer() != null) {
            TaskViewParamsInfo taskViewParamsInfo;
            // After hold, the task views receive the tracker's geometry with zero corner radii;
            // without hold, the event carries null parameters.
            if (mIsShowRecents) {
                Rect targetRect = mTracker.getTaskViewInitRect();
                final RectF tempRect = new RectF(targetRect);
                float horizontalGap = mTracker.getHorizontalGap();
                float dampingRatio = mTracker.calculateDamping();
                float stiffness = mTracker.calculateResponse();
                float curTaskFullscreenProgress = mTracker.getCurTaskFullscreenProgress();
                boolean isReadyToQuickSwitchMode = mTracker.getIsReadyToQuickSwitchMode();
                int quickSwitchTaskIndex = mTracker.getQuickSwitchTaskIndex();
                float per = mTracker.getPer();
                int runningTaskIndex = mTracker.getRunningTaskIndex();
                boolean isKeyboardEventTracker = mTracker.isKeyboardEventTracker();
                taskViewParamsInfo = new TaskViewParamsInfo(tempRect, -1, horizontalGap, false, true,
                        dampingRatio, stiffness, false, null, new CornerRadii(0), curTaskFullscreenProgress,
                        isReadyToQuickSwitchMode, quickSwitchTaskIndex,
                        per, 1, runningTaskIndex, 2);
            } else {
                taskViewParamsInfo = null;
            }
            GestureHomeToHomeEventInfo globalGestureEventInfo = new GestureHomeToHomeEventInfo(taskViewParamsInfo);
            mTracker.finalization("startHomeAnimation");
            StateManager.Companion.getInstance().sendEvent(new GestureHomeToHomeEvent(globalGestureEventInfo));
            mGlobalGestureDispatcher.dispatchToGesture(triggerMode(), GlobalGesture.HomeMode, mTracker.getUpType());
        }
    }

    public boolean isForceUseHomeMode() {
        // False when there is no tracker; otherwise it mirrors the tracker's home-reset-animating
        // flag.
        return mTracker != null && mTracker.getIsHomeResetAnimating();
    }

    public void performHomeToRecents() {
        Log.e(TAG, "performHomeToRecents");
        if (ConnectAnimManager.USE_CONNECT_ANIM) {
            ConnectAnimManager.getInstance().handleNonAppToHome();
        }
        StateManager.Companion.getInstance().sendEvent(new GestureHomeToRecentEvent());
        // Entering recents records every current small window as foreground, whereas going home
        // clears the foreground tasks.
        ForegroundTaskHelper.getInstance().setForegroundSmallWindows(SmallWindowStateHelper.getInstance().getAllSmallWindows());
        StateBroadcastUtils.sendStateBroadcast(mContext, "toRecents", "gesture");

        if (mLauncher != null && mLauncher.getRootView() != null) {
            // Haptic feedback needs the root view, but the dispatcher is told of recents mode
            // either way.
            HapticFeedbackCompat.getInstance().performHomeGestureAccessibilitySwitch(mLauncher.getRootView());
        }
        mGlobalGestureDispatcher.dispatchToGesture(triggerMode(), GlobalGesture.RecentMode, mTracker.getUpType());
    }
}
