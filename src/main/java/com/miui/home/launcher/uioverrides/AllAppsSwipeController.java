/*
 * Turns a vertical finger drag between NORMAL and ALL_APPS into a scrubbed state animation.
 * onControllerInterceptTouchEvent decides on each down event whether to take the gesture and
 * passes events to a SwipeDetector. The detector then calls onDragStart, onDrag and onDragEnd.
 * onDrag maps displacement to animation progress and rebuilds the animation whenever progress
 * crosses 0 or 1. onDragEnd settles the animation, whose end action commits the state through
 * onSwipeInteractionCompleted. A non-null mCurrentAnimation means a drag or settle is in progress.
 * As a state listener, the class clears that animation when a transition completes and starts and
 * ends jank monitor sessions around NORMAL and ALL_APPS transitions.
 */
package com.miui.home.launcher.uioverrides;

import android.animation.ValueAnimator;
import android.view.MotionEvent;

import com.android.systemui.shared.system.InteractionJankMonitorWrapper;
import com.mi.appfinder.launcher.FinderController;
import com.miui.home.common.utils.BuildConfigUtils;
import com.miui.home.common.utils.PreferenceUtils;
import com.miui.home.common.utils.ValueUtils;
import com.miui.home.customview.AbstractFloatingView;
import com.miui.home.launcher.AnalyticalDataCollector;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.DragController;
import com.miui.home.launcher.DragView;
import com.miui.home.launcher.LauncherAnimUtils;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.MinusOneScreenView;
import com.miui.home.launcher.SearchBar;
import com.miui.home.launcher.anim.AnimatorPlaybackController;
import com.miui.home.launcher.anim.Interpolators;
import com.miui.home.launcher.touch.SwipeDetector;
import com.miui.home.launcher.util.FlingBlockCheck;
import com.miui.home.launcher.util.LauncherStateSwitch;
import com.miui.home.launcher.util.SwipeTouchController;
import com.miui.home.recents.anim.StateManager;
import com.miui.home.recents.event.PullVerticalEvent;
import com.miui.home.settings.preference.DesktopModePreference;
import com.miui.home.state.api.ILauncherState;
import com.miui.home.state.api.StateListener;

import java.util.Optional;

public class AllAppsSwipeController implements SwipeTouchController, LauncherStateSwitch, SwipeDetector.Listener, StateListener {

    private final BaseLauncher mLauncher;
    private final SwipeDetector mDetector;

    /**
     * Set by child requests only when they match the detector's current direction; while true no
     * event is intercepted.
     */
    private boolean mDisallowIntercept;
    /**
     * Decided on ACTION_DOWN and kept for the rest of the gesture, so a rejected down also rejects
     * its later moves.
     */
    private boolean mNoIntercept;

    private LauncherState mFromState;
    private LauncherState mToState;

    private AnimatorPlaybackController mCurrentAnimation;
    /**
     * True only for drags that begin in NORMAL; only then can crossing an end of the range block a
     * following fling.
     */
    private boolean mCanBlockFling;
    /**
     * Progress per pixel of displacement, 1 / (end - start) from initCurrentAnimation; its sign
     * gives the drag direction that moves toward mToState.
     */
    private float mProgressMultiplier;
    private float mStartProgress;
    /**
     * Displacement at which the current animation was last rebuilt, subtracted so the rebuilt
     * animation starts from progress 0.
     */
    private float mDisplacementShift;
    private FlingBlockCheck mFlingBlockCheck = new FlingBlockCheck();

    public AllAppsSwipeController(BaseLauncher mLauncher) {
        this.mLauncher = mLauncher;
        this.mDetector = new SwipeDetector(mLauncher, this, SwipeDetector.VERTICAL);
        mLauncher.getStateManager().addStateListener(this);
    }

    @Override
    public void requestDisallowInterceptTouchEventHorizontal(boolean intercept) {
        if (mDetector.getDirection() == SwipeDetector.HORIZONTAL) {
            mDisallowIntercept = intercept;
        }
    }

