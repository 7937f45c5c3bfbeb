/*
 * Tracks the split-screen state reported by SoscSplitScreenController and turns bottom gestures
 * into a predicted split state. onSoScStateChanged stores the bounds, tasks and minimize info,
 * clears the forbid flags and pushes the new state to GestureSoscListeners. onGestureStart and
 * onGestureEnd compute mPredictState from the current state and the touch range, then hand it to
 * GestureProgressListeners, and at gesture end also to SoscSplitScreenController.
 * onPreSoScStateChanged raises forbid flags that the following onSoScStateChanged clears, or a
 * 2000 ms main-thread timeout does. mPredictAndCallbackState holds whichever of the reported or
 * predicted state was set last.
 */
package com.miui.home.recents;

import android.app.ActivityManager;
import android.graphics.Rect;
import android.util.ArraySet;
import android.util.Log;

import com.android.systemui.shared.recents.sosc.SoscSplitScreenController;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.utils.DeviceTypeUtils;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.recents.util.Utilities;
import com.miui.launcher.utils.LooperExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Singleton listener; it only receives split callbacks after addSoscSplitScreenListener has
 * registered it, and until then mState stays -1 and all bounds stay empty.
 */
public class GestureSoscController implements SoscSplitScreenController.SoscSplitScreenListener {

    /**
     * Receives the touch range, the split bounds and the predicted state once when a gesture
     * starts and once when it ends; isGestureComplete at the end is true only for gesture value 3.
     */
    public interface GestureProgressListener {
        void onGestureStart(int touchRange, Rect rootTaskBounds, Rect leftTopTaskBounds, Rect rightBottomTaskBounds,
                            int predictState, int currentState, boolean isPredictMinimized, int predictMinimizedPosition, int predictMinimizedSize);
        void onGestureEnd(int touchRange, Rect rootTaskBounds, Rect leftTopTaskBounds, Rect rightBottomTaskBounds,
                          int predictedState, boolean isPredictMinimized, int predictMinimizedPosition, int predictMinimizedSize, boolean isGestureComplete);
    }

    /**
     * Guarded by synchronizing on the set itself in add, remove and both dispatch loops; being a
     * set, adding the same listener twice keeps one entry.
     */
    private final Set<GestureProgressListener> mGestureProgressListener = new ArraySet<>();
    // Touch range: 0 = left or top app, 1 = right or bottom app, 2 = center
    private int mTouchRange = 2;
    // Split state: -1 = normal, 0 / 1 = half split, 2 = split
    private int mState = -1;
    /**
     * Snapshot of mState taken in onGestureStart; onGestureEnd recomputes the prediction when
     * mState moved since then, and isSingleToOffState reads it.
     */
    private int mStateOnGestureStart = -1;
    /**
     * Same encoding as mState: the split state the current gesture is expected to lead to.
     */
    private int mPredictState = -1;
    /**
     * Last value given to setPredictAndCallbackState, coming either from a reported state or from
     * a gesture prediction; GestureSoscListeners hear only when it changes.
     */
    private int mPredictAndCallbackState = -1;
    /**
     * Plain list with no locking, unlike the progress listener set, so a listener added twice is
     * called twice.
     */
    private List<GestureSoscListener> mGestureSoscListeners = new ArrayList<>();
    /**
     * Replaced by the caller's Rect on each state change, while the two bounds below are copied
     * into, so their instances returned by the getters stay the same.
     */
    private Rect mRootBounds = new Rect(0, 0, 0, 0);
    private Rect mLeftOrTopBounds = new Rect(0, 0, 0, 0);
    private Rect mRightOrBottomBounds = new Rect(0, 0, 0, 0);
    /**
     * Left or top bounds cropped to the screen; only getSplitRadio reads it.
     */
    private Rect mVisibleLeftOrTopBounds = new Rect(0, 0, 0, 0);
    /**
     * Predicted minimize values set at gesture start and, for split-related gestures, reset to the
     * reported ones at gesture end.
     */
    private int mPredictMinimizedPosition;
    private int mPredictMinimizedSize;
    private boolean mIsPredictMinimized;
    private ActivityManager.RunningTaskInfo mLeftOrTopRunningTaskInfo;
    private ActivityManager.RunningTaskInfo mRightOrBottomRunningTaskInfo;
    /**
     * Minimize info from the last onSoScStateChanged.
     */
    private boolean mIsMinimized;
    /**
     * Value of mIsMinimized when onPreSoScStateChanged fired, that is before the pending state
     * change lands.
     */
    private boolean mPreIsMinimized;
    private int mMinimizedPosition;
    private int mMinimizedSize;
    /**
     * Both flags are raised by onPreSoScStateChanged and dropped by onSoScStateChanged or after
     * 2000 ms.
     */
    private boolean mIsForbidGesture;
    private boolean mIsForbidLaunchSplit;
    /** The gesture value and the launcher flag of the last onGestureEnd, for its listeners. */
    private int mGestureEndAction;
    private boolean mIsGestureEndToLauncher;

