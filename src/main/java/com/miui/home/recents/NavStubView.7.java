package com.miui.home.recents;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import com.android.systemui.shared.recents.sosc.SoscSplitScreenController;
import com.android.systemui.shared.recents.system.ActivityManagerWrapper;
import com.android.systemui.shared.recents.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.system.InteractionJankMonitorWrapper;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.multithread.BackgroundThread;
import com.miui.home.common.utils.SoscUtils;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.common.BlurUtils;
import com.miui.home.launcher.util.AppHandleGestureManager;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.recents.anim.StateManager;
import com.miui.home.recents.anim.TaskViewParamsInfo;
import com.miui.home.recents.event.GestureAppMoveEvent;
import com.miui.home.recents.event.GestureAppMoveEventInfo;
import com.miui.home.recents.event.TaskLaunchedEvent;
import com.miui.home.recents.event.TaskLaunchedEventInfo;
import com.miui.home.recents.messages.FsGestureEnterRecentsPrepareEvent;
import com.miui.home.recents.util.ClipAnimationHelper;
import com.miui.home.recents.util.RectFSpringAnim;
import com.miui.home.recents.views.RecentsView;
import com.miui.home.recents.views.TaskStackLayoutAlgorithm;
import com.miui.home.recents.views.TaskStackView;
import com.miui.home.recents.views.TaskView;
import com.miui.home.smallwindow.SmallWindowStateHelper;

public class NavStubView extends FrameLayout implements RecentsAnimationListenerImpl.SwipeAnimationListener, SmallWindowStateHelper.SmallWindowStateCallback, GestureSoscController.GestureSoscListener {
    public static final String TAG;
    private RectFSpringAnim mAppToAppAnim;
    private GestureHomeCalculator mCalculator;
    private BaseLauncher mLauncher;
    private RectFSpringAnim mStartFirstTaskAnim;
    private int mWindowMode;
    private int mRunningTaskIndex;
    private int mQuickSwitchTaskIndex;
    private RecentsAnimationListenerImpl mRecentsAnimationListenerImpl;
    private int mTouchRange = 2;
    private float mHorizontalGap = 35.0F;
    private RectF mCurRect = new RectF();
    private RectF mRotationCurRect = new RectF();
    private final FsGestureEnterRecentsPrepareEvent mPrepareEvent = new FsGestureEnterRecentsPrepareEvent();
    private DecelerateInterpolator mDecelerateInterpolator = new DecelerateInterpolator();
    private final ClipAnimationHelper mClipAnimationHelper;
    private final ClipAnimationHelper mBreakClipAnimationHelper;
    GestureStateMachine mStateMachine;

    enum ModeGesture {
        IDLE, APP_MODE_GESTURE, HALF_APP_MODE_GESTURE, HOME_MODE_GESTURE
    }

