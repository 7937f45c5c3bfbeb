package com.miui.home.recents;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import com.android.systemui.shared.recents.sosc.SoscSplitScreenController;
import com.android.systemui.shared.recents.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.recents.utilities.Utilities;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.utils.DeviceTypeUtils;
import com.miui.home.common.utils.SoscUtils;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.util.PowerKeeperManager;
import com.miui.home.recents.anim.ConnectAnimManager;
import com.miui.home.recents.anim.StateManager;
import com.miui.home.recents.event.GestureHomeDownEvent;
import com.miui.home.recents.event.GestureRecentDownEvent;
import com.miui.home.recents.util.RectFSpringAnim;
import com.miui.home.recents.util.StateNotifyUtils;
import com.miui.home.recents.views.RecentsContainer;
import com.miui.home.recents.views.RecentsView;
import com.miui.home.smallwindow.SmallWindowStateHelper;

public class NavStubView extends FrameLayout implements RecentsAnimationListenerImpl.SwipeAnimationListener, SmallWindowStateHelper.SmallWindowStateCallback, GestureSoscController.GestureSoscListener {
    public static final String TAG;
    GestureStateMachine mStateMachine;
    private Context mContext = null;
    private BaseLauncher mLauncher;
    private Rect targetSingleAppBounds;
    private Rect startSingleAppBounds;
    private int mTouchRange = 2;
    private int mSoscFromState = -1;
    private ActivityManager.RunningTaskInfo mRunningTaskInfo;
    private ActivityManager.RunningTaskInfo mPreviousGestureRunningTaskInfo;
    private long mSystemUiFlags = 0;
    private NavStubTraggeRange mNavStubTraggeRange = new NavStubTraggeRange();
    private RemoteAnimationTargetCompat[] mDockdividers;
    private boolean isInsidePairQuickSwitch = false;
    private boolean mIsLaunchingNewTask = false;
    private int mBlockedAfterStartNewTaskNum = 0;

    // Forwards the down event of the resolved window mode to the gesture state machine.
    private void sendMsgDownToStateMachine(int downEventType) {
        // Each mode maps to its own argument for message 1. Modes 1 and 11 also publish a
        // home-down event, and modes 3 and 13 publish a recent-down event. Mode 8 sends message 1
        // with no argument. Any other value, including the blocking 0, sends nothing.
        switch (downEventType) {
            case 1:
                mStateMachine.sendMessage(1, 100);
                StateManager.Companion.getInstance().sendEvent(new GestureHomeDownEvent());
                break;
            case 2:
                mStateMachine.sendMessage(1, 101);
                break;
            case 3:
                mStateMachine.sendMessage(1, 102);
                StateManager.Companion.getInstance().sendEvent(new GestureRecentDownEvent());
                break;
            case 5:
                mStateMachine.sendMessage(1, 103);
                break;
            case 8:
                mStateMachine.sendMessage(1);
                break;
            case 11:
                mStateMachine.sendMessage(1, 104);
                StateManager.Companion.getInstance().sendEvent(new GestureHomeDownEvent());
                break;
            case 12:
                mStateMachine.sendMessage(1, 105);
                break;
            case 13:
                mStateMachine.sendMessage(1, 106);
                StateManager.Companion.getInstance().sendEvent(new GestureRecentDownEvent());
                break;
            case 15:
                mStateMachine.sendMessage(1, 107);
                break;
            default:
                break;
        }
    }

    private OneHandedModeInputConsumer mOneHandedModeInputConsumer;
    private ScreenPinnedInputConsumer mScreenPinnedInputConsumer;
    private GestureHomeCalculator mCalculator;
    private boolean mIsVertical;
    private boolean mIsHalfQuickSwitching;
    boolean mIsAssistantInEditMode;
    FsGestureAssistHelper mFsGestureAssistHelper;
    private boolean mIsQuickSwitching;
    private boolean mIsPointerEvent;
    private int mWindowMode;
    private boolean mIsAnimatingToRecents;
    private boolean mIsAnimatingToLauncher;
    private boolean mHideGestureLine;
    private final int mOneHandedTouchSlop;