    /**
     * Called synchronously on the thread that changes the split bounds or the
     * predicted-or-reported state.
     */
    public interface GestureSoscListener {
        void onSplitBoundsChanged();

        void onPredictAndCallbackStateChanged();
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialization
     * makes that creation happen once.
     */
    private static class SingletonHolder {
        private static GestureSoscController INSTANCE = new GestureSoscController();
    }

    private GestureSoscController() {
    }

    public static GestureSoscController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void addSoscSplitScreenListener() {
        SoscSplitScreenController.getInstance().addSoscSplitScreenListener(this);
    }

    public void addGestureSoscListener(GestureSoscListener gestureSoscListener) {
        mGestureSoscListeners.add(gestureSoscListener);
    }

    public void removeGestureSoscListener(GestureSoscListener gestureSoscListener) {
        mGestureSoscListeners.remove(gestureSoscListener);
    }

    public void addGestureProgressListener(GestureProgressListener progressListener) {
        synchronized (mGestureProgressListener) {
            mGestureProgressListener.add(progressListener);
        }
    }

    /**
     * The gesture value passed to the last onGestureEnd, 0 before any gesture ends.
     */
    public int getGestureEndAction() {
        return mGestureEndAction;
    }

    public boolean isGestureEndToLauncher() {
        return mIsGestureEndToLauncher;
    }

    public void removeGestureProgressListener(GestureProgressListener progressListener) {
        synchronized (mGestureProgressListener) {
            mGestureProgressListener.remove(progressListener);
        }
    }

    /**
     * The stage and init callbacks are ignored; only the pre-change and change callbacks update
     * this state.
     */
    @Override
    public void onInitSoscSplitScreen() {
    }

    @Override
    public void onStagePositionChanged(int stage, int position) {
    }

    @Override
    public void onTaskStageChanged(int taskId, int stage, boolean visible) {

    }

    /**
     * Runs before the system applies a new split state; it keeps the old minimized flag and blocks
     * gestures and split launches until onSoScStateChanged arrives or the timeouts fire.
     */
    @Override
    public void onPreSoScStateChanged(Rect rootBounds, Rect leftTopTaskBounds, Rect rightBottomTaskBounds, int state,
                                      boolean isMinimized, boolean isPrimaryStage, int minimizedPosition, int minimizedSize) {
        mPreIsMinimized = mIsMinimized;
        startForbidGesture();
        startForbidLaunchSplit();
    }

