/*
 * Tracks one pointer through touch events, decides when a move along the chosen axis in an allowed
 * direction becomes a swipe, and reports it to a listener. The owner feeds every event to
 * onTouchEvent; the detector moves from idle to dragging once the touch slop is crossed, then to
 * settling on release, and back to idle only when the owner calls finishedScrolling. Displacement
 * given to onDrag starts at zero at the slop, and velocities are in pixels per millisecond.
 */
package com.miui.home.launcher.touch;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Detects a swipe along one axis and reports its start, progress and end to a listener.
 * Displacement is the current position minus the down position; the positive direction is up
 * (vertical) or left (horizontal), that is a negative displacement.
 */
public class SwipeDetector {
    /**
     * Bit flags for setDetectableScrollConditions; BOTH is POSITIVE | NEGATIVE.
     */
    public static final int DIRECTION_POSITIVE = 1;
    public static final int DIRECTION_NEGATIVE = 2;
    public static final int DIRECTION_BOTH = 3;

    /** Velocity, in px per ms, above which a release counts as a fling. */
    private static final float RELEASE_VELOCITY_PX_MS = 1.0f;
    /**
     * Base settle time in milliseconds, scaled down by velocity and remaining progress in
     * calculateDuration.
     */
    private static final long ANIMATION_DURATION = 1200;

    private enum ScrollState {
        IDLE, DRAGGING, SETTLING
    }

    /** The axis that a detector watches. */
    public abstract static class Direction {
        abstract float getDisplacement(MotionEvent ev, int pointerIndex, PointF refPoint);

        abstract float getVelocity(VelocityTracker tracker);
    }

    public static final Direction VERTICAL = new Direction() {
        @Override
        float getDisplacement(MotionEvent ev, int pointerIndex, PointF refPoint) {
            return ev.getY(pointerIndex) - refPoint.y;
        }

        @Override
        float getVelocity(VelocityTracker tracker) {
            return tracker.getYVelocity();
        }
    };

    public static final Direction HORIZONTAL = new Direction() {
        @Override
        float getDisplacement(MotionEvent ev, int pointerIndex, PointF refPoint) {
            return ev.getX(pointerIndex) - refPoint.x;
        }

        @Override
        float getVelocity(VelocityTracker tracker) {
            return tracker.getXVelocity();
        }
    };

    /** Receives the phases of a swipe. */
    public interface Listener {
        void onDragStart(boolean start);

        boolean onDrag(float displacement, float velocity);

        void onDragEnd(float velocity, boolean fling);
    }

    private final Listener mListener;
    private final Direction mDir;
    private final float mTouchSlop;
    private final PointF mDownPos = new PointF();
    private VelocityTracker mVelocityTracker;
    private ScrollState mState = ScrollState.IDLE;
    private int mActivePointerId = -1;
    private int mScrollConditions;
    private boolean mIgnoreSlopWhenSettling;
    private float mDisplacement;
    /**
     * Slop offset removed from displacement while dragging: plus or minus the touch slop when
     * started by a move, 0 when caught during settling.
     */
    private float mSubtractDisplacement;

