/*
 * Converts a corner radius to and from a fraction of the rectangle's diagonal. For example, radius
 * 10 on a 30x40 rectangle gives ratio 0.2, and that ratio on a 60x80 rectangle gives radius 20.
 */
package com.miui.home.common.utils

import kotlin.math.sqrt

class RadiusUtils {
    companion object {
        /**
         * 获取对角线长度
         */
        fun getRectFDiagonal(width: Float, height: Float): Float {
            return sqrt(width * width + height * height)
        }

        /**
         * 获取圆角占对角线边长比 diagonal: 对角线
         */
        fun getRadiusRatio(radius: Float, width: Float, height: Float): Float {
            val diagonal: Float = getRectFDiagonal(width, height)
            // Zero width and height give a zero diagonal, so the Float result is Infinity, or NaN
            // when the radius is also 0.
            return radius / diagonal
        }

        /**
         * 通过对角线边长比获取 radius
         */
        fun getRadiusByRatio(ratio: Float, width: Float, height: Float): Float {
            val diagonal: Float = getRectFDiagonal(width, height)
            return ratio * diagonal
        }
    }
}