    private void initRecentsAnimation(RecentsAnimationListenerImpl target) {
        Rect homeBounds = target.mInimizedHomeBounds;
        if (homeBounds == null) {
            if (mLauncher != null && mLauncher.isInMultiWindowMode()) {
                int[] location = new int[2];
                View rootView = mLauncher.getRootView();
                rootView.getLocationOnScreen(location);
                int w1;
                int w2;
                if (!isLandscapeVisually()) {
                    w1 = Math.min(rootView.getWidth(), rootView.getHeight());
                    w2 = Math.max(rootView.getWidth(), rootView.getHeight());
                } else {
                    w1 = Math.max(rootView.getWidth(), rootView.getHeight());
                    w2 = Math.min(rootView.getWidth(), rootView.getHeight());
                }
                // Builds home bounds from the launcher root view's screen position; width/height
                // are reordered so the box is portrait-shaped (short side wide) unless the display
                // is visually landscape, whatever the view reports.
                homeBounds = new Rect(location[0], location[1], location[0] + w1, location[1] + w2);
            } else {
                homeBounds = getFullScreenSizeHomeStackBoundByOrientation();
            }

        }
        // Both helpers take the same running-task target and home bounds; mClipAnimationHelper
        // drives the shrink-to-recents path, mBreakClipAnimationHelper is prepared with true and
        // later given a full-screen target.
        mClipAnimationHelper.updateSourceStack(target.findRemoteAnimationTargetCompat(mRunningTaskId));
        // do not update source bounds on half mode
        if (!RecentsSoscController.getInstance().getRecentStateHelp().isPredictHalfSplitMode()) {
            mClipAnimationHelper.updateSourceStackBounds(target.mRemoteAnimationTargetSet, true);
        }
        mClipAnimationHelper.updateHomeStack(homeBounds);
        mClipAnimationHelper.prepareAnimation(false);

        // Source bounds are always refreshed here, even in predicted half split mode, unlike the
        // first helper.
        mBreakClipAnimationHelper.updateSourceStack(target.findRemoteAnimationTargetCompat(mRunningTaskId));
        mBreakClipAnimationHelper.updateSourceStackBounds(target.mRemoteAnimationTargetSet);
        mBreakClipAnimationHelper.updateHomeStack(homeBounds);
        mBreakClipAnimationHelper.prepareAnimation(true);

        //Let mClipAnimationHelper use updateTargetRect after prepareAnimation to update taskViewBounds
        Rect targetRect = new Rect();
        // In multi-window landscape the card keeps the app's own source bounds instead of the
        // recents stack layout.
        if (DeviceConfigs.isInMultiWindowMode() && isLandscapeVisually()) {
            targetRect = new Rect(mClipAnimationHelper.getSourceStackBounds());
        } else if (isRecentsLoaded()) {
            targetRect = mLauncher.getRecentsView().getTaskStackView().getStackAlgorithm().getTaskViewBounds();
            int w1;
            int w2;
            if (!isLandscapeVisually()) {
                w1 = Math.min(targetRect.width(), targetRect.height());
                w2 = Math.max(targetRect.width(), targetRect.height());
            } else {
                w1 = Math.max(targetRect.width(), targetRect.height());
                w2 = Math.min(targetRect.width(), targetRect.height());
            }
            targetRect.right = targetRect.left + w1;
            // Header height is taken off the bottom so the target matches the thumbnail area only.
            // Example: a 400x900 task view with a 60 header gives a 400x840 target in portrait.
            targetRect.bottom = targetRect.top + w2 - mLauncher.getRecentsView().getTaskStackView().getStackAlgorithm().getRecentsTaskViewHeaderHeight();
        }
        // Fallback when recents is not loaded or gave an empty rect: the layout algorithm is run
        // against a full device canvas so the animation always has a non-empty target.
        if (targetRect.width() <= 0 || targetRect.height() <= 0) {
            TaskStackLayoutAlgorithm layoutAlgorithm = Application.getLauncherApplication()
                    .getRecentsImpl().getTaskStackViewLayoutStyle().getTaskStackLayoutAlgorithm();
            Rect canvasBounds = new Rect(0, 0, DeviceConfigs.getDeviceWidth(), DeviceConfigs.getDeviceHeight());
            layoutAlgorithm.initialize(canvasBounds);
            // initialize must run before initTaskViewRect, which lays out against the canvas set
            // here.
            layoutAlgorithm.initTaskViewRect(mClipAnimationHelper.getSourceStackBounds(), canvasBounds);
            targetRect = layoutAlgorithm.getTaskViewBounds();
            int w1;
            int w2;
            if (!isLandscapeVisually()) {
                w1 = Math.min(targetRect.width(), targetRect.height());
                w2 = Math.max(targetRect.width(), targetRect.height());
            } else {
                w1 = Math.max(targetRect.width(), targetRect.height());
                w2 = Math.min(targetRect.width(), targetRect.height());
            }
            targetRect.right = targetRect.left + w1;
            targetRect.bottom = targetRect.top + w2 - layoutAlgorithm.getRecentsTaskViewHeaderHeight();
        }
        // updateTargetRect has to follow prepareAnimation, otherwise the task view bounds it sets
        // are replaced.
        mClipAnimationHelper.updateTargetRect(targetRect);
        // The break helper animates back to the full real screen height, not the device height
        // used elsewhere.
        mBreakClipAnimationHelper.updateTargetRect(new Rect(0, 0, DeviceConfigs.getDeviceWidth(), DeviceConfigs.getRealScreenHeight()));

        // Listener may already be cleared; task position is only computed while a listener exists.
        if (mRecentsAnimationListenerImpl != null) {
            mRecentsAnimationListenerImpl.setIsStart(true);
            mRecentsAnimationListenerImpl.hideCurrentInputMethod();
            calculateTaskPosition();
        }

        // During a fast launch the start message (11) is not sent, so the state machine keeps its
        // timeout.
        if (!StateManager.Companion.getInstance().isFastLaunch()) {
            mStateMachine.sendMessageAndRemoveTimeout(11);
        }
        // Posted at the front of the background queue so the screenshot switch runs ahead of
        // pending background work.
        BackgroundThread.postAtFrontOfQueue(() -> {
            switchToScreenshot(false);
            Log.i(TAG,"onRecentsAnimationStart before send MSG_ON_RECENT_ANIM_START");
        });
    }

