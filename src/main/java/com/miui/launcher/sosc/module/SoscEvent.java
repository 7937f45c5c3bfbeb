package com.miui.launcher.sosc.module;

import android.app.ActivityManager;
import android.graphics.Rect;

import java.util.Objects;

/**
 * One split-screen (sosc) state of the launcher window: the root (display) bounds, the two pane
 * bounds, which pane the launcher holds and how the other app is minimized. State -1 is full
 * screen, 0 puts the other app left/top (launcher right/bottom), 1 puts it right/bottom (launcher
 * left/top), 2 shows both apps.
 */
public class SoscEvent {
    public static final int STATE_FULL = -1;
    public static final int STATE_LEFT_TOP_APP = 0;
    public static final int STATE_RIGHT_BOTTOM_APP = 1;
    public static final int STATE_ALL = 2;

    /** Bits of {@link #diff}. */
    public static final int DIFF_STATE = 1;
    public static final int DIFF_BOUNDS = 1 << 1;
    public static final int DIFF_ROOT_BOUNDS = 1 << 2;
    public static final int DIFF_MINIMIZED = 1 << 3;

    /** Scale of the launcher layout in a landscape split on a pad. */
    public static final float SOSC_PAD_LAYOUT_SCALE_LANDSCAPE = 0.855f;

    /** The launcher's own bounds. */
    public final Rect bounds = new Rect();
    public final Rect rootBounds = new Rect();
    public final Rect leftOrTopBounds = new Rect();
    public final Rect rightOrBottomBounds = new Rect();
    public int state = STATE_FULL;
    /** The state before the last {@link #buildUpSoscEvent}. */
    public int lastState = STATE_FULL;
    public boolean isMinimized;
    public int minimizedPosition;
    public int minimizedSize;
    public ActivityManager.RunningTaskInfo lotTopTaskInfo;
    public ActivityManager.RunningTaskInfo robTopTaskInfo;
    /** Whether the change is shown with an animation. */
    public boolean anim;
    /** Set when a newer event replaces this one before it is dispatched. */
    public boolean cancel;
    /** Whether this is a predicted state, sent before the split settles. */
    public boolean isPre;

    public SoscEvent() {
    }

    /** A copy of the other event. */
    public SoscEvent(SoscEvent other) {
        setTo(other);
    }

    /**
     * Fills this event. The launcher takes the pane that the other app leaves free; in full state
     * the root bounds; otherwise it keeps the given bounds, or the root bounds when none are given.
     */
    public void buildUpSoscEvent(Rect launcherBounds, Rect root, Rect leftOrTop, Rect rightOrBottom,
            int newState, boolean minimized, int position, int size,
            ActivityManager.RunningTaskInfo lotInfo, ActivityManager.RunningTaskInfo robInfo) {
        lastState = state;
        set(rootBounds, root);
        set(leftOrTopBounds, leftOrTop);
        set(rightOrBottomBounds, rightOrBottom);
        state = newState;
        isMinimized = minimized;
        minimizedPosition = position;
        minimizedSize = size;
        lotTopTaskInfo = lotInfo;
        robTopTaskInfo = robInfo;
        Rect own;
        if (newState == STATE_LEFT_TOP_APP) {
            own = rightOrBottom;
        } else if (newState == STATE_RIGHT_BOTTOM_APP) {
            own = leftOrTop;
        } else if (newState == STATE_FULL) {
            own = root;
        } else {
            own = launcherBounds != null ? launcherBounds : root;
        }
        set(bounds, own);
    }

    public void setTo(SoscEvent other) {
        if (other == null || other == this) {
            return;
        }
        bounds.set(other.bounds);
        rootBounds.set(other.rootBounds);
        leftOrTopBounds.set(other.leftOrTopBounds);
        rightOrBottomBounds.set(other.rightOrBottomBounds);
        state = other.state;
        lastState = other.lastState;
        isMinimized = other.isMinimized;
        minimizedPosition = other.minimizedPosition;
        minimizedSize = other.minimizedSize;
        lotTopTaskInfo = other.lotTopTaskInfo;
        robTopTaskInfo = other.robTopTaskInfo;
        anim = other.anim;
        cancel = other.cancel;
        isPre = other.isPre;
    }

