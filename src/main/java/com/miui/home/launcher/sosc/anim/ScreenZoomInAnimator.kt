/*
 * Returns the shortcut menu layer to full scale and, when asked, reloads the launcher afterwards.
 * execute claims a new version before animating. The completion listener passes that version to
 * ReloadLauncherForSoscHelper, so a newer change started meanwhile turns this reload into a no-op.
 */
package com.miui.home.launcher.sosc.anim

import com.miui.launcher.sosc.module.SoscEvent
import miuix.animation.Folme
import miuix.animation.base.AnimConfig
import miuix.animation.controller.AnimState
import miuix.animation.listener.TransitionListener
import miuix.animation.property.ViewProperty

class ScreenZoomInAnimator(val event: SoscEvent? = null, val needReloadLayout: Boolean = false) : DefaultAnimationStrategy() {
    private val TAG = "ScreenZoomInAnimator"

    private val mZoomState =
            AnimState("state_hide")
                    .add(ViewProperty.SCALE_X, 1.0f)
                    .add(ViewProperty.SCALE_Y, 1.0f)
    private val mZoomConfig = AnimConfig().setEase(-2, 0.90f, 0.45f)
            .addListeners(object : TransitionListener() {
                override fun onComplete(tag: Any) {
                    super.onComplete(tag)
                    // Example: execute took version 5; if another animator raised it to 6 before
                    // completion, the helper drops this call.
                    if (needReloadLayout && event != null) {
                        ReloadLauncherForSoscHelper.reloadLauncherForSosc(version, event)
                    }
                }
            })

    override fun execute() {
        if (needReloadLayout) {
            version = ReloadLauncherForSoscHelper.updateVersion();
        }

        Folme.useValue(launcher!!.getShortcutMenuLayer()!!)
                .to(mZoomState, mZoomConfig)
    }
}
