/*
 * Bundles five SpringAnimation objects, built once in the constructor, that all drive properties
 * of the single view passed in. Callers such as SpringAnimationUtils reach them through the
 * getters and set each target, damping and stiffness themselves. Each spring gets a minimum
 * visible change that matches its property's unit, so translation settles at pixel precision while
 * scale and alpha settle at finer precision.
 */
package com.miui.home.recents.util;

import android.view.View;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

/** The springs that move one view: translation, scale and alpha, each on its own property. */
public class SpringAnimationImpl {
    private final View mView;
    private final SpringAnimation mTranslationXSpringAnim;
    private final SpringAnimation mTranslationYSpringAnim;
    private final SpringAnimation mScaleXSpringAnim;
    private final SpringAnimation mScaleYSpringAnim;
    private final SpringAnimation mAlphaSpringAnim;

    public SpringAnimationImpl(View view) {
        mView = view;
        mTranslationXSpringAnim = create(view, DynamicAnimation.TRANSLATION_X, DynamicAnimation.MIN_VISIBLE_CHANGE_PIXELS);
        mTranslationYSpringAnim = create(view, DynamicAnimation.TRANSLATION_Y, DynamicAnimation.MIN_VISIBLE_CHANGE_PIXELS);
        mScaleXSpringAnim = create(view, DynamicAnimation.SCALE_X, DynamicAnimation.MIN_VISIBLE_CHANGE_SCALE);
        mScaleYSpringAnim = create(view, DynamicAnimation.SCALE_Y, DynamicAnimation.MIN_VISIBLE_CHANGE_SCALE);
        mAlphaSpringAnim = create(view, DynamicAnimation.ALPHA, DynamicAnimation.MIN_VISIBLE_CHANGE_ALPHA);
    }

    /**
     * A SpringForce is set here so that getSpring() already returns one before the first start.
     * SpringAnimationUtils.animateTo calls setDampingRatio on it before animateToFinalPosition,
     * and that would fail on a spring with no force yet.
     */
    private static SpringAnimation create(View view, DynamicAnimation.ViewProperty property, float minVisibleChange) {
        SpringAnimation anim = new SpringAnimation(view, property);
        anim.setSpring(new SpringForce());
        anim.setMinimumVisibleChange(minVisibleChange);
        return anim;
    }

    public View getView() {
        return mView;
    }

    public SpringAnimation getTranslationXSpringAnim() {
        return mTranslationXSpringAnim;
    }

    public SpringAnimation getTranslationYSpringAnim() {
        return mTranslationYSpringAnim;
    }

    public SpringAnimation getScaleXSpringAnim() {
        return mScaleXSpringAnim;
    }

    public SpringAnimation getScaleYSpringAnim() {
        return mScaleYSpringAnim;
    }

    public SpringAnimation getAlphaSpringAnim() {
        return mAlphaSpringAnim;
    }

    /**
     * Builds a new array on each call, in the fixed order translation X, translation Y, scale X,
     * scale Y, alpha; the loops that cancel or set velocity treat all five alike.
     */
    public SpringAnimation[] getAllSpringAnims() {
        return new SpringAnimation[]{mTranslationXSpringAnim, mTranslationYSpringAnim, mScaleXSpringAnim,
                mScaleYSpringAnim, mAlphaSpringAnim};
    }

    /**
     * True as soon as any one of the five springs runs, and false only when none of them does.
     */
    public boolean isRunning() {
        for (SpringAnimation anim : getAllSpringAnims()) {
            if (anim.isRunning()) {
                return true;
            }
        }
        return false;
    }
}
