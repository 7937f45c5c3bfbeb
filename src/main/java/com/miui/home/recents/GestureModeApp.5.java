package com.miui.home.recents;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.View;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.recents.system.SyncRtSurfaceTransactionApplierCompat;
import com.android.systemui.shared.recents.utilities.RemoteAnimationFinishCallbackManager;
import com.miui.home.launcher.AnalyticalDataCollectorForRecents;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.RecentsAndFSGestureUtils;
import com.miui.home.launcher.anim.LaunchAppAndBackHomeAnimTarget;
import com.miui.home.launcher.common.HapticFeedbackCompat;
import com.miui.home.launcher.dock.v3.dependencies.GlobalGesture;
import com.miui.home.launcher.dock.v3.dependencies.GlobalGestureDispatcherImpl;
import com.miui.home.launcher.util.CoordinateTransforms;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.recents.anim.ConnectAnimManager;
import com.miui.home.recents.anim.RectFParams;
import com.miui.home.recents.anim.StateManager;
import com.miui.home.recents.anim.TaskViewParamsInfo;
import com.miui.home.recents.anim.TaskViewsParams;
import com.miui.home.recents.event.AppToAppEvent;
import com.miui.home.recents.event.ForceStopTransitionEvent;
import com.miui.home.recents.event.GestureAppUpEventInfo;
import com.miui.home.recents.messages.FsGestureEnterRecentsPrepareEvent;
import com.miui.home.recents.util.ClipAnimationHelper;
import com.miui.home.recents.util.RectFSpringAnim;
import com.miui.home.recents.util.StateBroadcastUtils;
import com.miui.home.recents.views.TaskView;
import com.miui.home.smallwindow.SmallWindowStateHelper;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import miui.app.MiuiFreeFormManager;

/**
 * Gesture mode for a swipe that starts over a running app: either shows the recents overview or
 * animates a quick switch to a neighbouring task, then launches that task or resumes the one
 * already running.
 */
public class GestureModeApp extends GestureMode implements RecentsAnimationListenerImpl.SwipeAnimationListener{
    protected boolean mIgnoreInputConsumer;
    protected RectF mCurRect = new RectF();
    protected int mRunningTaskId;
    protected boolean mIsShowRecents = false;
    /**
     * Undoes what showRecents set for the running task: its recents card is unhidden again and
     * split and gesture blocking is lifted. resumeLastTask posts it to the main thread.
     */
    Runnable mResumeLastTaskRunnable = () -> {
        if (isRecentsLoaded()){
            mLauncher.getRecentsView().setRunningTaskHidden(mRunningTaskId, false);
        }
        resetLauncherProperty();
        GestureSoscController.getInstance().stopForbidGesture();
        GestureSoscController.getInstance().stopForbidLaunchSplit();
    };

    protected GlobalGestureDispatcherImpl mGlobalGestureDispatcher;
    protected final ClipAnimationHelper.TransformParams mTransformParams;
    private boolean mDisableUpdateStatusBarClock = false;
    private Runnable enableUpdateStatusBarClockRunnable = () -> mDisableUpdateStatusBarClock = false;

    protected RemoteAnimationTargetCompat[] mNonAppTargets;
    protected static GestureModeAppInfo sGestureModeAppInfo = new GestureModeAppInfo();
    /**
     * All of this runs on the main thread. It does nothing if the recents remote animation failed
     * to start, if recents is already showing, or if there is no launcher, so a second call cannot
     * register the layout listeners twice.
     */
    protected void showRecents() {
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
            // The overview state reads this flag while it is being entered. It must be set before
            // the state change and cleared right after it, or a later non-gesture entry would
            // still see it.
            overviewState.mIsFromFsGesture = true;
            // first setup RecentsView Ui.
            if (mLauncher.isInState(LauncherState.OVERVIEW)) {
                overviewState.onStateEnabled(mLauncher);
                mLauncher.getRecentsContainer().setVisibility(View.VISIBLE);
            } else {
                mLauncher.getStateManager().goToState(LauncherState.OVERVIEW, false);
            }
            // reset mIsFromFsGesture
            overviewState.mIsFromFsGesture = false;
            mLauncher.getRecentsView().getTaskStackView().getViewTreeObserver().addOnGlobalLayoutListener(mTaskStackViewLayoutListener);
            // The running task's card is hidden because the live app surface stands in for it
            // during the gesture. mResumeLastTaskRunnable shows it again.
            mLauncher.getRecentsView().setRunningTaskHidden(mRunningTaskId, true);
            mLauncher.getRecentsView().setCurrentTaskId(mRunningTaskId);
            mTracker.setRunningTaskIndex(mLauncher.getRecentsView().getTaskStackView().getStackIndexFromTaskId(mRunningTaskId));
            setIsShowRecents(true);
            mLauncher.getStateManager().setUserControlled(true);
            LauncherState.OVERVIEW.disableRestore = false;
            // Restoring the overview state is allowed only for the first 200 ms after the gesture
            // shows recents. After that the posted runnable blocks it again.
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
        if (mLauncher != null && mLauncher.getRecentsContainer() != null) {
            mTransformParams.setSyncTransactionApplier(new SyncRtSurfaceTransactionApplierCompat(mLauncher.getRecentsContainer()));
        }
    }

