package com.miui.home.recents;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Trace;
import android.util.Log;
import android.view.WindowManager;

import com.android.systemui.shared.recents.model.Task;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.RecentsAndFSGestureUtils;
import com.miui.home.launcher.anim.LaunchAppAndBackHomeAnimTarget;
import com.miui.home.launcher.common.BackgroundThread;
import com.miui.home.launcher.util.UiThreadHelper;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.recents.anim.ConnectAnimManager;
import com.miui.home.recents.anim.StateManager;
import com.miui.home.recents.anim.TaskViewParamsInfo;
import com.miui.home.recents.event.GestureAppMoveEvent;
import com.miui.home.recents.event.GestureAppMoveEventInfo;
import com.miui.home.recents.messages.FsGestureEnterRecentsCompleteEvent;
import com.miui.home.recents.util.RectFSpringAnim;
import com.miui.home.recents.util.TraceUtils;
import com.miui.home.recents.views.RecentsTopWindowCrop;
import com.miui.home.recents.views.TaskView;
import com.miui.home.recents.views.TaskViewTransform;
import java.util.ArrayList;

public class GestureModeApp extends GestureMode implements RecentsAnimationListenerImpl.SwipeAnimationListener {

    protected RectF mCurRect = new RectF();
    protected RectF mRotationCurRect = new RectF();
    protected boolean mIsShowRecents = false;
    protected boolean mIsAppHandleGesture = false;
    protected boolean mIsStartGesture;
    protected ComponentName mRunningTaskComponentName;
    protected int mRunningTaskId;
    protected int mRunningTaskUserId;
    protected WindowManager mWindowManager;
    private Handler mSmallWindowCropHandler;
    protected RecentsAnimationListenerImpl mRecentsAnimationListenerImpl;
    private volatile boolean mIsFirstRecentsMove = false;
    private boolean mIsDarkMode;
    private Runnable switchToScreenshotRunnable = () -> {
        switchToScreenshot();
        Log.i("MiuiPadHome_GestureModeApp", "onRecentsAnimationStart before send MSG_ON_RECENT_ANIM_START");
    };
    private RecentsTopWindowCrop mTopWindowCrop;
    private enum QueryTaskSupportSmallWindowState{
        IDLE, RUNNING, FINISH
    }
    private QueryTaskSupportSmallWindowState mQueryTaskSupportSmallWindowState =
            QueryTaskSupportSmallWindowState.IDLE;
    private boolean mIsSupportPushAppEnterWorldCirculate;
    private volatile boolean mIsQuickSwitchMode;

    public boolean isForceAppModeToHome() {
        return mTracker != null && mTracker.getIsAnimatingToLauncher();
    }

    public boolean isForceAppModeToRecents() {
        return mTracker != null && mTracker.getIsAnimatingToRecents();
    }

    /**
     * Removing the runnable first keeps at most one copy pending, so repeated calls push the 150
     * ms delay back instead of stacking runs.
     */
    private void postGoToNormalStartRunnable(){
        removeGoToNormalStartRunnable();
        TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler().
                postDelayed(mGoToNormalStartRunnable, 150L);
    }

    private void removeGoToNormalStartRunnable(){
        TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler().
                removeCallbacks(mGoToNormalStartRunnable);
    }

    protected void beforeStartAppToHomeAnim(){}

    protected void beforeStartAppToRecentsAnim(){}

    protected void beforeStartAppToAppAnim(){}

    @Override
    public void modifyTransformVisible(ArrayList<TaskViewTransform> transformList) {
        // Transforms are changed only once recents is loaded and either a gesture is in progress
        // or a keyboard app-to-app switch applies.
        if (isRecentsLoaded() && (mIsStartGesture || shouldPerformAppToAppByKeyBoard())) {
            Log.d("MiuiPadHome_GestureModeApp", "modifyTransformVisible");
            this.mTracker.modifyTransformVisible(transformList, 3, getQuickSwitchOrRunningTaskIndex());
        }
    }

    protected int getQuickSwitchOrRunningTaskIndex() {
        // In quick-switch mode, indices refer to the quick-switch task rather than the running
        // task.
        return isQuickSwitchMode() ? this.mTracker.getQuickSwitchTaskIndex() : this.mTracker.getRunningTaskIndex();
    }

