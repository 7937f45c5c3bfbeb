/*
 * Maps a drag distance to a damped offset. afterFrictionValue eases a signed overshoot with x - x²
 * + x³/3 on x = |d|/ratio capped at 1, so its magnitude never exceeds ratio/3. laterFriction
 * passes values below the border unchanged and damps only the excess.
 */
package com.android.systemui.fsgesture

import kotlin.math.abs
import kotlin.math.min

object BackGestureUtils {
    fun afterFrictionValue(overDistance: Float, divideRatio: Float): Float {
        var overDistance = overDistance
        val value = if (overDistance >= 0.0f) 1.0f else -1.0f
        overDistance = min(abs(overDistance) / divideRatio, 1.0f)

        return value * (overDistance - overDistance * overDistance + overDistance * overDistance * overDistance / 3) *
                divideRatio
    }

    fun laterFriction(data: Float, borderValue: Float, divideRatio: Float, laterRatio: Float): Float {
        var data = data
        if (data < borderValue) return data

        data = afterFrictionValue(data - borderValue, divideRatio)
        return borderValue + data * laterRatio
    }

    fun convertOffset(distance: Float): Float {
        if (distance < 0) {
            return 0.0f
        } else {
            // For example, 288 gives ratio 0.8 and offset 16, 360 gives about 17.81, and large
            // distances approach about 22.67.
            val ratio = distance / 360.0f

            return laterFriction(ratio, 0.8f, 2.0f, 0.5f) * 20.0f
        }
    }
}