    @Override
    public void onSoScStateChanged(Rect rootBounds, Rect leftTopTaskBounds, Rect rightBottomTaskBounds, int state,
                                   ActivityManager.RunningTaskInfo leftOrTopRunningTaskInfo, ActivityManager.RunningTaskInfo rightOrBottomRunningTaskInfo,
                                   boolean isMinimized, int minimizedPosition, int minimizedSize) {

        // Must run before mState and mIsMinimized are overwritten, because it compares the new
        // values against the old ones.
        notifyBackGestureStatusBySplitState(state, mState, isMinimized, mIsMinimized);
        mState = state;

        mRootBounds = rootBounds;
        // A cropped copy, so getSplitRadio measures only the part of the left or top task that
        // lies on screen.
        mVisibleLeftOrTopBounds = Utilities.cropRectInsideScreenBounds(leftTopTaskBounds);

        mLeftOrTopRunningTaskInfo = leftOrTopRunningTaskInfo;
        mRightOrBottomRunningTaskInfo = rightOrBottomRunningTaskInfo;
        mIsMinimized = isMinimized;
        mMinimizedPosition = minimizedPosition;
        mMinimizedSize = minimizedSize;

        // The awaited state has arrived, so both blocks end now and their pending timeouts are
        // cancelled.
        stopForbidGesture();
        stopForbidLaunchSplit();
        // Listeners get onSplitBoundsChanged only when either rectangle actually differs.
        setSplitBounds(leftTopTaskBounds, rightBottomTaskBounds);
        // The reported state replaces any prediction left over from a gesture.
        setPredictAndCallbackState(mState);
    }

    /**
     * Only the first call while not forbidden posts the timeout, so repeated calls do not push the
     * 2000 ms deadline back; startForbidLaunchSplit restarts its timer on every call.
     */
    public void startForbidGesture() {
        if (!mIsForbidGesture) {
            mIsForbidGesture = true;
            Log.d("GestureSoscController", "startForbidGesture");
            postStopForbidGestureRunnable();
        }
    }

    /**
     * Removing before posting keeps at most one pending timeout on the main handler.
     */
    private void postStopForbidGestureRunnable() {
        LooperExecutor mainExecutor = TouchInteractionService.MAIN_THREAD_EXECUTOR;
        mainExecutor.getHandler().removeCallbacks(mForbidGestureSplitCallbackTimeOutRunnable);
        mainExecutor.getHandler().postDelayed(mForbidGestureSplitCallbackTimeOutRunnable, 2000);
    }

    public void stopForbidGesture() {
        mIsForbidGesture = false;
        Log.d("GestureSoscController", "stopForbidGesture");
        LooperExecutor mainExecutor = TouchInteractionService.MAIN_THREAD_EXECUTOR;
        mainExecutor.getHandler().removeCallbacks(mForbidGestureSplitCallbackTimeOutRunnable);
    }

    public boolean isForbidGesture() {
        return mIsForbidGesture;
    }

    /**
     * Each call restarts the 2000 ms timer, so the block lasts 2000 ms from the latest call unless
     * stopForbidLaunchSplit runs first.
     */
    public void startForbidLaunchSplit() {
        mIsForbidLaunchSplit = true;
        Log.d("GestureSoscController", "startForbidLaunchSplit");
        LooperExecutor mainExecutor = TouchInteractionService.MAIN_THREAD_EXECUTOR;
        mainExecutor.getHandler().removeCallbacks(mForbidLaunchSplitCallbackTimeOutRunnable);
        mainExecutor.getHandler().postDelayed(mForbidLaunchSplitCallbackTimeOutRunnable, 2000);
    }

    public void stopForbidLaunchSplit() {
        mIsForbidLaunchSplit = false;
        LooperExecutor mainExecutor = TouchInteractionService.MAIN_THREAD_EXECUTOR;
        mainExecutor.getHandler().removeCallbacks(mForbidLaunchSplitCallbackTimeOutRunnable);
        Log.d("GestureSoscController", "stopForbidLaunchSplit");
    }

    public boolean isForbidLaunchSplit() {
        return mIsForbidLaunchSplit;
    }

