package com.miui.home.launcher;

/**
 * Shared numbers for the launcher's animations.
 */
public class LauncherAnimUtils {
    private static final float MIN_BLOCKED_FLING_FACTOR = 2.0f;
    private static final float MAX_BLOCKED_FLING_FACTOR = 6.0f;

    /**
     * How much longer a fling that a blocking state slows down lasts: faster flings are slowed
     * more, within fixed bounds.
     */
    public static float blockedFlingDurationFactor(float velocity) {
        return Math.max(MIN_BLOCKED_FLING_FACTOR, Math.min(MAX_BLOCKED_FLING_FACTOR, Math.abs(velocity) / 2));
    }
}
