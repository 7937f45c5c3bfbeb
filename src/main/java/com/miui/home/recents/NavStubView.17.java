package com.miui.home.recents;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.sosc.SoscSplitScreenController;
import com.android.systemui.shared.recents.utilities.CornerRadii;
import com.miui.home.common.animate.LaunchAppAndBackHomeAnimTarget;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.hapticfeedback.HapticFeedbackCompat;
import com.miui.home.common.utils.DeviceTypeUtils;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.RecentsAndFSGestureUtils;
import com.miui.home.launcher.anim.DynamicIslandAnimInterruptHelper;
import com.miui.home.launcher.util.SmallWindowConfig;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.recents.anim.ConnectAnimManager;
import com.miui.home.recents.anim.RectFParams;
import com.miui.home.recents.anim.StateManager;
import com.miui.home.recents.anim.TaskViewParamsInfo;
import com.miui.home.recents.anim.TaskViewsParams;
import com.miui.home.recents.anim.windowanim.WindowAnimListener;
import com.miui.home.recents.event.EnterTopWindowHoldStateEvent;
import com.miui.home.recents.event.EnterTopWindowHoldStateEventInfo;
import com.miui.home.recents.event.ExitTopWindowHoldStateEvent;
import com.miui.home.recents.messages.FsGestureEnterRecentsCompleteEvent;
import com.miui.home.recents.util.RectFSpringAnim;
import com.miui.home.recents.util.TraceUtils;
import com.miui.home.recents.views.RecentsView;
import com.miui.home.recents.views.SmallWindowCrop;
import com.miui.home.recents.views.TaskView;
import com.miui.home.smallwindow.SmallWindowStateHelper;
import java.util.Optional;

import miuix.device.DeviceUtils;

