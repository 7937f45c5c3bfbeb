/*
 * Animates a dimming layer over the launcher's cover view by driving two floats, alpha and blur,
 * through Folme spring transitions. The public methods map a state number to target values through
 * getDimmerAlpha and getDimmerBlur, and updateDimmer routes them to one of two paths. Where blur
 * is supported, each frame writes a blur color and radius onto the cover view; otherwise only its
 * background color changes. The isNeedCancelBlur flag decides visibility: false shows the cover
 * when a transition begins, true hides it when the transition completes. Both reset methods jump
 * to a state with setTo instead of animating.
 */
package com.miui.home.launcher;

import android.util.Log;
import android.view.View;

import com.miui.home.launcher.common.BlurUtilities;

import java.util.Collection;

import miuix.animation.Folme;
import miuix.animation.FolmeStyle;
import miuix.animation.base.AnimConfig;
import miuix.animation.listener.TransitionListener;
import miuix.animation.listener.UpdateInfo;
import miuix.animation.utils.EaseManager;

public class BlurController {
    private static final String ALPHA = "alpha";
    private static final String BLUR = "blur";
    private String TAG = "BlurController";
    /**
     * Listeners read these fields as the current animated values on every frame, and every
     * transition in this class drives this same object.
     */
    private final FolmeControl mFolmeControl = new FolmeControl();
    private Launcher mLauncher;

    public BlurController(Launcher launcher) {
        mLauncher = launcher;
    }

    /**
     * State 0 targets alpha 0 and blur 0.
     */
    public void setDimmerDefaultShow(boolean isNeedCancelBlur)  {
        updateDimmer(0, isNeedCancelBlur);
    }

    /**
     * Jumps straight to state 3 (alpha 0.6, blur 100), then asks for that same state with
     * isNeedCancelBlur false, whose onBegin listener makes the cover view visible.
     */
    public void resetDimmerToDefaultHide() {
        Folme.useValue(mFolmeControl)
                .setTo(ALPHA, getDimmerAlpha(3),BLUR,
                        getDimmerBlur(3));
        setDimmerPreHide(false);
    }

    /**
     * Jumps to state 0 with no animation or listeners, so the cover view is hidden here directly
     * rather than in onComplete.
     */
    public void resetDimmerToDefaultShow() {
        Folme.useValue(mFolmeControl)
                .setTo(ALPHA, getDimmerAlpha(0),BLUR,
                        getDimmerBlur(0));
        mLauncher.getSoscCoverImageView().setVisibility(View.GONE);
    }

    /**
     * State 2 targets alpha 0.1 and blur 50.
     */
    public void setDimmerPreShow(boolean isNeedCancelBlur) {
        updateDimmer(2, isNeedCancelBlur);
    }

    /**
     * State 3 targets alpha 0.6 and blur 100.
     */
    public void setDimmerPreHide(boolean isNeedCancelBlur) {
        updateDimmer(3, isNeedCancelBlur);
    }

    /**
     * Both paths get the same targets; on the path without blur, the blur value is still animated
     * but never applied to the view.
     */
    private void updateDimmer(int state, boolean isNeedCancelBlur) {
        if (BlurUtilities.isBlurSupportedWithoutTheme()) {
            updateDimmer(getDimmerAlpha(state), getDimmerBlur(state), isNeedCancelBlur);
        } else {
            updateDimmerWithoutBlur(getDimmerAlpha(state), getDimmerBlur(state), isNeedCancelBlur);
        }
    }

