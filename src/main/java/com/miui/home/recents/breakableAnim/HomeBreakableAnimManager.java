/*
 * Keeps one shared manager that fits the generic breakable-animation manager to a ValueAnimator
 * driving Float values. Each method here works on the inherited mCurrentAnim: it cancels it, reads
 * its animated value, reports whether it is running, or retargets a given animator.
 */
package com.miui.home.recents.breakableAnim;

import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

public class HomeBreakableAnimManager extends BreakableAnimManager<ValueAnimator, Float> {
    private static HomeBreakableAnimManager sHomeBreakableAnimManager;

    private HomeBreakableAnimManager() {
    }

    /**
     * Created on the first call and returned unchanged after that; the private constructor stops
     * other code from making more.
     */
    public static HomeBreakableAnimManager getInstance() {
        if (sHomeBreakableAnimManager == null) {
            sHomeBreakableAnimManager = new HomeBreakableAnimManager();
        }
        return sHomeBreakableAnimManager;
    }

    @Override
    public void cancelAnim() {
        if (mCurrentAnim != null) {
            mCurrentAnim.cancel();
        }
    }

    @Override
    protected void addBreakableListener(ValueAnimator finalAnim, AnimatorListenerAdapter breakAnimListener) {
        finalAnim.addListener(breakAnimListener);
    }

    @Override
    protected void onInitFromLastAnimParam(ValueAnimator anim, Float lastAnimParam, Float finalToAnimParam) {
        if (anim != null) {
            // Makes the animator run from lastAnimParam to finalToAnimParam; a null animator is
            // skipped.
            anim.setFloatValues(lastAnimParam, finalToAnimParam);
        }
    }

    @Override
    protected Float getCurrentAnimParam() {
        // Null when no animator is held; otherwise the animated value, which must be a Float for
        // the cast to succeed.
        return mCurrentAnim == null ? null : (float) (Float) mCurrentAnim.getAnimatedValue();
    }

    @Override
    public boolean isAnimChainOn() {
        return mCurrentAnim != null && mCurrentAnim.isRunning();
    }
}
