/*
 * Immutable holder of seven float velocities, each defaulting to 0, with hand-written value
 * equality, hashing and toString over all seven fields. Two instances are equal only when every
 * field matches.
 */
package com.miui.home.recents.util

class VelocityParams(
    val leftVelocity: Float = 0.0f,
    val topVelocity: Float = 0.0f,
    val widthVelocity: Float = 0.0f,
    val heightVelocity: Float = 0.0f,
    val ratioVelocity: Float = 0.0f,
    val radiusRatioVelocity: Float = 0.0f,
    val alphaVelocity: Float = 0.0f
) {
    /**
     * Uses Float.compareTo rather than ==, so NaN equals NaN and 0.0 differs from -0.0. Only an
     * object of exactly this class can match.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (javaClass != o?.javaClass) return false
        val that = o as VelocityParams
        return leftVelocity.compareTo(that.leftVelocity) == 0
                && topVelocity.compareTo(that.topVelocity) == 0
                && widthVelocity.compareTo(that.widthVelocity) == 0
                && heightVelocity.compareTo(that.heightVelocity) == 0
                && ratioVelocity.compareTo(that.ratioVelocity) == 0
                && radiusRatioVelocity.compareTo(that.radiusRatioVelocity) == 0
                && alphaVelocity.compareTo(that.alphaVelocity) == 0
    }

    /**
     * Folds each field's Float.hashCode with the usual 31 multiplier. Float.hashCode follows the
     * same bit rules as compareTo, so equal objects hash equal.
     */
    override fun hashCode(): Int {
        var result = leftVelocity.hashCode()
        result = 31 * result + topVelocity.hashCode()
        result = 31 * result + widthVelocity.hashCode()
        result = 31 * result + heightVelocity.hashCode()
        result = 31 * result + ratioVelocity.hashCode()
        result = 31 * result + radiusRatioVelocity.hashCode()
        result = 31 * result + alphaVelocity.hashCode()
        return result
    }

    override fun toString(): String {
        return "VelocityParams(leftVelocity=$leftVelocity, topVelocity=$topVelocity, widthVelocity=$widthVelocity, heightVelocity=$heightVelocity, ratioVelocity=$ratioVelocity, radiusRatioVelocity=$radiusRatioVelocity, alphaVelocity=$alphaVelocity)"
    }
}