    protected ActivityManager.RunningTaskInfo getForegroundFullScreenTask() {
        RecentsModel recentsModel = RecentsModel.getInstance(this.mContext);
        return recentsModel.getVisibleTaskIgnoreHome();
    }

    protected void onAppModeGestureEnd() {
        this.mIsStartGesture = false;
    }

    /**
     * A null rect, or one whose width or height is NaN, counts as invalid.
     */
    private boolean isInvalidRectF(RectF targetRectF) {
        return targetRectF == null
                || Float.isNaN(targetRectF.width())
                || Float.isNaN(targetRectF.height());
    }

    protected boolean isNotifyDock() {
        return true;
    }
    public void finish(boolean toRecents, Runnable onFinishComplete) {
        finish(toRecents, onFinishComplete, false);
    }

    /**
     * With sendUserLeaveHint set, SystemUI is notified only if its proxy already exists.
     * getNoCreate does not create it. Without a listener, finishing does nothing and
     * onFinishComplete is never run.
     */
    public void finish(boolean toRecents, Runnable onFinishComplete, boolean sendUserLeaveHint) {
        Log.d("MiuiPadHome_GestureModeApp", "finish: toRecents=" + toRecents + "   sendUserLeaveHint=" + sendUserLeaveHint);
        if (sendUserLeaveHint) {
            SystemUiProxyWrapper systemUiProxy = SystemUiProxyWrapper.INSTANCE.getNoCreate();
            if (systemUiProxy != null) {
                systemUiProxy.notifySwipeToHomeFinished();
            }
        }
        RecentsAnimationListenerImpl recentsAnimationListenerImpl = this.mRecentsAnimationListenerImpl;
        if (recentsAnimationListenerImpl != null) {
            recentsAnimationListenerImpl.finishController(toRecents, onFinishComplete, sendUserLeaveHint);
        }
    }

    @Override
    public void onRecentsContainerTouchDown() {
    }

    public boolean isReadyToQuickSwitchMode() {
        Log.d("MiuiPadHome_GestureModeApp", "isReadyToQuickSwitch11Mode: 1");
        if (this.mTracker == null) {
            Log.d("MiuiPadHome_GestureModeApp", "isReadyToQuickSwitch11Mode: 2");
            return false;
        }
        return this.mTracker.getIsReadyToQuickSwitchMode();
    }

    public void setIsReadyToQuickSwitchMode(boolean isReadyToQuickSwitchMode) {
        if (this.mTracker == null) {
            return;
        }
        this.mTracker.setIsReadyToQuickSwitchMode(isReadyToQuickSwitchMode);
    }

    public boolean isQuickSwitchMode() {
        return mIsQuickSwitchMode;
    }

    public void setIsQuickSwitchMode(boolean quickSwitchMode) {
        mIsQuickSwitchMode = quickSwitchMode;
    }

    public boolean isSupportQuickSwitchGesture() {
        return true;
    }

    public void actionMoveQuickSwitchTaskHold() {
        Log.d("MiuiPadHome_GestureModeApp", "actionMoveQuickSwitchTaskHold11");
        mCurRect = this.mTracker.getCurRect();
        updateQuickSwitchTaskHold();
        updateSysUiFlags(this.mTracker.getPer(), getCurrentPositionTaskIndex());
    }