    @Override
    public void requestDisallowInterceptTouchEventVertical(boolean intercept) {
        if (mDetector.getDirection() == SwipeDetector.VERTICAL) {
            mDisallowIntercept = intercept;
        }
    }

    @Override
    public final boolean onControllerInterceptTouchEvent(MotionEvent ev) {
        // A second pointer cancels the gesture, and mNoIntercept stays set until the next down.
        if (ev.getPointerCount() > 1) {
            mNoIntercept = true;
            return false;
        }
        if (mDisallowIntercept) {
            return false;
        }
        boolean dragActive = false;

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // A down is the only point where interception is decided; moves reuse this result.
            mNoIntercept = !canInterceptTouch(ev);
            if (mNoIntercept) {
                return false;
            }

            boolean isAlreadyDragging = mCurrentAnimation != null;
            // An ongoing drag may continue in both directions
            int directionsToDetectScroll = isAlreadyDragging ? 3 : getSwipeDirection();
            // Zero means no drag direction leads to another state, so the gesture is left alone.
            if (directionsToDetectScroll != 0) {
                InteractionJankMonitorWrapper.getInstance().beginWithDefaultView(25);
                InteractionJankMonitorWrapper.getInstance().beginWithDefaultView(67);
                mDetector.setDetectableScrollConditions(directionsToDetectScroll,
                        isAlreadyDragging);
            } else {
                mNoIntercept = true;
                return false;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction()
                == MotionEvent.ACTION_UP) {
            // Up or cancel ends the gesture, so the jank sessions opened on down are dropped if no
            // transition finished them.
            InteractionJankMonitorWrapper.cancel(25);
            InteractionJankMonitorWrapper.cancel(67);
        }
        if (mLauncher.isInEditing()) {
            return false;
        }
        if (!mNoIntercept) {
            MinusOneScreenView minusOneScreenView = mLauncher.getMinusOneScreenView();
            // A minus-one screen that is already scrolled owns the gesture.
            if (minusOneScreenView != null && minusOneScreenView.isAlreadyScrolled()) {
                mNoIntercept = true;
                return false;
            }
            // Events go through the detector even while intercepting is undecided; interception
            // starts only once the detector reports dragging or settling.
            onControllerTouchEvent(ev);
            dragActive = mDetector.isDraggingOrSettling();
        }
        return dragActive;
    }

    /**
     * Bit 1 marks that a positive drag changes state and bit 2 that a negative drag does; NORMAL
     * yields 1, ALL_APPS yields 2 and any other state yields 0.
     */
    private int getSwipeDirection() {
        LauncherState fromState = mLauncher.getStateManager().getState();

        int swipeDirection = 0;
        if (getTargetState(fromState, true) != fromState) {
            swipeDirection |= 1;
        }
        if (getTargetState(fromState, false) != fromState) {
            swipeDirection |= 2;
        }
        return swipeDirection;
    }

    @Override
    public final boolean onControllerTouchEvent(MotionEvent ev) {
        return mDetector.onTouchEvent(ev);
    }

    protected float getShiftRange() {
        return this.mLauncher.getAllAppsController().getShiftRange();
    }

    private boolean reinitCurrentAnimation(boolean reachedToState, boolean isDragTowardPositive) {
        // Base state is the current launcher state before any drag, mToState once progress has
        // reached 1, and otherwise mFromState.
        LauncherState fromState
                = mFromState == null ? mLauncher.getStateManager().getState()
                : reachedToState ? mToState : mFromState;
        LauncherState nextState = getTargetState(fromState, isDragTowardPositive);
        // Returns false without changes when the pair is unchanged or the drag leads nowhere, so
        // the running animation keeps going.
        if ((fromState == mFromState && nextState == mToState)
                || fromState == nextState) { // Don't recreate animation as it is already
            // heading towards correct state.
            return false;
        }

        mFromState = fromState;
        mToState = nextState;
        // A rebuilt animation always starts from progress 0; onDrag lines this up by shifting
        // displacement.
        mStartProgress = 0;
        mProgressMultiplier = this.initCurrentAnimation();
        mCurrentAnimation.dispatchOnStart();
        return true;
    }

