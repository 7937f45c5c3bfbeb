package android.view.animation;

import android.os.SystemClock;

import com.miui.base.MiuiStubUtil;

/** Stand-in for the OS hook of the animation clock: the default clock is the uptime clock, never locked to a frame. */
public class AnimationUtilsStub {

    public static AnimationUtilsStub getInstance() {
        return MiuiStubUtil.getInstance(AnimationUtilsStub.class);
    }

    public long currentAnimationTimeNanos() {
        return SystemClock.uptimeNanos();
    }

    public long lastAnimationTimeNanos() {
        return SystemClock.uptimeNanos();
    }

    public boolean getAnimationClockLocked() {
        return false;
    }

    /** The number of the frame that the locked clock stands at; 0 while it is not locked. */
    public long getFrame() {
        return 0;
    }
}
