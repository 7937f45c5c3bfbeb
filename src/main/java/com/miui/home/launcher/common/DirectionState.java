/*
 * Tracks which way a value is heading between a fixed start and end, and runs subclass hooks only
 * when the direction changes. goToEnd and goToStart record the new direction, call
 * onDirectionChanged, then call their move hook unless getCurrent already equals the target.
 * Repeated calls in the same direction do nothing until resetDirection.
 */
package com.miui.home.launcher.common;

public abstract class DirectionState {
    private enum Direction {
        DIRECTION_START_TO_END,
        DIRECTION_END_TO_START,
        DIRECTION_UNKNOWN
    }

    private Direction mDirection = Direction.DIRECTION_UNKNOWN;
    private float mEnd;
    private float mStart;

    /**
     * @param Start the start value
     * @param End   the end value
     */
    public DirectionState(float Start, float End) {
        mStart = Start;
        mEnd = End;
    }

    public float getStart() {
        return mStart;
    }

    public float getEnd() {
        return mEnd;
    }

    public abstract float getCurrent();

    /**
     * After a reset, the next goToEnd or goToStart runs its hooks even if it repeats the previous
     * direction.
     */
    public void resetDirection() {
        mDirection = Direction.DIRECTION_UNKNOWN;
    }

    public void goToEnd() {
        if (mDirection != Direction.DIRECTION_START_TO_END) {
            mDirection = Direction.DIRECTION_START_TO_END;
            onDirectionChanged();
            if (getCurrent() != mEnd) {
                onGoToEnd();
            }
        }
    }

    public void goToStart() {
        if (mDirection != Direction.DIRECTION_END_TO_START) {
            mDirection = Direction.DIRECTION_END_TO_START;
            onDirectionChanged();
            if (getCurrent() != mStart) {
                onGoToStart();
            }
        }
    }

    protected void onDirectionChanged() {
    }

    protected void onGoToEnd() {
    }

    protected void onGoToStart() {
    }
}