public class NavStubView extends FrameLayout implements RecentsAnimationListenerImpl.SwipeAnimationListener,
        SmallWindowStateHelper.SmallWindowStateCallback, GestureSoscController.GestureSoscListener {
    public static final String TAG;
    private boolean mIsAppHandleGesture;
    boolean mIsAppHold;
    private int mWindowMode;
    private int mTouchRange = 2;
    private float mSplitRatioBeforeHold = -1;
    private BaseLauncher mLauncher;
    private TaskView mRunningTaskView;
    private ActivityManager.RunningTaskInfo mRunningTaskInfo;
    private ComponentName mRunningTaskComponentName;
    private int mRunningTaskId;
    private int mRunningTaskUserId;
    private int mRunningTaskIndex;
    private SmallWindowCrop mSmallWindowCrop;
    private RecentsAnimationListenerImpl mRecentsAnimationListenerImpl;
    private float mHorizontalGap = 35.0F;
    private RectF mCurRect = new RectF();// 每帧的坐标尺寸位置
    private float mDimAlpha;
    private MotionEvent mDownEvent;
    private boolean mPendingResetStatus;
    private int mCurrAction = -1;
    private final FsGestureEnterRecentsCompleteEvent mCompleteEvent = new FsGestureEnterRecentsCompleteEvent();

    private volatile boolean mIsGestureStarted;
    private GestureHomeCalculator mCalculator;

    enum ModeGesture {
        IDLE, APP_MODE_GESTURE, HALF_APP_MODE_GESTURE, HOME_MODE_GESTURE
    }

    private long mSystemUiFlags = 0;

    private RectFSpringAnim mAppToHomeAnim2 = new RectFSpringAnim();
    private volatile boolean isSupportSmallWindow = false;

    Runnable mHalfAppEnterRecentsRunnale = new Runnable() {
        @Override
        public void run() {
        }
    };
    private int mScreenWidth;
    private int mScreenHeight;
    private final H mHandler;
    
    public void setLauncher(BaseLauncher launcher) {
        mLauncher = launcher;
        // A null launcher also drops the crop, so the crop helpers, which all check for null,
        // become no-ops until setTopWindowCrop runs again. The exception is created only to log
        // the caller's stack.
        if (null == launcher) {
            Log.d(TAG, "setLauncher null", new Exception());
            mSmallWindowCrop = null;
        }
    }

    private void updateSmallWindowCrop(float x, float y, boolean supportBack) {
        // The crop is set up only once per gesture, in window mode 2, outside multi-window, when a
        // valid surface exists and shouldInitTopWindowCrop agrees. After that, every later call
        // just updates it.
        if (!isTopWindowInit() && mLauncher != null && mWindowMode == 2
                && shouldInitTopWindowCrop() && !DeviceConfigs.isInMultiWindowMode()
                && StateManager.Companion.getInstance().hasValidSurface()) {
            // The extra checks are applied only when the crop is first set up. Once it is
            // initialized, updates continue even if small-window support changes in the middle of
            // the gesture.
            if (isSupportSmallWindow && isSupportSmallWindowByRotation() && mCalculator.isBottomPositionGesture()) {
                initTopWindowCrop();
                updateTopWindowCrop(x, y, supportBack);
            }
        } else if (isTopWindowInit()) {
            updateTopWindowCrop(x, y, supportBack);
        }
    }

    private boolean hasTopWindowCrop() {
        return !DeviceUtils.isMiuiLiteV2()
                && RecentsAndFSGestureUtils.canTaskEnterMiniSmallWindow(getContext(), mRunningTaskInfo,
                        mRunningTaskComponentName.getPackageName(), mRunningTaskId, mRunningTaskUserId)
                && SmallWindowConfig.isSupportSmallWindow();
    }

    private boolean isSupportSmallWindowByRotation() {
        int homeRotation = getHomeRotation();
        int displayRotation = mLauncher.getCurrentDisplayRotation();
        Log.d(TAG, "isSupportByRotation: homeRotation= " + homeRotation + "; displayRotation= "
                + displayRotation);
        // Only fold devices in large-screen mode compare rotations. A mismatch between home and
        // display rotation means the app forces an orientation, and such apps get no small window.
        if (DeviceTypeUtils.isFoldDevice() && Application.getInstance().isInFoldLargeScreenMode()) {
            if (displayRotation == Surface.ROTATION_0 && homeRotation != Surface.ROTATION_0) {
                Log.d(TAG, "isSupportByRotation: Applications that force vertical screens do not support");
                return false;
            } else if (displayRotation != Surface.ROTATION_0 && homeRotation == Surface.ROTATION_0) {
                Log.d(TAG, "isSupportByRotation: Applications that force horizontal screens do not support");
                return false;
            }
        }
        return true;
    }

    private void initTopWindowCrop() {
        Log.d(TAG, "NavStubView::initTopWindowCrop");
        if (mSmallWindowCrop == null) {
            return;
        }
        mSmallWindowCrop.setVisibility(View.VISIBLE);
        mSmallWindowCrop.initTopWindowCrop(isLandscapeVisually(), mScreenWidth, mScreenHeight);
    }

    private boolean shouldInitTopWindowCrop() {
        // Setting up the crop needs the recents remote animation to be running, and either a hold
        // or more than 40% gesture progress. It is refused when the app handles the gesture itself
        // or when recents is disabled.
        return isRecentsRemoteAnimStarted() && (mIsAppHold || mCalculator.getPer() > 0.4F) && !mIsAppHandleGesture && !isRecentsDisabled();
    }

    private boolean isTopWindowInit() {
        return mSmallWindowCrop != null && mSmallWindowCrop.isInit();
    }

    private void updateTopWindowCrop(float x, float y, boolean supportBack) {
        if (mSmallWindowCrop == null) {
            return;
        }
        PointF velocity = mCalculator.getVelocity();
        int state = mSmallWindowCrop.updateState(x, y, (float) Math.hypot(velocity.x, velocity.y), supportBack);
        Log.d(TAG, "updateTopWindowCrop state= " + state);
        // An updateState result of 1 enters the hold state and 0 exits it. Any other value leaves
        // the state as it is. Both changes go through the handler, so the event reaches
        // StateManager on the handler's thread and not inside the touch callback.
        if (state == 1) {
            // enter the top window hold state
            mHandler.sendMessage(mHandler.obtainMessage(259));
        } else if (state == 0) {
            // exit the top window hold state
            mHandler.sendMessage(mHandler.obtainMessage(270));
        }
    }

    private void resetTopWindowCrop() {
        Log.d(TAG, "NavStubView::resetTopWindowCrop");
        if (mSmallWindowCrop != null) {
            mSmallWindowCrop.resetTopWindowCrop();
        }
    }

    private void exitTopWindowCrop() {
        Log.d(TAG, "NavStubView::exitTopWindowCrop");
        if (mSmallWindowCrop != null) {
            mSmallWindowCrop.exitTopWindowCrop();
        }
    }

    private boolean isStartTopWindow() {
        // The hold state is read only after the crop reports that it is initialized. The null
        // check repeats the one already inside isTopWindowInit.
        return isTopWindowInit() && mSmallWindowCrop != null && mSmallWindowCrop.isInHoldState();
    }

    private void startTopWindow(ActivityManager.RunningTaskInfo runningTaskInfo) {
        if (mSmallWindowCrop == null) {
            return;
        }
        Log.d(TAG, "NavStubView::startTopWindow = " + mSmallWindowCrop.isInHoldState());
        mSmallWindowCrop.startTopWindow(mSmallWindowCrop.getCurrentApp(), runningTaskInfo);
    }

    private void notifyAccessibilityButtonClicked(int displayId) {
        MiuiSystemUiProxyWrapper.INSTANCE.notifyAccessibilityButtonClicked(displayId);
    }

    private void notifyAccessibilityButtonLongClicked() {
        MiuiSystemUiProxyWrapper.INSTANCE.notifyAccessibilityButtonLongClicked();
    }

    private boolean isAccessibilityMenuAvailable() {
        // These bit masks read mSystemUiFlags: 0x10 means the accessibility menu is available,
        // 0x20 the shortcut, 0x80 overview disabled and 0x100 home disabled.
        return (mSystemUiFlags & 0x10L) != 0;
    }

    private boolean isAccessibilityMenuShortcutAvailable() {
        return (mSystemUiFlags & 0x20L) != 0;
    }

    public boolean isHomeDisabled() {
        return (mSystemUiFlags & 0x100L) != 0;
    }

    public boolean isOverviewDisabled() {
        return (mSystemUiFlags & 0x80L) != 0;
    }

    private void setTopWindowCrop() {
        mSmallWindowCrop = mLauncher.getSmallWindow();
    }

    public void clearWhenLauncherDestroy() {
        mRunningTaskView = null;
    }

    public RectFSpringAnim getAppToHomeAnim2() {
        return mAppToHomeAnim2;
    }

    public void updateCurrentRect(RectF rect) {
        if (rect == null) {
            return;
        }
        // The incoming rect is adopted only when no current rect exists. Otherwise its values are
        // copied in, so the caller's object is never rotated in place once mCurRect exists.
        if (mCurRect == null) {
            mCurRect = rect;
        } else {
            mCurRect.set(rect);
        }
        calculateRotationRect(mCurRect);
    }

    public float getDimAlpha() {
        return mDimAlpha;
    }

    public void setPipAnimationTypeToAlpha() {
        MiuiSystemUiProxyWrapper.INSTANCE.setPipAnimationTypeToAlpha();
    }

    public int getScreenWidth() {
        return mScreenWidth;
    }

    public int getScreenHeight() {
        return mScreenHeight;
    }

    protected void resetSplitRatioBeforeHold() {
        // -1 means no split ratio was recorded before the hold.
        mSplitRatioBeforeHold = -1;
    }

    public float getSplitRatioBeforeHold() {
        return mSplitRatioBeforeHold;
    }

    private void exitFreeFormWindowIfNeeded() {
    }

    private boolean ignoreTouchPosition(int touchedPosition, int mode) {
        // Touch position 2 is ignored only in mode 1.
        return touchedPosition == 2 && mode == 1;
    }

    public static boolean isQuickSwitchInsidePairDirectionLeft(int orientation, int quickSwitch) {
        return orientation == 1 && quickSwitch == 1;
    }

    public static boolean isQuickSwitchInsidePairDirectionRight(int orientation, int quickSwitch) {
        return orientation == -1 && quickSwitch == -1;
    }

    private boolean useHomeSysUiFlags(float per) {
        // Home system UI flags apply once progress passes about 0.15.
        return per > 0.14999998F;
    }

    class HalfAppToRecentsInHalfSplitAnimatorListenerAdapter implements WindowAnimListener<RectFParams> {
        @Override
        public void onSurfaceEnd(Object currentParams) {
            enableChangeSplitRatio();
            setIsAnimatingToRecents(false);

            // The header reset, the unhiding and the clearing of mRunningTaskView all run together
            // on the main thread. The follow-up runnable is posted 20 ms later on the same
            // handler, so it runs after the unhide.
            TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
                if (mRunningTaskView != null) {
                    mRunningTaskView.setHeaderTranslationAndAlpha(0, 0, 1f);
                }
                mLauncher.getRecentsView().setRunningTaskHidden(mRunningTaskId, false);
                TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler().postDelayed(mHalfAppEnterRecentsRunnale, 20);
                mRunningTaskView = null;
            });

            AsyncTaskExecutorHelper.getEventBus().post(mCompleteEvent);
            mLauncher.onLaunchActivityProcessEnd();
            onHalfAppModeGestureEnd();
        }

        @Override
        public void onAnimationCancel(Object currentParams) {
            // Split-ratio changes are re-enabled on cancel as well as on end, so an interrupted
            // animation does not leave them locked.
            enableChangeSplitRatio();
        }
    }

    class HalfAppToRecentsAnimatorListenerAdapter implements WindowAnimListener<RectFParams> {

        @Override
        public void onSurfaceEnd(Object currentParams) {
            setIsAnimatingToRecents(false);

            TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
                if (mRunningTaskView != null) {
                    mRunningTaskView.setHeaderTranslationAndAlpha(0, 0, 1f);
                }
                mLauncher.getRecentsView().setRunningTaskHidden(mRunningTaskId, false);
                TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler().postDelayed(mHalfAppEnterRecentsRunnale, 20);
                mRunningTaskView = null;
            });

            switchToScreenshot(true);
            AsyncTaskExecutorHelper.getEventBus().post(mCompleteEvent);

            // The launch-process end is reported here only in half split mode. The half-split
            // listener reports it unconditionally.
            if (SoscSplitScreenController.getInstance().isHalfSplitMode()) {
                mLauncher.onLaunchActivityProcessEnd();
            }
            onHalfAppModeGestureEnd();
        }
    }

    class AppToSmallWindowAnimatorAdapter implements WindowAnimListener<RectFParams> {
        @Override
        public void onSurfaceEnd(Object currentParams) {
            Log.d(TAG, "onAnimationEnd");
            if (mSmallWindowCrop != null) {
                mSmallWindowCrop.startStrokeSwitch();
            }
        }
    }

    class PairCounts {
        float pairCount = 0;
        float pairCountLeft = 0;
        float pairCountRight = 0;

        public void clearPairCount() {
            pairCount = 0;
            pairCountLeft = 0;
            pairCountRight = 0;
        }

        public void setPairCounts(float pairCount, float pairCountLeft, float pairCountRight) {
            this.pairCount = pairCount;
            this.pairCountLeft = pairCountLeft;
            this.pairCountRight = pairCountRight;
        }
    }

    class AppToRecentsAnimatorListenerAdapter implements WindowAnimListener<RectFParams> {
        public boolean skipScreenShot = false;

        @Override
        public void onAnimationStart(Object currentParams) {
            if (mRecentsAnimationListenerImpl != null) {
                DynamicIslandAnimInterruptHelper.INSTANCE.notifyAppToRecent(
                            mRecentsAnimationListenerImpl.mRemoteAnimationTargetSet);
            }
            if (mRunningTaskView != null) {
                final Task task = mRunningTaskView.getTask();
                // The blur thumbnail is turned off only when the running task is among the
                // animation's remote targets. That way the live surface, not a blurred copy, is
                // what shows during the move.
                if (task != null && task.key != null && mRecentsAnimationListenerImpl != null
                        && mRecentsAnimationListenerImpl.getTargetSet() != null
                        && mRecentsAnimationListenerImpl.getTargetSet().findTask(task.key.id) != null) {
                    mRunningTaskView.setShowBlurThumbnail(false);
                }
            }
            setPauseAdvanced(false);
            TraceUtils.beginSection("MHWAnimation#  AppToRecentsAnimFromGesture  # AppToRecentsAnimatorListenerAdapter:NavStubView");
            setIsAnimatingToRecents(true);
            final LaunchAppAndBackHomeAnimTarget launchAppAndBackHomeAnimTarget =
                    ConnectAnimManager.getInstance().getRemoteAnimTarget();
            if (launchAppAndBackHomeAnimTarget != null) {
                launchAppAndBackHomeAnimTarget.onEnterHomeAnimFinish();
            }
            // Either the recents view or its task stack may be absent, and then clip width is left
            // as it is.
            Optional.ofNullable(mLauncher.getRecentsView()).map(RecentsView::getTaskStackView)
                    .ifPresent(taskStackView -> taskStackView.setForceDisableClipWidth(true));
        }

        @Override
        public void onAnimationCancel(Object currentParams) {
            if (mRunningTaskView != null) {
                mRunningTaskView.setShowBlurThumbnail(true);
            }
            TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
                setPipAnimationTypeToAlpha();
                showRunningTaskView();
                mRunningTaskView = null;
            });
        }

        @Override
        public void onSurfaceEnd(Object currentParams) {
            setIsAnimatingToRecents(false);
            // The view is captured before the main-thread task clears mRunningTaskView, so the
            // blur flag still reaches the view that was animated.
            final TaskView launchAppRunningTaskView = mRunningTaskView;
            TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
                showRunningTaskView();
                mRunningTaskView = null;
            });
            if (launchAppRunningTaskView != null) {
                launchAppRunningTaskView.setShowBlurThumbnail(true);
            }
            // A caller can set skipScreenShot to keep the end of the animation from switching to
            // the screenshot.
            if (!skipScreenShot) {
                switchToScreenshot(true);
            }
            AsyncTaskExecutorHelper.getEventBus().post(mCompleteEvent);
            TraceUtils.endSection();
        }
    }

    class MotionEventPosition {
        float rawX, rawY;

        public MotionEventPosition update(MotionEvent ev) {
            rawX = ev.getRawX();
            rawY = ev.getRawY();
            return this;
        }
    }

    private class H extends Handler {

        @Override
        public void handleMessage(Message msg) {
            MotionEvent ev = mDownEvent;
            switch (msg.what) {
                case 256: // MSG_CHECK_GESTURE_STUB_TOUCHABLE
                    // A started gesture or a missing down event means the touch is not a
                    // stationary press, so the check is dropped without passing anything through.
                    if (ev == null || mIsGestureStarted) {
                        return;
                    }
                    float diffX = mCalculator.getCurrX() - ev.getRawX();
                    float diffY = mCalculator.getCurrY() - ev.getRawY();
                    Log.d(TAG, "handleMessage MSG_CHECK_GESTURE_STUB_TOUCHABLE" + " diffX: " + diffX + " diffY: "
                            + diffY + " mDownX: " + ev.getRawX() + " mDownY: " + ev.getRawY());
                    // Only a press that stays within 30 px of the down point on both axes counts
                    // as a pass-through click, and it is re-posted as message 255 after any
                    // earlier pending one is dropped. For example, a down at (500, 2300) with the
                    // current point at (520, 2290) passes, while a current point at (500, 2250)
                    // does not.
                    if (Math.abs(diffX) <= 30.0F
                            && Math.abs(diffY) <= 30.0F) {
                        mHandler.removeMessages(255);
                        Message message = mHandler.obtainMessage(255);
                        mHandler.sendMessage(message);
                    }
                    break;
                case 257: // MSG_RESET_GESTURE_STUB_TOUCHABLE
                    mPendingResetStatus = false;
                    disableTouch(false);
                    Log.d(TAG, "handleMessage MSG_RESET_GESTURE_STUB_TOUCHABLE");
                    break;
                case 255: // MSG_THROUGH_PASS_CLICK
                    // The gesture may have begun between posting and handling, and in that case
                    // the click must stay with the gesture.
                    if (mIsGestureStarted) {
                        return;
                    }
                    Log.d(TAG, "handleMessage MSG_THROUGH_PASS_CLICK");
                    // Touch is disabled before the recents animation finishes, so no new stub
                    // gesture can begin while the event is handed back. Messages 260 and 257 are
                    // then timed off this moment: the injection follows at 100 ms and the
                    // re-enable at 400 ms.
                    disableTouch(true);
                    finishRecentsAnimation("disableTouch true");
                    sendMessageDelayed(obtainMessage(260), 100);
                    // The flag stays set from here until message 257 clears it. It marks the
                    // window in which touch is off and still waiting to be restored.
                    mPendingResetStatus = true;
                    sendMessageDelayed(obtainMessage(257), 400);
                    break;
                case 260: // pass the touch through to the app
                    // While a pointer is still down or moving, the saved down event is only
                    // cleared and nothing is injected. Injection happens only once the action has
                    // moved past these.
                    if (mCurrAction == MotionEvent.ACTION_MOVE || mCurrAction == MotionEvent.ACTION_DOWN
                            || mCurrAction == MotionEvent.ACTION_POINTER_DOWN) {
                        clearDownEvent();
                    } else if (isNeedInjectWithFinishCallBack()) {
                        mRecentsAnimationListenerImpl
                                .addFinishCallBack(() -> injectEvent(), 200);
                    } else {
                        injectEvent();
                    }
                    break;
                case 258: // replay a pointer event
                    // The event comes from the message itself rather than from mDownEvent. The
                    // handler owns it and recycles it right after replaying it, so the sender must
                    // not touch it afterwards.
                    ev = (MotionEvent) msg.obj;
                    onPointerEvent(ev);
                    ev.recycle();
                    break;
                case 259: { // enter the top window hold state
                    HapticFeedbackCompat.getInstance().performEnterRecent(NavStubView.this);
                    // The app rect starts as the full screen and the task-view parameters start
                    // from the current gesture progress, so the hold state begins from where the
                    // finger left the window.
                    final RectF appRect = new RectF(0, 0, mScreenWidth, mScreenHeight);
                    final TaskViewParamsInfo paramsInfo = new TaskViewParamsInfo(appRect, mRunningTaskIndex,
                            mHorizontalGap, useHorizontalStyleToInitTaskView(), true,
                            calculateDamping(), calculateResponse(), false, null,
                            new CornerRadii(mCalculator.getCurTaskRadius()),
                            mCalculator.getFullscreenProgress(), isQuickSwitchMode(), getQuickSwitchOrRunningTaskIndex(),
                            mCalculator.getPer(),
                            mWindowMode, mRunningTaskId, mTouchRange);
                    StateManager.Companion.getInstance().sendEvent(
                            new EnterTopWindowHoldStateEvent(
                            new EnterTopWindowHoldStateEventInfo(new TaskViewsParams(
                                    17, paramsInfo, null))));
                    break;
                }
                case 270: // exit the top window hold state
                    StateManager.Companion.getInstance().sendEvent(new ExitTopWindowHoldStateEvent());
                    break;
            }
        }
    }
}