    /**
     * Returns true if the task must be skipped while quick switching. That is either because it is
     * open as a small window for the same user and package, or because it cannot load in the
     * current split mode. When the task supports several instances, only the small window with the
     * same stack id counts. With an empty set this always returns false, even for a split-mode
     * task that would otherwise be skipped.
     */
    protected boolean isTaskInQuickSwitchHideList(Task task, Set<MiuiFreeFormManager.MiuiFreeFormStackInfo> allSmallWindows){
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

    /**
     * Ends an app gesture with a horizontal switch to the task at quickswitchTaskIndex, or with a
     * return to the running task when the index equals the running index. The index is replaced
     * with the running or quick-switch index when quick switching is not supported.
     */
    public void performAppToApp(int quickswitchTaskIndex) {
        Log.i("MiuiPadHome_GestureModeApp", "performAppToApp: taskIndex=" + quickswitchTaskIndex + "\tmRunningTaskId=" + mRunningTaskId);
        enableInputProxy();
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

        // If the recents remote animation never started, no surfaces can be animated, so the
        // gesture is ended and a forced stop of the transition is sent instead.
        if (isNeedStopBecauseRecentsRemoteAnimStartFailed()) {
            Log.d("MiuiPadHome_GestureModeApp", "performAppToApp2222");
            GestureSoscController.getInstance().onGestureEnd(2, false);
            resetLauncherProperty();
            StateManager.Companion.getInstance().sendEvent(new ForceStopTransitionEvent("StopBecauseRecentsRemoteAnimStartFailed"));
            return;
        }

        final int runningTaskIndex = getQuickSwitchOrRunningTaskIndex();
        sGestureModeAppInfo.updateLastPositionTaskIndex(runningTaskIndex, quickswitchTaskIndex);
        int indexOffset = quickswitchTaskIndex - runningTaskIndex;
        List<Task> allTasks = new ArrayList<>();
        // The index is recomputed against the full task list from RecentsModel only when recents
        // is not yet shown and the gesture asks to move. The offset is kept, but the result is
        // clamped to the list. For example, with running index 3, offset +2 and 4 tasks, index 5
        // becomes 3, so the offset becomes 0.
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
                // When small windows exist, hidden tasks are skipped: the nearest visible task in
                // the swipe's direction is taken, one step away whatever the size of the offset.
                quickswitchTaskIndex = getFirstValidTaskIndex(allTasks, runningTaskTmpIndex, indexOffset);
            }
            indexOffset = quickswitchTaskIndex - runningTaskTmpIndex;
            setIsReadyToQuickSwitchMode(isQuickSwitchMode() || quickswitchTaskIndex != runningTaskTmpIndex);
            Log.d("MiuiPadHome_GestureModeApp", "performAp11pToApp11: "+isQuickSwitchMode() + "===" + (quickswitchTaskIndex != runningTaskTmpIndex));
        } else {
            if (mLauncher != null && mLauncher.getRecentsView() != null) {
                allTasks = mLauncher.getRecentsView().getTaskList();
            }
            Log.d("MiuiPadHome_GestureModeApp", "performAp11pToApp22: "+isQuickSwitchMode() + "===" + (quickswitchTaskIndex != mTracker.getRunningTaskIndex()));
            setIsReadyToQuickSwitchMode(isQuickSwitchMode() || (quickswitchTaskIndex != mTracker.getRunningTaskIndex()));
        }

        if (!isSupportQuickSwitchGesture()) {
            //不支持快开判断，重置快开状态
            setIsReadyToQuickSwitchMode(false);
            // With a zero offset the step is zero below, so the target rect stays at the source
            // bounds and the app animates back in place.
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
        int step = handleIndexOffset(indexOffset);
        // Each step moves the target by one window width plus the gap between cards. For example,
        // a width of 1000, a gap of 40 and a step of -1 give an x of -1040. The full screen width
        // is used when a side magic window task is present.
        x = step * width + spaceOffset * step;
        int homeRotation = mTracker.getHomeRotation();
        // When the home screen's rotation is turned 90 degrees from the display, the cards run
        // vertically in the display's frame. Case 0 moves the target up and case 1 moves it down,
        // by height plus gap per step. A delta of -1 keeps the horizontal offset.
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
            // The target is computed in the home rotation's coordinates and then mapped into the
            // current display rotation used by the animation.
            target.set(CoordinateTransforms.transformCoordinate2(mLauncher.getCurrentDisplayRotation(), homeRotation,target));
        }

