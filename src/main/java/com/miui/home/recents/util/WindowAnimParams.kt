/*
 * Holds the start and target rects, corner radii and alpha of a window animation, plus velocity
 * settings and optional spring bundle names. The secondary constructors accept plain radius floats
 * or leave out the velocity settings, and both end up with a default VelocityParams and no spring
 * bundles. clone() copies the object shallowly, then swaps in new rect and radii objects, so
 * changing the copy's geometry leaves the source untouched, while velocityParams and
 * extraSpringsBundles stay shared.
 */
package com.miui.home.recents.util

import android.graphics.RectF
import android.util.Log
import com.android.systemui.shared.recents.utilities.CornerRadii

data class WindowAnimParams(
    var startRect: RectF?,
    var targetRect: RectF,
    var startRadii: CornerRadii,
    var endRadii: CornerRadii,
    val startAlpha: Float,
    val endAlpha: Float,
    val velocityParams: VelocityParams = VelocityParams(),
    var extraSpringsBundles: List<String>? = null
) : Cloneable {

    /**
     * Wraps each single radius in CornerRadii(radius) so callers can pass a float for all corners.
     */
    constructor(
        startRect: RectF?,
        targetRect: RectF,
        startRadius: Float,
        endRadius: Float,
        startAlpha: Float,
        endAlpha: Float
    ) : this(startRect, targetRect, CornerRadii(startRadius), CornerRadii(endRadius), startAlpha, endAlpha)

    constructor(
        startRect: RectF?,
        targetRect: RectF,
        startRadii: CornerRadii,
        endRadii: CornerRadii,
        startAlpha: Float,
        endAlpha: Float
    ) : this(startRect, targetRect, startRadii, endRadii, startAlpha, endAlpha, VelocityParams())

    public override fun clone(): WindowAnimParams {
        try {
            // Object.clone copies fields shallowly, so the four geometry fields are replaced with
            // fresh copies here.
            return (super.clone() as WindowAnimParams).apply {
                startRect = RectF(this@WindowAnimParams.startRect)
                targetRect = RectF(this@WindowAnimParams.targetRect)
                startRadii = CornerRadii(this@WindowAnimParams.startRadii)
                endRadii = CornerRadii(this@WindowAnimParams.endRadii)
            }
        } catch (e: CloneNotSupportedException) {
            Log.e("WindowAnimParams", "WindowAnimParams clone error:$e")
        }
        // Reached only after the error is logged: it reuses this instance's rect and radii objects
        // and goes back to a default VelocityParams and null spring bundles.
        return WindowAnimParams(startRect, targetRect, startRadii, endRadii, startAlpha, endAlpha)
    }
}
