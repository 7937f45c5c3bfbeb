/*
 * Plays a fade-and-shrink, reload, fade-and-grow sequence on the shortcut menu layer on the main
 * thread. The layer is snapped to full alpha and scale, then animated to alpha 0 at 0.75 scale.
 * Once that completes, the launcher reloads with the event and the layer animates back.
 */
package com.miui.home.launcher.sosc.anim

import android.util.Log
import com.miui.home.launcher.LauncherSoscController
import com.miui.home.recents.util.Executors
import com.miui.launcher.sosc.module.SoscEvent
import miuix.animation.Folme
import miuix.animation.base.AnimConfig
import miuix.animation.controller.AnimState
import miuix.animation.listener.TransitionListener
import miuix.animation.property.ViewProperty

class RecoveryAnimator(val event: SoscEvent?) : AnimationStrategy {
    companion object {
        private const val TAG = "RecoveryAnimator"
    }

    internal val mSoscHideAnimConfig = AnimConfig().setEase(
        -2, 0.95f, 0.15f
    )
    internal val mSoscShowAnimConfig = AnimConfig().setEase(-2, 0.95f, 0.3f)
    internal val mSoscShowState = AnimState("state_show")
        .add(ViewProperty.ALPHA, 1.0)
        .add(ViewProperty.SCALE_X, 1.0)
        .add(ViewProperty.SCALE_Y, 1.0)
    private val mSoscHideState = AnimState("state_hide")
        .add(ViewProperty.ALPHA, 0.0)
        .add(ViewProperty.SCALE_X, 0.75)
        .add(ViewProperty.SCALE_Y, 0.75)

    init {
        // This listener removes itself on completion, so the log fires for only one show
        // completion per instance.
        mSoscShowAnimConfig.addListeners(object : TransitionListener() {
            override fun onComplete(toTag: Any) {
                super.onComplete(toTag)
                if (LauncherSoscController.SOSC_LOG_ENABLE)
                    Log.w("LauncherSoscController", "Complete show animation")
                mSoscShowAnimConfig.removeListeners(this)
            }
        })
    }

    override fun execute() {
        Executors.MAIN_EXECUTOR.execute {
            // A fresh one-shot listener is added on each run and removed in its own callback, so
            // earlier runs leave no listener behind.
            mSoscHideAnimConfig.addListeners(object : TransitionListener() {
                override fun onComplete(toTag: Any) {
                    super.onComplete(toTag)
                    mSoscHideAnimConfig.removeListeners(this)

                    // The reload happens while the layer is hidden, before the show animation
                    // starts.
                    launcher!!.reloadWithSoscEvent(event)

                    Folme.useValue(launcher!!.getShortcutMenuLayer()!!)
                        .to(mSoscShowState, mSoscShowAnimConfig)
                }
            })
            // setTo first puts the layer at the show values, so the hide always starts from alpha
            // 1 and scale 1.
            Folme.useValue(launcher!!.getShortcutMenuLayer()!!)
                .setTo(mSoscShowState).to(mSoscHideState, mSoscHideAnimConfig)
        }
    }
}