    /**
     * Without blur support, the cover's background becomes black, and its alpha follows the
     * animated value through setAlpha.
     */
    private void updateDimmerWithoutBlur(float alpha, float blur, final boolean isNeedCancelBlur) {
        final CoverImageView soscCoverImageView= mLauncher.getSoscCoverImageView();
        // Alpha and blur use the same ease style, so both properties settle together.
        AnimConfig springConfig = new AnimConfig().setSpecial(ALPHA,
                new EaseManager.EaseStyle(-2,0.95f,0.35f))
                .setSpecial(BLUR, new EaseManager.EaseStyle(-2,0.95f,0.35f))
                .addListeners(new TransitionListener() {
                    @Override
                    public void onUpdate(Object target, Collection<UpdateInfo> updateList) {
                        super.onUpdate(target, updateList);
                        Log.d(TAG, "onUpdate: alpha:" + mFolmeControl.alpha);
                        if (soscCoverImageView != null) {
                            soscCoverImageView.setBackgroundColor(setAlpha(mFolmeControl.alpha));
                        }
                    }
                    @Override
                    public void onBegin(Object toTag) {
                        super.onBegin(toTag);
                        // When showing, the cover appears as the transition starts; when hiding,
                        // it stays visible until onComplete so the fade can be seen.
                        if (!isNeedCancelBlur && (soscCoverImageView != null)) {
                            soscCoverImageView.setVisibility(View.VISIBLE);
                        }
                    }
                    @Override
                    public void onCancel(Object toTag) {
                        super.onCancel(toTag);
                    }
                    @Override
                    public void onComplete(Object toTag) {
                        super.onComplete(toTag);
                        if (isNeedCancelBlur && (soscCoverImageView != null)) {
                            soscCoverImageView.setVisibility(View.GONE);
                        }
                    }
                });
        Folme.useValue(mFolmeControl)
                .to(ALPHA, alpha, BLUR, blur, springConfig);
    }

    /**
     * Blur path: on each frame, the blur color is reset and set again from the current alpha, and
     * the radius is set to the blur value truncated to an int.
     */
    private void updateDimmer(float alpha, float blur, final boolean isNeedCancelBlur) {
        final CoverImageView soscCoverImageView= mLauncher.getSoscCoverImageView();
        AnimConfig springConfig = new AnimConfig().setSpecial(ALPHA,
                new EaseManager.EaseStyle(-2,0.95f,0.35f))
                .setSpecial(BLUR, new EaseManager.EaseStyle(-2,0.95f,0.35f))
                .addListeners(new TransitionListener() {
                    @Override
                    public void onUpdate(Object target, Collection<UpdateInfo> updateList) {
                        super.onUpdate(target, updateList);
                        if (soscCoverImageView != null) {
                            Log.d(TAG, "onUpdate: alpha:" + mFolmeControl.alpha + "blur : " + mFolmeControl.blur);
                            BlurUtilities.resetBlurColor(soscCoverImageView);
                            BlurUtilities.setBlurColor(soscCoverImageView, setAlpha(mFolmeControl.alpha), 0x6A);
                            BlurUtilities.setBlurRadius(soscCoverImageView, (int)mFolmeControl.blur);
                        }
                    }
                    @Override
                    public void onBegin(Object toTag) {
                        super.onBegin(toTag);
                        if (!isNeedCancelBlur && (soscCoverImageView != null)) {
                            soscCoverImageView.setVisibility(View.VISIBLE);
                        }
                    }
                    @Override
                    public void onCancel(Object toTag) {
                        super.onCancel(toTag);
                    }
                    @Override
                    public void onComplete(Object toTag) {
                        super.onComplete(toTag);
                        if (isNeedCancelBlur && (soscCoverImageView != null)) {
                            soscCoverImageView.setVisibility(View.GONE);
                        }
                    }
                });
        Folme.useValue(mFolmeControl)
                .to(ALPHA, alpha, BLUR, blur, springConfig);
    }

    /**
     * Target alpha per state: 3 gives 0.6, 2 gives 0.1, 1 gives 0.8, and any other value gives 0.
     * For example, setDimmerPreShow uses state 2 and animates toward 0.1.
     */
    private float getDimmerAlpha(int state) {
        switch(state) {
            case 3:
                return 0.6f;
            case 2:
                return 0.1f;
            case 1:
                return 0.8f;
            default:
                return 0;
        }
    }

    /**
     * States 1 and 3 share a radius of 100, state 2 uses 50, and all others use 0.
     */
    private float getDimmerBlur(int state) {
        switch(state) {
            case 1:
            case 3:
                return 100f;
            case 2:
                return 50f;
            default:
                return 0;
        }
    }
    /**
     * Packs the alpha into the top byte of a color whose RGB is zero, giving black. For example,
     * 0.6 gives (int)153.0, so 153 << 24 is 0x99000000; 1.0 gives 255 << 24, which is a negative
     * int with the intended bits.
     */
    public static int setAlpha(float _alpha) {
        int alpha = (int) (_alpha * 255.0f);
        return alpha << 24;
    }
    private class FolmeControl {
        float alpha = 0.0f;
        float blur = 0.0f;
    }
}