    /**
     * A minimize toggle refreshes the launcher's back gesture, and the half-split rules below may
     * then act as well, so the launcher can be notified twice.
     */
    private void notifyBackGestureStatusBySplitState(int nowSplitState, int lastSplitState, boolean nowMinimized, boolean lastMinimized) {
        if (isMinimizeStateChange(nowMinimized, lastMinimized)) {
            notifyBackGestureStatusByLauncherState();
        }
        notifyBackGestureStatusByHalfSplitAndNotMinimizeState(nowSplitState, lastSplitState, nowMinimized, lastMinimized);
    }

    private void notifyBackGestureStatusByHalfSplitAndNotMinimizeState(int nowSplitState, int lastSplitState, boolean nowMinimized, boolean lastMinimized) {
        Log.d("GestureSoscController", "notifyBackGestureStatusByHalfSplitAndNotMinimizeState, nowState = " + nowSplitState + " lastState = " + lastSplitState +
                " nowMinimized = " + nowMinimized + " lastMinimized = " + lastMinimized);
        // Example: last state 0 not minimized and now state -1 gives needNotifyHomeForceOverlay;
        // last 0 not minimized and now 0 minimized gives needNotifyHomeNormal.
        boolean needNotifyHomeForceOverlay = !isHalfSplitState(nowSplitState) && isHalfSplitState(lastSplitState) && !lastMinimized;
        boolean needNotifyHomeNormal = isHalfSplitState(nowSplitState) && isHalfSplitState(lastSplitState) && nowMinimized && !lastMinimized;
        // Example: last state 2 and now state 1 not minimized gives needShortCutBackStubWindow;
        // staying in 1 while minimized turns from true to false gives the pull-down case.
        boolean needShortCutBackStubWindow = isHalfSplitState(nowSplitState) && !isHalfSplitState(lastSplitState) && !nowMinimized;
        boolean needShortCutBackStubWindowByPullDownMinimizedTask = isHalfSplitState(nowSplitState) & isHalfSplitState(lastSplitState) && !nowMinimized && lastMinimized;
        // Launcher notification wins; the back stub window is shown only when neither notify case
        // holds.
        if (needNotifyHomeForceOverlay || needNotifyHomeNormal) {
            notifyBackGestureStatusByLauncherState();
        } else if (needShortCutBackStubWindow || needShortCutBackStubWindowByPullDownMinimizedTask) {
            showBackStubWindow();
        }
    }

    private void showBackStubWindow() {
        // No recents implementation yet means nothing to show, so the call quietly returns.
        BaseRecentsImpl baseRecents = Application.getLauncherApplication().getRecentsImpl();
        if (baseRecents == null) {
            return;
        }
        baseRecents.updateFsgWindowVisibilityState(true, "typefrom_half_split");
    }

    private void notifyBackGestureStatusByLauncherState() {
        // The cached top activity is cleared before the launcher recomputes its back gesture
        // status.
        ActivityObserverLauncherImpl.getInstance().clearTopActivity();
        BaseLauncher launcher = Application.getLauncher();
        if (launcher != null) {
            launcher.notifyBackGestureStatus();
        }
    }

    public boolean isNormalMode() {
        return mState == -1;
    }

    public boolean isHalfSplitMode() {
        return mState == 0 || mState == 1;
    }

    public boolean isTouchingLeftOrTopHalfSplit() {
        return mState == 0;
    }

    public boolean isHalfSplitAndNotMinimize() {
        return isHalfSplitMode() && !isMinimized();
    }

    public boolean isSplitMode() {
        return mState == 2;
    }

    /**
     * Checks the predicted-or-reported state, while isCurrentState9_1Mode checks the reported one,
     * using the same bounds ratios.
     */
    public boolean isGesturePredictState9_1Mode() {
        return isPredictAndCallbackStateSplitInFoldDevice() && is9_1BoundsRatio();
    }

    public boolean isGesturePredictState1_9Mode() {
        return isPredictAndCallbackStateSplitInFoldDevice() && is1_9BoundsRatio();
    }

