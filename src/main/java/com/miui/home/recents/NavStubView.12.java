package com.miui.home.recents;
import android.app.ActivityManager;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import com.android.systemui.shared.recents.model.TaskStack;
import com.android.systemui.shared.recents.sosc.SoscSplitScreenController;
import com.android.systemui.shared.recents.utilities.CornerRadii;
import com.android.systemui.shared.recents.utilities.CornerRadiiMode;
import com.miui.home.common.animate.LaunchAppAndBackHomeAnimTarget;
import com.miui.home.common.hapticfeedback.HapticFeedbackCompat;
import com.miui.home.common.multithread.BackgroundThread;
import com.miui.home.common.utils.DeviceTypeUtils;
import com.miui.home.isolate.folme.FolmeUtils;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.util.CoordinateTransforms;
import com.miui.home.launcher.util.PowerKeeperManager;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.recents.anim.RectFParams;
import com.miui.home.recents.anim.StateManager;
import com.miui.home.recents.anim.TaskViewsElement;
import com.miui.home.recents.anim.TaskViewsParams;
import com.miui.home.recents.event.AppToRecentEvent;
import com.miui.home.recents.event.AppToSmallWindowAnimEvent;
import com.miui.home.recents.event.GestureAppToTopWindowAminEventInfo;
import com.miui.home.recents.event.GestureAppUpEventInfo;
import com.miui.home.recents.event.GestureEnterAppHoldEvent;
import com.miui.home.recents.event.HalfAppToRecentEvent;
import com.miui.home.recents.event.HalfAppToRecentEventInfo;
import com.miui.home.recents.messages.FsGestureEnterRecentsCompleteEvent;
import com.miui.home.recents.util.ClipAnimationHelper;
import com.miui.home.recents.util.RectFSpringAnim;
import com.miui.home.recents.util.StateNotifyUtils;
import com.miui.home.recents.util.TransformEventUtils;
import com.miui.home.recents.util.WindowAnimParams;
import com.miui.home.recents.util.WindowCornerRadiusUtil;
import com.miui.home.recents.views.SmallWindowCrop;
import com.miui.home.recents.views.TaskStackView;
import com.miui.home.recents.views.TaskView;
import com.miui.home.smallwindow.SmallWindowStateHelper;

import java.lang.ref.WeakReference;
import java.util.function.Predicate;

