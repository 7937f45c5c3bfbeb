/*
 * Routes launcher touch events from a system gesture to the dock controller and decides when the
 * full gesture mode takes over. dispatchTouchEvent moves the dock through a Folme value animation
 * that follows the raw finger position, and it feeds moves and the end event to the
 * DockController. The gesture mode starts once per mode; after that, every event goes to the
 * GestureInputHelper. isStartedGesture, the saved move event and the animation flag are shared
 * across calls, and updateGestureMode resets the started flag. The touch tracker and input helper
 * must be set before events arrive, because dispatchTouchEvent uses them without null checks.
 */
package com.miui.home.recents;

import android.util.Log;
import android.view.MotionEvent;

import com.miui.home.launcher.Application;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.MiuiHomeLog;
import com.miui.home.common.utils.DeviceLevelUtils;
import com.miui.home.launcher.dock.DockController;
import com.miui.home.launcher.dock.DockControllerImpl;
import com.miui.home.launcher.dock.v3.dependencies.GestureTriggerMode;
import com.miui.home.recents.util.BoostRtHelper;

import java.util.Collection;
import java.util.Optional;

import miuix.animation.Folme;
import miuix.animation.IStateStyle;
import miuix.animation.base.AnimConfig;
import miuix.animation.controller.AnimState;
import miuix.animation.listener.TransitionListener;
import miuix.animation.listener.UpdateInfo;

public class DockGestureHelper {
    /**
     * A private copy of the latest move seen before the gesture started; it is replayed if the
     * gesture only starts on the up event.
     */
    private MotionEvent mMoveEvent;
    private GestureTouchEventTracker mTouchTracker;
    private GestureMode mGestureMode;
    private GestureInputHelper mGestureInputHelper;
    /**
     * Set by startGestureModeGesture and cleared only by updateGestureMode, so one gesture mode is
     * started at most once.
     */
    private boolean isStartedGesture;

    //dock Monitor
    private final String TRANSITION_Y = "TRANSITION_Y";
    private final String TRANSITION_X = "TRANSITION_X";
    /**
     * Reused for every frame; each move overwrites both keys with the finger's raw coordinates.
     */
    private AnimState mTransitionDockState = new AnimState("transition_dock");
    private final IStateStyle mTransitionYStyle = Folme.useValue("DOCK_TRANSITION");
    /**
     * On each animation frame, reads the animated X and Y, using 0 when a key is missing, and
     * passes them to the dock controller; frames are dropped once an end event has cleared the
     * start flag.
     */
    private final AnimConfig mTransitionDockConfig = new AnimConfig()
            .setEase(-2, 0.90f, 0.2f)
            .addListeners(new TransitionListener() {
                @Override
                public void onUpdate(Object toTag, Collection<UpdateInfo> update) {
                    super.onUpdate(toTag, update);
                    if (!mIsDockTransitionAnimStart) {
                        return;
                    }
                    UpdateInfo infoY = UpdateInfo.findByName(update, TRANSITION_Y);
                    UpdateInfo infoX = UpdateInfo.findByName(update, TRANSITION_X);
                    float transitionY = (null != infoY) ? infoY.getFloatValue() : 0.f;
                    float transitionX = (null != infoX) ? infoX.getFloatValue() : 0.f;
                    DockController dockController = getDockController();
                    if (dockController == null) {
                        Log.e(TAG, "onTouchEvent: " + "dockController=" + getDockController());
                        return;
                    }
                    Log.d(TAG, "onUpdate: animX = " + transitionX + ", animY = " + transitionY);
                    dockController.transitionDockEvent(transitionX, transitionY);
                }
            });
    /**
     * While false, the next animationTransitionDock call jumps straight to the finger position
     * instead of animating toward it.
     */
    private boolean mIsDockTransitionAnimStart;

    private static final String TAG = "DockGestureHelper";

    public DockController getDockController() {
        Launcher launcher = Application.getLauncher();
        return launcher != null ? launcher.getDockController() : null;
    }

