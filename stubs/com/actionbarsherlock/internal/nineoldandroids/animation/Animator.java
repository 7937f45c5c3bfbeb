package com.actionbarsherlock.internal.nineoldandroids.animation;

/** Stand-in for the nineoldandroids Animator bundled with ActionBarSherlock (not served): the listener type of its animators. */
public abstract class Animator {
    public abstract void start();

    /** Hears an animation's start, end, cancel and repeat. */
    public interface AnimatorListener {
        void onAnimationStart(Animator animation);

        void onAnimationEnd(Animator animation);

        void onAnimationCancel(Animator animation);

        void onAnimationRepeat(Animator animation);
    }
}
