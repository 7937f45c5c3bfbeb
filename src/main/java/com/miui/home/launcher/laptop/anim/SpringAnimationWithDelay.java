/*
 * Defers a SpringAnimation's start by a fixed delay, posting one Runnable through Utilities;
 * isRunning, cancel and skipToEnd treat that pending start as part of the animation. The same
 * Runnable instance is posted, looked up and removed, so every call refers to one pending
 * callback.
 */
package com.miui.home.launcher.laptop.anim;

import androidx.dynamicanimation.animation.SpringAnimation;

import com.miui.home.launcher.common.Utilities;

class SpringAnimationWithDelay {
    private final SpringAnimation mSpringAnimation;
    private final int mDelay;

    public SpringAnimationWithDelay(SpringAnimation springAnimation, int startDelay) {
        mSpringAnimation = springAnimation;
        mDelay = startDelay;
    }

    private final Runnable mStartDelayRunnable = this::realStart;

    private void realStart() {
        mSpringAnimation.start();
    }

    public void start() {
        Utilities.useViewToPostDelay(mStartDelayRunnable, mDelay);
    }

    public boolean isRunning() {
        boolean result = Utilities.viewHasPostDelayRunnable(mStartDelayRunnable);
        if (result) {
            return true;
        } else {
            return mSpringAnimation.isRunning();
        }
    }

    public void cancel() {
        Utilities.useViewToRemoveCallbacks(mStartDelayRunnable);
        mSpringAnimation.cancel();
    }

    public void skipToEnd() {
        // A pending start is pulled forward so the spring is already running when skipToEnd is
        // called.
        if (Utilities.viewHasPostDelayRunnable(mStartDelayRunnable)) {
            Utilities.useViewToRemoveCallbacks(mStartDelayRunnable);
            mSpringAnimation.start();
        }
        mSpringAnimation.skipToEnd();
    }
}