    private boolean isPredictAndCallbackStateSplitInFoldDevice() {
        return DeviceTypeUtils.isFoldDevice() && !isPredictAndCallbackNormalMode();
    }

    private boolean is9_1BoundsRatio() {
        // Measured against the device width, not the root bounds: with width 2000 and a left or
        // top right edge at 1300, 0.65 > 0.6 gives true.
        return (float) mLeftOrTopBounds.right / DeviceConfigs.getDeviceWidth() > 0.6;
    }

    private boolean is1_9BoundsRatio() {
        // With width 2000 and a right or bottom left edge at 700, 0.35 < 0.4 gives true.
        return (float) mRightOrBottomBounds.left / DeviceConfigs.getDeviceWidth() < 0.4;
    }

    private boolean isCurrentStateSplitInFoldDevice() {
        return DeviceTypeUtils.isFoldDevice() && !isNormalMode();
    }

    public boolean isCurrentState9_1Mode() {
        return isCurrentStateSplitInFoldDevice() && is9_1BoundsRatio();
    }

    public boolean isCurrentState1_9Mode() {
        return isCurrentStateSplitInFoldDevice() && is1_9BoundsRatio();
    }

    /**
     * Returns the side opposite the open one: state 0 gives position 1, state 1 gives 0, and any
     * other state gives -1.
     */
    public int getLaunchHalfSplitTaskPosition() {
        if (getState() == 0) {
            return 1;
        } else if (getState() == 1) {
            return 0;
        }
        return -1;
    }

    public int getState() {
        return mState;
    }

    public ActivityManager.RunningTaskInfo getLeftOrTopRunningTaskInfo() {
        return mLeftOrTopRunningTaskInfo;
    }

    public ActivityManager.RunningTaskInfo getRightOrBottoRunningTaskInfo() {
        return mRightOrBottomRunningTaskInfo;
    }

    /**
     * Order matters: the touch range and start state are stored first, then the state prediction,
     * then the minimize prediction, whose position reads mIsPredictMinimized.
     */
    public void onGestureStart(int touchRange) {
        mTouchRange = touchRange;
        mStateOnGestureStart = mState;
        updatePredictStateFromGestureStart();
        // Minimizing is predicted only when one app of a full split is touched on a pad held in
        // portrait.
        mIsPredictMinimized = isTouchSingleApp() && isSplitMode() && DeviceTypeUtils.isPadDevice() &&
                !DeviceConfigs.isScreenOrientationLandscape();
        mPredictMinimizedPosition = updatePredictMinimizedPosition();
        // 0 when no minimize is predicted; otherwise the size preloaded by
        // SoscSplitScreenController.
        mPredictMinimizedSize = mIsPredictMinimized ? SoscSplitScreenController.getInstance().getPreloadMinimizedSize() : 0;
        // GestureSoscListeners are told before the progress listeners get onGestureStart.
        setPredictAndCallbackState(mPredictState);
        synchronized (mGestureProgressListener) {
            for (GestureProgressListener listener : mGestureProgressListener) {
                listener.onGestureStart(mTouchRange, mRootBounds, mLeftOrTopBounds, mRightOrBottomBounds, mPredictState, mState,
                        mIsPredictMinimized, mPredictMinimizedPosition, mPredictMinimizedSize);
            }
        }
        Log.d("GestureSoscController", "onGestureStart: mTouchRange = " + mTouchRange + ", mState = " + mState +
                ", mRootBounds = " + mRootBounds + ", mLeftOrTopBounds = " + mLeftOrTopBounds + ", mRightOrBottomBounds = " + mRightOrBottomBounds +
                ", mPredictState = " + mPredictState + ", mIsPredictMinimized = " + mIsPredictMinimized + ", mPredictMinimizedPosition = " + mPredictMinimizedPosition + ", mPredictMinimizedSize = " + mPredictMinimizedSize);
    }