    @Override
    public void onDragStart(boolean start) {
        mLauncher.endDragViewContainerBlurAnim();
        StateManager.Companion.getInstance().sendEvent(new PullVerticalEvent());
        LauncherState state = mLauncher.getStateManager().getState();
        // With no animation a fresh one is built from the current state; otherwise a settle still
        // running is paused and the drag resumes from its fraction.
        if (this.mCurrentAnimation == null) {
            mFromState = state;
            mToState = null;
            this.cancelAnimationControllers();
            this.reinitCurrentAnimation(false, mDetector.wasInitialTouchPositive());
            mDisplacementShift = 0;
        } else {
            mCurrentAnimation.pause();
            mStartProgress = mCurrentAnimation.getProgressFraction();
        }
        mCanBlockFling = mFromState == LauncherState.NORMAL;
        mFlingBlockCheck.unblockFling();
        this.mLauncher.getAllAppsController().onDragStart();
    }

    @Override
    public boolean onDrag(float displacement, float velocity) {
        // Example: start 0, multiplier 1/800 and a shifted displacement of 200 give progress 0.25.
        float shiftedDisplacement = displacement - mDisplacementShift;
        float progress = mStartProgress + (mProgressMultiplier * shiftedDisplacement);
        this.updateProgress(progress);
        boolean backInProgress = shiftedDisplacement < 0;
        // At either end the animation is rebuilt from the state that end represents, so one drag
        // can carry on past a state boundary.
        if (progress <= 0) {
            this.resetCurrentAnimation(false, backInProgress, displacement);
        } else if (progress >= 1) {
            this.resetCurrentAnimation(true, backInProgress, displacement);
        } else {
            mFlingBlockCheck.onEvent();
        }
        this.mLauncher.getAllAppsController().onDrag(velocity);
        return true;
    }

    private void resetCurrentAnimation(boolean reachedToState, boolean backInProgress, float displacement) {
        // Shift and fling blocking apply only when a new animation was really created.
        if (reinitCurrentAnimation(reachedToState, backInProgress)) {
            mDisplacementShift = displacement;
            if (mCanBlockFling) {
                mFlingBlockCheck.blockFling();
            }
        }
    }

    protected void updateProgress(float fraction) {
        if (mCurrentAnimation != null) {
            mCurrentAnimation.setPlayFraction(fraction);
        }
    }