    public SwipeDetector(Context context, Listener listener, Direction dir) {
        mListener = listener;
        mDir = dir;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public Direction getDirection() {
        return mDir;
    }

    public float getTouchSlop() {
        return mTouchSlop;
    }

    public float getDisplacement() {
        return mDisplacement;
    }

    /**
     * Sets which directions may start a swipe; with ignoreSlop a touch during settling catches
     * the swipe again at once.
     */
    public void setDetectableScrollConditions(int scrollDirectionFlags, boolean ignoreSlop) {
        mScrollConditions = scrollDirectionFlags;
        mIgnoreSlopWhenSettling = ignoreSlop;
    }

    public boolean isIdleState() {
        return mState == ScrollState.IDLE;
    }

    public boolean isDraggingOrSettling() {
        return mState == ScrollState.DRAGGING || mState == ScrollState.SETTLING;
    }

    /**
     * A negative offset means the drag began moving up or left; after a catch during settling the
     * offset is 0, so this reads false.
     */
    public boolean wasInitialTouchPositive() {
        return mSubtractDisplacement < 0;
    }

    /** Called by the owner when the settle animation is done. */
    public void finishedScrolling() {
        mState = ScrollState.IDLE;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mActivePointerId = ev.getPointerId(0);
                mDownPos.set(ev.getX(), ev.getY());
                mDisplacement = 0;
                // A down during settling, with ignoreSlop set, resumes dragging at once with no
                // slop offset; onDragStart(false) tells the listener it is a catch, not a fresh
                // swipe.
                if (mState == ScrollState.SETTLING && mIgnoreSlopWhenSettling) {
                    mSubtractDisplacement = 0;
                    mState = ScrollState.DRAGGING;
                    mListener.onDragStart(false);
                }
                break;
            // When the tracked finger lifts, the other finger becomes active and the down position
            // moves by the same offset, so displacement carries on; e.g. down x 100, lifted finger
            // at 160, other at 300 gives new down x 240.
            case MotionEvent.ACTION_POINTER_UP: {
                int index = ev.getActionIndex();
                if (ev.getPointerId(index) == mActivePointerId) {
                    int newIndex = index == 0 ? 1 : 0;
                    mDownPos.set(ev.getX(newIndex) - (ev.getX(index) - mDownPos.x),
                            ev.getY(newIndex) - (ev.getY(index) - mDownPos.y));
                    mActivePointerId = ev.getPointerId(newIndex);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // A move without the tracked pointer, such as after losing it, is skipped.
                int index = ev.findPointerIndex(mActivePointerId);
                if (index == -1) {
                    break;
                }
                mDisplacement = mDir.getDisplacement(ev, index, mDownPos);
                if (mState != ScrollState.DRAGGING && shouldScrollStart(mDisplacement)) {
                    // With a slop of 8 and a move to -20, the offset is -8 and onDrag gets -12, so
                    // progress starts from zero at the slop.
                    mSubtractDisplacement = mDisplacement > 0 ? mTouchSlop : -mTouchSlop;
                    // The listener may reset the detector while starting; the drag state is set after it.
                    mListener.onDragStart(true);
                    mState = ScrollState.DRAGGING;
                }
                if (mState == ScrollState.DRAGGING) {
                    // Unit 1 means pixels per millisecond, matching RELEASE_VELOCITY_PX_MS.
                    mVelocityTracker.computeCurrentVelocity(1);
                    mListener.onDrag(mDisplacement - mSubtractDisplacement,
                            mDir.getVelocity(mVelocityTracker));
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Cancel ends a drag like a release; a fling is any speed above 1 px/ms either
                // way, and the state stays SETTLING until finishedScrolling.
                if (mState == ScrollState.DRAGGING) {
                    mVelocityTracker.computeCurrentVelocity(1);
                    float velocity = mDir.getVelocity(mVelocityTracker);
                    mState = ScrollState.SETTLING;
                    mListener.onDragEnd(velocity, Math.abs(velocity) > RELEASE_VELOCITY_PX_MS);
                }
                // The tracker is recycled on every up or cancel and obtained again on the next
                // event.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
            default:
                break;
        }
        // Every event is consumed, whether or not a swipe started.
        return true;
    }

    private boolean shouldScrollStart(float displacement) {
        if (Math.abs(displacement) < mTouchSlop) {
            return false;
        }
        // Up or left movement is the positive direction; a move needs at least the slop and its
        // direction flag to start.
        boolean positive = displacement < 0;
        return (positive && (mScrollConditions & DIRECTION_POSITIVE) != 0)
                || (!positive && (mScrollConditions & DIRECTION_NEGATIVE) != 0);
    }

    /**
     * Duration of the settle animation: faster releases and shorter remaining progress settle
     * sooner, never under 100 ms.
     */
    public static long calculateDuration(float velocity, float progressNeeded) {
        // Velocity 4 and progress 0.5 give 1200 / 2 * 0.5 = 300 ms; velocity 10 and progress 0.1
        // give 1200 / 5 * 0.2 = 48, raised to the 100 ms floor.
        float velocityDivisor = Math.max(2f, Math.abs(0.5f * velocity));
        float travelDistance = Math.max(0.2f, progressNeeded);
        return (long) Math.max(100, ANIMATION_DURATION / velocityDivisor * travelDistance);
    }
}
