/*
 * A callback for a touch outside the dock.
 */
package com.miui.home.launcher.dock

interface DockOutsideTouchListener {
    fun onOutsideTouch()
}