    @Override
    public void onDragEnd(float velocity, boolean fling) {
        if (this.mCurrentAnimation == null) {
            return;
        }
        // A blocked fling is settled like a plain release, by position.
        boolean blockedFling = fling && mFlingBlockCheck.isBlocked();
        if (blockedFling) {
            fling = false;
        }
        float currentFraction = mCurrentAnimation.getProgressFraction();
        float currentShiftedProgress = mCurrentAnimation.getInterpolator().getInterpolation(
                currentFraction);
        LauncherState targetState;
        if (fling) {
            // A fling whose velocity sign matches the multiplier's sign heads toward mToState; any
            // other fling returns to mFromState.
            if (Float.compare(Math.signum(velocity), Math.signum(mProgressMultiplier)) == 0) {
                targetState = mToState;
            } else {
                targetState = mFromState;
            }
        } else {
            // Without a fling, the interpolated progress must pass half way to reach mToState.
            targetState = currentShiftedProgress > 0.5f ? mToState : mFromState;
        }

        long duration;
        float progress;
        float endProgress;

        // Only a blocked fling returning to the start state gets a duration factor from the
        // velocity; all other settles use 1.
        float swipeDirection = blockedFling && targetState == mFromState
                ? LauncherAnimUtils.blockedFlingDurationFactor(velocity) : 1;
        if (targetState == mToState) {
            if (currentFraction >= 1f) {
                progress = endProgress = 1;
                duration = 0;
            } else {
                endProgress = 1;
                // Start point is projected 16 units of velocity ahead and clamped to 0..1;
                // fraction 0.6, multiplier 1/800 and velocity 2 give 0.64.
                progress = ValueUtils.boundToRange(currentFraction + mProgressMultiplier * velocity
                        * 16f, 0f, 1f);
                duration = (long) (swipeDirection * SwipeDetector.calculateDuration(velocity,
                        1 - Math.max(currentFraction, 0)));
            }
        } else {
            // Listeners are told the transition is cancelled before the animation runs back to
            // progress 0.
            mCurrentAnimation.dispatchOnCancel();

            if (currentFraction <= 0) {
                progress = endProgress = 0;
                duration = 0;
            } else {
                endProgress = 0;
                progress = ValueUtils.boundToRange(currentFraction + mProgressMultiplier * velocity
                        * 16f, 0f, 1f);
                duration = (long) (swipeDirection * SwipeDetector.calculateDuration(velocity,
                        Math.min(currentFraction, 1) - 0));
            }
        }

        // The state commits only when the settle animation ends.
        mCurrentAnimation.setEndAction(() -> {
            this.onSwipeInteractionCompleted(targetState);
        });

        // The controller's own player is reused, rewritten to run from the projected progress to
        // the chosen end.
        ValueAnimator anim = mCurrentAnimation.getAnimationPlayer();
        anim.setFloatValues(progress, endProgress);
        anim.setDuration(duration);

        anim.setInterpolator(Interpolators.scrollInterpolatorForVelocity(velocity));

        mCurrentAnimation.dispatchOnStart();
        anim.start();
        this.mLauncher.getAllAppsController().onDragEnd();
    }

    protected boolean canInterceptTouch(MotionEvent ev) {
        // Needs drawer mode or the ALL_APPS state, and then either an ongoing drag or a set of
        // idle conditions: no open floating view, NORMAL or ALL_APPS state, a scrollable apps
        // container when in ALL_APPS, drawer mode enabled in preferences, no desktop mode end and
        // no user-present animation.
        return (this.mLauncher.isDrawerMode() || this.mLauncher.isInState(LauncherState.ALL_APPS))
                && (mCurrentAnimation != null // if mCurrentAnimation is set, we are already dragging
                || this.mLauncher.canTouchControllerInterceptTouchEvent(true)
                && AbstractFloatingView.getTopOpenView(mLauncher.getDragLayer()) == null
                && (this.mLauncher.isInState(LauncherState.NORMAL)
                || this.mLauncher.isInState(LauncherState.ALL_APPS))
                && (!mLauncher.isInState(LauncherState.ALL_APPS)
                || mLauncher.getAppsView().shouldContainerScroll(ev))
                && PreferenceUtils.getInstance().isDrawerModeEnable(BuildConfigUtils.isPocoLauncher())
                && !DesktopModePreference.mEndIsDesktop && !mLauncher.isShowingUserPresentAnimation());
    }

    protected void onSwipeInteractionCompleted(LauncherState targetState) {
        // State is read before goToState, so the finder callback runs only when ALL_APPS was
        // already the current state at that point.
        LauncherState mState = mLauncher.getStateManager().getState();
        this.cancelAnimationControllers();
        mLauncher.getStateManager().goToState(targetState, false);
        if (targetState == LauncherState.NORMAL) {
            AnalyticalDataCollector.trackAllAppsClose("swipe");
        }
        final boolean lastStateIsAllApps = (targetState == LauncherState.ALL_APPS && mState == targetState);
        if (lastStateIsAllApps && FinderController.getInstance().isFinderDrawerSupport()) {
            FinderController.getInstance().onSwipeToAllApps(
                    mLauncher, DeviceConfig.getNightModeStatusGlobal(), DeviceConfig.getAllAppsColorModeGlobal(),
                    DeviceConfig.getAllAppsBackgroundAlpha(),
                    DeviceConfig.getAllAppCellCountX(this.mLauncher), () -> {
                        // The callback may run after the activity is finishing or destroyed, so
                        // focus is requested only on a live launcher with a search bar.
                        if (!(mLauncher == null || mLauncher.isFinishing() || mLauncher.isDestroyed())) {
                            final SearchBar searchBar = mLauncher.getSearchBar();
                            if (searchBar == null) {
                                return;
                            }
                            searchBar.getDrawerLayout().requestFocus();
                        }
                    });
        }
    }