    /**
     * While quick-switching, the quick-switch task index is used both as the target position and
     * as the running-task index. Tracker progress serves as both gesture progress and running-task
     * fullscreen progress.
     */
    private void updateQuickSwitchTaskHold() {
        calculateRotationRect(mCurRect);
        // mIsFirstRecentsMove is volatile and set elsewhere. Clearing it here makes sure the async
        // trace section opens only once per remote recents animation.
        if (isRecentsRemoteAnimStarted() && mIsFirstRecentsMove) {
            Trace.beginAsyncSection("onRecentsAnimationPlaying", 0);
            mIsFirstRecentsMove = false;
        }

        StateManager stateManager = StateManager.Companion.getInstance();
        float per = mTracker.getPer();
        int rotation = mLauncher.getCurrentDisplayRotation();
        int homeRotation = mTracker.getHomeRotation();
        RectF targetRectF = mRotationCurRect;
        int targetPosition = mTracker.getQuickSwitchTaskIndex();

        float xGap = mTracker.getHorizontalGap();
        float damping = mTracker.calculateDamping();
        float response = mTracker.calculateResponse();
        float curTaskRadius = mTracker.getCurTaskRadius();
        float curTaskFullscreenProgress = mTracker.getCurTaskFullscreenProgress();
        int runningTaskIndex = mTracker.getQuickSwitchTaskIndex();
        float runningTaskFullscreenProgress = mTracker.getPer();
        int runningTaskId = mRunningTaskId;
        boolean keyboardEventTracker = mTracker.isKeyboardEventTracker();
        TaskViewParamsInfo taskViewParamsInfo = new TaskViewParamsInfo(targetRectF,
                targetPosition,
                xGap,
                false,
                true,
                damping,
                response,
                false, null, curTaskRadius, curTaskFullscreenProgress, true, runningTaskIndex,
                runningTaskFullscreenProgress, 5,
                runningTaskId, keyboardEventTracker, new float[]{-1f, -1f, -1f, -1f});
        int launchPosition = getLaunchPositionByTouchRange();
        boolean half = isGestureHalf();
        GestureAppMoveEventInfo info = new GestureAppMoveEventInfo(per,
                1f,
                true,
                rotation,
                homeRotation,
                taskViewParamsInfo,
                launchPosition,
                half);
        stateManager.sendEvent(new GestureAppMoveEvent(info));
    }

    /**
     * Created lazily on first use, on the background UI looper, so all crop work stays off the
     * main thread. The null check is not synchronized, so first use is expected from a single
     * thread.
     */
    public Handler getTopWindowCropHandler() {
        if (mSmallWindowCropHandler == null) {
            mSmallWindowCropHandler = new SmallWindowCropHandler(UiThreadHelper.getBackgroundLooper());
        }
        return mSmallWindowCropHandler;
    }

    private void updateTopWindowCropConfiguration() {
        if (mTopWindowCrop != null) {
            mTopWindowCrop.updateTopWindowConfiguration();
        }
    }

    private void resetTopWindowCrop(){
        if (mTopWindowCrop != null) {
            mTopWindowCrop.resetTopWindowCrop();
        }
    }

    /**
     * Runs on the crop handler's background looper. The crop window is set up at most once per
     * gesture. Moving the state to FINISH stops any retry even when world-circulate is
     * unsupported. While in multi-window mode the state stays IDLE, so a later move can still set
     * it up.
     */
    private void initAndUpdateTopWindowCrop(MotionEventPosition smallWindowPos) {
        if (!isTopWindowInit() && mLauncher != null && mRunningTaskComponentName != null && !isQuickSwitchMode()
                && shouldInitTopWindowCrop() && mQueryTaskSupportSmallWindowState == QueryTaskSupportSmallWindowState.IDLE) {
            if (!DeviceConfig.isInMultiWindowMode()) {
                checkTopWindowCrop();
                if (mIsSupportPushAppEnterWorldCirculate) {
                    initTopWindowCrop();
                }
                mQueryTaskSupportSmallWindowState = QueryTaskSupportSmallWindowState.FINISH;
            }
        } else if (isTopWindowInit() ){
            mTopWindowCrop.updateState(smallWindowPos.rawX, smallWindowPos.rawY, mTracker.getVelocity());
        }
    }

    /**
     * addView is skipped when the view is already attached. A failed add is only logged, and
     * initTopWindowCrop is still called on the view afterwards.
     */
    private void initTopWindowCrop() {
        Log.d("MiuiPadHome_GestureModeApp", "initTopWindowCrop");
        try {
            if (!mTopWindowCrop.isAttachedToWindow()) {
                Log.d("MiuiPadHome_GestureModeApp", "initSmallWindowCrop    addView");
                mWindowManager.addView(mTopWindowCrop, mTopWindowCrop.getLayoutParamForWindow());
            }
        } catch (Exception e) {
            Log.w("MiuiPadHome_GestureModeApp", "initTopWindowCrop error", e);
        }
        // Screen width and height are truncated to int. The mini-small-window and world-circulate
        // checks are evaluated here, against the running task captured for this gesture.
        mTopWindowCrop.initTopWindowCrop(DeviceConfig.isScreenOrientationLandscape(),
                (int) mTracker.getScreenWidth(),
                (int)mTracker.getScreenHeight(), RecentsAndFSGestureUtils.canTaskEnterMiniSmallWindow(mContext, mRunningTaskInfo, mRunningTaskComponentName.getPackageName(),
                        mRunningTaskId, mRunningTaskUserId), RecentsAndFSGestureUtils.canTaskEnterWorldcirculate(mRunningTaskInfo, mRunningTaskComponentName.getPackageName(), mRunningTaskId));
    }

