/*
 * Wraps a Folme controller bound to one view with a fixed target state and config. start animates
 * toward that state, applying the special config to the alpha property; skipToEndDuringAnim ends a
 * running transition, while skipToEndStateImmediately jumps to the target state without animating.
 */
package com.miui.home.folder;

import android.view.View;

import miuix.animation.Folme;
import miuix.animation.IFolme;
import miuix.animation.base.AnimConfig;
import miuix.animation.base.AnimSpecialConfig;
import miuix.animation.controller.AnimState;
import miuix.animation.property.ViewProperty;

public class FolmeAnimation {

    private final AnimConfig animConfig;
    private final AnimState animState;
    private final AnimSpecialConfig animSpecialConfig;

    private IFolme mFolme; // miuix controller
    private View mIconView; // icon view


    public FolmeAnimation(View iconView, AnimState animState, AnimConfig animConfig, AnimSpecialConfig animSpecialConfig) {
        this.animState = animState;
        this.animConfig = animConfig;
        this.animSpecialConfig = animSpecialConfig;

        this.mIconView = iconView;
        // The controller is bound to this view once, here, and every later call acts on it.
        mFolme = Folme.useAt(iconView);
    }

    public AnimConfig getAnimConfig() {
        return animConfig;
    }

    public View getCurrentIcon() {
        return mIconView;
    }

    public void start() {
        // Start folme miuix animation
        mFolme.state().to(animState, animConfig.setSpecial(ViewProperty.ALPHA, animSpecialConfig));
    }

    public void skipToEndDuringAnim() {
        mFolme.state().end();
    }

    public void skipToEndStateImmediately() {
        mFolme.state().setTo(animState);
    }
}
