/*
 * Carries the start and end translation, scale and alpha for one dock animation, and reports
 * whether any of them change.
 */
package com.miui.home.launcher.dock.v3.view

internal data class AnimationInfo(
    val fromX: Float, val toX: Float, val fromY: Float, val toY: Float,
    val fromScale: Float, val toScale: Float, private val fromAlpha: Float, val toAlpha: Float
) {
    fun isNeedAnimation(): Boolean {
        return fromX != toX || fromY != toY || fromScale != toScale || fromAlpha != toAlpha
    }
}
