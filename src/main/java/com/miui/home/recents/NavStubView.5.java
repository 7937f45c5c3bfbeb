package com.miui.home.recents;

import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MiuiGestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import com.android.systemui.shared.recents.sosc.SoscSplitScreenController;
import com.android.systemui.shared.recents.system.FinishToAppAndWaitTaskStackChange;
import com.android.systemui.shared.recents.system.UserGestureProxyPositionHelper;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.utils.CommonRecentAndGestUtils;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.KeyguardStateListener;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.util.PowerKeeperManager;
import com.miui.home.launcher.util.ScenarioRecognitionUtil;
import com.miui.home.library.utils.CPUBooster;
import com.miui.home.recents.anim.StateManager;
import com.miui.home.recents.event.BackGestureUpEvent;
import com.miui.home.recents.event.CommonStartActivityInfo;
import com.miui.home.recents.event.StartActivityEvent;
import com.miui.home.recents.event.StartActivityEventInfo;
import com.miui.home.recents.gesture.NavStubGestureEventManager;
import com.miui.home.recents.gesture.NavStubGestureListener;
import com.miui.home.recents.util.StateNotifyUtils;
import com.miui.home.smallwindow.SmallWindowStateHelper;
import com.miui.launcher.utils.BoostRtHelper;

public class NavStubView extends FrameLayout implements RecentsAnimationListenerImpl.SwipeAnimationListener, SmallWindowStateHelper.SmallWindowStateCallback, GestureSoscController.GestureSoscListener {
    public static final String TAG;
    private static int TOUCH_SLOP;
    private boolean mDisableTouch;
    private GestureHomeCalculator mCalculator;
    private long mSwipeUpStartTimeMs;
    private int mCurrAction = -1;
    private boolean mHideGestureLine;

    private MotionEvent mDownEvent = null;

    GestureStateMachine mStateMachine;
    public final NavStubGestureEventManager mNavStubGestureEventManager = new NavStubGestureEventManager();

    private BaseLauncher mLauncher;
    private boolean mIsAnimatingToLauncher;
    private boolean mIsAnimatingToRecents;
    private boolean mIsAnimatingToApp;
    private String mOverlayWindowHandleGesturePackageName;
    private boolean mPendingResetStatus;
    private int mSoscFromState = -1;
    private volatile boolean mIsGestureStarted;
    private boolean mIsQuickSwitching;
    private boolean mIsHalfQuickSwitching;
    private int mCurrentGesturePosition = 0;
    private int mLastGesturePosition = 0;
    private boolean mShouldBlockGestureDuringAnimation = false;
    private MiuiGestureDetector mMiuiGestureDetector;
    private RecentsAnimationListenerImpl mRecentsAnimationListenerImpl;
    private ActivityManager.RunningTaskInfo mRunningTaskInfo;
    private ActivityManager.RunningTaskInfo mPreviousGestureRunningTaskInfo;
    private boolean mHasPreRequested = false;

    private AntiMistakeTouchView antiMistakeTouchView;
    private boolean mIsInFsMode;
    private volatile boolean mIsKeyguardLocked = false;
    private int mWindowMode;
    private boolean mIsGestureBoostStarted = false;
    private int mLastDownNo = 0;
    private int mDownNo = 0;
    boolean mSupportHorizontalGesture = true;
    private boolean mIsShowRecents = false;
    private Intent mHomeIntent;
    private final H mHandler;
    private final NavStubGestureListener mNavStubGestureListener;

    private boolean initValueAndCheckRunningTaskValidity(MotionEvent event) {
        updateScreenSize();
        initValue(event);
        if (!checkRunningTaskValidity()) {
            return false;
        }
        return true;
    }

    private void handleVelocityTracking(MotionEvent ev) {
        startVelocityTracker(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                resetValue();
                updateMotionEventVelocity(ev);
                stopVelocityTracker();
                break;
            default:
                break;
        }
    }

    private ActivityManager.RunningTaskInfo getRunningTaskForGesture() {
        boolean isOpenAnimRunning = StateManager.Companion.getInstance().isRecentOrFastLaunchOpenAnimRunning();
        boolean isTaskStackChanging = FinishToAppAndWaitTaskStackChange.isTaskStackChanging();
        // The stack-change flag is read before it is reset, so each call sees at most one pending
        // change.
        FinishToAppAndWaitTaskStackChange.reset();
        Log.d(TAG, "getRunningTaskForGesture, isOpenAnimRunning=" + isOpenAnimRunning + ", isTaskStackChanging=" + isTaskStackChanging);
        // The task is resolved in sync only when no open animation runs and the task stack is
        // steady; otherwise the running task may be about to change.
        boolean z = !isOpenAnimRunning && !isTaskStackChanging;
        return RecentsModel.getInstance(getContext()).getRunningTaskForGesture(z);
    }

