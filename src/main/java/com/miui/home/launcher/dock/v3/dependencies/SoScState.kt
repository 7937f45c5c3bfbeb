/*
 * Bundles one split-screen state snapshot with its three bounds.
 */
package com.miui.home.launcher.dock.v3.dependencies

import android.graphics.Rect

data class SoScState(val isPre: Boolean, val state: Int, val rootBounds: Rect, val lotBounds: Rect, val robBounds: Rect, val isMinimized: Boolean, val minimizedSize: Int, val isResizing: Boolean = false, val isTransitionFinished: Boolean = true, val isSkipRotateLayout: Boolean = false) {
    /**
     * Inclusive range check: states 0, 1 and 2 return true, while 3 or -1 return false.
     */
    fun isSplitScreen(): Boolean = (0..2).contains(state)
}