    public boolean supportTopWindowCrop(){
        return false;
    }

    /**
     * Set-up needs a single pointer and either an app hold or progress past 0.4. It is skipped
     * while the app itself handles the gesture or recents is disabled.
     */
    private boolean shouldInitTopWindowCrop(){
        return mTracker.getPointerCount() == 1 && (mTracker.isAppHold() || mTracker.getPer() > 0.4f)
                && !mIsAppHandleGesture && !isRecentsDisabled();
    }

    private boolean isTopWindowInit() {
        return mTopWindowCrop != null && mTopWindowCrop.isInit();
    }

    /**
     * Messages of type 3 exit the crop window and carry mRemoveTopViewRunnable. Clearing every
     * message and callback would drop that removal, so it is posted again on its own whenever one
     * was pending.
     */
    private void removeAllTopWindowMessages() {
        Log.d("MiuiPadHome_GestureModeApp", "removeAllSmallWindowMessages");
        boolean hasMsg = getTopWindowCropHandler().hasMessages(3);
        // A null token removes every pending callback and message on this handler, not only those
        // with one token.
        getTopWindowCropHandler().removeCallbacksAndMessages(null);
        if (hasMsg) {
            getTopWindowCropHandler().post(() -> mRemoveTopViewRunnable.run());
        }
    }

    private void exitTopWindowCrop() {
        Log.d("MiuiPadHome_GestureModeApp", "exitSmallWindowCrop");
        if (!isTopWindowInit()) {
            return;
        }
        mTopWindowCrop.exitTopWindowCrop(mRemoveTopViewRunnable);
    }

    // Clamps the offset to the range [-1, 1].
    protected int handleIndexOffset(int indexOffset) {
        if (indexOffset > 1) {
            return 1;
        }
        if (indexOffset < -1) {
            return -1;
        }
        return indexOffset;
    }

    public boolean isAllowEnterToRecents() {
        return true;
    }


    @Override
    public boolean isHandleKeyboardInputEvent() {
        return true;
    }