    /**
     * Example: state 2 touched on the left or top app gives 1 and on the right or bottom app gives
     * 0, as the other app is kept; a center touch gives -1. In state 0 or 1 a touch on any range
     * but the open side only logs and leaves mPredictState unchanged.
     */
    private void updatePredictStateFromGestureStart() {
        switch (mState) {
            case -1:
                mPredictState = -1;
                break;
            case 0:
                if (mTouchRange == 0) {
                    mPredictState = -1;
                } else {
                    Log.e("GestureSoscController", "onGestureStart: SINGLE_OPEN_IN_LEFT_OR_TOP predict state error.");
                }
                break;
            case 1:
                if (mTouchRange == 1) {
                    mPredictState = -1;
                } else {
                    Log.e("GestureSoscController", "onGestureStart: SINGLE_OPEN_IN_RIGHT_OR_BOTTOM predict state error.");
                }
                break;
            case 2:
                if (mTouchRange == 0) {
                    mPredictState = 1;
                } else if (mTouchRange == 1) {
                    mPredictState = 0;
                } else {
                    mPredictState = -1;
                }
                break;
            default:
                Log.e("GestureSoscController", "onGestureStart, predict state error.");
                break;
        }
    }

    /**
     * Touch range 0 gives position 2, range 1 gives 0; -1 when no minimize is predicted or for a
     * center touch.
     */
    private int updatePredictMinimizedPosition() {
        int minimizedPosition = -1;
        if (mIsPredictMinimized) {
            if (mTouchRange == 0) {
                minimizedPosition = 2;
            } else if (mTouchRange == 1) {
                minimizedPosition = 0;
            }
        }
        return minimizedPosition;
    }

    /**
     * Gesture 1 is the SoSc gesture, 2 a swipe to the full-screen launcher, 3 a completed gesture;
     * for 3 and other values the prediction from gesture start is kept.
     */
    public void onGestureEnd(int gesture, boolean isSwipeToSplitScreenLauncher) {
        mGestureEndAction = gesture;
        mIsGestureEndToLauncher = isSwipeToSplitScreenLauncher;
        boolean isSoScGesture = gesture == 1;
        boolean isSwipeToFullScreenLauncher = gesture == 2;
        boolean isSplitRelatedGesture = isSoScGesture || isSwipeToFullScreenLauncher;
        boolean isGestureComplete = gesture == 3;
        // If a new state was reported mid-gesture, the start prediction is rebuilt against it with
        // the same touch range before the end rules apply.
        if (mState != mStateOnGestureStart) {
            updatePredictStateFromGestureStart();
        }
        // Example: in state 2 a SoSc gesture from the center gives 2 when it ends in the
        // split-screen launcher and -1 otherwise; one from a single app gives 2.
        switch (mState) {
            case -1:
                if (isSoScGesture && isSwipeToSplitScreenLauncher) {
                    mPredictState = 2;
                } else if (isSoScGesture && !isSwipeToSplitScreenLauncher) {
                    mPredictState = -1;
                } else if (isSwipeToFullScreenLauncher) {
                    mPredictState = -1;
                }
                break;
            case 0:
                if (isSwipeToFullScreenLauncher) {
                    mPredictState = 0;
                }
                break;
            case 1:
                if (isSwipeToFullScreenLauncher) {
                    mPredictState = 1;
                }
                break;
            case 2:
                if (isSoScGesture && isTouchCenterRange() && isSwipeToSplitScreenLauncher) {
                    mPredictState = 2;
                } else if (isSoScGesture && isTouchCenterRange() && !isSwipeToSplitScreenLauncher) {
                    mPredictState = -1;
                } else if (isSoScGesture && isTouchSingleApp()) {
                    mPredictState = 2;
                } else if (isSwipeToFullScreenLauncher) {
                    mPredictState = 2;
                }
                break;
            default:
                Log.e("GestureSoscController", "onGestureEnd, predict state error.");
                break;
        }

        // For split-related gestures the minimize prediction from gesture start is replaced by the
        // values last reported by the system.
        if (isSplitRelatedGesture) {
            mIsPredictMinimized = mIsMinimized;
            mPredictMinimizedPosition = mMinimizedPosition;
            mPredictMinimizedSize = mMinimizedSize;
        }

        setPredictAndCallbackState(mPredictState);
        synchronized (mGestureProgressListener) {
            for (GestureProgressListener listener : mGestureProgressListener) {
                listener.onGestureEnd(mTouchRange, mRootBounds, mLeftOrTopBounds, mRightOrBottomBounds, mPredictState,
                        mIsPredictMinimized, mPredictMinimizedPosition, mPredictMinimizedSize, isGestureComplete);
            }
        }
        // SoscSplitScreenController gets the same predicted state the progress listeners just
        // received.
        SoscSplitScreenController.getInstance().onGestureEnd(getPredictState());
        Log.d("GestureSoscController", "onGestureEnd: mTouchRange = " + mTouchRange + ", mState = " + mState +
                ", mRootBounds = " + mRootBounds + ", mLeftOrTopBounds = " + mLeftOrTopBounds + ", mRightOrBottomBounds = " + mRightOrBottomBounds +
                ", mPredictState = " + mPredictState + ", mIsPredictMinimized = " + mIsPredictMinimized + ", mPredictMinimizedPosition = " + mPredictMinimizedPosition + ", mPredictMinimizedSize = " + mPredictMinimizedSize);
    }