    public void setTouchTracker(GestureTouchEventTracker touchTracker) {
        this.mTouchTracker = touchTracker;
    }

    /**
     * Clearing the flag lets the new mode be started by the next qualifying event.
     */
    public void updateGestureMode(GestureMode gestureMode) {
        this.mGestureMode = gestureMode;
        isStartedGesture = false;
    }

    public void setGestureInputHelper(GestureInputHelper helper) {
        this.mGestureInputHelper = helper;
    }

    /**
     * Varargs membership test; a null array gives false, for example, isTargetValue(ACTION_UP,
     * ACTION_UP, ACTION_CANCEL) is true.
     */
    private boolean isTargetValue(int value, int... targetValues) {
        if (targetValues == null) {
            return false;
        }
        for (int targetValue : targetValues) {
            if (value == targetValue) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only a DockControllerImpl receives onOutsideTouch; a missing launcher, a missing controller
     * or another implementation makes this a no-op.
     */
    public void dispatchTouchInStatusBarEvent() {
        Optional.ofNullable(getDockController())
                .map(dockController -> dockController instanceof DockControllerImpl ? (DockControllerImpl) dockController : null)
                .ifPresent(DockControllerImpl::onOutsideTouch);
    }

    /**
     * Per event, the method updates the dock animation, forwards the event to the dock controller,
     * may start the gesture mode, and then routes the event either to the gesture input helper or
     * to the power-keeper notification.
     */
    public void dispatchTouchEvent(MotionEvent event) {
        DockController dockController = getDockController();
        if (dockController == null) {
            Log.e(TAG, "onTouchEvent: " + "dockController=" + getDockController());
            return;
        }
        // Up, pointer-up and cancel end the dock drag; the animation is cancelled and the flag
        // cleared, so the next drag starts with a jump to the finger.
        boolean isEndEvent = false;
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                isEndEvent = true;
                break;
            default:
                break;
        }
        if (isEndEvent) {
            mTransitionYStyle.cancel();
            mIsDockTransitionAnimStart = false;
        }
        if (action != MotionEvent.ACTION_MOVE) {
            MiuiHomeLog.log(TAG, "dispatchTouchEvent notifyPowerKeeperGesture action=" +
                    action +
                    " dockController.isDockNotShowedInApp()=" +
                    dockController.isDockNotShowedInApp() +
                    " event.getEventTime()=" +
                    event.getEventTime() +
                    " event.getDownTime()=" +
                    event.getDownTime() +
                    " >180 is" +
                    (event.getEventTime() - event.getDownTime() >= 180) +
                    " isStartedGesture=" +
                    isStartedGesture);
        }
        // MotionEvent.obtain makes a copy because the caller's event may be recycled after
        // dispatch; the previous copy is recycled first so that only one is held.
        if (action == MotionEvent.ACTION_MOVE && !isStartedGesture) {
            if (mMoveEvent != null) {
                mMoveEvent.recycle();
                mMoveEvent = null;
            }
            mMoveEvent = MotionEvent.obtain(event);
        }
        // End events carry the tracker's up type to the dock; other events drive the animation and
        // update the safe-area state from raw coordinates.
        if (isEndEvent) {
            dockController.dispatchUpEvent(event, mTouchTracker.getUpType());
        } else {
            // lower-level devices start the dock animation only after 180ms
            int minTime = DeviceLevelUtils.isHighLevelDeviceFromFolme() ? 0 : 180;
            // For example, on a lower-level device a move 120ms after down is recorded but not
            // animated, while one at 200ms is animated.
            if (event.getEventTime() - event.getDownTime() >= minTime) {
                animationTransitionDock(event, dockController);
            }
            dockController.addMovement(event);
            dockController.updateLeaveSafeAreaStatus(event.getRawX(), event.getRawY(), true);
        }
        // Trigger 0 is a move after the dock has left the safe area or after the tracker reports a
        // task start move. Trigger 1 is an up or cancel with up type 5. The saved move is replayed
        // only when its down time matches, which means it belongs to this same touch sequence.
        if (!isStartedGesture) {
            if (isTargetValue(action, MotionEvent.ACTION_MOVE) && (dockController.isLeaveSafeArea() || mTouchTracker.isTaskStartMove(event.getRawY()))) {
                startGestureModeGesture(0);
            } else if (isTargetValue(action, MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL)
                    && mTouchTracker.getUpType() == 5) {
                startGestureModeGesture(1);
                if (mMoveEvent != null && mMoveEvent.getDownTime() == event.getDownTime()) {
                    mGestureInputHelper.dispatchGestureModeTouchEvent(mMoveEvent);
                }
            }
        }
        // Once started, this event and all later ones go to the gesture input helper; otherwise a
        // finger lift tells the launcher that the gesture ended, passing true unless the tracker
        // is a keyboard event tracker.
        if (isStartedGesture) {
            mGestureInputHelper.dispatchGestureModeTouchEvent(event);
        } else {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
                Launcher launcher = Application.getLauncher();
                if (launcher != null) {
                    launcher.notifyPowerKeeperGesture("gesture_end", !mTouchTracker.isKeyboardEventTracker());
                }
            }
        }
    }

