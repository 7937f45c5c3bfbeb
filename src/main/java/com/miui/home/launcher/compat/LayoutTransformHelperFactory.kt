/*
 * Always returns the grid-change helper for the given horizontal and vertical cell counts.
 */
package com.miui.home.launcher.compat

class LayoutTransformHelperFactory {

    fun createLayoutTransformRule(hCells: Int, vCells: Int): LayoutTransformHelper {
        return LayoutTransformHelperGridChanged(hCells, vCells)
    }
}
