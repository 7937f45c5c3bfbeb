/*
 * Holds pairCount, pairCountLeft and pairCountRight, which can be written only together through
 * setPairCounts and read separately.
 */
package com.miui.home.recents.anim

class PairCounts {
    var pairCount = 0f
        private set
    var pairCountLeft = 0f
        private set
    var pairCountRight = 0f
        private set

    fun setPairCounts(pairCount: Float, pairCountLeft: Float, pairCountRight: Float) {
        this.pairCount = pairCount
        this.pairCountLeft = pairCountLeft
        this.pairCountRight = pairCountRight
    }
}
