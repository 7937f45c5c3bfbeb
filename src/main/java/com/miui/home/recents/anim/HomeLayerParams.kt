/*
 * Holds the start and end alpha and scale that HomeLayerElement applies or animates, passed in as
 * an EventInfo. Equality compares each field with Float.compareTo, so NaN equals NaN and 0.0
 * differs from -0.0. This matches Float.hashCode, so equal objects hash equally.
 */
package com.miui.home.recents.anim

import com.miui.home.common.recents.event.EventInfo

class HomeLayerParams(
    val startAlpha: Float,
    val startScale: Float,
    val endAlpha: Float,
    val endScale: Float
) : EventInfo() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HomeLayerParams) return false

        if (startAlpha.compareTo(other.startAlpha) != 0) return false
        if (startScale.compareTo(other.startScale) != 0) return false
        if (endAlpha.compareTo(other.endAlpha) != 0) return false
        if (endScale.compareTo(other.endScale) != 0) return false

        return true
    }

    override fun hashCode(): Int {
        var result = startAlpha.hashCode()
        result = 31 * result + startScale.hashCode()
        result = 31 * result + endAlpha.hashCode()
        result = 31 * result + endScale.hashCode()
        return result
    }

    override fun toString(): String {
        return "HomeLayerParams(startAlpha=" + startAlpha + ", startScale=" + startScale + ", endAlpha=" + endAlpha + ", endScale=" + endScale + ")"
    }

    companion object {
        /**
         * Each access builds a new object. The app-state preset fades home from full to zero alpha
         * and shrinks it to 0.95; the home-state preset reverses that.
         */
        val appStateParams: HomeLayerParams
            get() {
                return HomeLayerParams(
                    1.0f,
                    1.0f,
                    0.0f,
                    0.95f
                )
            }

        val homeStateParams: HomeLayerParams
            get() {
                return HomeLayerParams(
                    0.0f,
                    0.95f,
                    1.0f,
                    1.0f
                )
            }
    }
}