    /**
     * Timeout for startForbidGesture: clears the flag if no state change arrived within 2000 ms.
     */
    Runnable mForbidGestureSplitCallbackTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            mIsForbidGesture = false;
            Log.d("GestureSoscController", "stopForbidGesture, callback time out");
        }
    };

    /**
     * Timeout for startForbidLaunchSplit: clears that flag 2000 ms after the latest start call.
     */
    private final Runnable mForbidLaunchSplitCallbackTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            mIsForbidLaunchSplit = false;
            Log.e("GestureSoscController", "forbid launch split callback time out");
        }
    };

    /**
     * Copies into the existing Rects, so references earlier handed out by the getters show the new
     * bounds.
     */
    private void setSplitBounds(Rect leftOrTopBounds, Rect rightOrBottomBounds) {
        if (!mLeftOrTopBounds.equals(leftOrTopBounds) || !mRightOrBottomBounds.equals(rightOrBottomBounds)) {
            mLeftOrTopBounds.set(leftOrTopBounds);
            mRightOrBottomBounds.set(rightOrBottomBounds);
            notifySplitBoundsChanged();
        }
    }

    /**
     * Dedupes notifications: if onGestureStart predicts -1 while the value is already -1, no
     * listener is called.
     */
    private void setPredictAndCallbackState(int predictAndCallbackState) {
        if (mPredictAndCallbackState != predictAndCallbackState) {
            Log.d("GestureSoscController", "setPredictAndCallbackState, state=" + predictAndCallbackState);
            mPredictAndCallbackState = predictAndCallbackState;
            notifyPredictAndCallbackStateChanged();
        }
    }

    private void notifyPredictAndCallbackStateChanged() {
        for (GestureSoscListener listener : mGestureSoscListeners) {
            listener.onPredictAndCallbackStateChanged();
        }
    }

    private void notifySplitBoundsChanged() {
        for (GestureSoscListener listener : mGestureSoscListeners) {
            listener.onSplitBoundsChanged();
        }
    }

    public int getPredictAndCallbackState() {
        return mPredictAndCallbackState;
    }

    public int getPredictState() {
        return mPredictState;
    }

    public boolean isPredictAndCallbackNormalMode() {
        return getPredictAndCallbackState() == -1;
    }

    public boolean isPredictAndCallbackHalfSplitMode() {
        return getPredictAndCallbackState() == 0 || getPredictAndCallbackState() == 1;
    }

    public boolean isPredictAndCallbackSplitMode() {
        return getPredictAndCallbackState() == 2;
    }

    public boolean isTouchSingleApp() {
        return mTouchRange == 0 || mTouchRange == 1;
    }

    public boolean isTouchCenterRange() {
        return mTouchRange == 2;
    }

    /**
     * Share of the root width taken by the visible left or top task: 1200 of 2400 gives 0.5; an
     * empty or missing root gives 1.
     */
    public float getSplitRadio() {
        if (mRootBounds == null || mRootBounds.width() == 0 || mVisibleLeftOrTopBounds == null) {
            return 1f;
        }
        return mVisibleLeftOrTopBounds.width() * 1f / mRootBounds.width();
    }

    /**
     * A split whose two tasks are not of equal size: the left or top one ends past 60% of the
     * device width or the right or bottom one starts before 40% of it.
     */
    public boolean isThirdPartySplit() {
        return is9_1BoundsRatio() || is1_9BoundsRatio();
    }

    /**
     * Layout of the split for the bottom gesture ranges: 1 two tasks side by side, 2 or 3 two tasks
     * with the left or top one or the right or bottom one reaching past the screen, 11 or 10 only
     * the left or top or the right or bottom task open, 0 otherwise.
     */
    public int getSplitType() {
        switch (mPredictAndCallbackState) {
            case 2:
                // Left overflow is checked first, so when both tasks reach past the root this
                // returns 2; a null root also returns 2 before any field is read.
                if (mRootBounds == null || mLeftOrTopBounds.left < mRootBounds.left) {
                    return 2;
                }
                return mRightOrBottomBounds.right > mRootBounds.right ? 3 : 1;
            case 0:
                return 11;
            case 1:
                return 10;
            default:
                return 0;
        }
    }

    public boolean isMinimized() {
        return mIsMinimized;
    }

    /** Split (any state but off) with the second task below the first one. */
    public boolean isUpDownSplitMode() {
        // Example: left or top bottom at 1200 and right or bottom top at 1210 gives true;
        // side-by-side tasks share a top and give false.
        return !isNormalMode() && !mRightOrBottomBounds.isEmpty()
                && mRightOrBottomBounds.top >= mLeftOrTopBounds.bottom;
    }

    /** Bounds of the app under the gesture: the touched side, or the root for other touches. */
    public Rect getAppBounds() {
        if (mTouchRange == 0) {
            return mLeftOrTopBounds;
        } else if (mTouchRange == 1) {
            return mRightOrBottomBounds;
        }
        return mRootBounds;
    }

    /** The gesture began in a single-app state (0 or 1) and the expected state is off. */
    public boolean isSingleToOffState() {
        return (mStateOnGestureStart == 0 || mStateOnGestureStart == 1) && mPredictAndCallbackState == -1;
    }

    /** How far the minimized task reaches past the screen edge, as reported by the system. */
    public int getMinimizedSizeOutOfScreen() {
        return mMinimizedSize;
    }

    public boolean isMinimizedWhenPreSoScChanged() {
        return mPreIsMinimized;
    }

    public Rect getLeftOrTopBounds() {
        return mLeftOrTopBounds;
    }

    public Rect getRootBounds() {
        return mRootBounds;
    }

    public Rect getRightOrBottomBounds() {
        return mRightOrBottomBounds;
    }

    /**
     * True only in state 2 when the left or top task spans the whole root width, so the two tasks
     * are stacked rather than side by side.
     */
    public boolean isVerticalSplitMode() {
        return mState == 2 && mRootBounds != null && mLeftOrTopBounds != null
                && mRootBounds.right - mRootBounds.left
                == mLeftOrTopBounds.right - mLeftOrTopBounds.left;
    }

    private boolean isHalfSplitState(int state) {
        return state == 1 || state == 0;
    }

    private boolean isMinimizeStateChange(boolean nowMinimized, boolean lastMinimized) {
        return nowMinimized != lastMinimized;
    }
}
