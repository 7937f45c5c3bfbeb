/*
 * Converts an SfAnimParam into the flat float array passed to the native animation call, and turns
 * a float array reported back into an AnimStatusParam. makeAnimNativeParams writes seven spring
 * channels: centerX, centerY, width, height, ratio, alpha and radius. After them comes a run of
 * single values, each preceded by -1.0f. A big-icon pair is added only when SfAnimApiProxy reports
 * support. getSfAnimCallbackParamFromFloatArray reads fixed slots 0 to 13 and derives one extra
 * value from three of them.
 */
package com.miui.home.recents.anim.windowanim.sfanim

import android.graphics.Color
import android.util.Log
import com.miui.home.common.utils.RadiusUtils
import com.miui.home.isolate.sfanim.SfAnimApiProxy

class SfAnimCompatibilityV2 : SfAnimCompatibility {
    override fun makeAnimNativeParams(param: SfAnimParam, layerParam: SfAnimParam.LayerParam?, drawWindowMask: Boolean): FloatArray {
        // Each channel is a 2.0f marker followed by start, end, delay, velocity, damping,
        // response, mass and minVisibleChange, so seven channels fill slots 0 to 62. The
        // -1.0f/value pairs bring the array to 83 floats. The mask flag is 1.0f only when both the
        // argument and layerParam.drawWindowMask are true, and a null layerParam gives 0.0f.
        // Colour bytes are scaled to the range 0 to 1, so red 255 becomes 1.0 and 128 becomes
        // about 0.502.
        val nativeParam = floatArrayOf(
            2.0f,
            param.centerX.start, param.centerX.end, param.centerX.delay, param.centerX.velocity,
            param.centerX.damping, param.centerX.response, param.centerX.mass, param.centerX.minVisibleChange,
            2.0f,
            param.centerY.start, param.centerY.end, param.centerY.delay, param.centerY.velocity,
            param.centerY.damping, param.centerY.response, param.centerY.mass, param.centerY.minVisibleChange,
            2.0f,
            param.width.start, param.width.end, param.width.delay, param.width.velocity,
            param.width.damping, param.width.response, param.width.mass, param.width.minVisibleChange,
            2.0f,
            param.height.start, param.height.end, param.height.delay, param.height.velocity,
            param.height.damping, param.height.response, param.height.mass, param.height.minVisibleChange,
            2.0f,
            param.ratio.start, param.ratio.end, param.ratio.delay, param.ratio.velocity,
            param.ratio.damping, param.ratio.response, param.ratio.mass, param.ratio.minVisibleChange,
            2.0f,
            param.alpha.start, param.alpha.end, param.alpha.delay, param.alpha.velocity,
            param.alpha.damping, param.alpha.response, param.alpha.mass, param.alpha.minVisibleChange,
            2.0f,
            param.radius.start, param.radius.end, param.radius.delay, param.radius.velocity,
            param.radius.damping, param.radius.response, param.radius.mass, param.radius.minVisibleChange,
            -1.0f, 0f, -1.0f,
            param.validIconLeft, -1.0f, param.validIconTop, -1.0f,//图标安全区
            param.validIconWidth, -1.0f, param.validIconHeight, -1.0f,//图标安全区
            if (drawWindowMask && layerParam != null && layerParam.drawWindowMask) 1.0f else 0.0f, -1.0f,
            Color.red(param.shaderColor) / 255f, -1.0f,
            Color.green(param.shaderColor) / 255f, -1.0f,
            Color.blue(param.shaderColor) / 255f, -1.0f,
            param.rotation
        )
        Log.i("nihao", "drawWindowMask:$drawWindowMask, layerParam?.drawWindowMask:${layerParam?.drawWindowMask}")
        if (SfAnimApiProxy.isSystemBigIconAnimationSupported()) {
            // FloatArray.plus returns a new array each time, so this yields 85 floats: -1.0f, then
            // 1f for a big icon or 0f otherwise.
            return nativeParam + -1.0f + if (param.isBigIcon) 1f else 0f
        } else {
            return nativeParam
        }
    }

    /**
     * Needs at least 14 elements, otherwise indexing throws. Slots 0 to 13 pass straight through.
     * The fifteenth argument is computed by RadiusUtils.getRadiusRatio from slots 12, 4 and 6, and
     * the last argument is fixed at 0f.
     */
    override fun getSfAnimCallbackParamFromFloatArray( animParams: FloatArray): AnimStatusParam = AnimStatusParam(
        animParams[0], animParams[1], animParams[2], animParams[3], animParams[4], animParams[5],
        animParams[6], animParams[7], animParams[8], animParams[9], animParams[10], animParams[11],
        animParams[12], animParams[13], RadiusUtils.getRadiusRatio(animParams[12], animParams[4], animParams[6]), 0f)

}
