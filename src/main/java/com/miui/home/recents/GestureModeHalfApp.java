/*
 * Drives the half-app gesture mode, which acts on one task of a split screen, on top of the shared
 * app-gesture flow in GestureModeApp. On finger-up, mTracker's up type, the hold state and the
 * split mode pick one of three outcomes: switch to another app, go home, or show recents. During
 * quick switch, a paired (split) task can be split further: its cti1Bounds or cti2Bounds become
 * the tracker's target single-app bounds, and the inside-pair flag changes how index offsets and
 * launch positions are resolved. In half-split mode, recents is entered through its own animation
 * path, which sends an AppToRecentEvent to StateManager and uses
 * HalfAppToRecentsAnimatorListenerAdapter to restore the running task view and end the gesture.
 * Every before-animation hook calls its parent first and then blocks further gestures and split
 * launches on GestureSoscController.
 */
package com.miui.home.recents;

import android.app.ActivityManager;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.TaskStack;
import com.android.systemui.shared.recents.sosc.SoscSplitScreenController;
import com.android.systemui.shared.recents.system.ActivityManagerWrapper;
import com.android.systemui.shared.recents.utilities.Utilities;
import com.miui.home.launcher.AnalyticalDataCollectorForRecents;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherState;
import com.miui.home.common.hapticfeedback.HapticFeedbackCompat;
import com.miui.home.launcher.dock.v3.dependencies.GestureTriggerMode;
import com.miui.home.launcher.dock.v3.dependencies.GlobalGesture;
import com.miui.home.launcher.dock.v3.dependencies.GlobalGestureDispatcherImpl;
import com.miui.home.launcher.util.ClosingAppInfo;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.recents.anim.RectFParams;
import com.miui.home.recents.anim.StateManager;
import com.miui.home.recents.anim.TaskViewsParams;
import com.miui.home.recents.event.AppToRecentEvent;
import com.miui.home.recents.event.GestureAppUpEventInfo;
import com.miui.home.recents.messages.FsGestureEnterRecentsCompleteEvent;
import com.miui.home.recents.util.RectFSpringAnim;
import com.miui.home.recents.util.WindowAnimParams;
import com.miui.home.recents.anim.windowanim.WindowAnimListener;
import com.android.systemui.shared.recents.utilities.CornerRadii;
import com.miui.home.recents.util.RemoteAnimationTargetSet;
import com.miui.home.recents.util.StateBroadcastUtils;
import com.miui.home.recents.util.TraceUtils;
import com.miui.home.recents.util.WindowCornerRadiusUtil;
import com.miui.home.recents.views.RecentsView;
import com.miui.home.recents.views.TaskView;
import com.miui.home.smallwindow.SmallWindowStateHelper;

import java.util.List;
import java.util.Set;

import miui.app.MiuiFreeFormManager;

/**
 * Gesture mode reported as GestureTriggerMode.HALF_APP; most split-specific behaviour is read from
 * the GestureSoscController and SoscSplitScreenController singletons at call time rather than
 * cached here.
 */
public class GestureModeHalfApp extends GestureModeApp {

    private static final String TAG = "MiuiPadHome_GestureModeHalfApp";

    /**
     * Listener for the half-split app-to-recents animation. A cancel runs the same cleanup as a
     * normal end, so the trace section, the tracker animating flag and the hidden running task are
     * always reset.
     */
    private class HalfAppToRecentsAnimatorListenerAdapter implements WindowAnimListener<RectFParams> {

        /**
         * Set by performAppToRecentsInHalfSplit before the animation starts; may be null when no
         * view matches the running task id, hence the null check at the end.
         */
        private TaskView runningTaskView;
        /**
         * True when the launcher was not yet in overview, so the running task view is hidden while
         * the window flies into it; false when overview was already showing.
         */
        private boolean isHideRunningTaskView;

        @Override
        public void onAnimationStart(Object rectFSpringAnim) {
            // Closed by TraceUtils.endSection in onAnimationEnd, which cancel also reaches.
            TraceUtils.beginSection("MHWAnimation#  AppToRecentsAnimFromGesture  # " +
                    "performAppToRecents:GestureModeApp");
            mTracker.setIsAnimatingToRecents(true);
            mLauncher.getRecentsView().setRunningTaskHidden(mRunningTaskId, isHideRunningTaskView);
        }

