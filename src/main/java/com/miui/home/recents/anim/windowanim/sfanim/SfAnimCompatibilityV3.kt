/*
 * Builds the native float array for a surface animation and decodes the array returned in
 * callbacks, extending the V2 layout. makeAnimNativeParams adds an eighth spring channel for
 * radiusRatio. It then appends two optional -1.0f/value pairs: the big-icon flag when
 * SfAnimApiProxy supports it, then the stretch flag when a layerParam is given. The array can
 * therefore hold 92, 94 or 96 floats. getSfAnimCallbackParamFromFloatArray reads 16 slots directly
 * and merges two more into one Long through floatToLongViaBytes.
 */
package com.miui.home.recents.anim.windowanim.sfanim

import android.graphics.Color
import com.miui.home.isolate.sfanim.SfAnimApiProxy
import java.nio.ByteBuffer

class SfAnimCompatibilityV3 : SfAnimCompatibility {
    override fun makeAnimNativeParams(
        param: SfAnimParam,
        layerParam: SfAnimParam.LayerParam?,
        drawWindowMask: Boolean
    ): FloatArray {
        // These locals only copy fields. The slot layout is set solely by the order inside
        // floatArrayOf below, so moving a local here does not change the array.
        val centerXStart = param.centerX.start
        val centerXEnd = param.centerX.end
        val centerXDelay = param.centerX.delay
        val centerXVelocity = param.centerX.velocity
        val centerXDamping = param.centerX.damping
        val centerXResponse = param.centerX.response
        val centerXMass = param.centerX.mass
        val centerXMinVisibleChange = param.centerX.minVisibleChange
        val centerYStart = param.centerY.start
        val centerYEnd = param.centerY.end
        val centerYDelay = param.centerY.delay
        val centerYVelocity = param.centerY.velocity
        val centerYDamping = param.centerY.damping
        val centerYResponse = param.centerY.response
        val centerYMass = param.centerY.mass
        val centerYMinVisibleChange = param.centerY.minVisibleChange
        val widthStart = param.width.start
        val widthEnd = param.width.end
        val widthDelay = param.width.delay
        val widthVelocity = param.width.velocity
        val widthDamping = param.width.damping
        val widthResponse = param.width.response
        val widthMass = param.width.mass
        val widthMinVisibleChange = param.width.minVisibleChange
        // Computed among the height locals but written after the icon area. It is 1.0f only when
        // both the argument and layerParam.drawWindowMask are true, and a null layerParam gives
        // 0.0f.
        val shouldMaskBgFlag = if (drawWindowMask && layerParam != null && layerParam.drawWindowMask) 1.0f else 0.0f
        val heightStart = param.height.start
        val heightEnd = param.height.end
        val heightDelay = param.height.delay
        val heightVelocity = param.height.velocity
        val heightDamping = param.height.damping
        val heightResponse = param.height.response
        val heightMass = param.height.mass
        val heightMinVisibleChange = param.height.minVisibleChange
        val ratioStart = param.ratio.start
        val ratioEnd = param.ratio.end
        val ratioDelay = param.ratio.delay
        val ratioVelocity = param.ratio.velocity
        val ratioDamping = param.ratio.damping
        val ratioResponse = param.ratio.response
        val ratioMass = param.ratio.mass
        val ratioMinVisibleChange = param.ratio.minVisibleChange
        val alphaStart = param.alpha.start
        val alphaEnd = param.alpha.end
        val alphaDelay = param.alpha.delay
        val alphaVelocity = param.alpha.velocity
        val alphaDamping = param.alpha.damping
        val alphaResponse = param.alpha.response
        val alphaMass = param.alpha.mass
        val alphaMinVisibleChange = param.alpha.minVisibleChange
        val radiusStart = param.radius.start
        val radiusEnd = param.radius.end
        val radiusDelay = param.radius.delay
        val radiusVelocity = param.radius.velocity
        val radiusDamping = param.radius.damping
        val radiusResponse = param.radius.response
        val radiusMass = param.radius.mass
        val radiusMinVisibleChange = param.radius.minVisibleChange
        // The radiusRatio channel is the one V2 does not send, and it occupies slots 63 to 71.
        val radiusRatioStart = param.radiusRatio.start
        val radiusRatioEnd = param.radiusRatio.end
        val radiusRatioDelay = param.radiusRatio.delay
        val radiusRatioVelocity = param.radiusRatio.velocity
        val radiusRatioDamping = param.radiusRatio.damping
        val radiusRatioResponse = param.radiusRatio.response
        val radiusRatioMass = param.radiusRatio.mass
        val radiusRatioMinVisibleChange = param.radiusRatio.minVisibleChange
        val validIconLeft = param.validIconLeft
        val validIconTop = param.validIconTop
        val validIconWidth = param.validIconWidth
        val validIconHeight = param.validIconHeight

        // Eight channels, each a 2.0f marker plus eight fields, take 72 slots. The trailing pairs
        // add 20 more, giving 92 floats before any optional pairs. Colour components are divided
        // by 255 to fall in the range 0 to 1.
        var nativeParam = floatArrayOf(
            2.0f,
            centerXStart,
            centerXEnd,
            centerXDelay,
            centerXVelocity,
            centerXDamping,
            centerXResponse,
            centerXMass,
            centerXMinVisibleChange,
            2.0f,
            centerYStart,
            centerYEnd,
            centerYDelay,
            centerYVelocity,
            centerYDamping,
            centerYResponse,
            centerYMass,
            centerYMinVisibleChange,
            2.0f,
            widthStart,
            widthEnd,
            widthDelay,
            widthVelocity,
            widthDamping,
            widthResponse,
            widthMass,
            widthMinVisibleChange,
            2.0f,
            heightStart,
            heightEnd,
            heightDelay,
            heightVelocity,
            heightDamping,
            heightResponse,
            heightMass,
            heightMinVisibleChange,
            2.0f,
            ratioStart,
            ratioEnd,
            ratioDelay,
            ratioVelocity,
            ratioDamping,
            ratioResponse,
            ratioMass,
            ratioMinVisibleChange,
            2.0f,
            alphaStart,
            alphaEnd,
            alphaDelay,
            alphaVelocity,
            alphaDamping,
            alphaResponse,
            alphaMass,
            alphaMinVisibleChange,
            2.0f,
            radiusStart,
            radiusEnd,
            radiusDelay,
            radiusVelocity,
            radiusDamping,
            radiusResponse,
            radiusMass,
            radiusMinVisibleChange,
            2.0f,
            radiusRatioStart,
            radiusRatioEnd,
            radiusRatioDelay,
            radiusRatioVelocity,
            radiusRatioDamping,
            radiusRatioResponse,
            radiusRatioMass,
            radiusRatioMinVisibleChange,
            -1.0f,
            0.0f,
            -1.0f,
            validIconLeft,
            -1.0f,
            validIconTop,
            -1.0f,
            validIconWidth,
            -1.0f,
            validIconHeight,
            -1.0f,
            shouldMaskBgFlag,
            -1.0f,//颜色
            Color.red(param.shaderColor) / 255f,
            -1.0f,
            Color.green(param.shaderColor) / 255f,
            -1.0f,
            Color.blue(param.shaderColor) / 255f,
            -1.0f,
            param.rotation,
        )
        if (SfAnimApiProxy.isSystemBigIconAnimationSupported()) {
            // Appends -1.0f and then 1f or 0f, taking the array from 92 to 94 floats.
            nativeParam = nativeParam + -1.0f + if (param.isBigIcon) 1f else 0f
        }
        // The big-icon pair is added first, so the stretch pair lands at slots 92 to 93 without
        // big-icon support and 94 to 95 with it. A null layerParam returns the array unchanged.
        return layerParam?.let {
            // The stretch flag is sent as 0.0f, 1.0f or 2.0f, matching StretchType.flag.
            nativeParam + -1.0f + layerParam.stretchType.flag.toFloat()
        } ?: nativeParam
    }

    // Packs two floats into one long: high word first, then low word
    private fun floatToLongViaBytes(low: Float, high: Float): Long {
        // ByteBuffer is big-endian by default, so high's bits fill the upper 32 bits. For example,
        // high=1.0f and low=0f give 0x3F80000000000000.
        val buffer: ByteBuffer = ByteBuffer.allocate(8).putFloat(high).putFloat(low)
        // The two puts move the position to 8, and getLong would throw BufferUnderflowException
        // unless the position is reset to 0.
        buffer.rewind()
        return buffer.getLong()
    }

    /**
     * Needs at least 18 elements. Unlike V2, slots 14 and 15 are read directly rather than
     * derived. Slot 16 is passed as low and slot 17 as high, so slot 17 ends up in the upper half
     * of the Long.
     */
    override fun getSfAnimCallbackParamFromFloatArray( animParams: FloatArray): AnimStatusParam = AnimStatusParam(
        animParams[0], animParams[1], animParams[2], animParams[3], animParams[4], animParams[5],
        animParams[6], animParams[7], animParams[8], animParams[9], animParams[10], animParams[11],
        animParams[12], animParams[13], animParams[14], animParams[15],
        floatToLongViaBytes(animParams[16], animParams[17]))

}
