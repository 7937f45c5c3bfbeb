/*
 * Folme-based button animation that carries each state by the view's alpha and scale, while
 * keeping the tint opaque. Leaving gone plays a show animation, entering gone plays a hide
 * animation, and any other change animates alpha to the new state's value. Progress along that
 * alpha drives the color blend between the old and new state. Touch events go to Folme's touch
 * handling.
 */
package com.miui.home.launcher.multiselect;

import android.view.MotionEvent;

import androidx.core.graphics.ColorUtils;

import java.util.Collection;

import miuix.animation.Folme;
import miuix.animation.IFolme;
import miuix.animation.IVisibleStyle;
import miuix.animation.base.AnimConfig;
import miuix.animation.controller.AnimState;
import miuix.animation.listener.TransitionListener;
import miuix.animation.listener.UpdateInfo;
import miuix.animation.property.ViewProperty;

public class TopMenuContainerFolmeAnim extends TopMenuContainerAnim {
    private IFolme mFolme;
    private float mOldAlpha;
    private float mNewAlpha;

    public TopMenuContainerFolmeAnim(TopMenuContainer topMenuContainer) {
        super(topMenuContainer);
        mFolme = Folme.useAt(topMenuContainer);
        // When hidden, the button takes the gone state's alpha and half scale. When shown, it is
        // full scale.
        getFolme().visible().setAlpha(mTopMenuContainer.getGoneState().getImageAlphaForFolmeAnim(), IVisibleStyle.VisibleType.HIDE)
        .setScale(0.5f, IVisibleStyle.VisibleType.HIDE)
        .setScale(1f, IVisibleStyle.VisibleType.SHOW);
    }


    @Override
    public void changeStateWithAnim(TopMenuState oldState, TopMenuState newState) {
        changeColor(oldState, newState);
        mOldAlpha = oldState.getImageAlphaForFolmeAnim();
        mNewAlpha = newState.getImageAlphaForFolmeAnim();
        AnimConfig animConfig = createAnimConfig();
        // Leaving gone sets the target state's alpha as the show alpha, jumps to hidden, then
        // animates in.
        if (oldState == mTopMenuContainer.getGoneState()) {
            getFolme().visible()
            .setAlpha(mNewAlpha, IVisibleStyle.VisibleType.SHOW)
            .setHide()
            .show(animConfig);

        } else if (newState == mTopMenuContainer.getGoneState()) {
            // Any running state animation is cancelled first so it can't fight the hide or the new
            // alpha target.
            getFolme().state().cancel();
            getFolme().visible()
            .hide(animConfig);
        } else {
            getFolme().state().cancel();
            AnimState animState = new AnimState("animState")
                    .add(ViewProperty.AUTO_ALPHA, mNewAlpha);
            getFolme().state().to(animState, animConfig);
        }
    }

    @Override
    public void changeStateWithoutAnim(TopMenuState oldState, TopMenuState newState) {
        super.changeStateWithoutAnim(oldState, newState);
        // The tint is made opaque and the state's alpha goes on the view instead. For example, an
        // image color with alpha 128 gives view alpha about 0.5 and an opaque icon.
        mTopMenuContainer.updateImageAndTextColor(getOpaqueColor(mImageViewAnimEndColor), getOpaqueColor(mTextViewAnimEndColor));
        mTopMenuContainer.setAlpha(newState.getImageAlphaForFolmeAnim());
    }

    private AnimConfig createAnimConfig() {
        return new AnimConfig().addListeners(new TransitionListener() {
            @Override
            public void onUpdate(Object toTag, Collection<UpdateInfo> propertyList) {
                UpdateInfo alphaFloat = UpdateInfo.findBy(propertyList, ViewProperty.AUTO_ALPHA);
                if (null == alphaFloat) {
                    return;
                }
                // Turns current alpha into progress. For example, old 0.4 and new 1.0 with current
                // 0.7 gives (0.7 - 0.4) / (1.0 - 0.4) = 0.5.
                float adjustedFraction = (alphaFloat.getFloatValue() - mOldAlpha) / (mNewAlpha - mOldAlpha);
                mTopMenuContainer.updateImageAndTextColor(adjustedFraction, getOpaqueColor(mImageViewAnimStartColor), getOpaqueColor(mImageViewAnimEndColor), getOpaqueColor(mTextViewAnimStartColor), getOpaqueColor(mTextViewAnimEndColor));
            }
        });
    }

    private int getOpaqueColor(int color) {
        return ColorUtils.setAlphaComponent(color,255);
    }

    private IFolme getFolme() {
        return mFolme;
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        // Passes the event to Folme's touch handling on the button.
        getFolme().touch().onMotionEvent(event);
    }
}
