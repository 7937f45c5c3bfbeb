/*
 * Brings the view from LauncherSoscAnimHelper.obtainAnimView(true) to full alpha and scale, then
 * always requests a launcher reload. execute claims a new version before starting. The completion
 * listener hands that version to ReloadLauncherForSoscHelper, which ignores it if a later version
 * was claimed meanwhile.
 */
package com.miui.home.launcher.sosc.anim

import android.util.Log
import com.miui.home.launcher.LauncherSoscController
import com.miui.launcher.sosc.module.SoscEvent
import miuix.animation.Folme
import miuix.animation.base.AnimConfig
import miuix.animation.controller.AnimState
import miuix.animation.listener.TransitionListener
import miuix.animation.property.ViewProperty

class TranslateDefaultAnimator constructor(val event: SoscEvent) : DefaultAnimationStrategy() {

    private val TAG: String = "TranslateDefaultAnimator"

    /**
     * Declared before mTranslatePreAnimConfig because its initializer reads them; properties
     * initialize in order, so placing these after it would pass 0 to setEase.
     */
    private val damping: Float = 0.90f
    private val response: Float = 0.45f
    private val mTranslatePreAnimConfig: AnimConfig = AnimConfig().setEase(-2, damping, response)

    private val mTranslateState =
            AnimState("state_show")
                    .add(ViewProperty.AUTO_ALPHA, 1.0)
                    .add(ViewProperty.SCALE_X, 1.0)
                    .add(ViewProperty.SCALE_Y, 1.0)

    init {
        mTranslatePreAnimConfig.addListeners(object : TransitionListener() {
            override fun onComplete(tag: Any) {
                super.onComplete(tag)
                if (LauncherSoscController.SOSC_LOG_ENABLE)
                    Log.w(TAG, "Complete show animation")
                ReloadLauncherForSoscHelper.reloadLauncherForSosc(version, event)
            }
        })
    }

    override fun execute() {
        version = ReloadLauncherForSoscHelper.updateVersion();
        Folme.useValue(LauncherSoscAnimHelper.obtainAnimView(true))
                .to(mTranslateState, mTranslatePreAnimConfig)
    }

}