    /**
     * Resolves the window mode for a new gesture from the down event. The checks run in a fixed
     * priority order, so the first match wins. Overlay, pinning, special state, one-hand and
     * assistant modes come before any blocking check, so those gestures are still handled while
     * other gestures are blocked. A return value of 0 means the gesture is blocked and gets no
     * down message.
     */
    private int getCurrentWindowMode(MotionEvent event, boolean isInSpecialState, boolean isLeftEdge, boolean isRightEdge) {
        if (isOverlayWindowHandleGesture())
            return 14;

        if (isInScreenPinning())
            return 10;

        if (isInSpecialState)
            return 4;

        if (isStartOrStopOneHandMode())
            return 7;

        if (mIsAssistantInEditMode)
            return 9;

        if (mFsGestureAssistHelper.canTriggerAssistantAction(event.getRawX(), mScreenWidth, mSystemUiFlags))
            return 6;

        if (mIsQuickSwitching)
            return 5;

        if (isAccessibilityMenuAvailable() && mIsPointerEvent)
            return 8;

        //block the next gesture while the state machine still waits for a callback.
        if (mStateMachine.isWaitingCallback()) {
            Log.d(TAG, "getCurrentWindowMode: isWaitingCallback");
            return 0;
        }

        //if forbid gesture, next gesture is blocked.
        if (GestureSoscController.getInstance().isForbidGesture()) {
            Log.d(TAG, "getCurrentWindowMode: isForbidGesture");
            return 0;
        }
        if (mLauncher != null) {
            RecentsView recentsView = mLauncher.getRecentsView();
            if (recentsView != null && recentsView.isMultiScreenChangeAnimRunning()) {
                Log.d(TAG, "getCurrentWindowMode: MultiScreenChangeAnimRunning");
                return 0;
            }

            RecentsContainer recentsContainer = mLauncher.getRecentsContainer();
            if (recentsContainer != null && recentsContainer.isOneKeyCleanAnimating()) {
                Log.d(TAG, "getCurrentWindowMode: OneKeyCleanAnimating");
                return 0;
            }
        }

        // A half quick switch only resumes here when split gestures are supported. It is checked
        // before the split-screen and click-wait blocks, so a running half switch is never blocked
        // by them.
        if (isSupportSplitGesture() && mIsHalfQuickSwitching) {
            return 15;
        }

        if (StateManager.Companion.getInstance().isBlockForSplitScreen()) {
            Log.d(TAG, "getCurrentWindowMode: isBlockForSplitScreen");
            return 0;
        }

        if (Application.getInstance().isClickAppWaitForCallback()) {
            Log.d(TAG, "getCurrentWindowMode: isClickAppWaitForCallback");
            return 0;
        }

        if (mIsLaunchingNewTask) {
            Log.d(TAG, "getCurrentWindowMode: mIsLaunchingNewTask");
            // The launching-new-task block is only allowed to swallow a few gestures. On the third
            // blocked gesture the flag is cleared, which still blocks that gesture but lets the
            // next one through. This stops a missing callback from locking out gestures forever.
            if (++mBlockedAfterStartNewTaskNum >= 3) {
                setIsLaunchingTask(false);
            }
            return 0;
        }

        // Split prediction is tried before half-split prediction. On devices without split gesture
        // support, only the half-split path can still apply.
        if (isSupportSplitGesture() && GestureSoscController.getInstance().isPredictAndCallbackSplitMode()) {
            return createSplitGeatureMode(event.getRawX(), isLeftEdge, isRightEdge);
        }
        if (GestureSoscController.getInstance().isPredictAndCallbackHalfSplitMode()) {
            return createHalfSplitGestureMode(event.getRawX(), isRightEdge);
        }

        // Plain fallback when no special mode applies. Both edge flags give 3, the left edge flag
        // alone gives 1, and anything else, including the right edge alone, gives 2.
        if (isLeftEdge && isRightEdge)
            return 3;
        else if (isLeftEdge)
            return 1;
        else
            return 2;
    }

    private int getAppModeWithNoQuickSwitching() {
        // Outside a quick switch this always resets the mode to 2. During a quick switch the
        // previously resolved mode is kept.
        if (!mIsQuickSwitching) mWindowMode = 2;
        return mWindowMode;
    }

    private boolean isInScreenPinning() {
        return ScreenPinnedHelper.INSTANCE.isInPinned(mContext);
    }

    private boolean isOneHandedModeSupported() {
        return mOneHandedModeInputConsumer != null && com.miui.home.recents.util.Utilities.isOneHandedModeSupported();
    }

