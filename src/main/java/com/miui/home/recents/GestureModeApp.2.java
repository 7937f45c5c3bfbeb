package com.miui.home.recents;

import android.content.ComponentName;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import com.android.systemui.shared.recents.sosc.SoscSplitScreenController;
import com.android.systemui.shared.recents.system.ActivityManagerWrapper;
import com.android.systemui.shared.recents.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.recents.utilities.Utilities;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.RecentsAndFSGestureUtils;
import com.miui.home.launcher.allapps.LauncherModeController;
import com.miui.home.launcher.common.HapticFeedbackCompat;
import com.miui.home.launcher.common.messages.LauncherLifecycleMessage;
import com.miui.home.launcher.dock.v3.dependencies.GlobalGestureDispatcherImpl;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.recents.anim.ConnectAnimManager;
import com.miui.home.recents.anim.StateManager;
import com.miui.home.recents.event.AppDockSwipe;
import com.miui.home.recents.event.GestureEnterAppHoldEvent;
import com.miui.home.recents.event.GestureEnterAppHoldEventInfo;
import com.miui.home.recents.event.TaskLaunchedEvent;
import com.miui.home.recents.event.TaskLaunchedEventInfo;
import com.miui.home.recents.messages.GestureModeAppMultiTouchEvent;
import com.miui.home.recents.util.RemoteAnimationTargetSet;
import com.miui.home.recents.util.RotationHelper;
import com.miui.home.recents.util.StateBroadcastUtils;
import com.miui.home.recents.util.TimeOutBlocker;
import com.miui.home.recents.views.RecentsTopWindowCrop;
import com.miui.home.smallwindow.SmallWindowStateHelper;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

// 手势操作模式
public class GestureModeApp extends GestureMode implements RecentsAnimationListenerImpl.SwipeAnimationListener {
    protected RectF mCurRect = new RectF();
    protected boolean mIsStartGesture;
    protected boolean mIsTouching;

    protected int mTouchRange = 2;
    private long mSwipeUpStartTimeMs;
    protected boolean mIsShowRecents = false;
    private boolean mIsAppWaitTimeOut = false;
    private boolean mIsRecentAnimationCanceled = false;
    protected ComponentName mRunningTaskComponentName;
    protected int mRunningTaskId;
    private RecentsTopWindowCrop mTopWindowCrop;
    private final RectF mPreRect = new RectF();
    private volatile boolean mIsQuickSwitchMode;
    private boolean mIsLaunchingNewTask = false;
    protected RemoteAnimationTargetCompat[] mNonAppTargets;
    protected long mLastTouchTime;
    protected GlobalGestureDispatcherImpl mGlobalGestureDispatcher;