    @Override
    public void onRecentsAnimationCanceled(boolean targetSet) {
        Log.d(TAG, "onRecentsAnimationCanceled");
    }

    private boolean mIsStartHalfSplit;

    @Override
    public void onTaskAppeared(RemoteAnimationTargetCompat appearedTaskTarget) {
        // Only the quick-switch target restores launcher properties; any other appeared task just
        // ends the launch.
        if (appearedTaskTarget != null && mQuickSwitchTaskId == appearedTaskTarget.taskId){
            resetLauncherProperty(true);
        }
        onTasksAppearedFinished(null);
    }

    @Override
    public void onTasksAppeared(RemoteAnimationTargetCompat[] apps) {
        // Finish handling runs before the loop, so the launching and half-split flags are cleared
        // whatever the targets contain. apps must be non-null here or the loop throws.
        onTasksAppearedFinished(apps);
        for (RemoteAnimationTargetCompat app : apps) {
            if (app != null && mQuickSwitchTaskId == app.taskId){
                // With SOSC active and a single app touched, the SOSC variant of the reset is used
                // instead.
                if (SoscUtils.isSoscTouchSingleApp(mTouchRange)) {
                    resetSoscLauncherProperty(true);
                }else{
                    resetLauncherProperty(true);
                }
            }
        }
        // The split-start decision comes from the SOSC controller when supported, otherwise from
        // the system UI proxy.
        TaskViewUtils.showDockDivider(SoscSplitScreenController.getInstance().isSupportSosc()
                                        ?SoscSplitScreenController.getInstance().onStartingSplitLegacy(apps)
                                        :MiuiSystemUiProxyWrapper.INSTANCE.onStartingSplitLegacy(apps));
    }

    @Override
    public void onAnimationConsume() {
        if (mStateMachine != null) {
            mStateMachine.sendMessage(15);
        }
    }


    private void onHomeGestureTaskAppeared() {
        onTasksAppearedFinished(null);
        resetLauncherProperty(false);
    }

    @Override
    public boolean onSwitchToScreenshot(Runnable runnable) {
        switchToScreenshot(true);
        return true;
    }

    private int mRunningTaskId;
    private int mRunningTaskUserId;
    private boolean mIsAppHandleGesture;
    private String mOverlayWindowHandleGesturePackageName;
    private ActivityManager.RunningTaskInfo mRunningTaskInfo;
    private ComponentName mRunningTaskComponentName;