    private boolean isOneHandedModeEnabled() {
        return mOneHandedModeInputConsumer != null && mOneHandedModeInputConsumer.isOneHandedModeEnabled();
    }

    private boolean isOneHandedModeActive() {
        return mOneHandedModeInputConsumer != null && mOneHandedModeInputConsumer.isOneHandedModeActive();
    }

    private int mScreenWidth, mScreenHeight;

    private boolean isStartOrStopOneHandMode() {

        // Never triggers in visual landscape or while the gesture line is hidden. Otherwise it
        // needs one-hand mode enabled plus a downward drag past the slop, or one-hand mode already
        // active. The drag counts when initY - currY < -slop; for example, with a slop of 20,
        // initY 100 and currY 125 give -25, which triggers.
        return !isLandscapeVisually() && !isRecentsContainerLandscapeVisually()
                && !mHideGestureLine && (isOneHandedModeEnabled() && mCalculator.getInitY() - mCalculator.getCurrY() < -mOneHandedTouchSlop || isOneHandedModeActive());
    }

    /**
     * With no consumer, power keeper is told the gesture ended instead of being told about a
     * one-hand start.
     */
    private void startOrStopOneHandMode(Context context, float currentX, float currentY) {
        if(mOneHandedModeInputConsumer != null) {
            mOneHandedModeInputConsumer.startOrStopOneHandMode(context, currentX, currentY);
            PowerKeeperManager.getInstance().notifyPowerKeeperGesture(PowerKeeperManager.Status.TO_ONE_HAND);
        }
        else{
            PowerKeeperManager.getInstance().notifyPowerKeeperGesture(PowerKeeperManager.Status.GESTURE_END);
        }
    }

