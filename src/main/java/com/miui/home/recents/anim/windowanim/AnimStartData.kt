/*
 * Holds the starting bounds, corner radius and alpha for a window animation.
 */
package com.miui.home.recents.anim.windowanim

import android.graphics.RectF

data class AnimStartData (
    val startRect: RectF,
    val startRadius: Float,
    val startAlpha: Float
)
