/*
 * Contract for one SOSC transition. The launcher is looked up on every access, and mock views are
 * off by default.
 */
package com.miui.home.launcher.sosc.anim

import com.miui.home.launcher.Application
import com.miui.home.launcher.Launcher

interface AnimationStrategy {
    fun execute()

    val launcher: Launcher
        get() = Application.getLauncher()

    fun needMockView(): Boolean {
        return false
    }

}
