/*
 * Plays the reverse of the fade-in on the launcher's drag layer. The layer jumps to full alpha and
 * scale, then springs to alpha 0 and scale 0.75, after which the caller's onComplete runs. The
 * config is shared across calls. Each call adds its own listener, which removes itself on
 * completion or cancellation and invokes onComplete either way.
 */
package com.miui.home.launcher.laptop.anim

import android.util.Log
import com.miui.home.launcher.Application
import com.miui.home.recents.util.Executors
import miuix.animation.Folme
import miuix.animation.base.AnimConfig
import miuix.animation.controller.AnimState
import miuix.animation.listener.TransitionListener
import miuix.animation.property.ViewProperty

class LauncherFadeOutScaleAnim {

    private val TAG: String = "LauncherFadeOutScaleAnim"
    private val damping = 0.90f
    private val response = 0.45f
    // -2 selects the spring ease style
    internal val mFadeOutAnimConfig =
        AnimConfig().setEase(-2, damping, response)
    private val mFadeOutState = AnimState("state_fade_out")
        .add(ViewProperty.ALPHA, 0f)
        .add(ViewProperty.SCALE_X, 0.75f)
        .add(ViewProperty.SCALE_Y, 0.75f)
    private val mFadeOutInitialState = AnimState("state_fade_out_initial")
        .add(ViewProperty.ALPHA, 1f)
        .add(ViewProperty.SCALE_X, 1f)
        .add(ViewProperty.SCALE_Y, 1f)

    /**
     * If Application.getLauncher() returns null, only a log line is written and onComplete is not
     * called.
     */
    fun executeAnim(onComplete: () -> Unit) {
        Executors.MAIN_EXECUTOR.execute {
            Application.getLauncher()?.let {
                Log.d(TAG, "LauncherFadeOutScaleAnim is running ")
                val animListener = object : TransitionListener() {
                    override fun onComplete(toTag: Any?) {
                        super.onComplete(toTag)
                        // Because the config is shared, removing the listener here stops a later
                        // run from firing this run's onComplete again.
                        mFadeOutAnimConfig.removeListeners(this)
                        onComplete.invoke()
                    }

                    override fun onCancel(toTag: Any?) {
                        super.onCancel(toTag)
                        mFadeOutAnimConfig.removeListeners(this)
                        // A cancelled fade still calls onComplete, so the caller's follow-up work
                        // runs even when the animation is interrupted.
                        onComplete.invoke()
                    }
                }
                // The listener is attached to the shared config before to() starts the animation
                // that uses it.
                mFadeOutAnimConfig.addListeners(animListener)
                Folme.useValue(it.dragLayer).setTo(mFadeOutInitialState).to(mFadeOutState, mFadeOutAnimConfig)
            } ?: Log.d(TAG, "execute fade out Anim failed, the reason is launcher is null")
        }
    }
}
