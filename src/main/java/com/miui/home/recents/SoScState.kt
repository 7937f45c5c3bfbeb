/*
 * Holds one split-screen state number and three bounds rectangles, with equality, hashing and text
 * form based on all four values.
 */
package com.miui.home.recents

import android.graphics.Rect

class SoScState(
    val state: Int,
    private val rootBounds: Rect,
    private val lotBounds: Rect,
    private val robBounds: Rect
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SoScState) return false

        if (state != other.state) return false
        // Rect equality compares the four edges, so distinct Rect objects with the same
        // coordinates match.
        if (rootBounds != other.rootBounds) return false
        if (lotBounds != other.lotBounds) return false
        if (robBounds != other.robBounds) return false

        return true
    }

    override fun hashCode(): Int {
        // Fields are folded in declaration order with the factor 31, so two states that are equal
        // also have the same hash.
        var result = state
        result = 31 * result + rootBounds.hashCode()
        result = 31 * result + lotBounds.hashCode()
        result = 31 * result + robBounds.hashCode()
        return result
    }

    override fun toString(): String {
        return "SoScState(state=$state, rootBounds=$rootBounds, lotBounds=$lotBounds, robBounds=$robBounds)"
    }

}