        @Override
        public void onAnimationCancel(Object rectFSpringAnim) {
            // Cancel is treated exactly like end so cleanup cannot be skipped.
            onAnimationEnd(rectFSpringAnim);
        }

        @Override
        public void onAnimationEnd(Object rectFSpringAnim) {
            mTracker.setIsAnimatingToRecents(false);
            // View changes run on the main-thread executor. The enter-recents runnable is posted
            // 20 ms later, so it runs after the running task has been made visible again.
            TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
                setPipAnimationTypeToAlpha();
                if (runningTaskView != null) {
                    runningTaskView.setHeaderTranslationAndAlpha(0, 0, 1);
                }
                mLauncher.getRecentsView().setRunningTaskHidden(mRunningTaskId, false);
                TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler().postDelayed(
                        mEnterRecentsRunnale, 20);
            });
            // These steps run on the calling thread right away, without waiting for the
            // main-thread block above.
            mLauncher.onLaunchActivityProcessEnd();
            switchToScreenshot(true);
            onAppModeGestureEnd();
            TraceUtils.endSection();
        }
    }

    public GestureModeHalfApp(GlobalGestureDispatcherImpl globalGestureDispatcher) {
        super(globalGestureDispatcher);
    }

    @Override
    GestureTriggerMode triggerMode() {
        return GestureTriggerMode.HALF_APP;
    }

    @Override
    protected void updateSourceStackBounds(RemoteAnimationTargetSet remoteAnimationTargetSet) {

    }

    @Override
    protected boolean handleMistakeTouch() {
        return false;
    }

    @Override
    protected boolean isNotifyDock() {
        return false;
    }

    @Override
    public boolean isSupportDockFollowGesture() {
        return false;
    }

    /*
     * Begin-- recents and thumbnail handle
     */
    @Override
    protected void initFirstSplitTask() {
        if (isSoscGestureStartInHalfSplitMode()) {
            return;
        }
        ActivityManager.RunningTaskInfo info = null;
        switch (mTouchRange) {
            case 1:
                info = GestureSoscController.getInstance().getLeftOrTopRunningTaskInfo();
                Log.d(TAG, "initFirstSplitTask: getLeftOrTopRunningTaskInfo = "+ info);
                break;
            case 0:
                info = GestureSoscController.getInstance().getRightOrBottoRunningTaskInfo();
                Log.d(TAG, "initFirstSplitTask: getRightOrBottoRunningTaskInfo = "+ info);
                break;
            default:
                break;
        }
        if (info!=null) {
            ActivityManagerWrapper.getInstance().setSoscFirstSplitRunningTaskInfo(info);
        }
    }

    @Override
    protected boolean notHaveHideTaskView(Set<MiuiFreeFormManager.MiuiFreeFormStackInfo> hideTasks) {
        return hideTasks.isEmpty() && !isSoscGestureStartInSplitMode();
    }

    @Override
    protected void offsetTargetRect(RectF targetRectF, float dx, float dy) {
        targetRectF.offset(dx, dy);
    }

    /**
     * @return radius of TaskView
     */
    @Override
    public float getTaskRadius() {
        // Fixed radius, independent of the window's actual corner radii returned by getTaskRadii.
        return 22.0f;
    }

    @Override
    public float[] getTaskRadii() {
        return new WindowCornerRadiusUtil().getCornerRadii(4).convertToAnimCornerRadii();
    }

    @Override
    protected int getLaunchPositionByTouchRange() {
        if (mTouchRange == 0) {
            return 4;
        }
        if (mTouchRange == 1) {
            return 5;
        }
        return super.getLaunchPositionByTouchRange();
    }

    /**
     * initialize HomeRotationAnimation, RecentsView's state ,head blur in here.
     */
    @Override
    protected void initLauncherViewState() {
        if (SoscSplitScreenController.getInstance().isHalfSplitMode()) {
            initLauncherViewCancelAnim();
        } else {
            super.initLauncherViewState();
        }
    }

    /**
     * Change the state to release the move event. Used when performing actions without children
     */
    @Override
    public void onChangeToHoldState() {
        if (SoscSplitScreenController.getInstance().isHalfSplitMode()) {
            RecentsView recentsView = mLauncher.getRecentsView();
            if (recentsView != null) {
                recentsView.checkTaskStackViewValid(false);
            }
            mGlobalGestureDispatcher.dispatchHolding(triggerMode());
        } else {
            super.onChangeToHoldState();
        }


    }

    @Override
    protected void resetLauncherProperty() {
        if (SoscSplitScreenController.getInstance().isHalfSplitMode()) {
            onAppModeGestureEnd();
        } else {
            super.resetLauncherProperty();
        }
    }
    /*
     * End-- recents and thumbnail handle
     */

    /*
     * Begin-- Action(app to other state, AppToHome, AppToRecent, AppToApp, and AppHold, QuickSwitch)
     */
    @Override
    protected void actionUpQuickSwitchMode() {
        setIsReadyToQuickSwitchMode(false);
        switch (mTracker.getUpType()) {
            case 4:
                final int pre = getQuickSwitchTaskIndex(0);
                performAppToApp(pre);
                break;
            case 5:
                performAppToHome();
                break;
            case 6:
            case 8:
                final int next_l = getQuickSwitchTaskIndex(-1);
                performAppToApp(next_l);
                break;
            case 7:
            case 9:
                final int next_r = getQuickSwitchTaskIndex(1);
                performAppToApp(next_r);
                break;
            case 10:
                if (mTracker.isSafeArea()) {
                    final int safeArea = getQuickSwitchTaskIndex(0);
                    performAppToApp(safeArea);
                } else {
                    performAppToRecents();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void actionUpAppMode(MotionEvent event) {
        RecentsModel.getInstance(mContext).setIgnoreTaskSnapshotChanged(false);
        cancelBreakOpenRectFAnim();
        if (mIsAppHandleGesture) {
            resetLauncherProperty();
            onAppModeGestureEnd();
            if (mRunningTaskInfo != null && mRunningTaskInfo.topActivity != null) {
                sendBroadcastToAppForHandleGesture(mTracker.getUpType(), mRunningTaskInfo.topActivity.getPackageName());
            }
        } else if (!mTracker.isInHoldState()) {
            if (isRecentsRemoteAnimStarted()) {
                actionUpAppDrag(mTracker.getUpType());
            } else {
                actionUpAppWaitToDrag(mTracker.getUpType());
            }
        } else {
            actionUpAppHold(mTracker.getUpType());
        }
    }

    /**
     * 在拖动app之后达到临界阈值后松手的处理： switch app && switch home && show recents
     */
    @Override
    protected void actionUpAppDrag(int actionUpType) {
        switch (actionUpType) {
            case 4:
                final int currentPosition = getCurrentPositionTaskIndex();
                performAppToApp(currentPosition);
                break;
            case 5:
                performAppToHome();
                break;
            case 6:
                if (GestureSoscController.getInstance().isSplitMode()) {
                    final int right = getRightTaskIndex();
                    performAppToApp(right);
                } else {
                    performAppToApp(getQuickSwitchOrRunningTaskIndex());
                }
                break;
            case 7:
                if (GestureSoscController.getInstance().isSplitMode()) {
                    final int left = getLeftTaskIndex();
                    performAppToApp(left);
                } else {
                    performAppToApp(getQuickSwitchOrRunningTaskIndex());
                }
                break;
            case 8:
                if (GestureSoscController.getInstance().isSplitMode()) {
                    if (mTracker.canPerformQuickSwitch()) {
                        final int right = getRightTaskIndex();
                        performAppToApp(right);
                    } else {
                        performAppToHome();
                    }
                } else {
                    performAppToApp(getQuickSwitchOrRunningTaskIndex());
                }
                break;
            case 9:
                if (GestureSoscController.getInstance().isSplitMode()) {
                    if (mTracker.canPerformQuickSwitch()) {
                        final int left = getLeftTaskIndex();
                        performAppToApp(left);
                    } else {
                        performAppToHome();
                    }
                } else {
                    performAppToApp(getQuickSwitchOrRunningTaskIndex());
                }
                break;
            case 10:
                if (mTracker.isSafeArea()) {
                    if (GestureSoscController.getInstance().isSplitMode()) {
                        final int currentPositionIndex = getCurrentPositionTaskIndex();
                        performAppToApp(currentPositionIndex);
                    } else {
                        performAppToApp(getQuickSwitchOrRunningTaskIndex());
                    }
                } else {
                    // Passing false marks the entry as not cancelling the recents animation, so
                    // performAppToRecentsInHalfSplit still plays the enter-recents haptic.
                    performAppToRecents(false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void actionUpAppHold(int actionUpType) {
        switch (actionUpType) {
            case 4:
                if (GestureSoscController.getInstance().isSplitMode()) {
                    final int currentPosition = getCurrentPositionTaskIndex();
                    performAppToApp(currentPosition);
                } else {
                    performAppToApp(getQuickSwitchOrRunningTaskIndex());
                }
                break;
            case 5:
                performAppToHome();
                break;
            case 6:
                if (GestureSoscController.getInstance().isSplitMode()) {
                    final int right = getRightTaskIndex();
                    performAppToApp(right);
                } else {
                    performAppToApp(getQuickSwitchOrRunningTaskIndex());
                }
                break;
            case 7:
                if (GestureSoscController.getInstance().isSplitMode()) {
                    final int left = getLeftTaskIndex();
                    performAppToApp(left);
                } else {
                    performAppToApp(getQuickSwitchOrRunningTaskIndex());
                }
                break;
            case 8:
                if (GestureSoscController.getInstance().isSplitMode()) {
                    if (mTracker.canPerformQuickSwitch()) {
                        final int right = getRightTaskIndex();
                        performAppToApp(right);
                    } else {
                        performAppToHome();
                    }
                } else {
                    performAppToApp(getQuickSwitchOrRunningTaskIndex());
                }
                break;
            case 9:
                if (GestureSoscController.getInstance().isSplitMode()) {
                    if (mTracker.canPerformQuickSwitch()) {
                        final int left = getLeftTaskIndex();
                        performAppToApp(left);
                    } else {
                        performAppToHome();
                    }
                } else {
                    performAppToApp(getQuickSwitchOrRunningTaskIndex());
                }
                break;
            case 10:
                if (mTracker.isSafeArea()) {
                    if (GestureSoscController.getInstance().isSplitMode()) {
                        final int currentPosition = getCurrentPositionTaskIndex();
                        performAppToApp(currentPosition);
                    } else {
                        performAppToApp(getQuickSwitchOrRunningTaskIndex());
                    }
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
    protected void performAppToAppAnimationEnd(int runningTaskIndex, boolean isCanceled) {
        // if finalTaskIndex equals the running task index, the task is not switched
        final int finalTaskIndex = runningTaskIndex;
        int curRunningTaskIndex = mTracker.getRunningTaskIndex();
        Log.d(TAG, "performAppToAppAnimationEnd, finalTaskIndex=" + finalTaskIndex
                + ", runningTaskIndex=" + curRunningTaskIndex);
        if (finalTaskIndex == curRunningTaskIndex) {
            GestureSoscController.getInstance().onGestureEnd(2, false);
            resumeLastTask(mResumeLastTaskRunnable);
            setIsReadyToQuickSwitchMode(false);
            if (isSoscGestureStartInHalfSplitMode()) {
                TaskViewUtils.showDockDivider(mNonAppTargets);
            }
        } else {
            startNewTask();
            AnalyticalDataCollectorForRecents.sendQuickSwitchEvent(false,
                    DeviceConfig.isScreenOrientationLandscape() ? "landscape" : "portrait",
                    finalTaskIndex > mTracker.getRunningTaskIndex() ? "right" : "left");
        }
        onAppModeGestureEnd();
    }

    @Override
    protected void onRecentsAnimationStartHandleDockiDivider(RecentsAnimationListenerImpl recentsAnimationListener) {
        if (isSoscGestureStartInHalfSplitMode()) {
            if (Utilities.atLeastAndroidU()) {
                mNonAppTargets =
                        recentsAnimationListener.mRemoteAnimationTargetSet.getDockDivider();
            } else {
                mNonAppTargets =
                        SoscSplitScreenController.getInstance().onGoingToRecentsLegacy(
                                recentsAnimationListener.mRemoteAnimationTargetSet.unfilteredApps);
            }
            TaskViewUtils.hideDockDivider(mNonAppTargets);
        }
    }

    /*
     * End-- Action(app to other state, AppToHome, AppToRecent, AppToApp, and AppHold, QuickSwitch)
     */

    /*
     * Begin-- SOSC
     */
    @Override
    protected int handleIndexOffset(int indexOffset) {
        if (indexOffset > 1 || (mTracker.isInsidePairQuickSwitch() && getTaskLocation() == -1)) {
            indexOffset = 1;
        } else if (indexOffset < -1 || (mTracker.isInsidePairQuickSwitch() && getTaskLocation() == 1)) {
            indexOffset = -1;
        }
        return indexOffset;
    }

    @Override
    protected void setTargetSingleAppBoundsLeft(Task task) {
        if (task.hasMultipleTasks()) {
            mTracker.setTargetSingleAppBounds(task.cti2Bounds);
        }
    }

    @Override
    protected void setTargetSingleAppBoundsRight(Task task) {
        if (task.hasMultipleTasks()) {
            mTracker.setTargetSingleAppBounds(task.cti1Bounds);
        }
    }

    @Override
    public void setTargetSingleAppBounds(final List<Task> stackTasks, int currentTaskIndex, int offsetIndex) {
        if (stackTasks != null && !stackTasks.isEmpty() && offsetIndex != 0) {
            Task task = stackTasks.get(currentTaskIndex);
            if (task != null && task.hasMultipleTasks()) {                       //true if pair
                if (offsetIndex > 0) {
                    mTracker.setTargetSingleAppBounds(task.cti2Bounds);
                } else if (offsetIndex < 0) {
                    mTracker.setTargetSingleAppBounds(task.cti1Bounds);
                }
            } else {
                mTracker.setTargetSingleAppBounds(null);
            }
        }
    }

    @Override
    protected void beforeStartAppToRecentsAnim() {
        super.beforeStartAppToRecentsAnim();
        GestureSoscController.getInstance().startForbidGesture();
        GestureSoscController.getInstance().startForbidLaunchSplit();
    }

    @Override
    protected void beforeStartAppToHomeAnim() {
        super.beforeStartAppToHomeAnim();
        GestureSoscController.getInstance().startForbidGesture();
        GestureSoscController.getInstance().startForbidLaunchSplit();
    }

    @Override
    protected void beforeStartAppToAppAnim() {
        super.beforeStartAppToAppAnim();
        if (isReadyToQuickSwitchMode()) {
            return;
        }
        GestureSoscController.getInstance().startForbidGesture();
        GestureSoscController.getInstance().startForbidLaunchSplit();
    }

    /**
     * Returns 0 when recents is not loaded, and direction 0 is replaced by the offset direction.
     * When the current position differs from the running task and lands on a pair entered from
     * inside a pair, the same index is returned with the target set to the matching half. A null
     * stack returns the current position, and an empty list returns one less, floored at 0 (3
     * gives 2, 0 gives 0). All other cases go through getQuickSwitchTaskIndexByDirection.
     */
    private int getQuickSwitchTaskIndex(int direction) {
        if (!isRecentsLoaded()) {
            return 0;
        }
        int runningTaskIndex = mTracker.getRunningTaskIndex();
        int currentPosition = getQuickSwitchOrRunningTaskIndex();
        if (direction == 0) {
            direction = getDirectionByOffset();
        }
        if (runningTaskIndex != currentPosition) {
            TaskStack taskStack = mLauncher.getRecentsView().getTaskStackView().getStack();
            if (taskStack == null) {
                Log.e(TAG, "getQuickSwitchTaskIndex : stack is null , index is currentTaskIndex");
                return currentPosition;
            }
            final List<Task> stackTasks = taskStack.getStackTasks();
            if (stackTasks == null || stackTasks.isEmpty()) {
                Log.e(TAG, "getQuickSwitchTaskIndex : list is null or empty");
                return Math.max(0, currentPosition - 1);
            }
            // Assumes currentPosition is within the stack list.
            Task nextTask = stackTasks.get(currentPosition);
            if (nextTask != null && nextTask.hasMultipleTasks() && isQuickSwitchInsidePair()) {
                if (GestureTouchEventTracker.isQuickSwitchInsidePairDirectionRight(direction, getTaskLocation())) { //如果仍为右侧，则说明还在同一组窗口内，切换到组内右侧任务
                    setParamsWhenQuickSwitchInsidePair(nextTask.cti2Bounds);
                    return currentPosition;
                } else if (GestureTouchEventTracker.isQuickSwitchInsidePairDirectionLeft(direction, getTaskLocation())) {  //如果仍为左侧，则说明还在同一组窗口内，切换到组内左侧任务
                    setParamsWhenQuickSwitchInsidePair(nextTask.cti1Bounds);
                    return currentPosition;
                }
            }
        }
        return getQuickSwitchTaskIndexByDirection(direction);
    }

    /**
     * Receives whichever half's bounds were chosen, cti1Bounds or cti2Bounds, and marks the switch
     * as staying inside the pair.
     */
    private void setParamsWhenQuickSwitchInsidePair(Rect cti2Bounds) {
        mTracker.setTargetSingleAppBounds(cti2Bounds);
        mTracker.setInsidePairQuickSwitch(true);
    }

    @Override
    protected int getQuickSwitchTaskIndexByDirection(int direction) {
        // Moving by plain direction leaves any pair, so the inside-pair flag is cleared before the
        // parent lookup, and handleIndexOffset stops forcing the offset.
        mTracker.setInsidePairQuickSwitch(false);
        return super.getQuickSwitchTaskIndexByDirection(direction);
    }

    @Override
    public void setIsReadyToQuickSwitchMode(boolean ready) {
        if (mTracker == null) {
            return;
        }
        mTracker.setIsReadyToHalfQuickSwitchMode(ready);
    }

    @Override
    public boolean isReadyToQuickSwitchMode() {
        if (mTracker == null) {
            return false;
        }
        return mTracker.getIsReadyToHalfQuickSwitchMode();
    }

    /**
     * 当前任务以及下一个任务是否在一组窗口内
     */
    private boolean isQuickSwitchInsidePair() {
        // The switch counts as inside a pair once the tracker has recorded starting single-app
        // bounds.
        return mTracker.getStartSingleAppBounds() != null;
    }

    /**
     * Returns 0 with no target bounds, -1 when the bounds start at the origin, and 1 otherwise.
     * For example, Rect(0,0,800,1200) gives -1 and Rect(800,0,1600,1200) gives 1. The result feeds
     * handleIndexOffset and launchTask.
     */
    private int getTaskLocation() {
        Rect tempRect = mTracker.getTargetSingleAppBounds();
        if (tempRect == null) {
            return 0;
        }
        if (tempRect.left == 0 && tempRect.top == 0) {
            return -1;
        }
        return 1;
    }

    @Override
    protected void fixSplitState() {
        super.fixSplitState();
        if (mLauncher != null) {
            mLauncher.fixSplitState();
        }
    }
    /*
     * End-- SOSC
     */

    /*
     * begin--清除逻辑
     */
    @Override
    protected ClosingAppInfo getClosingAppInfo(TaskView newTopTaskView, Launcher launcher) {
        if (newTopTaskView != null) {
            return new ClosingAppInfo(newTopTaskView.getTask().key.getComponent(),
                    newTopTaskView.getTask().key.userId,
                    false,
                    isIconLayoutFromSoscChange(launcher));
        }
        return new ClosingAppInfo(mRunningTaskComponentName,
                mRunningTaskUserId,
                false,
                isIconLayoutFromSoscChange(launcher));
    }
    /*
     * end--清除逻辑
     */

    /*
     * Begin-- Recents
     */
    @Override
    protected void startNewTask(int taskIndex) {
        if (isRecentsLoaded()) {
            TaskView taskView = mLauncher.getRecentsView().getTaskStackView().getTaskViewFromStackIndex(taskIndex);
            Set<MiuiFreeFormManager.MiuiFreeFormStackInfo> smallWindows =
                    SmallWindowStateHelper.getInstance().getAllSmallWindows();
            if (taskView != null && taskView.getTask() != null && taskView.getTask().getBaseComponent() != null
                    && !isTaskInQuickSwitchHideList(taskView.getTask(), smallWindows)) {
                GestureSoscController.getInstance().onGestureEnd(1, false);
                taskView.launchTask(false, !mTracker.isQuickSwitchKeyEventUnconsumed(),
                        false, false, false, false,
                        mTouchRange, getTaskLocation());
                return;
            }
        }
        resetLauncherProperty();
    }

    @Override
    public void performAppToRecents(boolean isCancelingRecentsAnimation) {
        if (SoscSplitScreenController.getInstance().isHalfSplitMode()) {
            TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(
                    () -> performAppToRecentsInHalfSplit(isCancelingRecentsAnimation));
        } else {
            super.performAppToRecents(isCancelingRecentsAnimation);
        }
    }

    /**
     * If entering recents is not allowed, it goes home and returns early, skipping the final
     * haptic. Failed remote-animation start, unloaded recents or disabled recents also go home,
     * but still reach the haptic at the end. isPerformAppToRecentsOnce is set before those checks.
     */
    private void performAppToRecentsInHalfSplit(boolean isCancelingRecentsAnimation) {
        Log.e(TAG, "performAppToRecentsInHalfSplit"
                + "\tmIsShowRecents=" + mIsShowRecents + "\tmReLoadTaskFinished=" + mReLoadTaskFinished);
        if (!isAllowEnterToRecents()) {
            performAppToHome();
            return;
        }
        boolean isHideRunningTaskView = true;
        isPerformAppToRecentsOnce = true;
        if (isNeedStopBecauseRecentsRemoteAnimStartFailed() || !isRecentsLoaded() || isRecentsDisabled()) {
            performAppToHome();
        } else {
            if (mLauncher != null) {
                mLauncher.notifyPowerKeeperGesture("to_recent", !mTracker.isKeyboardEventTracker());
                mLauncher.onLaunchActivityProcessStart();
            }
            TaskViewsParams taskViewsParams;
            float startTaskAlpha = 1;
            RectF homeRotationTargetRectF = new RectF();
            // Outside overview, the launcher is switched to overview without animation and task
            // bounds are recomputed for the predicted visible area. The target rect is then
            // aligned to the running task's view.
            if (!mLauncher.isInState(LauncherState.OVERVIEW)) {
                taskViewsParams = new TaskViewsParams(5, null, null);
                ActivityManagerWrapper.getInstance().resetSoscFirstSplitScreenTaskNull();
                // A pair matches when either half's id equals the running task id, and a single
                // task matches on its own key id. With no match, index 0 is used.
                int hasRunningTaskIndex = RecentsModel.getInstance(mContext).indexOf(task -> {
                    if (task.hasMultipleTasks()) {
                        if (task.cti1Key.id == mRunningTaskId || task.cti2Key.id == mRunningTaskId) {
                            return true;
                        }
                    }
                    return !task.hasMultipleTasks() && task.key.id == mRunningTaskId;
                });
                if (hasRunningTaskIndex == -1) {
                    hasRunningTaskIndex = 0;
                }
                startTaskAlpha = 1.0f;
                mLauncher.getStateManager().goToState(LauncherState.OVERVIEW, false);
                mLauncher.getRecentsView().getTaskStackView().recalculateTaskViewsBound(
                        RecentsSoscController.getInstance().getRecentStateHelp().getPredictRecentsVisibleBound());
                // align targetRectF to runningTaskView
                homeRotationTargetRectF.set(mLauncher.getRecentsView().getTaskStackView()
                        .getTaskViewWithoutHeaderRectF(hasRunningTaskIndex));

                // When the split is minimized and predicted normal, the target is shifted right by
                // the absolute out-of-screen size, keeping its width. For example, -120 moves left
                // and right by +120.
                if (GestureSoscController.getInstance().isMinimized()
                        && GestureSoscController.getInstance().isPredictAndCallbackNormalMode()) {
                    int minimizedOutOfScreenSize =
                            Math.abs(GestureSoscController.getInstance().getMinimizedSizeOutOfScreen());
                    homeRotationTargetRectF.left += minimizedOutOfScreenSize;
                    homeRotationTargetRectF.right += minimizedOutOfScreenSize;
                }
            } else {
                // Already in overview, the running view stays visible and the window shrinks
                // toward the middle 30% of the source bounds while fading from alpha 0. For
                // example, source (0,0,1000,2000) gives (350,700,650,1300).
                taskViewsParams = TaskViewsParams.Companion.buildAppToRecentTaskViewParams();
                isHideRunningTaskView = false;
                if (mLauncher.getRecentsContainer() != null) {
                    mLauncher.getRecentsContainer().setupVisible();
                }
                homeRotationTargetRectF.set(getSourceStackBounds().left + getSourceStackBounds().width() * 0.35f,
                        getSourceStackBounds().top + getSourceStackBounds().height() * 0.35f,
                        getSourceStackBounds().left + getSourceStackBounds().width() * 0.65f,
                        getSourceStackBounds().top + getSourceStackBounds().height() * 0.65f);
                startTaskAlpha = 0.0f;
            }
            AsyncTaskExecutorHelper.getEventBus().post(new FsGestureEnterRecentsCompleteEvent());
            StateBroadcastUtils.sendStateBroadcast(mContext, "toRecents", "gesture");
            if (!isCancelingRecentsAnimation && mLauncher.getRootView() != null) {
                HapticFeedbackCompat.getInstance().performEnterRecent(mLauncher.getRootView());
            }
            Log.d(TAG, "performAppToRecentsInHalfSplit, mCurRect=" + mCurRect + ", homeRotationTargetRectF=" + homeRotationTargetRectF + ", targetRectF=" + homeRotationTargetRectF);

            float cornerRadius = WindowCornerRadiusUtil.getTaskViewCornerRadius();
            CornerRadii cornerRadii = new WindowCornerRadiusUtil().getCornerRadii(
                    GestureSoscController.getInstance().isUpDownSplitMode() ? 2 : 3);
            TaskView runningTaskView = mLauncher.getRecentsView().getTaskView(getQuickSwitchOrRunningTaskId());

            // The forbids from beforeStartAppToRecentsAnim are set before the listener is built
            // and the event is sent, so no new gesture can start during the animation.
            beforeStartAppToRecentsAnim();
            HalfAppToRecentsAnimatorListenerAdapter listener = new HalfAppToRecentsAnimatorListenerAdapter();
            listener.runningTaskView = runningTaskView;
            listener.isHideRunningTaskView = isHideRunningTaskView;
            int targetRotation = mLauncher.getCurrentDisplayRotation();
            // The animation runs from the tracker's current rect to the computed target rect,
            // starting at startTaskAlpha. Start and end rotation are both the current display
            // rotation.
            RectFParams rectFParams = new RectFParams(
                    null,                     // taskBounds
                    new WindowAnimParams(mTracker.getCurRect(), homeRotationTargetRectF,
                            new CornerRadii(1), cornerRadii, 1, startTaskAlpha),
                    RectFSpringAnim.AnimType.CLOSE_TO_RECENTS, // animType
                    false, false, isQuickSwitchMode(),
                    runningTaskView, listener, null, false,
                    targetRotation, targetRotation, null, true,
                    0, false, true, mRunningTaskId, mTouchRange);
            // The window animation is driven by this StateManager event rather than started here.
            // The dispatcher is then told recents mode was reached for this up type.
            StateManager.Companion.getInstance().sendEvent(new AppToRecentEvent(
                    new GestureAppUpEventInfo(rectFParams, isQuickSwitchMode(), taskViewsParams)));
            mGlobalGestureDispatcher.dispatchToGesture(triggerMode(), GlobalGesture.RecentMode, mTracker.getUpType());

            // The SOSC gesture end is posted to the main thread, after the event and dispatch
            // above.
            TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
                GestureSoscController.getInstance().onGestureEnd(3, false);
            });
        }

        // Runs for both the home fallback and the recents path, but not after the early return for
        // a disallowed entry.
        if (mLauncher != null && mLauncher.getRootView() != null) {
            HapticFeedbackCompat.getInstance().performHomeGestureAccessibilitySwitch(mLauncher.getRootView());
        }
    }

    @Override
    public void finish(boolean toRecents, Runnable runnable, boolean sendHint) {
        Log.d(TAG, "finish: toRecents =" + toRecents + ", sendUserLeaveHint =" + sendHint);
        if (sendHint) {
            SystemUiProxyWrapper proxy = MiuiSystemUiProxyWrapper.INSTANCE;
            if (proxy != null) {
                proxy.notifySwipeToHomeFinished();
            }
        }
        if (mRecentsAnimationListenerImpl != null) {
            mRecentsAnimationListenerImpl.finishSoscController(mRunningTaskId, toRecents, runnable, sendHint);
        }
    }

    /*
     * End-- Recents
     */
}
