/*
 * Plays a fade-and-grow on the launcher's drag layer. The layer jumps to alpha 0.3 and scale 0.75,
 * then springs to full alpha and scale. The states, config and listener are built once per
 * instance and reused on every executeAnim call. The listener opens an async trace section when
 * the animation begins and closes it when it completes, so its span shows in system traces.
 */
package com.miui.home.launcher.laptop.anim

import android.os.Trace
import android.util.Log
import com.miui.home.launcher.Application
import com.miui.home.recents.util.Executors
import miuix.animation.Folme
import miuix.animation.base.AnimConfig
import miuix.animation.controller.AnimState
import miuix.animation.listener.TransitionListener
import miuix.animation.property.ViewProperty

class LauncherFadeInScaleAnim {
    private val TAG: String = "LauncherFadeInScaleAnim"
    private val damping = 0.90f
    private val response = 0.45f
    /**
     * Begin and end use the same section name and cookie 1. The two calls must match for the end
     * to close the begin.
     */
    private val mAnimListener = object : TransitionListener() {
        override fun onComplete(toTag: Any?) {
            Trace.endAsyncSection("launcher_animator: LAPTOP", 1)
            super.onComplete(toTag)
        }

        override fun onBegin(toTag: Any) {
            Trace.beginAsyncSection("launcher_animator: LAPTOP", 1)
            super.onBegin(toTag)
        }
    }
    // -2 selects the spring ease style
    private val mFadeInAnimConfig =
        AnimConfig().setEase(-2, damping, response).addListeners(mAnimListener)
    private val mFadeInInitialState = AnimState("state_fade_in_initial")
        .add(ViewProperty.ALPHA, 0.3f)
        .add(ViewProperty.SCALE_X, 0.75f)
        .add(ViewProperty.SCALE_Y, 0.75f)
    private val mFadeInState = AnimState("state_fade_in")
        .add(ViewProperty.ALPHA, 1f)
        .add(ViewProperty.SCALE_X, 1f)
        .add(ViewProperty.SCALE_Y, 1f)

    /**
     * Returns at once, because the work is posted to the main executor. If no launcher exists,
     * only a log line is written.
     */
    fun executeAnim() {
        Executors.MAIN_EXECUTOR.execute {
            Application.getLauncher()?.let {
                Log.d(TAG, "LauncherFadeInScaleAnim is running ")
                // setTo jumps without animating, so each run restarts from 0.3 and 0.75 even if an
                // earlier run is still going.
                Folme.useValue(it.dragLayer).setTo(mFadeInInitialState).to(mFadeInState, mFadeInAnimConfig)
            } ?: Log.d(TAG, "execute fade out Anim failed, the reason is launcher is null")
        }
    }
}