    private void cancelAnimationControllers() {
        // Clearing the animation marks the drag as over, and the detector accepts no direction
        // until the next down sets its conditions again.
        mCurrentAnimation = null;
        mDetector.finishedScrolling();
        mDetector.setDetectableScrollConditions(0, false);
    }

    protected LauncherState getTargetState(LauncherState fromState, boolean isDragTowardsPositive) {
        // Only NORMAL with a positive drag and ALL_APPS with a negative drag change state; any
        // other pair returns fromState, which callers treat as no move.
        return fromState == LauncherState.NORMAL && isDragTowardsPositive ? LauncherState.ALL_APPS
                : fromState == LauncherState.ALL_APPS && !isDragTowardsPositive
                ? LauncherState.NORMAL : fromState;
    }

    protected float initCurrentAnimation() {
        float range = getShiftRange();
        // Accuracy is twice the shift range, in the same units as the range.
        long accuracy = (long) (2 * range);
        mCurrentAnimation = mLauncher.getStateManager().createAnimationToNewWorkspace(
                mFromState, mToState, accuracy, this);
        float startProgress = mFromState.getAllAppsVerticalProgress(mLauncher) * range;
        float endProgress = mToState.getAllAppsVerticalProgress(mLauncher) * range;
        // With start and end in pixels, the result converts displacement to a progress fraction.
        return 1 / (endProgress - startProgress);
    }

    @Override
    public boolean canCancel() {
        // During a drag the gesture can be cancelled only while the detector is idle.
        return mCurrentAnimation != null ? this.mDetector.isIdleState() : true;
    }

    @Override
    public void onStateTransitionStart(ILauncherState toState) {
        // Transitions to states other than NORMAL and ALL_APPS leave the jank sessions untouched.
        if (checkState(toState)) {
            return;
        }
        if (toState != LauncherState.ALL_APPS) {
            handleBackPressJankMonitor((LauncherState)toState, true);
            InteractionJankMonitorWrapper.cancel(25);
        } else {
            // Entering ALL_APPS forces any drag view animation of the drag controller to finish.
            Optional.ofNullable(mLauncher.getDragController()).map(DragController::getDragObjectDragView).ifPresent(DragView::forceEndAnimation);
        }
        if (toState != LauncherState.NORMAL) {
            InteractionJankMonitorWrapper.cancel(67);
        }
    }

    @Override
    public void onStateTransitionComplete(ILauncherState finalState) {
        // Runs before the state check, so finishing any transition ends drag tracking.
        this.cancelAnimationControllers();
        if (checkState(finalState)) {
            return;
        }
        if (finalState == LauncherState.ALL_APPS) {
            InteractionJankMonitorWrapper.end(25);
        } else if (finalState == LauncherState.NORMAL) {
            handleBackPressJankMonitor((LauncherState)finalState, false);
            InteractionJankMonitorWrapper.end(67);
        }
    }

    private void handleBackPressJankMonitor(LauncherState state, boolean begin) {
        // A state whose back source field is 1 gets its own jank session across the transition;
        // completion resets the field to 0 so the next transition is not counted again.
        if (state.mStateBackSource == 1) {
            if (begin) {
                InteractionJankMonitorWrapper.getInstance().beginWithDefaultView(89);
            } else {
                state.mStateBackSource = 0;
                InteractionJankMonitorWrapper.end(89);
            }

        }
    }

    private boolean checkState(ILauncherState state) {
        return state != LauncherState.ALL_APPS && state != LauncherState.NORMAL;
    }
}