        Log.e("MiuiPadHome_GestureModeApp", "performAppToApp, from=" + mCurRect + ", mTracker.getCurRect() = " + mTracker.getCurRect() + ", to=" + target);

        beforeStartAppToAppAnim();
        // If the gesture lands back on the running task, the running task stays visible and
        // anim-end is not enabled. Otherwise setAnimEndEnable is called before the event is sent.
        boolean keepRunningTaskVisible = quickswitchTaskIndex == mTracker.getRunningTaskIndex();
        if (!keepRunningTaskVisible){
            StateManager.Companion.getInstance().setAnimEndEnable();
        }
        StateManager.Companion.getInstance().sendEvent(new AppToAppEvent(
                new GestureAppUpEventInfo(new RectFParams(null, step != 0 ? mCurRect : mTracker.getCurRect(), target,
                        mTracker.getCurTaskRadius(), mTracker.getCurTaskRadius(), 1f, 1f,
                        RectFSpringAnim.AnimType.APP_TO_APP, true, true, isQuickSwitchMode(),
                        null, getAppToAppListener(quickswitchTaskIndex), null, false,
                        mLauncher.getCurrentDisplayRotation(), mTracker.getHomeRotation(),
                        keepRunningTaskVisible, 0, false, isGestureHalf(), mRunningTaskId, false, false, true,
                        mTracker.getCurTaskCornerRadii(),
                        mTracker.getCurTaskCornerRadii()),
                        isQuickSwitchMode(), new TaskViewsParams(3,
                        new TaskViewParamsInfo(target,getQuickSwitchOrRunningTaskIndex(),
                                mTracker.getHorizontalGap(), false,
                                true, mTracker.calculateDamping(),
                                mTracker.calculateResponse(), false,
                                null, mTracker.getCurTaskRadius(),
                                mTracker.getCurTaskFullscreenProgress(), isQuickSwitchMode(), getQuickSwitchOrRunningTaskIndex(), mTracker.getPer(),
                                isQuickSwitchMode() ? 5 : 2,
                                mRunningTaskId, mTracker.isKeyboardEventTracker(), new float[]{-1.0f, -1.0f, -1.0f, -1.0f}),
                        null), getLaunchPositionByTouchRange()), step));
        setIsShowRecents(true);
        if (isRecentsLoaded()) {
            mTracker.setQuickSwitchTaskIndex(quickswitchTaskIndex);
            mTracker.setQuickSwitchTaskId(mLauncher.getRecentsView().getTaskStackView().getTaskIdFromStackIndex(mTracker.getQuickSwitchTaskIndex()));
        }
        if (mLauncher != null && mLauncher.getRootView() != null) {
            HapticFeedbackCompat.getInstance().performHomeGestureAccessibilitySwitch(mLauncher.getRootView());
        }