    private boolean checkRunningTaskValidity() {
        // A task fetched in advance by a pre-request is kept; it is fetched again only when no
        // listener exists or nothing was pre-requested.
        if (mRecentsAnimationListenerImpl == null || !mHasPreRequested) {
            final ActivityManager.RunningTaskInfo taskInfo = getRunningTaskForGesture();
            updateTaskInfo(taskInfo);
        }
        updateRunningTaskInfoInRemoteAnimStarted();

        boolean runningTaskInvalid = runningTaskInfoInValid();
        if (runningTaskInvalid) {
            checkAndLauncherHome();
            return false;
        }
        return true;
    }

    private void updateGesturePosition(MotionEvent ev, int gesturePosition) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The ended gesture's position is kept so the next DOWN can be compared against it
                // during a quick switch.
                mLastGesturePosition = mCurrentGesturePosition;
                mCurrentGesturePosition = 0;
                break;
            case MotionEvent.ACTION_DOWN:
                mCurrentGesturePosition = gesturePosition;
                break;
        }
    }

    /**
     * Blocks a gesture that conflicts with a running quick switch, or a bottom gesture
     * started in landscape while the closing animation runs.
     */
    private boolean shouldBlockGesture(MotionEvent event, int gesturePosition) {
        return shouldBlockOtherHomeGestureDuringQuickSwitch(event, gesturePosition)
                || shouldBlockGestureInLandscapeDuringClosingAnimation(event, gesturePosition);
    }

    /**
     * Once a down event has been blocked, the rest of that gesture stays blocked until up or cancel.
     */
    private boolean shouldBlockGestureInLandscapeDuringClosingAnimation(MotionEvent event, int gesturePosition) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The UP or CANCEL of a blocked gesture is blocked too and clears the flag for the
                // next gesture.
                if (mShouldBlockGestureDuringAnimation) {
                    mShouldBlockGestureDuringAnimation = false;
                    return true;
                }

                return false;
            case MotionEvent.ACTION_DOWN:
                // block bottom gestures in landscape while the closing animation runs
                final boolean shouldBlockBottomGesture = StateManager.Companion.getInstance().isClosingAnimRunning()
                        && isLandscapeVisually()
                        && UserGestureProxyPositionHelper.isBottomPositionGesture(gesturePosition);
                if (shouldBlockBottomGesture) {
                    mShouldBlockGestureDuringAnimation = true;
                    return true;
                }

                return false;
        }

        // For MOVE and other actions the decision taken on DOWN carries over.
        return mShouldBlockGestureDuringAnimation;
    }

    private boolean shouldBlockOtherHomeGestureDuringQuickSwitch(MotionEvent event, int gesturePosition) {
        updateGesturePosition(event, gesturePosition);

        if (!mIsQuickSwitching && !mIsHalfQuickSwitching) {
            return false;
        }

        // Outside a gesture the position is 0 and nothing is blocked.
        if (mCurrentGesturePosition == 0) {
            return false;
        }

        // During a quick switch, a gesture from the opposite kind of edge than the last one is
        // blocked, whether side then bottom or bottom then side.
        if (UserGestureProxyPositionHelper.isLeftOrRightPositionGesture(mLastGesturePosition)
                && UserGestureProxyPositionHelper.isBottomPositionGesture(gesturePosition)) {
            return true;
        }
        if (UserGestureProxyPositionHelper.isBottomPositionGesture(mLastGesturePosition)
                && UserGestureProxyPositionHelper.isLeftOrRightPositionGesture(gesturePosition)) {
            return true;
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d(TAG, "onTouchEvent: action=" + event.getAction() + ", count=" + event.getPointerCount());
        // Blocking runs before the gesture detector and calculator so a blocked gesture leaves no
        // state behind; position 1 is passed for this view.
        final boolean shouldBlock = shouldBlockGesture(event, 1);
        if (shouldBlock) {
            return false;
        }
        mMiuiGestureDetector.onTouchEvent(event);
        if (mDisableTouch) {
            return false;
        }
        initCalculatorAndUpdateRecentsOrientation(event, 1);
        // Only a DOWN may start tracking; any later event arriving with no stored down event
        // belongs to a gesture that was never initialized here and is ignored.
        if (mCurrAction != MotionEvent.ACTION_DOWN && mDownEvent == null) {
            return false;
        }
        // On devices that reduce resume boosting, lifting the finger while recents shows cancels
        // the boost instead of renewing it.
        if (DeviceConfigs.IS_REDUCE_RESUME_BOOST_DEVICE && mIsShowRecents &&
                mCurrAction == MotionEvent.ACTION_UP) {
            CPUBooster.getInstance().cancelCpuBoost();
        } else {
            //Trigger cpu real_time boost
            CPUBooster.getInstance().boostTouch(event, 1000);
        }
        if (mCurrAction == MotionEvent.ACTION_DOWN) {
            // The keyguard state is read once per gesture, on DOWN, and later events reuse it for
            // the boost and PowerKeeper decisions.
            mIsKeyguardLocked = KeyguardStateListener.sInstance.isKeyguardLocked();
        }
        boostGestureIfNeeded(event);
        switch (mCurrAction) {
            case MotionEvent.ACTION_DOWN: {
                mCalculator.setInitEvent(event);
                initializeDownEvent(event);
                // 256: MSG_CHECK_GESTURE_STUB_TOUCHABLE, checked 300 ms after down
                mHandler.removeMessages(256);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(256), 300L);
                Log.d(TAG, "onTouch ACTION_DOWN sendMessageDelayed MSG_CHECK_GESTURE_STUB_TOUCHABLE");
                // Cleared on every DOWN so that checkRunningTaskValidity fetches a fresh running
                // task unless a pre-request is made for this gesture.
                mHasPreRequested = false;
                mOverlayWindowHandleGesturePackageName = WindowVisibilityObserver.getInstance().getWindowHandleGesturePackageName();

                if (mDownEvent != null) {
                    startRecentsAnimationPre();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float xParam = mCalculator.getDistanceX();
                float yParam = mCalculator.getDistanceY();
                // A horizontal slide counts only when it is more than twice as wide as it is tall
                // and past the slop, for example dx 40 against dy 15. With horizontal gestures
                // unsupported it is passed through as a click instead of starting a gesture.
                if (((Math.abs(yParam) * 2) < Math.abs(xParam) && (Math.abs(xParam) > TOUCH_SLOP)) && !mIsGestureStarted && !mPendingResetStatus && !mSupportHorizontalGesture) {
                    // 255: MSG_THROUGH_PASS_CLICK
                    mHandler.sendMessage(mHandler.obtainMessage(255));
                    Log.d(TAG, "h-slide detected, sendMessage MSG_THROUGH_PASS_CLICK");
                } else if (!mPendingResetStatus
                        && (mCalculator.getDistanceY() > TOUCH_SLOP
                        || (Math.abs(mCalculator.getDistanceX()) > TOUCH_SLOP && mSupportHorizontalGesture)
                        || isStartOrStopOneHandMode())
                        && (!mIsGestureStarted)) {
                    // Setting the flag here makes this branch fire once per gesture; later MOVE
                    // events skip it until UP or CANCEL clears the flag.
                    mIsGestureStarted = true;
                    // notify PowerKeeper that a gesture has started
                    if (!mIsKeyguardLocked) {
                        PowerKeeperManager.getInstance().notifyPowerKeeperGesture(PowerKeeperManager.Status.GESTURE_START);
                    }
                    exitFreeFormWindowIfNeeded();
                    // Pending stub-touchable checks and pass-through clicks are dropped so they
                    // cannot fire once a real gesture has begun.
                    clearMessages();
                    if (mDownEvent != null) {
                        // The stored down event is replayed as a copy so the handler owns its own
                        // event and the state machine sees the gesture begin at its original down
                        // point.
                        MotionEvent ev = MotionEvent.obtain(mDownEvent);
                        Message msg = mHandler.obtainMessage(258, ev);
                        mHandler.sendMessage(msg);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // An UP without a tracked down still ends any boost started on DOWN, so the
                // scenario flag cannot stay set.
                if (mDownEvent == null) {
                    stopGestureBoost();
                    return true;
                }
                long eventTime = event.getEventTime() - mDownEvent.getEventTime();

                // A short tap under 300 ms that never became a gesture cancels the delayed
                // touchable check set up on DOWN.
                if (eventTime < 300L && !mIsGestureStarted) {
                    clearMessages();
                }
                float distanceX = mCalculator.getCurrX() - mDownEvent.getRawX();
                float distanceY = mCalculator.getCurrY() - mDownEvent.getRawY();
                if (isSupportThroughPass(distanceX, distanceY, mDownEvent)) {
                    mHandler.sendMessage(mHandler.obtainMessage(255));
                }
                Log.d(TAG, "ACTION_UP: mIsGestureStarted: " + mIsGestureStarted
                        + ", currTime - mDownTime < " + "MSG_CHECK_GESTURE_STUB_TOUCHABLE_TIMEOUT"
                        + ", updateViewLayout UnTouchable"
                        + ", diffX: " + distanceX + " diffY: " + distanceY);
                stopGestureBoost();
                mIsGestureStarted = false;
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
                mIsPointerEvent = true;
                break;
        }
        // Only started gestures, plus UP and CANCEL, reach the handler, so a tap still delivers
        // its end event while unstarted moves are swallowed as unhandled.
        if (mPendingResetStatus || (!mIsGestureStarted && mCurrAction != MotionEvent.ACTION_UP
                && mCurrAction != MotionEvent.ACTION_CANCEL)) {
            return false;
        }
        // The event is copied before posting because the framework may reuse the incoming event
        // once this call returns.
        MotionEvent ev = MotionEvent.obtain(event);
        Message msg = mHandler.obtainMessage(258, ev);
        mHandler.sendMessage(msg);
        return true;
    }

    private boolean isSupportThroughPass(float distanceX, float distanceY, MotionEvent event) {
        if (mIsGestureStarted) {
            return false;
        }
        // Movement beyond 30 px on either axis is treated as a swipe, not a click, so it is never
        // passed through.
        if (Math.abs(distanceX) > 30 || Math.abs(distanceY) > 30) {
            return false;
        }
        if (mNavStubGestureEventManager == null || mNavStubGestureListener == null) {
            return true;
        }
        if (!mNavStubGestureEventManager.isSupportDoubleAction() || !mNavStubGestureEventManager.isSupportVoiceAssistant()) {
            return true;
        }
        Rect hotAreaRect = mNavStubGestureListener.getHotAreaRect();
        if (hotAreaRect == null) {
            return true;
        }
        // When double action and voice assistant are both supported, a touch that began inside the
        // hot area is kept here rather than passed through.
        return !hotAreaRect.contains((int) event.getRawX(), (int) event.getRawY());
    }

    private void clearMessages() {
        mHandler.removeMessages(256);
        mHandler.removeMessages(255);
        mHandler.removeMessages(260);
    }

    private void boostGestureIfNeeded(MotionEvent event) {
        if (mIsKeyguardLocked) {
            Log.d(TAG, "boostGestureIfNeeded, keyguard locked, return");
            return;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGestureBoost();
                break;
        }
    }

    private void startGestureBoost() {
        // The guard keeps the scenario state from being set twice, so start and stop stay paired.
        if (!mIsGestureBoostStarted) {
            // scenario 322: gesture boost
            ScenarioRecognitionUtil.INSTANCE.setScenarioState(322L, true);
            mIsGestureBoostStarted = true;
        }
    }

    private void stopGestureBoost() {
        if (mIsGestureBoostStarted) {
            ScenarioRecognitionUtil.INSTANCE.setScenarioState(322L, false);
            mIsGestureBoostStarted = false;
        }
    }

    private void boostGesture() {
        BoostRtHelper.getInstance().boostGesture(this,
                false,
                CommonRecentAndGestUtils.isUseGesturePriorityThread(),
                CommonRecentAndGestUtils.getPriorityThreadId());
    }

    private void checkAndLauncherHome() {
        Log.i(TAG, "checkAndLauncherHome");
        StateManager.Companion.getInstance().sendEvent(
                new StartActivityEvent(
                        new StartActivityEventInfo(new CommonStartActivityInfo(getContext(), mHomeIntent))
                )
        );
    }

    private boolean isLauncherOnTop() {
        // An invalid task is checked first, so baseActivity is never read when it is null.
        return mLauncher != null && !runningTaskInfoInValid()
                && TextUtils.equals(mLauncher.getClass().getName(), mRunningTaskInfo.baseActivity.getClassName());
    }

    private boolean mIsPointerEvent;

    public boolean onPointerEvent(MotionEvent motionEvent) {
        Log.d(TAG, "onPointEvent: rawX=" + motionEvent.getRawX() + "   rawY=" + motionEvent.getRawY() + "   action=" + motionEvent.getAction() + "   mIsInFsMode=" + mIsInFsMode);
        // The recents animation is finished on every UP or CANCEL, even when full-screen mode then
        // returns early.
        if (MotionEvent.ACTION_UP == motionEvent.getAction() || MotionEvent.ACTION_CANCEL == motionEvent.getAction()) {
            finishRecentsAnimation("onPointerEvent action is" + motionEvent.getAction());
        }
        if (mIsInFsMode) {
            if (MotionEvent.ACTION_UP == motionEvent.getAction() || MotionEvent.ACTION_CANCEL == motionEvent.getAction()) {
                setIsInFsMode(false);
            }
            return false;
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && ScreenPinnedHelper.INSTANCE.isEnteringAppFromRecentPin()) {
            return false;
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && isMistakeTouch()) {
            if (!mHideGestureLine) {
                return false;
            } else if (antiMistakeTouchView != null && antiMistakeTouchView.shouldShowAntiMistakeView(motionEvent)) {
                antiMistakeTouchView.showMistakeTouchView();
                PowerKeeperManager.getInstance().notifyPowerKeeperGesture(PowerKeeperManager.Status.GESTURE_END);
                return false;
            }
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            mDownNo++;
        }
        // A DOWN raises mDownNo; while it still equals mLastDownNo every pointer event is ignored,
        // so updating mLastDownNo elsewhere can suppress the rest of a gesture.
        if (mDownNo == mLastDownNo) {
            return false;
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // Initialize values in pointer event, in order to get the running task status at this moment.
            if (!initValueAndCheckRunningTaskValidity(motionEvent)) {
                return false;
            }

            StateNotifyUtils.sendStateBroadcast(getContext(), "taskSnapshot", "gesture", "");

            boolean isModeLauncher = isLauncherOnTop();
            boolean isRecentsVisible = mLauncher != null && mLauncher.isInState(LauncherState.OVERVIEW);
            if (isModeLauncher) {
                if (mLauncher == null) {
                    setLauncher(Application.getLauncher());
                }
                if (mLauncher != null) {
                    // When the launcher is on top but neither focused nor resumed, home is started
                    // again, though only outside split-screen mode.
                    if (!(mLauncher.isLauncherOrOverviewWindowHasFocus() || mLauncher.hasBeenResumed())) {
                        if (SoscSplitScreenController.getInstance().isNormalMode()) {
                            checkAndLauncherHome();
                        }
                    }
                    isRecentsVisible = mLauncher.isInState(LauncherState.OVERVIEW) && mLauncher.getRecentsContainer() != null && !mLauncher.getRecentsContainer().isExitRecentsAnimating();
                }
            }
            clearSoscState();
            initTouchRange(motionEvent.getRawX());
            mSwipeUpStartTimeMs = SystemClock.uptimeMillis();

            boolean isWaitFinishMainAnim = StateManager.Companion.getInstance().isWaitFinishMainAnim();
            // Launcher mode holds only if no reusable opening animation or app animation is
            // running and the launcher is on top or some animation toward launcher or recents is
            // pending. Any animation heading away from launcher wins.
            boolean isModeLauncherSync = !(StateManager.Companion.getInstance().isReusefulOpeningAnimRunning() || mIsAnimatingToApp
                    || !isModeLauncher && !mIsAnimatingToLauncher && !mIsAnimatingToRecents && !isWaitFinishMainAnim);
            StringBuilder sb = new StringBuilder();
            sb.append("isModeLauncher=").append(isModeLauncherSync).append(", isRecentsVisible=").append(isRecentsVisible).append(", isAnimRunning=").append(StateManager.Companion.getInstance().isReusefulOpeningAnimRunning()).append(", mIsAnimatingToApp=").append(mIsAnimatingToApp).append(", isHomeStackVisible=").append(isModeLauncher).append(", mIsAnimatingToLauncher=").append(mIsAnimatingToLauncher).append(", mIsAnimatingToRecents=").append(mIsAnimatingToRecents).append(", isWaitFinishMainAnim=").append(isWaitFinishMainAnim).append(", isWaitViewDrawCommitWhenAppToRecentAnimEnd=").append(StateManager.Companion.getInstance().isWaitViewDrawCommitWhenAppToRecentAnimEnd());
            Log.d(TAG, sb.toString());

            mWindowMode = getCurrentWindowMode(motionEvent, mIsKeyguardLocked, isModeLauncherSync, isRecentsVisible);
            sendMsgDownToStateMachine(mWindowMode);
            Log.d(TAG, "current window mode:" + mWindowMode + " (1:home, 2:app, 3:recent-task, 4:keyguard, 5:quick-switch, 6:assistant, 7:one-hand)");
        }

        handleVelocityTracking(motionEvent);

        // window modes: 1 home, 2 app, 3 recent task, 4 keyguard, 5 quick switch, 6 assistant, 7 one hand
        switch (mWindowMode) {
            case 1:
                homeTouchResolution(motionEvent);
                break;
            case 2:
            // Mode 14 is handled the same way as a plain app.
            case 14:
                appTouchResolution(motionEvent);
                break;
            case 3:
                recentsTouchResolution(motionEvent);
                break;
            case 4:
                keyguardTouchResolution(motionEvent);
                break;
            case 5:
                quickSwitchTouchResolution(motionEvent);
                break;
            case 6:
                assistantTouchResolution(motionEvent);
                break;
            case 7:
                oneHandTouchResolution(motionEvent);
                break;
            case 8:
                accessibilityTouchResolution(motionEvent);
                break;
            case 9:
                assistantEditTouchResolution(motionEvent);
                break;
            case 10:
                screenPinTouchResolution(motionEvent);
                break;
            case 11:
                halfHomeTouchResolution(motionEvent);
                break;
            case 12:
                halfAppTouchResolution(motionEvent);
                break;
            case 13:
                halfRecentsTouchResolution(motionEvent);
                break;
            case 15:
                halfQuickSwitchTouchResolution(motionEvent);
                break;
            // Any unknown mode, including 0, only leaves full-screen mode and handles nothing.
            default:
                setIsInFsMode(false);
        }


        if (mLauncher != null && mWindowMode != 0 && MotionEvent.ACTION_DOWN == motionEvent.getAction()) {
            mLauncher.closeAllOverLauncherWindow("fs_gesture");
        }
        // Always false, so pointer events are observed and never consumed here.
        return false;
    }

    public void executeBackGestureBreak() {
        backGestureDown();
        backGestureUp();
    }

    public boolean runningTaskInfoInValid() {
        return mRunningTaskInfo == null || mRunningTaskInfo.baseActivity == null;
    }

    private void backGestureDown() {
        // The task from before this back gesture is saved before the running task is fetched
        // again.
        mPreviousGestureRunningTaskInfo = mRunningTaskInfo;
        mRunningTaskInfo = getRunningTaskForGesture();
        updateRunningTaskInfoInRemoteAnimStarted();

        resetStateMachine();
        // The state machine is reset before this check, so an invalid task leaves no machine from
        // the earlier gesture running.
        if (runningTaskInfoInValid()) {
            return;
        }
        mHasPreRequested = false;
        mStateMachine = new GestureStateMachine("GestureStateMachine_back", this);

        mStateMachine.sendMessage(1, 101);

        // The recents-anim-start message is sent again when an opening animation is still running,
        // since it may not arrive otherwise.
        if (needResendRecentAnimStartMsg()) {
            mStateMachine.sendMessage(11);
        }
    }

    private boolean needResendRecentAnimStartMsg() {
        return StateManager.Companion.getInstance().isReusefulOpeningAnimRunning() || mIsAnimatingToApp;
    }

    private void backGestureUp() {
        initAppModeValues(false);
        breakOpenAnimIfNeeded();
        initRunningTaskRelativeInfo();

        // A back gesture is always resolved as an app gesture, with quick switching cleared.
        mWindowMode = 2;
        setIsQuickSwitching(false);
        setIsHalfQuickSwitching(false);

        commonAppTouchFromUpOrCancel();

        StateManager.Companion.getInstance().sendEvent(new BackGestureUpEvent());

        // Uses the machine built in backGestureDown; if that returned early on an invalid task,
        // this is the machine left from before.
        mStateMachine.sendMessage(5);
    }

    private void clearSoscState() {
        mSoscFromState = -1;
    }
}
