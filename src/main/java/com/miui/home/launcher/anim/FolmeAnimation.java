/*
 * Wraps a Folme handle on one view with a fixed target state and config, so a caller can start,
 * cancel or finish the same transition repeatedly.
 */
package com.miui.home.launcher.anim;

import android.view.View;

import miuix.animation.Folme;
import miuix.animation.IFolme;
import miuix.animation.base.AnimConfig;
import miuix.animation.base.AnimSpecialConfig;
import miuix.animation.controller.AnimState;
import miuix.animation.property.ViewProperty;

public class FolmeAnimation {
    private final AnimState animState;
    private final AnimConfig animConfig;
    private final AnimSpecialConfig animSpecialConfig;
    private View mIconView;
    private IFolme mFolme;

    public FolmeAnimation(View icon,
                          AnimState animState,
                          AnimConfig animConfig,
                          AnimSpecialConfig animSpecialConfig) {
        this.animState = animState;
        this.animConfig = animConfig;
        this.animSpecialConfig = animSpecialConfig;
        this.mIconView = icon;

        // The handle is bound to this view once, and every method below acts on its state
        // controller.
        this.mFolme = Folme.useAt(icon);
    }

    public AnimConfig getAnimConfig() {
        return animConfig;
    }

    public View getCurrentIcon() {
        return mIconView;
    }

    public void cancel() {
        mFolme.state().cancel();
    }

    /**
     * Animates toward animState, with animSpecialConfig applied only to the ALPHA property.
     */
    public void start() {
        mFolme.state().to(animState,
                animConfig.setSpecial(ViewProperty.ALPHA, animSpecialConfig));
    }

    /**
     * end() finishes a running animation at its final values, while skipToEndStateImmediately sets
     * animState directly without animating.
     */
    public void skipToEndDuringAnim() {
        mFolme.state().end();
    }

    public void skipToEndStateImmediately() {
        mFolme.state().setTo(animState);
    }
}
