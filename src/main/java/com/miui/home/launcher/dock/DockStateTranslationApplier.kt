/*
 * Moves a view between the dock-state start and end values in the config by a fraction:
 * translationY and translationZ are interpolated linearly, and one ARGB blend of the two shadow
 * colors sets both the ambient and the spot outline shadow colors.
 */
package com.miui.home.launcher.dock

import android.annotation.TargetApi
import android.os.Build
import android.view.View
import android.view.animation.DecelerateInterpolator

@TargetApi(Build.VERSION_CODES.P)
class DockStateTranslationApplier(config: DockStateConfig) {
    private val mInterpolator = DecelerateInterpolator(2.0f)
    private val mDuration = 250L
    private val mConfig = config

    fun applyDockAppearFraction(dockedView: View, fraction: Float) {
        // The destructuring is positional, so the order of DockStateConfig's first six components
        // decides which value is which; a fraction of 0 gives the start values and 1 gives the end
        // values.
        val (translationYStart, translationYEnd, translationZStart, translationZEnd, shadowStart, shadowEnd) = mConfig
        dockedView.translationY = lerp(translationYStart, translationYEnd, fraction)
        dockedView.translationZ = lerp(translationZStart, translationZEnd, fraction)
        val ambientShadowColor =
            lerpColor(shadowStart, shadowEnd, fraction)
        dockedView.outlineAmbientShadowColor = ambientShadowColor
        dockedView.outlineSpotShadowColor = ambientShadowColor
    }
}