    /**
     * triggerId is only logged; a null mode or an already-started gesture only logs an error.
     */
    private void startGestureModeGesture(int triggerId) {
        if (mGestureMode != null && !isStartedGesture) {
            Log.i(TAG, "startGestureModeGesture: triggerId=" + triggerId + "\tGestureMode=" + mGestureMode);
            mGestureMode.onStartGesture();
            isStartedGesture = true;
        } else {
            Log.e(TAG, "startGestureModeGesture: gesture mode is null or already started , isStartedGesture=" + isStartedGesture + "\ttriggerId=" + triggerId);
        }
    }

    /**
     * Starts the dock at the tracker's down coordinates and then posts a launcher-thread priority
     * boost to the main thread; nothing happens unless both the controller and the tracker exist.
     */
    public void onStartGesture() {
        DockController dockController = getDockController();
        Log.i(TAG, "onStartGesture: dockController=" + dockController + "\tmTouchTracker=" + mTouchTracker);
        if (dockController != null && mTouchTracker != null) {
            dockController.onStartGeature(mTouchTracker.getDownX(), mTouchTracker.getDownY(), true);

            // boost launcher thread priority
            if (Application.getLauncher() != null) {
                TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler().post(
                        () -> BoostRtHelper.getInstance().boostGesture(Application.getLauncher()));
            }
        }
    }

    public void onTriggerGestureSuccess(GestureTriggerMode gestureTriggerMode) {
        final DockController dockController = getDockController();
        if (dockController != null) {
            dockController.onTriggerGestureSuccess(gestureTriggerMode);
        }
    }

    /**
     * The first call jumps the animated value to the finger with setTo, and later calls animate
     * toward it with the eased config, whose listener moves the dock. For example, a first move at
     * rawY 2000 sets 2000 at once, and a next move at 1950 animates from 2000 to 1950.
     */
    private void animationTransitionDock(MotionEvent event, DockController dockController) {
        if (dockController == null) {
            Log.e(TAG, "animationTransitionDock: dockController is null, return");
            return;
        }
        Log.d(TAG, "animationTransitionDock," + "mIsDockTransitionAnimStart = " + mIsDockTransitionAnimStart + ", event = " + event);
        if (!mIsDockTransitionAnimStart) {
            mTransitionDockState.add(TRANSITION_Y, event.getRawY()).add(TRANSITION_X, event.getRawX());
            mTransitionYStyle.setTo(mTransitionDockState);
            mIsDockTransitionAnimStart = true;
        } else {
            mTransitionDockState.add(TRANSITION_Y, event.getRawY()).add(TRANSITION_X, event.getRawX());
            mTransitionYStyle.to(mTransitionDockState, mTransitionDockConfig);

        }
    }
}
