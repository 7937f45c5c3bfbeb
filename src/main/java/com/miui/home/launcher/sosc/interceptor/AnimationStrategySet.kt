/*
 * Composite strategy that executes each member in list order, skipping null entries.
 */
package com.miui.home.launcher.sosc.interceptor

import com.miui.home.launcher.sosc.anim.AnimationStrategy

open class AnimationStrategySet(
    private val animationSet: List<AnimationStrategy?>
) : AnimationStrategy {
    override fun execute() {
        for (animationStrategy in animationSet) {
            animationStrategy?.execute()
        }
    }
}
