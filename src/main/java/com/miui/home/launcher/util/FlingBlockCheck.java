package com.miui.home.launcher.util;

import android.os.SystemClock;

/**
 * Blocks a fling right after a swipe crossed into a new state; the block lifts once the finger
 * pauses long enough between two move events.
 */
public class FlingBlockCheck {
    private static final long UNBLOCK_FLING_PAUSE_DURATION = 200;

    private boolean mBlockFling;
    private long mBlockFlingTime;

    public void blockFling() {
        mBlockFling = true;
        mBlockFlingTime = SystemClock.uptimeMillis();
    }

    public void unblockFling() {
        mBlockFling = false;
        mBlockFlingTime = 0;
    }

    public void onEvent() {
        long now = SystemClock.uptimeMillis();
        if (mBlockFling && now - mBlockFlingTime >= UNBLOCK_FLING_PAUSE_DURATION) {
            mBlockFling = false;
        }
        mBlockFlingTime = now;
    }

    public boolean isBlocked() {
        return mBlockFling;
    }
}
