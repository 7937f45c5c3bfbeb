package com.miui.home.recents;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.TaskStack;
import com.android.systemui.shared.recents.utilities.CornerRadii;
import com.miui.home.common.animate.LaunchAppAndBackHomeAnimTarget;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.hapticfeedback.HapticFeedbackCompat;
import com.miui.home.common.utils.SoscUtils;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.RecentsAndFSGestureUtils;
import com.miui.home.launcher.common.BlurUtils;
import com.miui.home.launcher.util.CoordinateTransforms;
import com.miui.home.launcher.util.PowerKeeperManager;
import com.miui.home.launcher.util.ScenarioRecognitionUtil;
import com.miui.home.recents.anim.ConnectAnimManager;
import com.miui.home.recents.anim.RectFParams;
import com.miui.home.recents.anim.StateManager;
import com.miui.home.recents.anim.TaskViewParamsInfo;
import com.miui.home.recents.anim.TaskViewsParams;
import com.miui.home.recents.event.AppToAppEvent;
import com.miui.home.recents.event.ForceStopTransitionEvent;
import com.miui.home.recents.event.GestureAppUpEventInfo;
import com.miui.home.recents.event.HalfAppToRecentEvent;
import com.miui.home.recents.event.HalfAppToRecentEventInfo;
import com.miui.home.recents.util.RectFSpringAnim;
import com.miui.home.recents.util.StateNotifyUtils;
import com.miui.home.recents.util.WindowAnimParams;
import com.miui.home.recents.util.WindowCornerRadiusUtil;
import com.miui.home.recents.views.TaskStackView;
import com.miui.home.recents.views.TaskView;
import com.miui.home.smallwindow.SmallWindowStateHelper;
import com.miui.launcher.utils.DisplayManagerGlobalUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import miui.app.MiuiFreeFormManager;

public class NavStubView extends FrameLayout implements RecentsAnimationListenerImpl.SwipeAnimationListener, SmallWindowStateHelper.SmallWindowStateCallback, GestureSoscController.GestureSoscListener {
    public static final String TAG;
    private GestureHomeCalculator mCalculator;
    private BaseLauncher mLauncher;
    private float mMinRectWidth;
    private int mQuickSwitchTaskId;
    private int mQuickSwitchTaskIndex;
    private RecentsAnimationListenerImpl mRecentsAnimationListenerImpl;
    private int mRunningTaskId;
    private int mRunningTaskIndex;
    private TaskView mRunningTaskView;
    private int mWindowMode;
    private int mTouchRange = 2;
    private final HalfAppToRecentsAnimatorListenerAdapter mHalfAppToRecentsAnimatorListenerAdapter = new HalfAppToRecentsAnimatorListenerAdapter();
    private boolean mIsSupportQuickSwitchGesture = RecentsAndFSGestureUtils.isSupportQuickSwitchGesture();
    public boolean mReLoadTaskFinished = false;
    private final RectF mAppToAppTargetRectF = new RectF();
    private float mHorizontalGap = 35.0f;
    private RectF mCurRect = new RectF();
    private final RectFSpringAnim mStartToDragAnim = new RectFSpringAnim();
    private boolean mPendingResetTaskView = false;
    private WindowManager mWindowManager;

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
        BlurUtils.resetBlur(this.mLauncher, true);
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
        if (recentsAnimationListenerImpl.mIsStart || this.mRecentsAnimationListenerImpl.mIsMerged) {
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
        RectF rectF2 = this.mAppToAppTargetRectF;
        rectF2.set(CoordinateTransforms.transformCoordinate2(computeFromRotationForUpdateTargetRectF, 0, rectF2));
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
}