    /**
     * Cancels the pending finish runnable that matches the current mode; in half split the SOSC
     * controller is also finished for the running task.
     */
    private void onTasksAppearedFinished(RemoteAnimationTargetCompat[] apps) {
        if(mIsStartHalfSplit) {
            removeFinishSoscRunnable();
            if (mRecentsAnimationListenerImpl != null) {
                mRecentsAnimationListenerImpl.finishSoscControllerAsync(mRunningTaskId, false, false);
            }
        } else {
            removeFinishRunnable();
        }
        StateManager.Companion.getInstance().sendEvent(new TaskLaunchedEvent(new TaskLaunchedEventInfo(apps)));
        // Flags are reset on the main thread, so they stay set until that task runs.
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(()-> {
            setIsLaunchingTask(false);
            setIsStartHalfSplit(false);
        });
    }

    /**
     * Full-screen home bounds at the origin, reordered by visual orientation. Example: a 1080x2400
     * device gives 0,0,2400,1080 when visually landscape.
     */
    private Rect getFullScreenSizeHomeStackBoundByOrientation() {
        int w1;
        int w2;
        if (!isLandscapeVisually()) {
            w1 = Math.min(DeviceConfigs.getDeviceWidth(), DeviceConfigs.getDeviceHeight());
            w2 = Math.max(DeviceConfigs.getDeviceWidth(), DeviceConfigs.getDeviceHeight());
        } else {
            w1 = Math.max(DeviceConfigs.getDeviceWidth(), DeviceConfigs.getDeviceHeight());
            w2 = Math.min(DeviceConfigs.getDeviceWidth(), DeviceConfigs.getDeviceHeight());
        }
        return new Rect(0, 0, w1, w2);
    }

    public void resetHomeStackBound() {
        mClipAnimationHelper.updateHomeStack(getFullScreenSizeHomeStackBoundByOrientation());
    }

    private VelocityTracker mVelocityTracker;

