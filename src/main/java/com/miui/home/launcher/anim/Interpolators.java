package com.miui.home.launcher.anim;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.PathInterpolator;

/** The shared interpolators of the launcher's state transitions and touch animations. */
public final class Interpolators {

    public static final Interpolator LINEAR = new LinearInterpolator();
    public static final Interpolator EASE_IN_OUT = new AccelerateDecelerateInterpolator();
    public static final Interpolator FAST_OUT_SLOW_IN = new PathInterpolator(0.4f, 0f, 0.2f, 1f);
    public static final Interpolator BACK_EASE_OUT = new OvershootInterpolator();
    public static final Interpolator SCROLL_CUBIC = t -> {
        float x = t - 1f;
        return x * x * x + 1f;
    };

    /** Alpha that rises over the first half of the transition. */
    public static final Interpolator ALPHA_IN = clampToProgress(new DecelerateInterpolator(), 0f, 0.5f);
    /** Alpha that falls over the first half of the transition. */
    public static final Interpolator ALPHA_OUT = clampToProgress(new AccelerateInterpolator(), 0f, 0.5f);

    /** Coming back from the feed, the home screen parts fade in over the later part of the swipe. */
    public static final Interpolator FEED_WORKSPACE_ALPHA_IN = clampToProgress(LINEAR, 0.3f, 1f);
    public static final Interpolator FEED_INDICATOR_ALPHA_IN = clampToProgress(LINEAR, 0.5f, 1f);
    public static final Interpolator FEED_HOTSEAT_ALPHA_IN = clampToProgress(LINEAR, 0.3f, 1f);
    /** Going to the feed, the home screen parts fade out over the early part of the swipe. */
    public static final Interpolator FEED_WORKSPACE_ALPHA_OUT = clampToProgress(LINEAR, 0f, 0.7f);
    public static final Interpolator FEED_INDICATOR_ALPHA_OUT = clampToProgress(LINEAR, 0f, 0.5f);
    public static final Interpolator FEED_HOTSEAT_ALPHA_OUT = clampToProgress(LINEAR, 0f, 0.7f);
    public static final Interpolator FEED_OVERLAY_ALPHA_IN = clampToProgress(new DecelerateInterpolator(), 0f, 0.6f);

    private Interpolators() {
    }

    /** Runs {@code interpolator} between {@code low} and {@code high} of the progress; 0 before, 1 after. */
    public static Interpolator clampToProgress(Interpolator interpolator, float low, float high) {
        return t -> {
            if (t <= low) {
                return 0f;
            }
            if (t >= high) {
                return 1f;
            }
            return interpolator.getInterpolation((t - low) / (high - low));
        };
    }

    /** A decelerating curve for a fling: the faster the fling, the sharper the slow-down. */
    public static Interpolator scrollInterpolatorForVelocity(float velocity) {
        return Math.abs(velocity) > 1f ? new DecelerateInterpolator(1.5f) : SCROLL_CUBIC;
    }
}
