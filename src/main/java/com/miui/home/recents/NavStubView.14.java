package com.miui.home.recents;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.Log;
import android.widget.FrameLayout;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.ThumbnailData;
import com.android.systemui.shared.recents.sosc.SoscSplitScreenController;
import com.android.systemui.shared.recents.system.ActivityManagerWrapper;
import com.android.systemui.shared.recents.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.recents.utilities.CornerRadii;
import com.android.systemui.shared.recents.utilities.RemoteAnimationFinishCallbackManager;
import com.android.systemui.shared.recents.utilities.Utilities;
import com.android.systemui.shared.system.InteractionJankMonitorWrapper;
import com.miui.home.common.animate.LaunchAppAndBackHomeAnimTarget;
import com.miui.home.common.hapticfeedback.HapticFeedbackCompat;
import com.miui.home.launcher.AnalyticalDataCollectorForRecents;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.util.PowerKeeperManager;
import com.miui.home.launcher.util.ScenarioRecognitionUtil;
import com.miui.home.recents.anim.ConnectAnimManager;
import com.miui.home.recents.anim.RectFParams;
import com.miui.home.recents.anim.StateManager;
import com.miui.home.recents.anim.TaskViewParamsInfo;
import com.miui.home.recents.anim.TaskViewsParams;
import com.miui.home.recents.anim.windowanim.WindowAnimListener;
import com.miui.home.recents.event.AppToAppEvent;
import com.miui.home.recents.event.ForceStopTransitionEvent;
import com.miui.home.recents.event.GestureAppUpEventInfo;
import com.miui.home.recents.event.TaskLaunchedEvent;
import com.miui.home.recents.event.TaskLaunchedEventInfo;
import com.miui.home.recents.util.RectFSpringAnim;
import com.miui.home.recents.util.StateNotifyUtils;
import com.miui.home.recents.util.WindowAnimParams;
import com.miui.home.recents.views.TaskView;
import com.miui.home.recents.views.TaskViewThumbnail;
import com.miui.home.smallwindow.SmallWindowStateHelper;
import java.util.List;

public class NavStubView extends FrameLayout implements RecentsAnimationListenerImpl.SwipeAnimationListener,
        SmallWindowStateHelper.SmallWindowStateCallback, GestureSoscController.GestureSoscListener {

    public static final String TAG;

    private GestureHomeCalculator mCalculator;
    private boolean mCancelAppToAppAnim;
    private RemoteAnimationTargetCompat[] mDockdividers;
    private boolean mHideGestureLine;
    private boolean mIgnoreInputConsumer;
    private boolean mIsQuickSwitching;
    private boolean mIsStartHalfSplit;
    private BaseLauncher mLauncher;
    private RecentsAnimationListenerImpl mRecentsAnimationListenerImpl;
    private Context mContext = null;
    private int mTouchRange = 2;
    public boolean isTouchingSingleRange = false;
    private int mRunningTaskIndex;
    private int mRunningTaskId;
    private int mQuickSwitchTaskIndex; // 记录 快捷切换和双开切换的后一个 task 位置。
    private int mQuickSwitchTaskId;
    private ActivityManager.RunningTaskInfo mRunningTaskInfo;
    private int mWindowMode;
    private final RectF mAppToAppTargetRectF = new RectF();
    private float mHorizontalGap = 35f;
    private boolean isInsidePairQuickSwitch = false;
    private boolean mIsHalfQuickSwitching; // 是否是双开内部快速切换
    private int mBlockedAfterStartNewTaskNum = 0;
    private boolean mIsShowRecents = false;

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

    private boolean mIsLaunchingNewTask = false;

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

    Runnable mResumeLastTaskRunnable = () -> {
        if (isRecentsLoaded()) {
            // 必须使用新的 mRunningTaskId，因为 quickswitch 中，是打开的另一个 taskId
            mLauncher.getRecentsView().setRunningTaskHidden(mRunningTaskId, false);
        }
        resetLauncherPropertyIfNeed();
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
}
