/*
 * Supplies the blur radius, dimming and spring settings (damping ratio, response) used for each
 * home and recents transition state. The fixed states are getters that build a new instance on
 * every read. The drag and app-move states interpolate from the full recents blur toward half
 * radius and 0.2 dimming as progress rises. The blur radius is 120 only when three-layer blur is
 * supported, otherwise 0.
 */
package com.miui.home.recents.anim

import com.miui.home.common.utils.BlurUtilities
import kotlin.math.min

data class RecentBlurParams(
    val blurRadius: Float,
    val dimming: Float,
    val dampingRatio: Float = 0.9f,
    val response: Float = 0.3f
) {
    companion object {
        val homeStateParams: RecentBlurParams
            get() = RecentBlurParams(0f, 0f, 0.95f, 0.45f)

        val appStateParams: RecentBlurParams
            get() = RecentBlurParams(recentBlurRadius, 1f, 0.95f, 0.3f)

        val recentStateParams: RecentBlurParams
            get() = RecentBlurParams(recentBlurRadius, 1f)

        fun getRecentDragParams(recentProgress: Float): RecentBlurParams? {
            if (BlurUtilities.isThreeLayerBlurSupported()) {
                // Progress saturates at a recentProgress of 0.1. For example, 0.05 gives 0.5, so
                // the radius is 120 * 0.75 = 90 and dimming is 0.6.
                val progress = min((recentProgress / 0.1f), 1f).coerceAtLeast(0f)
                return RecentBlurParams(
                    blurRadius = recentBlurRadius * (1f - 0.5f * progress),
                    dimming = 1f - 0.8f * progress,
                )
            }
            // Without three-layer blur there is no drag state, so callers get null.
            return null
        }

        fun getAppMoveStateParams(appMoveProgress: Float): RecentBlurParams {
            // This saturates at a progress of 0.5 instead of 0.1. For example, 0.25 gives 0.5,
            // which yields the same 90 radius and 0.6 dimming.
            val progress = min(appMoveProgress / 0.5f, 1f).coerceAtLeast(0f)
            return RecentBlurParams(
                blurRadius = recentBlurRadius * (1f - 0.5f * progress),
                dimming = 1f - 0.8f * progress
            )
        }

        val homeHoldParams: RecentBlurParams
            get() = RecentBlurParams(120f, 1f)

        val recentHoldParams: RecentBlurParams
            get() = RecentBlurParams(0f, 0f)

        val homeExitHoldParams: RecentBlurParams
            get() = RecentBlurParams(0f, 0f)


        private val recentBlurRadius: Float
            get() = if (BlurUtilities.isThreeLayerBlurSupported()) 120f else 0f
    }
}
