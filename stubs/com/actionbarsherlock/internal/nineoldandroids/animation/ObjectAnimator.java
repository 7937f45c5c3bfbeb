/*
 * Runs on the platform ObjectAnimator, so it works only on API 11 or later, unlike
 * nineoldandroids, which also runs on older releases.
 */
package com.actionbarsherlock.internal.nineoldandroids.animation;

/** Stand-in for the nineoldandroids ObjectAnimator bundled with ActionBarSherlock (not served): runs on the platform ObjectAnimator. */
public final class ObjectAnimator extends Animator {
    private final android.animation.ObjectAnimator mAnimator;

    private ObjectAnimator(android.animation.ObjectAnimator animator) {
        mAnimator = animator;
    }

    public static ObjectAnimator ofPropertyValuesHolder(Object target, PropertyValuesHolder... values) {
        android.animation.PropertyValuesHolder[] holders = new android.animation.PropertyValuesHolder[values.length];
        for (int i = 0; i < values.length; i++) {
            holders[i] = values[i].mHolder;
        }
        return new ObjectAnimator(android.animation.ObjectAnimator.ofPropertyValuesHolder(target, holders));
    }

    public ObjectAnimator setDuration(long duration) {
        mAnimator.setDuration(duration);
        return this;
    }

    public void addListener(AnimatorListener listener) {
        mAnimator.addListener(new android.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(android.animation.Animator animation) {
                listener.onAnimationStart(ObjectAnimator.this);
            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                listener.onAnimationEnd(ObjectAnimator.this);
            }

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {
                listener.onAnimationCancel(ObjectAnimator.this);
            }

            @Override
            public void onAnimationRepeat(android.animation.Animator animation) {
                listener.onAnimationRepeat(ObjectAnimator.this);
            }
        });
    }

    @Override
    public void start() {
        mAnimator.start();
    }
}
