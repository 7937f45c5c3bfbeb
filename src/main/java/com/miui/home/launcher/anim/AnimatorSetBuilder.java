package com.miui.home.launcher.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.util.SparseArray;
import android.view.animation.Interpolator;

/**
 * Collects the animators of one state transition and the interpolators chosen per animation slot,
 * then plays them together.
 */
public class AnimatorSetBuilder {
    protected final java.util.ArrayList<Animator> mAnims = new java.util.ArrayList<>();
    private final SparseArray<Interpolator> mInterpolators = new SparseArray<>();

    public void play(Animator anim) {
        mAnims.add(anim);
    }

    public AnimatorSet build() {
        AnimatorSet anim = new AnimatorSet();
        anim.playTogether(mAnims);
        return anim;
    }

    /** Returns the interpolator set for the slot, or the given default. */
    public Interpolator getInterpolator(int animId, Interpolator fallback) {
        return mInterpolators.get(animId, fallback);
    }

    public void setInterpolator(int animId, Interpolator interpolator) {
        mInterpolators.put(animId, interpolator);
    }
}
