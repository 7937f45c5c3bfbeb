/*
 * A no-argument callback that asks the window element to reset the held floating icons, passing
 * true for every current animation type except OPEN_FROM_HOME.
 */
package com.miui.home.recents.anim

import com.miui.home.recents.FloatingIconInterface
import com.miui.home.recents.util.RectFSpringAnim.AnimType

internal class FloatingIconResetOnCancel<T>(private val windowElement: WindowElement<T>,
                                            private val floatingIcons: Array<FloatingIconInterface>) : (() -> Unit) {
    override fun invoke() {
        windowElement.resetFloatingIcon(windowElement.currentAnimType != AnimType.OPEN_FROM_HOME, floatingIcons)
    }
}
