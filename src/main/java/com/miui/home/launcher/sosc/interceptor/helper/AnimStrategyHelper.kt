/*
 * Builds animation strategies through one shared factory and remembers, in currentAnimStrategy,
 * the last key that contains no "default".
 */
package com.miui.home.launcher.sosc.interceptor.helper

import com.miui.home.launcher.sosc.anim.AnimationStrategy
import com.miui.launcher.sosc.module.SoscEvent

object AnimStrategyHelper {
    private val strategyFactory = DefaultAnimationStrategyFactory()

    var currentAnimStrategy = ""
    var lastExecutedStrategyName = ""

    fun getStrategyFromCache(
        strategyKey: String,
        soscEvent: SoscEvent,
        isPre: Boolean
    ): AnimationStrategy {
        // This is a substring check, so "fullToHalfPre" is recorded while "default" leaves the
        // previous value in place.
        if (!strategyKey.contains("default")) {
            currentAnimStrategy = strategyKey
        }
        return strategyFactory.createStrategy(strategyKey, soscEvent, isPre)
    }
}