    private void startTopWindow() {
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            LaunchAppAndBackHomeAnimTarget animTarget =
                    ConnectAnimManager.getInstance().getRemoteAnimTarget();
            if (animTarget != null) {
                animTarget.onEnterHomeAnimFinish();
            }
        });
        // startTopWindow runs on the crop handler thread. Only the remote-anim callback is moved
        // to the main thread.
        mTopWindowCrop.startTopWindow(mCurRect, mRunningTaskInfo);
}

    @Override
    public void onConfigurationChanged(int changes, boolean isDarkMode) {
        // Only the stored dark-mode flag changes here. No view is refreshed.
        if (this.mIsDarkMode != isDarkMode) {
            this.mIsDarkMode = isDarkMode;
        }
    }

    /**
     * A null rect is ignored. Otherwise the values are copied into the existing mCurRect rather
     * than replacing the reference, so holders of mCurRect see the update. The rotated rect is
     * then recomputed.
     */
    public void updateCurrentRect(RectF currentRect) {
        if (currentRect == null) {
            return;
        }
        if (this.mCurRect == null) {
            this.mCurRect = currentRect;
        } else {
            this.mCurRect.set(currentRect);
        }
        calculateRotationRect(this.mCurRect);
    }

    /**
     * Left maps to 1 and right to -1. Left is checked first, so it wins when both report true.
     * Neither gives 0.
     */
    protected int getDirectionByOffset() {
        int direction = 0;
        if (this.mTracker.isLeftDirection()) {
            direction = 1;
        } else if (this.mTracker.isRightDirection()) {
            direction = -1;
        }
        return direction;
    }

    public void abortTransition() {
        performAppToHome();
    }

    public void setPipAnimationTypeToAlpha() {
        SystemUiProxyWrapper systemUiProxyWrapper = SystemUiProxyWrapper.INSTANCE.getNoCreate();
        if (systemUiProxyWrapper != null) {
            systemUiProxyWrapper.setPipAnimationTypeToAlpha();
        }
    }

    protected int getLaunchPositionByTouchRange() {
        return 1;
    }

    protected void fixSplitState(){}

    /**
     * Home system-UI flags take over once progress exceeds about 0.15. For example, 0.2 uses home
     * flags and 0.1 does not.
     */
    private boolean useHomeSysUiFlags(float per) {
        return per > 0.14999998F;
    }
    protected void setTargetSingleAppBoundsLeft(Task task){}

    protected void setTargetSingleAppBoundsRight(Task task){}

    @Override
    public boolean isSupportChangeToHoldState() {
        return true;
    }

    /**
     * Marks the tracker as animating to recents for the whole span from start to end. Cancel does
     * not clear that flag; it only restores the PiP animation type and the task view.
     */
    private class AppToRecentsAnimatorListenerAdapter implements RectFSpringAnim.RectFSpringAnimListener {
        private TaskView runningTaskView;

        @Override
        public void onAnimationStart(RectFSpringAnim anim) {
            setPauseAdvanced(false);
            TraceUtils.beginSection("MHWAnimation#  AppToRecentsAnimFromGesture  # performAppToRecents:GestureModeApp");
            mTracker.setIsAnimatingToRecents(true);
            LaunchAppAndBackHomeAnimTarget animTarget =
                    ConnectAnimManager.getInstance().getRemoteAnimTarget();
            if (animTarget != null) {
                animTarget.onEnterHomeAnimFinish();
            }
        }

        @Override
        public void onAnimationCancel(RectFSpringAnim anim) {
            TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
                setPipAnimationTypeToAlpha();
                showRunningTaskView();
            });
        }

        /**
         * Any pending delayed screenshot switch is removed before switching now, so it cannot run
         * again after the animation ends. The completion event is posted before the trace section
         * closes.
         */
        @Override
        public void onAnimationEnd(RectFSpringAnim anim) {
            mTracker.setIsAnimatingToRecents(false);
            TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
                setPipAnimationTypeToAlpha();
                showRunningTaskView();
            });
            BackgroundThread.removeCallbacks(switchToScreenshotRunnable);
            switchToScreenshot(true);
            AsyncTaskExecutorHelper.getEventBus().post(new FsGestureEnterRecentsCompleteEvent());
            TraceUtils.endSection();
        }

        /**
         * The header translation is reset to 0 and alpha to 1, and the running task is unhidden in
         * RecentsView. Every step is null-guarded, so this works even when no task view was
         * recorded.
         */
        private void showRunningTaskView() {
            if (runningTaskView != null) {
                runningTaskView.setHeaderTranslationAndAlpha(0, 0, 1);
            }
            if (mLauncher != null && mLauncher.getRecentsView() != null) {
                mLauncher.getRecentsView().setRunningTaskHidden(mRunningTaskId, false);
            }
        }
    }

    /**
     * Raw screen coordinates of a move, passed as message.obj to the crop handler.
     */
    class MotionEventPosition{
        float rawX;
        float rawY;
    }

    /**
     * Message codes: 1 resets, 2 sets up or updates from a MotionEventPosition, 3 exits, 4 starts
     * the top window, 5 updates configuration. 259 shows recents if not yet shown, then cancels to
     * the drag animation and resets task views to their initial position.
     */
    public class SmallWindowCropHandler extends Handler {
        public SmallWindowCropHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 2:
                    // For code 2, message.obj must be a MotionEventPosition. Any other type throws
                    // ClassCastException.
                    initAndUpdateTopWindowCrop((MotionEventPosition) message.obj);
                    break;
                case 1:
                    resetTopWindowCrop();
                    break;
                case 4:
                    startTopWindow();
                    break;
                case 3:
                    exitTopWindowCrop();
                    break;
                case 5:
                    updateTopWindowCropConfiguration();
                    break;
                case 259:
                    if (!mIsShowRecents) {
                        showRecents();
                    }
                    cancelAnimToDragAnim();
                    updateTaskViewToInitPosition(true);
                    break;
            }
        }
    }
}