    @Override
    public void onPrepareRecentsAnimationStart(RecentsAnimationListenerImpl listener) {
        //没有收到启动动画成功的回调，就已经开始超时了
        if (mIsAppWaitTimeOut) {
            // The timeout already fired before the start callback arrived, so the late start is
            // dropped and no clip or target state is rebuilt.
            return;
        }
        if (mTracker != null) {
            mCurRect = mTracker.initCurRect(mCurRect);
            Log.d("MiuiPadHome_GestureModeApp", "onRecentsAnimationStart: " + "mCurRect=" + mCurRect);
        }
        Rect minimizedHomeBounds = listener.mInimizedHomeBounds;
        // In multi-window mode without minimized bounds from the listener, home bounds come from
        // the launcher root view's screen position, with its sides reordered to match the
        // orientation.
        if (minimizedHomeBounds == null && mLauncher != null && mLauncher.isInMultiWindowMode()) {
            int[] location = new int[2];
            View rootView = mLauncher.getRootView();
            rootView.getLocationOnScreen(location);
            int width, height;
            // Width and height are picked by min/max so the rect follows the orientation even if
            // the view still reports the other one; a 1200x2000 view in landscape gives width
            // 2000, height 1200.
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
        // The source stack must be set before its bounds are updated and the animation is
        // prepared, because the source bounds read below come from this state.
        mClipAnimationHelper.updateSourceStack(listener.findRemoteAnimationTargetCompat(
                mRunningTaskId));
        updateSourceStackBounds(listener.mRemoteAnimationTargetSet);
        mClipAnimationHelper.updateHomeStack(minimizedHomeBounds);
        mClipAnimationHelper.prepareAnimation(false);
        mClipAnimationHelper.setNeedSoscMinimizedTranslate(GestureSoscController.getInstance().isMinimized(),
                GestureSoscController.getInstance().isPredictAndCallbackNormalMode());
        // Keeps the starting source bounds; onStartGesture empties this again for each new
        // gesture.
        mPreRect.set(mClipAnimationHelper.getSourceStackBounds());

        Rect targetRect = new Rect();
        // Split or small window in landscape: the target is the source window itself, so the
        // window is not shrunk toward a task card.
        if (DeviceConfig.isInMultiWindowMode() && isLandscapeConsiderKeptPortrait()) {
            //分屏或者小窗且横屏时，目标区域直接使用源窗口区域
            targetRect = new Rect(mClipAnimationHelper.getSourceStackBounds());
        } else if (isRecentsLoaded()) {
            targetRect = mLauncher.getRecentsView().getTaskStackView().getStackAlgorithm().getTaskViewBounds();
            int width, height;
            if (!isLandscapeConsiderKeptPortrait()) {
                width = Math.min(targetRect.width(), targetRect.height());
                height = Math.max(targetRect.width(), targetRect.height());
            } else {
                width = Math.max(targetRect.width(), targetRect.height());
                height = Math.min(targetRect.width(), targetRect.height());
            }
            // The task view's sides are reordered for the orientation, then the recents header
            // height is taken off the bottom so the window lands on the card's thumbnail area.
            targetRect.right = targetRect.left + width;
            targetRect.bottom = targetRect.top + height - mLauncher.getRecentsView().getTaskStackView().getStackAlgorithm().getRecentsTaskViewHeaderHeight();
        }
        // Recents not loaded, or bounds collapsed: falls back to the device rect scaled to half
        // about its center, e.g. 1600x2560 becomes 800x1280 centered.
        if (targetRect.width() <= 0 || targetRect.height() <= 0) {
            Log.d("MiuiPadHome_GestureModeApp", "onRecentsAnimationStart, targetRect is invalidate");
            targetRect.set(0, 0, DeviceConfig.getDeviceWidth(), DeviceConfig.getDeviceHeight());
            com.miui.home.recents.util.Utilities.scaleRectAboutCenter(targetRect, 0.5f);
        }
        Log.d("MiuiPadHome_GestureModeApp", "onRecentsAnimationStart, targetRect=" + targetRect);
        mClipAnimationHelper.updateTargetRect(targetRect);
        // mTracker is dereferenced here without the null check used above, so it must be non-null
        // whenever this point is reached.
        mTracker.setSourceStackBounds(mClipAnimationHelper.getSourceStackBounds());
    }

    protected void updateSourceStackBounds(RemoteAnimationTargetSet targetSet) {
        mClipAnimationHelper.updateSourceStackBounds(targetSet);
    }


    @Override
    public boolean isSupportDockFollowGesture() {
        return !LauncherModeController.isLaptopMode();
    }

    /**
     * Only multi-task targets have a divider; the source of the divider targets depends on
     * platform level and split support, and the result is hidden so it does not show during the
     * gesture.
     */
    protected void onRecentsAnimationStartHandleDockiDivider(RecentsAnimationListenerImpl listener) {
        if (listener.mRemoteAnimationTargetSet.hasMultiTask()) {
            if (Utilities.atLeastAndroidU()) {
                mNonAppTargets = listener.mRemoteAnimationTargetSet.getDockDivider();
            } else if (SoscSplitScreenController.getInstance().isSupportSosc()) {
                mNonAppTargets = SoscSplitScreenController.getInstance().onGoingToRecentsLegacy(listener.mRemoteAnimationTargetSet.unfilteredApps);
            } else {
                mNonAppTargets = SystemUiProxyWrapper.INSTANCE.getNoCreate()
                        .onGoingToRecentsLegacy(listener.mRemoteAnimationTargetSet.unfilteredApps);
            }
            TaskViewUtils.hideDockDivider(mNonAppTargets);
        }
    }

    @Override
    public boolean shouldPerformAppToAppByKeyBoard() {
        return mTracker.isQuickSwitchKeyEventUnconsumed() && RecentsAndFSGestureUtils.isSupportQuickSwitchGesture();
    }

    protected void tryPerformAppToAppAnimByKeyboard() {
        Log.d("MiuiPadHome_GestureModeApp", "performAppToAppAnimByKeyboard, shouldPerformAppToAppByKeyBoard="
                + shouldPerformAppToAppByKeyBoard() + ", isRecentsRemoteAnimStarted()=" + isRecentsRemoteAnimStarted()
                + ", mIsShowRecents=" + mIsShowRecents + ", mLauncher.isStarted=" + mLauncher.isStarted());
        removeGoToNormalStartRunnable();
        // The checks run again on the gesture executor because recents animation start and
        // mIsShowRecents are set asynchronously; the switch only goes ahead once all of them hold.
        TouchInteractionService.GESTURE_EXECUTOR.execute(() -> {
            if (shouldPerformAppToAppByKeyBoard() && isRecentsRemoteAnimStarted() && mIsShowRecents
                    && mLauncher.isStarted()) {
                // The key event is marked consumed before switching so the same key press cannot
                // trigger a second switch.
                mTracker.setQuickSwitchKeyEventUnconsumed(false);
                RecentsModel.getInstance(mContext).setIgnoreTaskSnapshotChanged(false);
                cancelBreakOpenRectFAnim();
                cancelRecentsAnimation();
                performAppToApp(getTaskIndexToSwitch());
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LauncherLifecycleMessage message) {
        // Lifecycle 1 is handled as the launcher having started; the subscription is one-shot and
        // removed before the deferred keyboard switch is retried.
        if (message.getLifecycle() == 1) {
            AsyncTaskExecutorHelper.getEventBus().unregister(this);
            tryPerformAppToAppAnimByKeyboard();
        }
    }

    @Override
    public void startSwitchTaskByKeyboard() {
        if (!isQuickSwitchMode()) {
            // The remote animation already started but mIsShowRecents may still be false, so a
            // second start here would double-start the gesture.
            if (isRecentsRemoteAnimStarted()) {
                //动画是异步的，当进switchApp,但未触发动画时，mIsShowRecents还是false
                return;
            }
            mCurRect = mTracker.saveKeyboardSwitchTaskRectWhenStart();
            // When the launcher is not started yet, waiting for its lifecycle message lets the
            // switch retry later; isRegistered guards against registering twice.
            if (mLauncher != null && !mLauncher.isStarted() &&
                    !AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
                AsyncTaskExecutorHelper.getEventBus().register(this);
            }
            mGlobalGestureDispatcher.dispatchGestureStart(triggerMode());
            startGestureAppMode(true);
            boolean stop = isNeedStopBecauseRecentsRemoteAnimStartFailed();
            Log.w("MiuiPadHome_GestureModeApp", "showRecents stop = " + stop + "\tmIsShowRecents = " + mIsShowRecents + "\tmLauncherNull = " + (mLauncher == null));
            // The switch stops if the remote animation failed, recents is already shown, or there
            // is no launcher or root view to work on.
            if (stop || mIsShowRecents || mLauncher == null || mLauncher.getRootView() == null) {
                return;
            }
            StateManager.Companion.getInstance().sendEvent(new GestureEnterAppHoldEvent(new GestureEnterAppHoldEventInfo(mRunningTaskId)));
            if (mLauncher.getRecentsView().getTaskStackView() != null) {
                mTracker.setRunningTaskIndex(mLauncher.getRecentsView().getTaskStackView().getStackIndexFromTaskId(mRunningTaskId));
            }
            setIsShowRecents(true);
            // Restoring overview is allowed only for a 200 ms window after showing recents, then
            // blocked again.
            LauncherState.OVERVIEW.disableRestore = false;
            mLauncher.getRootView().postDelayed(() -> LauncherState.OVERVIEW.disableRestore = true, 200);
            tryPerformAppToAppAnimByKeyboard();
        } else {
            // 快速切换模式下直接切换到下一个任务
            TouchInteractionService.GESTURE_EXECUTOR.execute(() -> {
                mCurRect = mTracker.getKeyboardSwitchTaskRectWhenStart();
                startGestureQuickSwitchMode();
                // Readiness is cleared before the switch so one readiness serves only one switch.
                setIsReadyToQuickSwitchMode(false);
                mGlobalGestureDispatcher.dispatchGestureStart(triggerMode());
                mTracker.setQuickSwitchKeyEventUnconsumed(false);
                performAppToApp(getTaskIndexToSwitch());
            });
        }
    }

    protected boolean isLandscapeConsiderKeptPortrait() {
        if (mLauncher == null) {
            return false;
        }
        // When recents is kept portrait, the configuration orientation may not change, so the
        // display rotation is used instead.
        return DeviceConfig.isKeepRecentsViewPortrait()
                ? RotationHelper.isLandscapeRotation(mLauncher.getCurrentDisplayRotation())
                : mLauncher.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void onRecentsAnimationCanceled(boolean thumbnailSuccess) {
        mIsRecentAnimationCanceled = true;
        if (mLauncher.isInState(LauncherState.NORMAL)) {
            mTracker.changeAlphaScaleForFsGesture(LauncherState.NORMAL.getShortcutMenuLayerAlpha(), LauncherState.NORMAL.getShortcutMenuLayerScale());
        }
        Log.d("MiuiPadHome_GestureModeApp", "onRecentsAnimationCanceled");
    }

    @Override
    public void onTaskAppeared(RemoteAnimationTargetCompat app) {
        Log.e("MiuiPadHome_GestureModeApp", "onTaskAppeared");
        // Only the task the quick switch is aiming at resets launcher properties; other appearing
        // tasks only finish the launch.
        if (app != null && mTracker.getQuickSwitchTaskId() == app.taskId) {
            resetLauncherProperty(true);
        }
        onTasksAppearedFinished();
    }


    @Override
    public void onTasksAppeared(RemoteAnimationTargetCompat[] apps) {
        TaskViewUtils.showAppearedTaskTargets(apps);
        for (RemoteAnimationTargetCompat app : apps) {
            if (app != null && mTracker.getQuickSwitchTaskId() == app.taskId) {
                resetLauncherProperty(true);
            }
        }
        onTasksAppearedFinished();
        // The divider shown comes from the split path that matches the platform, mirroring the
        // hide done when going to recents.
        RemoteAnimationTargetCompat[] dockDivider = null;
        if (SoscSplitScreenController.getInstance().isSupportSosc()) {
            dockDivider = SoscSplitScreenController.getInstance().onStartingSplitLegacy(apps);
        } else {
            dockDivider = SystemUiProxyWrapper.INSTANCE.getNoCreate().onStartingSplitLegacy(apps);
        }
        TaskViewUtils.showDockDivider(dockDivider);
    }

    @Override
    public boolean onSwitchToScreenshot(Runnable finishAnimationListener) {
        switchToScreenshot(true);
        return true;
    }


    private void onTasksAppearedFinished() {
        removeFinishRunnable();
        StateManager.Companion.getInstance().sendEvent(new TaskLaunchedEvent(new TaskLaunchedEventInfo(isGestureHalf(), mRunningTaskId)));
        // The launching flag is cleared on the main thread; until then isSupportGestureOperation
        // and onStartGesture reject new gestures.
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> setIsLaunchingTask(false));
    }

    protected Rect getFullScreenSizeHomeStackBoundByOrientation() {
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
        // Leaving multi-window resets home bounds to full screen; entering keeps the current ones
        // until the next start callback.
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

        // Quick switch mode always counts as hold, before the tail-hold and slide checks.
        if (isQuickSwitchMode()) {
            return true;
        }

        boolean hoverEnterApp = mTracker.isTailCatcherHold();
        boolean isSlideAction = mTracker.isSlideLeft() || mTracker.isSlideRight();
        // Haptic feedback and the app-hold flag are set only for a hold, not for a sideways slide,
        // though both can enter the hold state.
        if (hoverEnterApp && isAllowToAppHoldState()) {
            mTracker.setAppHold(hoverEnterApp);
            if (mLauncher != null && mLauncher.getRootView() != null) {
                HapticFeedbackCompat.getInstance().performEnterRecent(mLauncher.getRootView());
            }
        }
        return (hoverEnterApp || isSlideAction) && isAllowToAppHoldState();
    }

    private boolean isAllowToAppHoldState() {
        // Hold needs the top crop not already holding and the remote animation started.
        return (mTopWindowCrop == null || !mTopWindowCrop.isInHoldState()) && isRecentsRemoteAnimStarted();
    }

    @Override
    public boolean isForbidUpdateTaskView() {
        return mTopWindowCrop != null && mTopWindowCrop.isInHoldState();
    }

    @Override
    public boolean isSupportGestureOperation(float x, float y, MotionEvent event, int pointerIndex) {
        // 三指左右滑动不交给本模式处理
        if (GestureOperationHelper.isThreePointerSwipeLeftOrRightInScreen(event, pointerIndex)) {
            return false;
        }
        // Gestures are blocked while a task launch is running, and for a short time after leaving
        // small window mode when the running app is the last small window package.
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
        // Touchpad gestures with more than two pointers test y shifted up by the bottom region
        // height, so they count as starting in the bottom region.
        if (mTracker != null && mTracker.isMotionEventFromTouchPad(event) && event.getPointerCount() > 2) {
            return super.isSupportGestureOperation(x, y - GestureOperationHelper.sBottomRegionHeight, event, pointerIndex);
        }
        // A swipe during the app dock animation is handed to the state manager as an AppDockSwipe
        // event instead of starting this gesture.
        if (StateManager.Companion.getInstance().isAppDockAnim()) {
            StateManager.Companion.getInstance().sendEvent(new AppDockSwipe());
            Log.d("MiuiPadHome_GestureModeApp", "isSupportGestureOperation: is app dock anim");
            return false;
        }
        return super.isSupportGestureOperation(x, y, event, pointerIndex);
    }

    @Override
    public void onStartGesture() {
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
        // Without running task info there is nothing to animate, so the start stops before any
        // gesture state is set.
        if (mRunningTaskInfo == null) {
            Log.e("MiuiPadHome_GestureModeApp", "onStartGesture: start gesture failed, because mRunningTaskInfo is null");
            return;
        }
        if (mLauncher != null && !DeviceConfig.isInHalfSoscSplitMode()) {
            mLauncher.disableChangeSplitRatioOnce();
        }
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
        // Quick switch mode is left only when no window animation or recents transition is still
        // running; otherwise the new gesture continues the switch.
        if (isQuickSwitchMode()) {
            if (!StateManager.Companion.getInstance().isWindowAnimRunning() && !StateManager.Companion.getInstance().hasRecentTransition()) {
                mIsQuickSwitchMode = false;
                mTracker.setIsReadyToQuickSwitchMode(false);
            }
            // A stale cancel flag is cleared once no remote animation is running, so the new
            // gesture is not treated as canceled.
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
        // A mistake touch triggers only when more than 2000 ms passed since the last touch.
        return isMistakeTouch()
                && SystemClock.uptimeMillis() - mLastTouchTime > 2000L;
    }
}
