/*
 * Bundles animation timing so callers can apply one set of values to a single animator or to a set
 * of animators run together.
 */
package com.android.systemui.shared.recents.utilities;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.animation.Interpolator;

/** Start delay, duration and interpolator of a view animation; IMMEDIATE means no animation. */
public class AnimationProps {
    public static final AnimationProps IMMEDIATE = new AnimationProps(0, 0, null);

    private final int mStartDelay;
    private final int mDuration;
    private final Interpolator mInterpolator;

    public AnimationProps(int duration, Interpolator interpolator) {
        this(0, duration, interpolator);
    }

    public AnimationProps(int startDelay, int duration, Interpolator interpolator) {
        mStartDelay = startDelay;
        mDuration = duration;
        mInterpolator = interpolator;
    }

    public boolean isImmediate() {
        // Negative values count as zero, so delay 0 with duration -1 is immediate too.
        return mDuration <= 0 && mStartDelay <= 0;
    }

    public int getStartDelay() {
        return mStartDelay;
    }

    public int getDuration() {
        return mDuration;
    }

    public Interpolator getInterpolator() {
        return mInterpolator;
    }

    /** Applies delay, duration and interpolator to the animator and returns it. */
    public <T extends Animator> T apply(T animator) {
        animator.setStartDelay(mStartDelay);
        animator.setDuration(mDuration);
        // A null interpolator leaves the animator's own interpolator in place.
        if (mInterpolator != null) {
            animator.setInterpolator(mInterpolator);
        }
        return animator;
    }

    public AnimatorSet createAnimator(java.util.List<Animator> animators) {
        // Timing is set on the AnimatorSet itself, whose duration is applied to every child: 300
        // ms here replaces each child's own duration.
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        return apply(set);
    }
}