    /** Back to full screen with nothing known. */
    public void reset() {
        bounds.setEmpty();
        rootBounds.setEmpty();
        leftOrTopBounds.setEmpty();
        rightOrBottomBounds.setEmpty();
        state = STATE_FULL;
        lastState = STATE_FULL;
        isMinimized = false;
        minimizedPosition = 0;
        minimizedSize = 0;
        lotTopTaskInfo = null;
        robTopTaskInfo = null;
        anim = false;
        cancel = false;
        isPre = false;
    }

    /** Returns the {@code DIFF_*} bits of what differs from the other event. */
    public int diff(SoscEvent other) {
        if (other == null) {
            return DIFF_STATE | DIFF_BOUNDS | DIFF_ROOT_BOUNDS | DIFF_MINIMIZED;
        }
        int diff = 0;
        if (state != other.state) {
            diff |= DIFF_STATE;
        }
        if (!bounds.equals(other.bounds)) {
            diff |= DIFF_BOUNDS;
        }
        if (!rootBounds.equals(other.rootBounds)) {
            diff |= DIFF_ROOT_BOUNDS;
        }
        if (isMinimized != other.isMinimized || minimizedPosition != other.minimizedPosition
                || minimizedSize != other.minimizedSize) {
            diff |= DIFF_MINIMIZED;
        }
        return diff;
    }

    /** The launcher shares the screen with another app. */
    public boolean isSoscSplit() {
        return state != STATE_FULL && !rootBounds.isEmpty() && !Objects.equals(bounds, rootBounds);
    }

    /** The state says the launcher holds one of two panes. */
    public boolean isHalfSoscSplitByState() {
        return state == STATE_LEFT_TOP_APP || state == STATE_RIGHT_BOTTOM_APP;
    }

    /** The launcher holds one of two panes, smaller than the root. */
    public boolean isHalfSoscSplit() {
        return isHalfSoscSplitByState() && isSoscSplit();
    }

    /** The launcher holds the right or bottom pane. */
    public boolean isSoscRightBottom() {
        return isHalfSoscSplit() && state == STATE_LEFT_TOP_APP;
    }

    /** The two panes lie one above the other. */
    public boolean isTopAndBottomSplit() {
        return isHalfSoscSplit() && !leftOrTopBounds.isEmpty()
                && leftOrTopBounds.bottom <= rightOrBottomBounds.top;
    }

    /** The launcher lies at the top of the root, above the other app minimized to that size. */
    public boolean isTopLayout(Rect root, int preloadMinimizedSize) {
        return isHalfSoscSplit() && state == STATE_RIGHT_BOTTOM_APP && isMinimized
                && minimizedSize == preloadMinimizedSize && root != null && bounds.top == root.top
                && bounds.bottom < root.bottom;
    }

    /** The launcher lies below the other app minimized to that size. */
    public boolean isBottomLayout(int preloadMinimizedSize) {
        return isHalfSoscSplit() && state == STATE_LEFT_TOP_APP && isMinimized
                && minimizedSize == preloadMinimizedSize && bounds.top > rootBounds.top;
    }

    private static void set(Rect target, Rect source) {
        if (source != null) {
            target.set(source);
        } else {
            target.setEmpty();
        }
    }

    @Override
    public String toString() {
        return "SoscEvent{state=" + state + ", lastState=" + lastState + ", bounds=" + bounds
                + ", rootBounds=" + rootBounds + ", leftOrTop=" + leftOrTopBounds
                + ", rightOrBottom=" + rightOrBottomBounds + ", isMinimized=" + isMinimized
                + ", minimizedPosition=" + minimizedPosition + ", minimizedSize=" + minimizedSize
                + ", anim=" + anim + ", cancel=" + cancel + ", isPre=" + isPre + "}";
    }
}