public class NavStubView extends FrameLayout implements RecentsAnimationListenerImpl.SwipeAnimationListener,
        SmallWindowStateHelper.SmallWindowStateCallback, GestureSoscController.GestureSoscListener {
    public static final String TAG;
    private final RectFSpringAnim mAppToRecentsAnim2 = new RectFSpringAnim();
    private final AppToRecentsAnimatorListenerAdapter mRecentslistenerAdapter = new AppToRecentsAnimatorListenerAdapter();
    private final HalfAppToRecentsInHalfSplitAnimatorListenerAdapter
            mHalfAppToRecentsInHalfSplitAnimatorListenerAdapter = new HalfAppToRecentsInHalfSplitAnimatorListenerAdapter();
    private final AppToSmallWindowAnimatorAdapter mSmallWindowAdapter = new AppToSmallWindowAnimatorAdapter();
    private final ClipAnimationHelper mClipAnimationHelper;
    private GestureHomeCalculator mCalculator;
    private boolean mIsRecentDisabled;
    public boolean isTouchingSingleRange = false;
    private int mTouchRange = 2;
    private boolean mIsShowStatusBar = true;
    private WeakReference<LaunchAppAndBackHomeAnimTarget> mLaunchAppAndBackHomeAnimTargetRef;
    private int mQuickSwitchTaskIndex;
    private int mRunningTaskId;
    private RectF mCurRect = new RectF();
    private TaskView mRunningTaskView;
    private ActivityManager.RunningTaskInfo mRunningTaskInfo;
    private RecentsAnimationListenerImpl mRecentsAnimationListenerImpl;
    private SmallWindowCrop mSmallWindowCrop;
    private float mMinRectWidth;
    private WindowManager mWindowManager;
    private Predicate<MotionEvent> mEventReceiver;
    private BaseLauncher mLauncher;
    static {
        TAG = NavStubView.class.getSimpleName();
    }

    /**
     * Common cleanup for every app-to-home finish. The screenshot switch runs off the main thread,
     * and split state is only fixed outside half-split mode.
     */
    private void commonFinishAppToHome(boolean isFinishByBackGroundThread) {
        if (this.mLauncher != null) {
            this.mLauncher.clearCurSelectedShortcutIcon();
            TouchInteractionService.BACKGROUND_EXECUTOR.execute(() -> {
                switchToScreenshot(true);
            });
            if (!GestureSoscController.getInstance().isHalfSplitMode()) {
                this.mLauncher.fixSplitState();
            }
        }
        onAppModeGestureEnd(isFinishByBackGroundThread);
        resetLauncherAlphaScaleWhenUseSimpleAnim();
        // Clears the weak reference so the anim target is not reused by the next gesture.
        if (this.mLaunchAppAndBackHomeAnimTargetRef != null) {
            this.mLaunchAppAndBackHomeAnimTargetRef.clear();
            this.mLaunchAppAndBackHomeAnimTargetRef = null;
        }
    }

    private void commonFinishAppToHome() {
        commonFinishAppToHome(true);
    }

    private boolean isAppToRecentsAnimRunning() {
        return mAppToRecentsAnim2 != null && mAppToRecentsAnim2.isRunning();
    }

    public void endAppToRecentsAnimIfNeeded() {
        if (isAppToRecentsAnimRunning()) {
            mAppToRecentsAnim2.end();
        }
    }

    public void performAppToRecents() {
        performAppToRecents(true);
    }

    public void performAppToRecents(boolean isOnTaskHoldState) {
        Log.d(TAG, "performAppToRecents isOnTaskHoldState=" + isOnTaskHoldState);
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            // Falls back to the home animation when the remote recents animation failed to start,
            // recents is not loaded yet, or recents is disabled.
            if (isNeedStopBecauseRecentsRemoteAnimStartFailed() || !isRecentsLoaded() || isRecentsDisabled()) {
                performAppToHome();
            } else {
                if (mRecentsAnimationListenerImpl != null) {
                    // Set before the animation starts so the remote animation listener knows the
                    // gesture will finish to home.
                    mRecentsAnimationListenerImpl.setWillFinishToHome(true);
                }
                if (mLauncher != null && mLauncher.getRecentsContainer() != null) {
                    // From now on, touch events are sent to the recents container, transformed for
                    // the launcher's rotation first.
                    mEventReceiver = event -> {
                        TransformEventUtils.transformEventIfNeed(event, mLauncher, true);
                        return mLauncher.getRecentsContainer().dispatchTouchEvent(event);
                    };
                }
                PowerKeeperManager.getInstance().notifyPowerKeeperGesture(PowerKeeperManager.Status.TO_RECENT);
                GestureSoscController.getInstance().onGestureEnd(3, false);
                int quickSwitchOrRunningTaskIndex = getQuickSwitchOrRunningTaskIndex();
                mLauncher.getRecentsView().setCurrentTaskId(getQuickSwitchOrRunningTaskId());
                TaskStackView taskStackView = mLauncher.getRecentsView().getTaskStackView();
                // When not in the hold state, this also recomputes the index from the running task
                // id, so the value from getQuickSwitchOrRunningTaskIndex is only kept while
                // holding.
                quickSwitchOrRunningTaskIndex = initLayoutTaskStackViewAlgorithm(isOnTaskHoldState, taskStackView, quickSwitchOrRunningTaskIndex);
                if (com.miui.home.recents.util.Utilities.isUseRemberWindows()) {
                    ForegroundTaskHelper.getInstance().saveForegroundSmallWinowsAndFullScreen();
                }
                StateNotifyUtils.sendStateToRemote(getContext(), "toRecents", "gesture");
                if (!isOnTaskHoldState) {
                    HapticFeedbackCompat.getInstance().performEnterRecent(NavStubView.this);
                }
                finalization("performAppToRecents");
                float curTaskEffectParam = 1.0f;
                TaskViewsElement taskViewsElement = TaskViewsElement.Companion_2.getInstance();
                float quickSwitchTaskViewPosition = taskStackView.getScrollForTaskView(taskStackView.getStackAlgorithm().getTargetTaskViewIndex(isQuickSwitchMode(), mQuickSwitchTaskIndex, quickSwitchOrRunningTaskIndex));
                // 0.999f marks the new task view effect; the screenshot is then taken up front
                if (taskViewsElement.isNeedNewEffect(quickSwitchOrRunningTaskIndex)) {
                    curTaskEffectParam = 0.999f;
                } else {
                    curTaskEffectParam = 1.0f;
                }
                // Reset on every call; only the 0.999 branch below sets it back to true.
                mRecentslistenerAdapter.skipScreenShot = false;
                RectF homeRotationTargetRectF = taskStackView.getTaskViewWithoutHeaderRectF(quickSwitchOrRunningTaskIndex, quickSwitchTaskViewPosition);
                Log.d(TAG, "homeRotationTargetRectF= " + homeRotationTargetRectF);
                if (homeRotationTargetRectF == null || homeRotationTargetRectF.isEmpty()) {
                    homeRotationTargetRectF = new RectF();
                    Log.d(TAG, "getSourceStackBounds= " + getSourceStackBounds());
                    // Fallback when the task view has no usable bounds: the target is the middle
                    // half of the source stack, e.g. a 1080x2400 stack gives the rect (270, 600,
                    // 810, 1800). The casts to int truncate each edge to a whole pixel.
                    homeRotationTargetRectF.set((int) ((float) getSourceStackBounds().width() * 0.25f), (int) ((float) getSourceStackBounds().height() * 0.25f), (int) ((float) getSourceStackBounds().width() * 0.75f), (int) ((float) getSourceStackBounds().height() * 0.75f));
                    // An effect param of 0 marks that there is no real task view to land on, so
                    // the 0.999 screenshot path below is not taken for this case.
                    curTaskEffectParam = 0.0f;
                    // The running task view is unhidden on a later main-thread pass, after this
                    // frame's animation setup, since the fallback rect does not track any task
                    // view.
                    TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> mLauncher.getRecentsView().setRunningTaskHidden(mRunningTaskId, false));
                } else if (curTaskEffectParam == 0.999f) {
                    // The listener adapter is told the screenshot is already being taken here, so
                    // it should not switch to a screenshot a second time when the animation ends.
                    mRecentslistenerAdapter.skipScreenShot = true;
                    // Posted at the front of the background queue so the screenshot switch runs
                    // before any other pending background work.
                    BackgroundThread.postAtFrontOfQueue(() -> {
                        switchToScreenshot(true);
                    });
                }
                int targetRotation = mWindowManager.getDefaultDisplay().getRotation();
                int currentRotation = getCurrentDisplayRotation();
                // The target rect is computed in home rotation and then mapped into the rotation
                // the app window is drawn in, so the window lands on the task view.
                RectF targetRectF = getRotationRectF(targetRotation, currentRotation, homeRotationTargetRectF);
                mClipAnimationHelper.modifyRectFToSource(targetRectF);
                Log.d(TAG, "performAppToRecents, mCurRect=" + mCurRect + ", homeRotationTargetRectF=" + homeRotationTargetRectF + ", targetRectF=" + targetRectF + ", homeRotation=" + targetRotation + ", currentDisplayRotation=" + currentRotation + ", index=" + quickSwitchOrRunningTaskIndex + ", getQuickSwitchOrRunningTaskId=" + getQuickSwitchOrRunningTaskId());
                mRunningTaskView = mLauncher.getRecentsView().getTaskView(getQuickSwitchOrRunningTaskId());
                CornerRadii cornerRadii = appToRecentsAnimEndRadii();
                WindowAnimParams windowAnimParams = new WindowAnimParams(null, targetRectF, new CornerRadii(mCalculator.getCurTaskRadius()), cornerRadii, 1.0f, curTaskEffectParam);
                RectFSpringAnim.AnimType animType = RectFSpringAnim.AnimType.CLOSE_TO_RECENTS;
                boolean isQuickSwitchMode = isQuickSwitchMode();
                TaskView taskView = mRunningTaskView;
                AppToRecentsAnimatorListenerAdapter appToRecentsAnimatorListenerAdapter = mRecentslistenerAdapter;
                GestureHomeCalculator gestureHomeCalculator = mCalculator;

                RectFParams params = new RectFParams(null, windowAnimParams, animType, false, false, isQuickSwitchMode, taskView, appToRecentsAnimatorListenerAdapter, null, false, currentRotation, targetRotation, gestureHomeCalculator, true, quickSwitchOrRunningTaskIndex, false, false, 0, 2, true);
                boostGesture();
                StateManager.Companion_3.getInstance().sendEvent(new AppToRecentEvent(new GestureAppUpEventInfo(params, isQuickSwitchMode(), TaskViewsParams.Companion.buildAppToRecentTaskViewParams())));
                onAppModeGestureEnd();
                // The system UI flags are only updated when the status bar is meant to be shown;
                // -1 is passed through as given.
                if (mIsShowStatusBar) {
                    updateSysUiFlagsDirectly(1.0f, -1);
                }
            }
            // Runs on both the recents and the fallback-to-home paths.
            HapticFeedbackCompat.getInstance().performHomeGestureAccessibilitySwitch(NavStubView.this);
        });
    }

    /**
     * Returns the task index to animate towards. Only the non-hold path sends the hold event,
     * shows recents and updates rotation, because in the hold state this was already done when the
     * hold began.
     */
    private int initLayoutTaskStackViewAlgorithm(boolean isOnTaskHoldState, TaskStackView taskStackView, int quickSwitchOrRunningTaskIndex) {
        TaskStack taskStack = taskStackView.getStack();
        if (!isOnTaskHoldState) {
            StateManager.Companion_3.getInstance().sendEvent(new GestureEnterAppHoldEvent());
            setIsShowRecents(true);
            mLauncher.getRecentsContainer().updateRotation();
            mLauncher.notifyBackGestureStatus();
            quickSwitchOrRunningTaskIndex = RecentsModel.getInstance(getContext()).indexOfTask(mRunningTaskId);
            // The boolean passed to initLayoutAlgorithm differs between the two paths: true here
            // and false in the hold state.
            taskStackView.initLayoutAlgorithm(taskStack, true);
        } else {
            taskStackView.initLayoutAlgorithm(taskStack, false);
        }
        return quickSwitchOrRunningTaskIndex;
    }

    private CornerRadii appToRecentsAnimEndRadii() {
        CornerRadiiMode cornerRadiiMode;
        if (GestureSoscController.getInstance().isSplitMode()) {
            cornerRadiiMode = CornerRadiiMode.RADII_RECENTS_SPLIT_TOP_BOTTOM;
        } else {
            cornerRadiiMode = CornerRadiiMode.RADII_RECENTS;
        }
        return new CornerRadii(cornerRadiiMode);
    }

    /**
     * Maps targetRect from home rotation into the app's rotation. On a fold device in large-screen
     * mode, the case where the app is at rotation 0 and home is not is mapped from home to current
     * rotation. When the app is rotated and home is at 0, the rect is returned unchanged.
     */
    private RectF getRotationRectF(int homeRotation, int currentRotation, RectF targetRect) {
        RectF targetRectF;
        if (DeviceTypeUtils.isFoldDevice() && Application.getInstance().isInFoldLargeScreenMode()) {
            if (currentRotation == 0 && homeRotation != 0) {
                targetRectF = CoordinateTransforms.transformCoordinate2(homeRotation, currentRotation, targetRect);
            } else if (currentRotation != 0 && homeRotation == 0) {
                targetRectF = targetRect;
            } else {
                targetRectF = CoordinateTransforms.transformCoordinate2(currentRotation, 0, targetRect);
            }
        } else {
            int fromRotation;
            if (mCalculator.isLeftPositionGesture() || mCalculator.isRightPositionGesture()) {
                // A side-position gesture in a landscape display needs no mapping. In portrait, a
                // left gesture maps as from rotation 1 and a right gesture as from rotation 3.
                if (isLandscapeDisplay()) {
                    return targetRect;
                } else {
                    int i;
                    if (mCalculator.isLeftPositionGesture()) {
                        i = 1;
                    } else {
                        i = 3;
                    }
                    fromRotation = i;
                }
            } else {
                fromRotation = currentRotation;
            }
            targetRectF = CoordinateTransforms.transformCoordinate2(fromRotation, 0, targetRect);
        }
        return targetRectF;
    }

    /**
     * Animates the app window into the small window. Every early exit goes through
     * skipSmallWindowGestureUpAnim so the small window crop still gets its completion event and
     * reset.
     */
    private void startSmallViewAnim() {
        if (mSmallWindowCrop == null) {
            return;
        }
        if (mSmallWindowCrop.isScreenOff()) {
            skipSmallWindowGestureUpAnim();
            return;
        }
        Bundle params = mSmallWindowCrop.startSmallWindow(mRunningTaskInfo);
        // Skipped if the small window could not be started or there is no window element to
        // animate.
        if (params == null || StateManager.Companion_3.getInstance().isWindowElementEmpty()) {
            skipSmallWindowGestureUpAnim();
            return;
        }
        boolean isSmallWindowRotate = (Boolean) mSmallWindowCrop.def(params, "inFixedRotation", Boolean.FALSE);
        Log.d(TAG, "getSmallWindowAnimParams: isSmallWindowRotate = " + isSmallWindowRotate);
        RectF targetRect = mSmallWindowCrop.setTargetParams(params, isSmallWindowRotate);
        int fromRotation = mLauncher == null ? 0 : mLauncher.getCurrentDisplayRotation();
        RectF currentAppRect = CoordinateTransforms.transformCoordinate2(fromRotation, 0, mSmallWindowCrop.getCurrentApp());
        RectF transformedTargetRect = CoordinateTransforms.transformCoordinate2(fromRotation, 0, targetRect);
        // Keeps the corner radius proportional to width. For example, a radius of 40 on a
        // 1080-wide stack gives a ratio of about 0.037, so a 540-wide app rect starts with a
        // radius of about 20.
        float radiusRatio = mCalculator.getCurTaskRadius() / getSourceStackBounds().width();
        CornerRadii startCornerRadii = new CornerRadii(mSmallWindowCrop.getCurrentApp().width() * radiusRatio);
        // A rotating small window scales the radius by its width. Otherwise the radius comes from
        // the params, defaulting to 32.
        float endRadius = isSmallWindowRotate ? radiusRatio * targetRect.width()
                : ((Float) mSmallWindowCrop.def(params, "cornerRadius", Float.valueOf(32.0f))).floatValue();
        CornerRadii endCornerRadii = new CornerRadii(endRadius);
        float targetAppAlpha = mSmallWindowCrop.getTargetAppAlpha(isSmallWindowRotate);
        int rotation = mWindowManager.getDefaultDisplay().getRotation();
        RectFParams windowAnimParams = new RectFParams(mRecentsAnimationListenerImpl.getTargetSet(), new WindowAnimParams(currentAppRect, transformedTargetRect, startCornerRadii, endCornerRadii, 1.0f, targetAppAlpha), isSmallWindowRotate ? RectFSpringAnim.AnimType.CLOSE_TO_SMALL_WINDOW_ROTATE : RectFSpringAnim.AnimType.CLOSE_TO_SMALL_WINDOW, true, false, false, null, mSmallWindowAdapter, mClipAnimationHelper, true, rotation, fromRotation, mCalculator, false);
        // Records which window element this animation belongs to, so a later completion can be
        // matched to it.
        mSmallWindowCrop.setSmallWindowCropWindowElemntHashCode(StateManager.Companion_3.getInstance().getCurrentWindowElementHashCode());
        StateManager.Companion_3.getInstance().sendEvent(new AppToSmallWindowAnimEvent(new GestureAppToTopWindowAminEventInfo(windowAnimParams)));
    }

    public void skipSmallWindowGestureUpAnim() {
        if (mSmallWindowCrop == null) {
            return;
        }
        Log.d(TAG, "not start small window anim ");
        // The launcher property reset is delayed 100 ms, while the completion event is sent right
        // away.
        TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler().postDelayed(this::resetLauncherProperty, 100);
        mSmallWindowCrop.sendAnimCompletedEventAndResetValue();
    }

    /**
     * Resets single-range touch tracking before choosing a path. If recents is disabled, it always
     * goes home.
     */
    public void performHalfAppToRecents(boolean isOnTaskHoldState) {
        isTouchingSingleRange = false;
        Log.d(TAG, "performHalfAppToRecents: " + this.mIsRecentDisabled);
        if (this.mIsRecentDisabled) {
            performHalfAppToHome();
        } else if (SoscSplitScreenController.getInstance().isHalfSplitMode()) {
            performAppToRecentsInHalfSplit(isOnTaskHoldState);
        } else {
            performHalfAppToRecentsNormal(isOnTaskHoldState);
        }
    }

    private void performAppToRecentsInHalfSplit(boolean isOnTaskHoldState) {
        Log.d(TAG, "performHalfAppToRecentsInHalfSplit");
        // Unlike performAppToRecents, this path does not check isRecentsDisabled; that is done in
        // performHalfAppToRecents.
        if (isNeedStopBecauseRecentsRemoteAnimStartFailed() || !isRecentsLoaded()) {
            performHalfAppToHome();
        } else {
            PowerKeeperManager.getInstance().notifyPowerKeeperGesture(PowerKeeperManager.Status.TO_RECENT);
            mLauncher.onLaunchActivityProcessStart();
            GestureSoscController.getInstance().onGestureEnd(3, false);
            TaskStackView taskStackView = mLauncher.getRecentsView().getTaskStackView();
            StateNotifyUtils.sendStateToRemote(getContext(), "toRecents", "gesture");
            if (!isOnTaskHoldState) {
                HapticFeedbackCompat.getInstance().performEnterRecent(NavStubView.this);
            }
            // Recents is hidden, then shown once the launcher is in OVERVIEW. If it is already
            // there, the stack view is reloaded instead of changing state. The completion event is
            // posted in both cases.
            FolmeUtils.hideThenShowRecentsAnim(taskStackView, () -> {
                if (!mLauncher.isInState(LauncherState.OVERVIEW)) {
                    mLauncher.getStateManager().goToState(LauncherState.OVERVIEW, false);
                } else {
                    mLauncher.getRecentsView().reloadStackView();
                    mLauncher.getRecentsContainer().setupVisible();
                }
                AsyncTaskExecutorHelper.getEventBus().post(new FsGestureEnterRecentsCompleteEvent());
            }, null);
            RectF halfAppToRecentsTargetRectF = new RectF();
            // The target is the middle 30% of the source stack, offset by the stack origin. For
            // example, a 1000x2000 stack at (0,0) gives the rect (350, 700, 650, 1300).
            halfAppToRecentsTargetRectF.set(getSourceStackBounds().left + (getSourceStackBounds().width() * 0.35f), getSourceStackBounds().top + (getSourceStackBounds().height() * 0.35f), getSourceStackBounds().left + (getSourceStackBounds().width() * 0.65f), getSourceStackBounds().top + (getSourceStackBounds().height() * 0.65f));
            Log.d(TAG, "performHalfAppToRecentsInHalfSplit, mCurRect=" + mCurRect + ", homeRotationTargetRectF=" + halfAppToRecentsTargetRectF + ", targetRectF=" + halfAppToRecentsTargetRectF);
            beforeStartHalfAppToRecentsAnim();
            finalization("performAppToRecentsInHalfSplit");
            float endRadii = WindowCornerRadiusUtil.getTaskViewCornerRadius();
            mRunningTaskView = mLauncher.getRecentsView().getTaskView(getQuickSwitchOrRunningTaskId());
            // Stores the target width as the smallest rect width for this animation, here 30% of
            // the stack width.
            mMinRectWidth = halfAppToRecentsTargetRectF.width();
            RectFParams windowAnimParams = new RectFParams(null, new WindowAnimParams(null, CoordinateTransforms.transformCoordinateFromCurrentToHome(mLauncher, halfAppToRecentsTargetRectF),
                    this.mCalculator.getCurTaskRadius(), endRadii, 1.0f, 0.0f), RectFSpringAnim.AnimType.CLOSE_TO_RECENTS, true, true, isQuickSwitchMode(), null, mHalfAppToRecentsInHalfSplitAnimatorListenerAdapter, null, false, 0, 0, mCalculator, true, 0, false, false, mRunningTaskId, mTouchRange);
            StateManager.Companion_3.getInstance().sendEvent(new HalfAppToRecentEvent(new HalfAppToRecentEventInfo(windowAnimParams, isQuickSwitchMode(), null)));
        }
        HapticFeedbackCompat.getInstance().performHomeGestureAccessibilitySwitch(NavStubView.this);
    }

}
