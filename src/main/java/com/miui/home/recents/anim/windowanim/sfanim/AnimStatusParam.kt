/*
 * Holds one snapshot of an animated window or layer: center, size, height-to-width ratio, alpha,
 * corner radius and radius ratio, each paired with its velocity, plus an optional SF timestamp in
 * nanoseconds. A snapshot is built either by decoding a native float array, using whichever
 * compatibility implementation is picked at call time, or from a static rect with every velocity
 * at zero. The velocities can then be moved into VelocityParams, and the bounds can be rebuilt as
 * a rect.
 */
package com.miui.home.recents.anim.windowanim.sfanim

import android.graphics.RectF
import com.miui.home.common.utils.RadiusUtils
import com.miui.home.recents.util.VelocityParams

data class AnimStatusParam(
        val centerX: Float,
        val centerXVelocity: Float,
        val centerY: Float,
        val centerYVelocity: Float,
        val width: Float,
        val widthVelocity: Float,
        val height: Float,
        val heightVelocity: Float,
        val ratio: Float,
        val ratioVelocity: Float,
        val alpha: Float,
        val alphaVelocity: Float,
        val radius: Float,
        val radiusVelocity: Float,
        val radiusRatio: Float,
        val radiusRatioVelocity: Float,
        val sfTimeNs: Long = 0L,
) {

    companion object {

        /**
         * The layout of the array is decoded by the V2 or V3 compatibility, chosen anew on each
         * call.
         */
        fun getSfAnimCallbackParamFromFloatArray(animParams: FloatArray): AnimStatusParam {
            return SfAnimCompatibilityManager.getSfAnimCompatibility().getSfAnimCallbackParamFromFloatArray(animParams)
        }


        /**
         * Builds a resting snapshot in which every velocity is 0 and sfTimeNs is 0. The ratio is
         * height / width, so a 200x400 rect gives 2.0.
         */
        fun getAnimParamFromRect(rect: RectF, radius: Float, alpha: Float): AnimStatusParam {
            return AnimStatusParam(centerX = rect.centerX(),
                    centerXVelocity = 0f,
                    centerY = rect.centerY(),
                    centerYVelocity = 0f,
                    width = rect.width(),
                    widthVelocity = 0f,
                    height = rect.height(),
                    heightVelocity = 0f,
                    ratio = rect.height() / rect.width(),
                    ratioVelocity = 0f,
                    alpha = alpha,
                    alphaVelocity = 0f,
                    radius = radius,
                    radiusVelocity = 0f,
                    radiusRatio = RadiusUtils.getRadiusRatio(radius, rect.width(), rect.height()),
                    radiusRatioVelocity = 0f,
                    sfTimeNs = 0L)
        }

        /**
         * Copies only velocities, in the order centerX, centerY, width, height, ratio,
         * radiusRatio, alpha; radiusVelocity is not passed on.
         */
        fun getVelocityParamsFromAnimStatusParam(animStatusParam: AnimStatusParam): VelocityParams {
            return VelocityParams(animStatusParam.centerXVelocity,
                    animStatusParam.centerYVelocity,
                    animStatusParam.widthVelocity,
                    animStatusParam.heightVelocity,
                    animStatusParam.ratioVelocity,
                    animStatusParam.radiusRatioVelocity,
                    animStatusParam.alphaVelocity)
        }
    }

    /**
     * Computed on first access and then cached, which stays consistent because every field is a
     * val. Example: center (100, 200) with size 40x60 gives left 80, top 170, right 120, bottom
     * 230.
     */
    val rect: RectF by lazy {
        val result = RectF()
        result.top = centerY - height / 2
        result.left = centerX - width / 2
        result.right = result.left + width
        result.bottom = result.top + height
        return@lazy result
    }

}
