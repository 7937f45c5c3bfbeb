/*
 * Calls onAnimationSuccess only when an animation ends without being cancelled. The platform calls
 * onAnimationEnd after onAnimationCancel, so the flag filters those ends. Resetting it on start
 * lets one listener be reused after a cancelled run.
 */
package com.miui.home.launcher.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Listener that calls {@link #onAnimationSuccess} when an animation ends without having been
 * cancelled.
 */
public abstract class AnimationSuccessListener extends AnimatorListenerAdapter {
    protected boolean mCancelled = false;

    @Override
    public void onAnimationStart(Animator animation) {
        mCancelled = false;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        mCancelled = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (!mCancelled) {
            onAnimationSuccess(animation);
        }
    }

    public abstract void onAnimationSuccess(Animator animation);
}
