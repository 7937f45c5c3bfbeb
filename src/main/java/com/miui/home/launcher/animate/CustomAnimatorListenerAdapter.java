/*
 * Tells a subclass whether an animation ended through cancellation: onAnimationCancel sets a flag
 * that the following onAnimationEnd reports and then clears, so the next run starts uncanceled.
 */
package com.miui.home.launcher.animate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public abstract class CustomAnimatorListenerAdapter extends AnimatorListenerAdapter {

    private boolean mIsCanceled = false;

    @Override
    public void onAnimationEnd(Animator animation) {
        onCustomAnimationEnd(animation, mIsCanceled);
        mIsCanceled = false;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        super.onAnimationCancel(animation);
        mIsCanceled = true;
    }

    public abstract void onCustomAnimationEnd(Animator animation, boolean isCanceled);
}
