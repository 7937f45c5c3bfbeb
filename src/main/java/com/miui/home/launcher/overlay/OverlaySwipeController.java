/*
 * OverlaySwipeController decides on each ACTION_DOWN whether the gesture may belong to the
 * overlay, then feeds that gesture's events to a SwipeDetector. The detector calls back into
 * onDragStart, onDrag and onDragEnd, which open, move and close the overlay's scroll interaction.
 * Subclasses decide where a swipe may start and which direction opens the overlay. A parent can
 * veto interception per axis.
 */
package com.miui.home.launcher.overlay;

import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.touch.SwipeDetector;
import com.miui.home.launcher.util.SwipeTouchController;

/**
 * Turns a swipe on the launcher into the scroll of an overlay screen: the swipe's displacement,
 * as a share of the window size along its axis, is handed to the overlay as scroll progress.
 */
public abstract class OverlaySwipeController implements SwipeTouchController, SwipeDetector.Listener {
    protected final BaseLauncher mLauncher;
    protected final SwipeDetector mDetector;
    protected LauncherOverlay mLauncherOverlay;
    /** Window size along the swipe axis, taken when a drag starts. */
    protected float mWindowShift = 1f;
    /**
     * Decided once per gesture on ACTION_DOWN and kept for all of that gesture's later events.
     */
    private boolean mNoIntercept;
    /**
     * Blocks all interception, including new ACTION_DOWNs, until the same axis's request clears
     * it.
     */
    private boolean mDisallowIntercept;

    public OverlaySwipeController(BaseLauncher launcher, SwipeDetector.Direction direction) {
        mLauncher = launcher;
        mDetector = new SwipeDetector(launcher, this, direction);
    }

    public void setOverlay(LauncherOverlay overlay) {
        mLauncherOverlay = overlay;
    }

    protected abstract boolean canInterceptTouch(MotionEvent ev);

    /** The swipe directions (SwipeDetector.DIRECTION_*) that open the overlay. */
    protected abstract int getSwipeDirection();

    /** Displacement after which an overlay service that dropped is connected again. */
    public int getReconnectSlop() {
        // The detector's slop, truncated to whole pixels.
        return (int) mDetector.getTouchSlop();
    }

    public float getSwipeDetectorTouchSlop() {
        return mDetector.getTouchSlop();
    }

    @Override
    public void requestDisallowInterceptTouchEventVertical(boolean disallow) {
        // A request for the other axis is ignored, so only the axis this detector watches can
        // veto.
        if (mDetector.getDirection() == SwipeDetector.VERTICAL) {
            mDisallowIntercept = disallow;
        }
    }

    @Override
    public void requestDisallowInterceptTouchEventHorizontal(boolean disallow) {
        if (mDetector.getDirection() == SwipeDetector.HORIZONTAL) {
            mDisallowIntercept = disallow;
        }
    }

    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent ev) {
        if (mDisallowIntercept) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Without an overlay, or when the subclass refuses this start point, the whole gesture
            // passes through untouched.
            mNoIntercept = mLauncherOverlay == null || !canInterceptTouch(ev);
            if (mNoIntercept) {
                return false;
            }
            // Limits detection to the direction that opens the overlay, so a swipe the other way
            // does not start a drag.
            mDetector.setDetectableScrollConditions(getSwipeDirection(), false);
        }
        if (mNoIntercept) {
            return false;
        }
        onControllerTouchEvent(ev);
        // Intercepts only once the detector is dragging or settling, so taps and small moves still
        // reach the child views.
        return mDetector.isDraggingOrSettling();
    }

    @Override
    public boolean onControllerTouchEvent(MotionEvent ev) {
        return mDetector.onTouchEvent(ev);
    }

    @Override
    public void onDragStart(boolean start) {
        DisplayMetrics metrics = mLauncher.getResources().getDisplayMetrics();
        // Read on every drag start so that a rotation between gestures is reflected in the
        // progress scale.
        mWindowShift = mDetector.getDirection() == SwipeDetector.HORIZONTAL
                ? metrics.widthPixels : metrics.heightPixels;
        if (mLauncherOverlay != null) {
            mLauncherOverlay.setSwipeDirection(getSwipeDirection());
            mLauncherOverlay.onScrollInteractionBegin();
        }
    }

    @Override
    public boolean onDrag(float displacement, float velocity) {
        if (mLauncherOverlay != null) {
            // With DIRECTION_POSITIVE the displacement is negated. Example: width 1080 and
            // displacement -540 give shift 540, so progress is 0.5. A swipe the opposite way gives
            // a negative shift, which is clamped to 0.
            float shift = getSwipeDirection() == SwipeDetector.DIRECTION_POSITIVE ? -displacement : displacement;
            float progress = Math.max(0, Math.min(1, shift / mWindowShift));
            mLauncherOverlay.onScrollChange(progress, Utilities.isRtl(mLauncher.getResources()));
        }
        // Always reports the drag as consumed, even when no overlay is attached.
        return true;
    }

    @Override
    public void onDragEnd(float velocity, boolean fling) {
        if (mLauncherOverlay != null) {
            mLauncherOverlay.onScrollInteractionEnd(velocity, fling);
        }
        // Tells the detector the scroll is over once the overlay has received the end velocity.
        mDetector.finishedScrolling();
    }
}