    /**
     * Tracker is created lazily on the first event and reused until stopVelocityTracker recycles
     * it.
     */
    private void startVelocityTracker(MotionEvent motionEvent) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(motionEvent);
    }

    private void stopVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Velocity is computed in pixels per second, capped at the system fling limit, then divided by
     * 1000 so the calculator gets pixels per millisecond. Example: 3000 px/s becomes 3 px/ms.
     */
    private void updateMotionEventVelocity(MotionEvent motionEvent) {
        if (mVelocityTracker != null) {
            mVelocityTracker.computeCurrentVelocity(1000,
                    ViewConfiguration.get(getContext()).getScaledMaximumFlingVelocity());
            // Uses the pointer of the event's action index, not always pointer 0.
            int pointerId = motionEvent.getPointerId(motionEvent.getActionIndex());
            float velocityX = mVelocityTracker.getXVelocity(pointerId);
            float velocityY = mVelocityTracker.getYVelocity(pointerId);
            mCalculator.updateVelocity(velocityX / 1000, velocityY / 1000);
        }
    }

    public void actionMoveQuickSwitchTaskHold() {
        mCurRect = mCalculator.getCurRect();
        updateQuickSwitchTaskHold();
    }

    private int mQuickSwitchTaskId;

    private void updateQuickSwitchTaskHold() {
        calculateRotationRect(mCurRect);
        // The quick-switch task index is passed both as the card index and as the target index,
        // with the gesture progress from the calculator.
        StateManager.Companion.getInstance().sendEvent(new GestureAppMoveEvent(new GestureAppMoveEventInfo(mCalculator.getPer(), 1.0F, true, mLauncher.getCurrentDisplayRotation(), getHomeRotation(), new TaskViewParamsInfo(mRotationCurRect, mQuickSwitchTaskIndex, mHorizontalGap, false, true, calculateDamping(), calculateResponse(), false, null, getAppMoveAnimEndRadii(mRotationCurRect), mCalculator.getFullscreenProgress(),true,mQuickSwitchTaskIndex,mCalculator.getPer(),mWindowMode,mRunningTaskId,mTouchRange), mCalculator, isHoldSmallWindowCrop())));
        RecentsView recentsView = mLauncher.getRecentsView();
        if (recentsView != null) {
            TaskStackView taskStackView = recentsView.getTaskStackView();
            if (taskStackView != null){
                // The task view is looked up here but its ratio is set on the main thread; it may
                // be null if the card is not laid out.
                final TaskView taskView = taskStackView.getTaskViewFromStackIndex(mQuickSwitchTaskIndex);
                TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
                    if (taskView != null){
                        taskView.getThumbnailView().setTaskRatio(getCurrentTaskViewRatio());
                    }
                });
            }
        }
    }

    /**
     * DOWN cancels any app-to-app or first-task animation still running so the new gesture starts
     * from a still state.
     */
    private void quickSwitchTouchResolution(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (mAppToAppAnim != null && mAppToAppAnim.isRunning()) {
                mAppToAppAnim.cancel();
            }
            if (mStartFirstTaskAnim != null && mStartFirstTaskAnim.isRunning()) {
                mStartFirstTaskAnim.cancel();
            }
            commonQuickSwitchTouchFromDown();
        } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            commonQuickSwitchTouchFromMove(motionEvent);
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            // The quick-switching flag is cleared only after the up resolution, so it still holds
            // while the release is handled.
            commonQuickSwitchTouchFromUpOrCancel();
            setIsQuickSwitching(false);
            finalization("QuickSwitchTouchResolution");
        }
    }

    private void halfQuickSwitchTouchResolution(MotionEvent motionEvent){
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (mAppToAppAnim != null && mAppToAppAnim.isRunning()) {
                mAppToAppAnim.cancel();
            }
            if (mStartFirstTaskAnim != null && mStartFirstTaskAnim.isRunning()) {
                mStartFirstTaskAnim.cancel();
            }
            // Also drops a pending half-split new-task launch so it cannot fire mid-gesture.
            removeCallbacks(mStartHalfNewTaskRunnable);
            commonQuickSwitchTouchFromDown();
        } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            commonQuickSwitchTouchFromMove(motionEvent);
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            commonQuickSwitchTouchFromUpOrCancel();
            setIsHalfQuickSwitching(false);
            finalization("HalfQuickSwitchTouchResolution");
        }
    }

    private void commonQuickSwitchTouchFromDown() {
        removeGoToNormalStartRunnable();
        AsyncTaskExecutorHelper.getEventBus().post(mPrepareEvent);
        setModeGesture(ModeGesture.APP_MODE_GESTURE);
        // Starts jank tracking for this gesture (cuj 11, 2000 ms timeout).
        InteractionJankMonitorWrapper.getInstance().beginWithDefaultView(11,2000);
        // Unhides the running task card and relayouts the stack on the main thread.
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(()-> {
            if (mLauncher.getRecentsView() != null) {
                mLauncher.getRecentsView().setRunningTaskHidden(mRunningTaskId, false);
                if (mLauncher.getRecentsView().getTaskStackView() != null) {
                    mLauncher.getRecentsView().getTaskStackView().requestLayout();
                }
            }
        });
        BlurUtils.fastBlurWhenUseCompleteRecentsBlur(mLauncher, 1.0F, false);
        calculateTaskPosition();
    }

    private void commonQuickSwitchTouchFromMove(MotionEvent motionEvent) {
        updateMotionEventVelocity(motionEvent);
        calculateTaskPosition();
        updateGestureLineProgress(mCalculator.getPer());
        calculateDimAlpha();
        updatePivotLoc(motionEvent);
        mStateMachine.sendMessage(3);
    }

    private void commonQuickSwitchTouchFromUpOrCancel() {
        actionUpResolution();
        // Progress 0 sends the gesture line back to its rest state.
        updateGestureLineProgress(0);
    }

    private float mDimAlpha;
    private void calculateDimAlpha() {
        // Dim fades out linearly and reaches 0 at 40% progress. Example: per 0.2 gives 1 - 0.5 =
        // 0.5, clamped to 0..1.
        mDimAlpha = Math.max(0, Math.min(1, 1 - 2.5f * mCalculator.getPer()));
    }

    private boolean mIsQuickSwitching;
    private boolean mIsHalfQuickSwitching;
    public void setIsQuickSwitching(boolean isQuickSwitching) {
        mIsQuickSwitching = isQuickSwitching;
        Log.d(TAG, "setIsQuickSwitching mIsQuickSwitching=" + mIsQuickSwitching);
        // Recents container skips touches while a quick switch runs.
        if (mLauncher != null && mLauncher.getRecentsContainer() != null) {
            mLauncher.getRecentsContainer().setSkipTouchWhenQuickSwitching(mIsQuickSwitching);
        }
    }

    private void setIsHalfQuickSwitching(boolean isQuickSwitching){
        mIsHalfQuickSwitching = isQuickSwitching;
        Log.d(TAG, "setIsHalfQuickSwitching mIsHalfQuickSwitching=" + mIsHalfQuickSwitching);
    }

    private float mGestureLineProgress;
    protected void updateGestureLineProgress(float progress) {
        // Progress is scaled by 1.5 and clamped, so the line is full at two thirds of the gesture,
        // then eased.
        mGestureLineProgress = Math.min(1.0f, Math.max(0.0f, progress * 1.5f));
        mGestureLineProgress = mDecelerateInterpolator.getInterpolation(mGestureLineProgress);
        // Any pending update is removed first so only the latest value is sent to system UI.
        TouchInteractionService.BACKGROUND_EXECUTOR.getHandler().removeCallbacks(mUpdateGestureLineProgressRunnable);
        TouchInteractionService.BACKGROUND_EXECUTOR.execute(mUpdateGestureLineProgressRunnable);
    }

    Runnable mUpdateGestureLineProgressRunnable = new Runnable() {
        @Override
        public void run() {
            MiuiSystemUiProxyWrapper.INSTANCE.onGestureLineProgress(mGestureLineProgress);
        }
    };

    private void initRunningTaskRelativeInfo() {
        // Fast-launch data from StateManager is used only when the running task info is invalid;
        // the component name then holds just the package with an empty class.
        if (runningTaskInfoInValid() && StateManager.Companion.getInstance().isFastLaunch()) {
            mRunningTaskId = StateManager.Companion.getInstance().getRunningTaskId();
            mRunningTaskUserId = StateManager.Companion.getInstance().getFastUserId();
            mIsAppHandleGesture = false;
            mRunningTaskComponentName = new ComponentName(StateManager.Companion.getInstance().getFastLaunchRunningTaskPkgName(), "");
        } else if (mRunningTaskInfo != null) {
            mRunningTaskId = ActivityManagerWrapper.getInstance().getTaskId(mRunningTaskInfo);
            mRunningTaskUserId = ActivityManagerWrapper.getInstance().getRunningTaskInfoUserId(mRunningTaskInfo);
            mRunningTaskComponentName = mRunningTaskInfo.baseActivity;
            mIsAppHandleGesture = AppHandleGestureManager.Companion.getInstance().isAppHandleGesture(mRunningTaskInfo,
                    mOverlayWindowHandleGesturePackageName);
        }
        // Index is looked up after the id is final; it is whatever RecentsModel returns for the
        // id, including when the id is not in the list.
        updateCurrentRunningTaskId(mRunningTaskId);
        updateRunningTaskIndexByTaskId();
        Log.d(TAG, "initRunningTaskRelativeInfo, mRunningTaskId=" + mRunningTaskId + ", mRunningTaskIndex=" + mRunningTaskIndex + ", mRunningTaskUserId=" + mRunningTaskUserId + ", mRunningTaskComponentName=" + mRunningTaskComponentName + ", mIsAppHandleGesture=" + mIsAppHandleGesture);
    }

    public void updateRunningTaskIndexByTaskId() {
        setRunningTaskIndex(RecentsModel.getInstance(getContext()).indexOfTask(mRunningTaskId));
    }

    private void setRunningTaskIndex(int taskIndex) {
        mRunningTaskIndex = taskIndex;
        Log.d(TAG, "setRunningTaskIndex, mRunningTaskIndex=" + mRunningTaskIndex);
    }
}
