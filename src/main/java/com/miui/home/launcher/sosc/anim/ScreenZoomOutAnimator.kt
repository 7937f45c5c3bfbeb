/*
 * Shrinks the shortcut menu layer to 96% scale using the shared normal scale-in config; unlike the
 * zoom-in animator, it claims no version and never reloads the launcher.
 */
package com.miui.home.launcher.sosc.anim

import miuix.animation.Folme
import miuix.animation.base.AnimConfig
import miuix.animation.controller.AnimState
import miuix.animation.property.ViewProperty

class ScreenZoomOutAnimator : AnimationStrategy {
    private val TAG = "ScreenZoomOutAnimator"

    private val mZoomState =
            AnimState("state_hide")
                    .add(ViewProperty.SCALE_X, 0.96f)
                    .add(ViewProperty.SCALE_Y, 0.96f)
    private var mZoomAnimConfig: AnimConfig = AnimationConfig.scaleInAnimationNormalConfig

    override fun execute() {
        Folme.useValue(launcher!!.getShortcutMenuLayer()!!)
                .to(mZoomState, mZoomAnimConfig);
    }

}