        mGlobalGestureDispatcher.dispatchToGesture(triggerMode(), GlobalGesture.AppMode, mTracker.getUpType());
    }

    // 根据quickSwitch方向，找到离mRunningTaskIndex最近可滑过去的TaskIndex
    private int getFirstValidTaskIndex(List<Task> allTasks, int index, int indexOffset) {
        // Marks each task's hide flag from the current small windows before the scan. If no
        // visible task lies in the given direction, the running index is returned and no switch
        // happens.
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

    /**
     * Cancelling only sets a flag and unblocks gestures. The switch still settles in
     * onAnimationEnd, which then treats the gesture as a return to the running task.
     */
    private RectFSpringAnim.RectFSpringAnimListener getAppToAppListener(final int finalTaskIndex) {
        return new RectFSpringAnim.RectFSpringAnimListener() {
            private boolean isCanceled = false;

            @Override
            public void onAnimationCancel(RectFSpringAnim anim) {
                isCanceled = true;
                resetQuickSwitchStatus();
                GestureSoscController.getInstance().stopForbidGesture();
                GestureSoscController.getInstance().stopForbidLaunchSplit();
                Log.d("MiuiPadHome_GestureModeApp", "performAppToApp, onAnimationCancel");
            }

            @Override
            public void onAnimationEnd(RectFSpringAnim anim) {
                Log.d("MiuiPadHome_GestureModeApp", "performAppToApp, onAnimationEnd, finalTaskIndex=" + finalTaskIndex);
                TaskView targetView = null;
                if (isRecentsLoaded()) {
                    targetView = mLauncher.getRecentsView().getTaskStackView().getTaskViewFromStackIndex(finalTaskIndex);
                }
                StateBroadcastUtils.sendStateBroadcast(mContext, "quickSwitchAnimEnd", "gesture", targetView == null ? "" : targetView.getTopPackageName());
                performAppToAppAnimationEnd(finalTaskIndex, isCanceled);
                resetQuickSwitchStatus();
            }

            @Override
            public void onAnimationStart(RectFSpringAnim anim) {
                Log.d("MiuiPadHome_GestureModeApp", "performAppToApp, onAnimationStart");
                // Input consumer events are ignored from here on, so touches during the switch
                // animation do not reach the app.
                mIgnoreInputConsumer = true;

                LaunchAppAndBackHomeAnimTarget animTarget = ConnectAnimManager.getInstance().getRemoteAnimTarget();
                if (animTarget != null) {
                    animTarget.onEnterHomeAnimFinish();
                }
            }
        };
    }

    void resetQuickSwitchStatus(){
        mTracker.setInsidePairQuickSwitch(false);
        // The target bounds become the start bounds for the next quick switch. They are null
        // unless a subclass's setTargetSingleAppBounds sets them.
        mTracker.setStartSingleAppBounds(mTracker.getTargetSingleAppBounds());
    }

    public void setTargetSingleAppBounds(List<Task> tasks, int quickswitchTaskIndex, int indexOffset){
        mTracker.setTargetSingleAppBounds(null);
    }

    protected void offsetTargetRect(RectF target, float x , float y){
        // Moves target so that its top-left lands at (x, y) plus the source stack origin. That
        // makes x and y offsets from the source bounds.
        target.offset(x - getSourceStackBounds().left, y - getSourceStackBounds().top);
    }

    protected boolean notHaveHideTaskView(Set<MiuiFreeFormManager.MiuiFreeFormStackInfo> allSmallWindows){
        return allSmallWindows.isEmpty();
    }

    protected void performAppToAppAnimationEnd(int finalTaskIndex, boolean isCanceled){
        int runningTaskIndex = mTracker.getRunningTaskIndex();
        Log.d("MiuiPadHome_GestureModeApp", "performAppToAppAnimationEnd, finalTaskIndex=" + finalTaskIndex + ", runningTaskIndex=" + runningTaskIndex);
        // Landing on the running index counts the same as a cancel: the running task is resumed
        // and no new task is launched.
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
                    finalTaskIndex > mTracker.mRunningTaskIndex ? "right" : "left",
                    getGestureForAnalyticalData());
        }
        onAppModeGestureEnd();
        mGlobalGestureDispatcher.dispatchToGesture(triggerMode(), GlobalGesture.AppMode, getTracker().getUpType());
    }

    protected String getGestureForAnalyticalData(){
        // Labels are one finger, three fingers, four fingers, and other for any other count.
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
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(runnable);
        if (mLauncher != null) {
            mLauncher.adaptToTopActivityWhenPause();
        }
    }

    // 禁止状态栏时钟的实时刷新
    private void disableUpdateStatusBarClock() {
        if (mLauncher == null) {
            return;
        }
        mLauncher.getRootView().removeCallbacks(enableUpdateStatusBarClockRunnable);
        mDisableUpdateStatusBarClock = true;
        mLauncher.getRootView().postDelayed(enableUpdateStatusBarClockRunnable, 80);
    }

    protected void startNewTask(int quickswitchTaskIndex){
        if (isRecentsLoaded()) {
            TaskView newTaskView = mLauncher.getRecentsView().getTaskStackView().getTaskViewFromStackIndex(quickswitchTaskIndex);
            Set<MiuiFreeFormManager.MiuiFreeFormStackInfo> allSmallWindows = SmallWindowStateHelper.getInstance().getAllSmallWindows();
            // The launch goes ahead only when the card exists, has a task and component, and is
            // not in the quick-switch hide list. Every other path just resets the launcher
            // properties.
            if (newTaskView != null && newTaskView.getTask() != null && newTaskView.getTask().getBaseComponent() != null
                    && !isTaskInQuickSwitchHideList(newTaskView.getTask(), allSmallWindows)) {
                boolean supportMultipleTask = newTaskView.getTask().hasMultipleTasks();
                GestureSoscController.getInstance().onGestureEnd(1, supportMultipleTask);
                newTaskView.launchTask(false, !mTracker.isQuickSwitchKeyEventUnconsumed(), false);
            } else {
                resetLauncherProperty();
            }
        } else {
            resetLauncherProperty();
        }
    }

    /**
     * Quick-switch mode is cleared and launching is marked before the launch, so state checks made
     * during launchTask see the task as launching.
     */
    void startNewTask() {
        setIsReadyToQuickSwitchMode(false);
        disableUpdateStatusBarClock();
        setIsLaunchingTask(true);
        startNewTask(mTracker.getQuickSwitchTaskIndex());
        postFinishRunnable();
    }
}
