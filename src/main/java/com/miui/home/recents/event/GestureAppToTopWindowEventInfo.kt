/*
 * Value class holding an optional RectFParams and an isWorldCircle flag. Its equals, hashCode and
 * toString each use both fields.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.EventInfo
import com.miui.home.recents.anim.RectFParams

class GestureAppToTopWindowEventInfo : EventInfo() {

    private var rectFParams: RectFParams? = null
    private var isWorldCircle = false

    fun getRectFParams(): RectFParams? {
        return rectFParams
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // An instance of a subclass can also pass this is check.
        if (other !is GestureAppToTopWindowEventInfo) {
            return false
        }
        if (rectFParams != other.rectFParams) {
            return false
        }
        return isWorldCircle == other.isWorldCircle
    }

    /**
     * Equal objects get equal hashes. With rectFParams null and isWorldCircle false, this gives 0
     * * 31 + 1237 = 1237.
     */
    override fun hashCode(): Int {
        // A null rectFParams, which is its starting value, hashes as zero.
        return (rectFParams?.hashCode() ?: 0) * 31 + isWorldCircle.hashCode()
    }

    override fun toString(): String {
        return "GestureAppToTopWindowEventInfo(rectFParams=$rectFParams, isWorldCircle=$isWorldCircle)"
    }
}
