/*
 * Wraps one miuix Folme state change as a strategy: it optionally runs a preparation step, then
 * animates to the target state or, when animation is off, sets it directly with a 200 ms delay.
 */
package com.miui.home.launcher.sosc.interceptor

import com.miui.home.launcher.sosc.anim.AnimationStrategy
import miuix.animation.FolmeStyle
import miuix.animation.IStateStyle
import miuix.animation.base.AnimConfig
import miuix.animation.controller.AnimState

open class PortScreenAnimator(
    private val style: IStateStyle?,
    private val animState: AnimState,
    private val animConfig: AnimConfig,
    private val needAnimation: Boolean
) : AnimationStrategy {
    private var prepare: Runnable? = null

    /** Animates to [animState], running [prepare] right before the animation starts. */
    constructor(prepare: Runnable, style: IStateStyle?, animState: AnimState, animConfig: AnimConfig) :
            this(style, animState, animConfig, true) {
        this.prepare = prepare
    }

    override fun execute() {
        prepare?.run()
        // Styles that are not a FolmeStyle, including null, make execute change nothing beyond the
        // prepare step.
        if (needAnimation) {
            (style as? FolmeStyle)?.to(animState, animConfig)
        } else {
            (style as? FolmeStyle)?.setTo(
                animState,
                animConfig.setDelay(200L)
            )
        }
    }
}
