/*
 * Chooses an animation strategy for a launcher window transition from the incoming event, the
 * current and target states, orientation and free-form mode; the result may be null.
 */
package com.miui.home.launcher.sosc.interceptor.helper

import com.miui.home.launcher.sosc.anim.AnimationStrategy
import com.miui.home.launcher.sosc.config.LauncherWindowState
import com.miui.launcher.sosc.module.SoscEvent

interface AnimationStrategyFactory {
    fun createStrategy(
        transaction: String,
        incomingSoscEvent: SoscEvent,
        currentState: LauncherWindowState,
        targetState: LauncherWindowState,
        isLandscape: Boolean,
        isFreeFormMode: Boolean
    ): AnimationStrategy?
}
