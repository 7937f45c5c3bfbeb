/*
 * Always returns the grid-change rule for the given horizontal and vertical cell counts.
 */
package com.miui.home.launcher.compat

class LayoutTransformRuleFactory {

    fun createLayoutTransformRule(hCells: Int, vCells: Int): LayoutTransformRule {
        return LayoutTransformRuleGridChanged(hCells, vCells)
    }
}
