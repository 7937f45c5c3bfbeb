/*
 * A no-argument callback that resets the held floating icons through the window element; the first
 * argument is false only while the current type is OPEN_FROM_HOME.
 */
package com.miui.home.recents.anim

import com.miui.home.recents.FloatingIconInterface
import com.miui.home.recents.util.RectFSpringAnim.AnimType

internal class FloatingIconResetOnEnd<T>(private val windowElement: WindowElement<T>,
                                         private val floatingIcons: Array<FloatingIconInterface>) : () -> Unit {
    override fun invoke() {
        windowElement.resetFloatingIcon(windowElement.currentAnimType != AnimType.OPEN_FROM_HOME, floatingIcons)
    }
}
