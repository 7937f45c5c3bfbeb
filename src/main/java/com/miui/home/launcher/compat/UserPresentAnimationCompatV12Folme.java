/*
 * Plays the unlock animation for launcher views with the Folme library. Each view animates from
 * its prepared state to full alpha, unit scale and zero translation after its own delay. A view's
 * IStateStyle is created once and kept in the view's tag, so showUserPresentAnimation,
 * endAnimation and setViewPrepareInfo all act on the same style. Started views are counted in
 * mAllAnimationViewNum and finished ones by the listener, and both counters reset to zero when
 * they meet, which closes one run.
 */
package com.miui.home.launcher.compat;

import android.util.Log;
import android.view.View;

import com.miui.home.R;
import com.miui.home.launcher.Launcher;

import miuix.animation.Folme;
import miuix.animation.IStateStyle;
import miuix.animation.ViewTarget;
import miuix.animation.base.AnimConfig;
import miuix.animation.controller.AnimState;
import miuix.animation.listener.TransitionListener;
import miuix.animation.property.ViewProperty;
import miuix.animation.utils.EaseManager;

class UserPresentAnimationCompatV12Folme extends UserPresentAnimationCompatV12Base {
    private static final AnimState STATE_END = new AnimState("z").
            add(ViewProperty.ALPHA, 1.0).add(ViewProperty.SCALE_X, 1.0).add(ViewProperty.SCALE_Y, 1.0).
            add(ViewProperty.TRANSLATION_X, 0.0).add(ViewProperty.TRANSLATION_Y, 0.0);
    /**
     * Same target as STATE_END but without TRANSLATION_X, so the view's horizontal translation is
     * not animated.
     */
    private static final AnimState STATE_END_IGNORE_TRANSLATION_X = new AnimState("z").
            add(ViewProperty.ALPHA, 1.0).add(ViewProperty.SCALE_X, 1.0).add(ViewProperty.SCALE_Y, 1.0).
            add(ViewProperty.TRANSLATION_Y, 0.0);

    /** Views whose Folme animation has completed or been cancelled in this run. */
    private int mNumOfCurrentAnimatedView;

    UserPresentAnimationCompatV12Folme(Launcher launcher) {
        super(launcher, -1500.0f, 0.08f, 20.0f);
    }

    @Override
    void showUserPresentAnimation(View view, int startDelay, boolean ignoreTranslationX) {
        // Counted before the transition is requested, so the total is already in place when a
        // finish callback compares against it.
        mAllAnimationViewNum++;
        // Alpha gets its own ease style, while scale and both translations share another; setDelay
        // postpones only this view's start.
        EaseManager.EaseStyle alphaStyle = new EaseManager.EaseStyle(-2, 0.95f, 0.15f);
        EaseManager.EaseStyle scaleTranslationStyle = new EaseManager.EaseStyle(-2, 0.78f, 0.35f);
        AnimConfig animConfig = new AnimConfig().setSpecial(ViewProperty.ALPHA, alphaStyle).
                setSpecial(ViewProperty.SCALE_X, scaleTranslationStyle).setSpecial(ViewProperty.SCALE_Y, scaleTranslationStyle).
                setSpecial(ViewProperty.TRANSLATION_X, scaleTranslationStyle).
                setSpecial(ViewProperty.TRANSLATION_Y, scaleTranslationStyle).
                setDelay(startDelay).addListeners(new TransitionListener() {
                    @Override
                    public void onComplete(Object toTag) {
                        super.onComplete(toTag);
                        // Completion and cancellation each count one finished view; when the count
                        // reaches the started total, for example the third of three views, both
                        // counters return to zero for the next run.
                        if (++mNumOfCurrentAnimatedView == mAllAnimationViewNum) {
                            mAllAnimationViewNum = mNumOfCurrentAnimatedView = 0;

                            Log.d("Launcher.UserPresentAnimation", "unlock_animation_complete");
                        }
                    }

                    @Override
                    public void onCancel(Object toTag) {
                        super.onCancel(toTag);
                        if (++mNumOfCurrentAnimatedView == mAllAnimationViewNum) {
                            mAllAnimationViewNum =0;
                            mNumOfCurrentAnimatedView = 0;
                            Log.d("Launcher.UserPresentAnimation", "unlock_animation_cancel");
                        }
                    }
                });
        IStateStyle stateStyle;
        // Reuses the style cached in the tag, so repeated calls drive one Folme target per view
        // instead of creating a new one each time.
        if (view.getTag(R.id.user_present_animation_state_style) instanceof IStateStyle) {
            stateStyle = (IStateStyle) view.getTag(R.id.user_present_animation_state_style);
        } else {
            stateStyle = Folme.useAt(ViewTarget.sCreator.createTarget(view)).state();
            view.setTag(R.id.user_present_animation_state_style, stateStyle);
        }
        addFolmeAnimListener(stateStyle, view);
        // With ignoreTranslationX the end state omits TRANSLATION_X, leaving horizontal
        // translation unanimated.
        if (ignoreTranslationX) {
            stateStyle.to(STATE_END_IGNORE_TRANSLATION_X, animConfig);
        } else {
            stateStyle.to(STATE_END, animConfig);
        }
    }

    /**
     * Does nothing here; a subclass can override it to attach more listeners to the style before
     * the transition starts.
     */
    protected void addFolmeAnimListener(IStateStyle stateStyle, View view) {}

    @Override
    public void endAnimation(View view) {
        // Only views that went through showUserPresentAnimation have a cached style; for them
        // setTo() is called on that style and resetView follows, and other views are left
        // unchanged.
        if (view.getTag(R.id.user_present_animation_state_style) instanceof IStateStyle) {
            IStateStyle stateStyle = (IStateStyle)view.getTag(R.id.user_present_animation_state_style);
            stateStyle.setTo();
            resetView(view);
        }
    }

    @Override
    protected void setViewPrepareInfo(View view, float scaleX, float scaleY, float alpha, float translationX,
                                      float translationY, float translationZ) {
        // When a cached style exists, the starting values are applied through it; otherwise the
        // base class sets them. translationZ is not used in this branch, and TRANSLATION_X is
        // skipped when ignoreTranslation reports the view.
        if (view.getTag(R.id.user_present_animation_state_style) instanceof IStateStyle) {
            AnimState animState = new AnimState(view).add(ViewProperty.ALPHA, alpha).
                    add(ViewProperty.SCALE_X, scaleX).add(ViewProperty.SCALE_Y, scaleY).
                    add(ViewProperty.TRANSLATION_Y, translationY);
            if (!ignoreTranslation(view)) {
                animState.add(ViewProperty.TRANSLATION_X, translationX);
            }
            IStateStyle stateStyle = (IStateStyle) view.getTag(R.id.user_present_animation_state_style);
            stateStyle.to(animState);
        } else {
            super.setViewPrepareInfo(view, scaleX, scaleY, alpha, translationX, translationY, translationZ);
        }
    }

}
