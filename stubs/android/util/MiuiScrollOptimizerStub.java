package android.util;

import android.view.Choreographer;

/** Stand-in for the OS's scroll tuning values: the display's frame interval and an unscaled fling speed. */
public class MiuiScrollOptimizerStub {
    private MiuiScrollOptimizerStub() {
    }

    /** The frame interval of the calling thread's Choreographer, in nanoseconds. */
    public static long getFrameInterval() {
        return Choreographer.getInstance().getFrameIntervalNanos();
    }

    public static float getFlingSpeed() {
        return 1f;
    }
}
