/*
 * Tracks the animation currently running and lets a new one take over from it.
 * setupAnimAndBreakLast attaches a listener to the new animation, may seed it from the running
 * animation's current values, and then cancels the running one. Subclasses define how listeners
 * are attached, how current values are read and applied, and how cancellation works.
 */
package com.miui.home.recents.breakableAnim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public abstract class BreakableAnimManager<AnimType, AnimParamType> {
    protected AnimType mCurrentAnim;

    protected abstract void addBreakableListener(AnimType animtype, AnimatorListenerAdapter animatorListenerAdapter);

    public abstract void cancelAnim();

    protected abstract AnimParamType getCurrentAnimParam();

    public abstract boolean isAnimChainOn();

    protected abstract void onInitFromLastAnimParam(AnimType anim, AnimParamType currentAnimParam, AnimParamType newAnimParam);

    public AnimType getCurrentAnim() {
        return this.mCurrentAnim;
    }

    public void setupAnimAndBreakLast(final AnimType anim, AnimParamType newAnimParam) {
        setupAnimAndBreakLast(anim, newAnimParam, true);
    }

    /**
     * The running animation's values are read before cancelAnim, so the new animation is seeded
     * from where the old one actually was. With valueInheritance false, the old animation is still
     * cancelled but nothing is copied.
     */
    public void setupAnimAndBreakLast(final AnimType anim, AnimParamType newAnimParam, boolean valueInheritance) {
        addBreakableListener(anim, new AnimatorListenerAdapter() {
            boolean canceled = false;

            @Override
            public void onAnimationStart(Animator animation) {
                // mCurrentAnim is set only when the new animation starts, so the checks below
                // still see the previous animation.
                BreakableAnimManager.this.mCurrentAnim = anim;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                this.canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A cancelled animation's end does not clear mCurrentAnim; by then the animation
                // that broke it may already be registered and must not be erased.
                if (!this.canceled) {
                    BreakableAnimManager.this.mCurrentAnim = null;
                }
            }
        });
        if (isAnimChainOn()) {
            if (valueInheritance) {
                AnimParamType currentAnimParam = getCurrentAnimParam();
                if (currentAnimParam != null) {
                    onInitFromLastAnimParam(anim, currentAnimParam, newAnimParam);
                }
            }
            cancelAnim();
        }
    }
}