    private void assistantTouchResolution(MotionEvent event) {
        // The helper sees every event first. Only UP or CANCEL ends the gesture here.
        mFsGestureAssistHelper.handleTouchEvent(event, this);
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                finalization("assistantTouchResolution");
                break;
            default:
                break;
        }
    }

    private void oneHandTouchResolution(MotionEvent event) {
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_UP:
                // This falls through on purpose, so UP also sends GESTURE_END and finalizes the
                // same way CANCEL does.
                startOrStopOneHandMode(getContext(), mCalculator.getCurrY(), mCalculator.getDownY());
            case MotionEvent.ACTION_CANCEL:
                PowerKeeperManager.getInstance().notifyPowerKeeperGesture(PowerKeeperManager.Status.GESTURE_END);
                finalization("oneHandTouchResolution");
                break;
            default:
                break;
        }
    }

    private void screenPinTouchResolution(MotionEvent event) {
        // The pinned-screen consumer gets every event before UP or CANCEL finalizes.
        mScreenPinnedInputConsumer.onTouchEvent(event);
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                finalization("screenPinTouchResolution");
                break;
            default:
                break;
        }
    }

    /**
     * Width and height are normalized from the long and short sides, so the result does not depend
     * on how the device reports its size. A 1080x2400 device becomes width 2400 and height 1080
     * when rotation is needed, and width 1080 and height 2400 otherwise.
     */
    private void updateScreenSize() {
        mScreenHeight = DeviceConfigs.getDeviceHeight();
        mScreenWidth = DeviceConfigs.getDeviceWidth();
        int longSide = Math.max(mScreenHeight, mScreenWidth);
        int shortSide = Math.min(mScreenHeight, mScreenWidth);
        if (com.miui.home.recents.util.Utilities.isNeedRotate(isLandscapeVisually())) {
            mIsVertical = false;
            mScreenHeight = shortSide;
            mScreenWidth = longSide;
        } else {
            mIsVertical = true;
            mScreenHeight = longSide;
            mScreenWidth = shortSide;
        }

        // The calculator must get the new size before the task rect is recomputed from it.
        mCalculator.updateScreenData(mScreenWidth, mScreenHeight, mIsVertical);
        calculateTaskInitRectF();
        if (mLauncher != null && mLauncher.getRotationHelper() != null) {
            mLauncher.getRotationHelper().setCurrentTransitionRequest(2);
        }
    }

    public boolean isInsidePairQuickSwitch() {
        return isInsidePairQuickSwitch;
    }

    public void setInsidePairQuickSwitch(boolean insidePairQuickSwitch) {
        isInsidePairQuickSwitch = insidePairQuickSwitch;
    }

    public Rect getTargetSingleAppBounds() {
        return targetSingleAppBounds;
    }

    public void setTargetSingleAppBounds(Rect targetSingleAppBounds) {
        this.targetSingleAppBounds = targetSingleAppBounds;
    }

    public Rect getStartSingleAppBounds() {
        return startSingleAppBounds;
    }

    public void setStartSingleAppBounds(Rect startSingleAppBounds) {
        this.startSingleAppBounds = startSingleAppBounds;
    }

    @Override
    public void onRecentsAnimationStart(RecentsAnimationListenerImpl recentsAnimation) {
        boostGesture();
        StateNotifyUtils.sendStateToRemote(Application.getInstance(), "startControlAppWindow", "gesture");
        // The choice of path depends on the touch range set at gesture start by initTouchRange.
        if (SoscUtils.isSoscTouchSingleApp(mTouchRange)) {
            onRecentsAnimationStartForSosc(recentsAnimation);
        } else {
            onRecentsAnimationStartForNormal(recentsAnimation);
        }

    }

    private void onRecentsAnimationStartForNormal(RecentsAnimationListenerImpl recentsAnimation) {
        if (ConnectAnimManager.USE_CONNECT_ANIM) {
            RectFSpringAnim openBreak = ConnectAnimManager.getInstance().getRemoteOpenBreakAnim();
            if (openBreak != null && openBreak.isRunning()) {
                openBreak.setAnimParamByType(RectFSpringAnim.AnimType.CLOSE_TO_DRAG);
            }
        }
        // Dock divider targets are fetched only when more than one task animates, and hidden
        // before the animation is initialized. Android U and later read them straight from the
        // target set; older versions go through the legacy call.
        if (recentsAnimation.mRemoteAnimationTargetSet.hasMultiTask()) {

            if (Utilities.atLeastAndroidU()) {
                mDockdividers = recentsAnimation.mRemoteAnimationTargetSet.getDockDivider();
            } else if (SoscSplitScreenController.getInstance().isSupportSosc()) {
                mDockdividers = SoscSplitScreenController.getInstance().onGoingToRecentsLegacy(recentsAnimation.mRemoteAnimationTargetSet.unfilteredApps);
            } else {
                mDockdividers = MiuiSystemUiProxyWrapper.INSTANCE.onGoingToRecentsLegacy(recentsAnimation.mRemoteAnimationTargetSet.unfilteredApps);
            }
            TaskViewUtils.hideDockDivider(mDockdividers);
        }
        initRecentsAnimation(recentsAnimation);
    }

    private void onRecentsAnimationStartForSosc(RecentsAnimationListenerImpl recentsAnimation) {
        // In the sosc path, dividers are hidden only when the gesture began in half-split state 0
        // or 1.
        if (isSoscGestureStartInHalfSplitMode()) {
            if (Utilities.atLeastAndroidU()) {
                mDockdividers = recentsAnimation.mRemoteAnimationTargetSet.getDockDivider();
            } else {
                mDockdividers = SoscSplitScreenController.getInstance().onGoingToRecentsLegacy(recentsAnimation.mRemoteAnimationTargetSet.unfilteredApps);
            }
            TaskViewUtils.hideDockDivider(mDockdividers);
        }
        initRecentsAnimation(recentsAnimation);
    }

    /**
     * Only applies on Android U and later. During a quick switch, or when a new task launched from
     * this same package, the task info is swapped back to the one from the previous gesture. If
     * that previous info is null, the current info is left unchanged.
     */
    private void updateRunningTaskInfoInRemoteAnimStarted() {
        if (!Utilities.atLeastAndroidU()) {
            return;
        }

        boolean isSameApp = false;
        if (mRunningTaskInfo != null && mRunningTaskInfo.baseActivity != null) {
            isSameApp = TextUtils.equals(Application.getInstance().getPackageName(), mRunningTaskInfo.baseActivity.getPackageName());
        }

        if (mIsQuickSwitching || mIsHalfQuickSwitching || (mIsLaunchingNewTask && isSameApp)) {
            if (mPreviousGestureRunningTaskInfo == null) {
                Log.e(TAG, "updateRunningTaskInfoInRemoteAnimStarted: mPreviousGestureRunningTaskInfo is null");
                return;
            }
            mRunningTaskInfo = mPreviousGestureRunningTaskInfo;
            if (mPreviousGestureRunningTaskInfo.baseActivity != null) {
                Log.d(TAG, "updateRunningTaskInfoInRemoteAnimStarted: mRunningTaskInfo = " + mRunningTaskInfo.baseActivity.getPackageName());
            }
        }
    }

    /**
     * Split gestures need sosc support plus either a pad device or fold large screen mode.
     */
    private boolean isSupportSplitGesture() {
        if (!SoscSplitScreenController.getInstance().isSupportSosc())
            return false;

        if (DeviceTypeUtils.isPadDevice()) {
            return true;
        }

        if (Application.getInstance().isInFoldLargeScreenMode()) {
            return true;
        }
        return false;
    }

    // 0: left range, 1: right range, 2: elsewhere
    private void initTouchRange(float rawX) {
        // The range is frozen while any quick switch runs, so a chained swipe keeps the range of
        // its first gesture.
        if (!mIsQuickSwitching && !mIsHalfQuickSwitching) {
            if (mNavStubTraggeRange.isLeftRange(rawX)) {
                mTouchRange = 0;
            } else if (mNavStubTraggeRange.isRightRange(rawX)) {
                mTouchRange = 1;
            } else {
                mTouchRange = 2;
            }
        }
    }

    /**
     * Marks the gesture as starting from full split, state 2. The edge flags take precedence over
     * the touch ranges. A left or right range selects that side's task and returns 12, and the
     * middle falls back to 2.
     */
    private int createSplitGeatureMode(float touchX, boolean isLeftEdge, boolean isRightEdge) {
        mSoscFromState = 2;
        if (isLeftEdge) {
            if (isRightEdge) {
                return 3;
            } else {
                return 1;
            }
        }
        else if (mNavStubTraggeRange.isLeftRange(touchX)) {
            mRunningTaskInfo = GestureSoscController.getInstance().getLeftOrTopRunningTaskInfo();
            return 12;
        } else if (mNavStubTraggeRange.isRightRange(touchX)) {
            mRunningTaskInfo = GestureSoscController.getInstance().getRightOrBottoRunningTaskInfo();
            return 12;
        } else {
            return 2;
        }
    }

    private int createHalfSplitGestureMode(float touchX, boolean isRightEdge) {
        ActivityManager.RunningTaskInfo runningTaskInfo = null;
        // The source state comes from the controller; values 0 and 1 are what
        // isSoscGestureStartInHalfSplitMode treats as half split.
        mSoscFromState = GestureSoscController.getInstance().getState();
        if (mNavStubTraggeRange.isLeftRange(touchX)) {
            runningTaskInfo = GestureSoscController.getInstance().getLeftOrTopRunningTaskInfo();
        } else if (mNavStubTraggeRange.isRightRange(touchX)) {
            runningTaskInfo = GestureSoscController.getInstance().getRightOrBottoRunningTaskInfo();
        }
        boolean isRecentsContainerVisible = false;
        if (isRightEdge && mLauncher != null && mLauncher.getRecentsContainer() != null) {
            isRecentsContainerVisible = !mLauncher.getRecentsContainer().isExitRecentsAnimating();
        }
        // With no task under the touch, or while animating to the launcher, the gesture goes home
        // as 11. If recents is visible from the right edge, or an animation to recents is running,
        // it returns 13. Otherwise the touched task becomes the running task and it returns 12.
        boolean isBackToLauncher = runningTaskInfo == null || mIsAnimatingToLauncher;
        boolean isBackToRecentsAndEdgeToOverview = isBackToLauncher && isRecentsContainerVisible || mIsAnimatingToRecents;
        if (isBackToLauncher && !isRecentsContainerVisible) {
            return 11;
        } else if (isBackToRecentsAndEdgeToOverview) {
            return 13;
        } else {
            mRunningTaskInfo = runningTaskInfo;
            return 12;
        }
    }

    private boolean isSoscGestureStartInSplitMode() {
        boolean isSplit = (mSoscFromState == 2);
        return isSplit;
    }

    private boolean isSoscGestureStartInHalfSplitMode() {
        boolean isHalfSplit = (mSoscFromState == 0 || mSoscFromState == 1);
        return isHalfSplit;
    }
}
