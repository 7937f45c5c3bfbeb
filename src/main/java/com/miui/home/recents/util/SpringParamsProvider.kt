/*
 * Builds spring tuning for window open and close animations. generateSpringBundlesByAnimType picks
 * a [damping, response, impulse] triple for each group of animated properties according to the
 * AnimType, then expands the groups into a fixed array of named SpringParam entries. Some types
 * multiply response by a speed factor. CLOSE_TO_HOME instead blends two triples by the end rect's
 * vertical position through valFromPer. calculateStiffFromResponse is a separate helper that turns
 * a response into a stiffness.
 */
package com.miui.home.recents.util

import android.graphics.RectF
import com.miui.home.common.device.DeviceConfigs
import com.miui.home.common.utils.DeviceLevelUtils
import com.miui.home.launcher.anim.DynamicIslandAnimInterruptHelper
import com.miui.home.recents.util.RectFSpringAnim.AnimType
import com.miui.launcher.utils.SystemProperties
import kotlin.math.PI
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

class SpringParamsProvider {
    /**
     * One named spring, whose key names the animated property. impulse is private, so outside code
     * sees it only through equals, hashCode and toString.
     */
    data class SpringParam(val key: String, val damping: Float, val response: Float, private val impulse: Float)
    companion object {
        fun generateSpringBundlesByAnimType(
            animType: AnimType,
            startRect: RectF?,
            endRect: RectF?
        ): Array<SpringParam> {
            // The speed factor is the gesture magic speed times the persist.miui.home_ms property,
            // and a missing or non-numeric property counts as 1. For example, magic speed 1.2 with
            // property "0.8" gives 0.96. Only some branches below multiply response by it.
            val animSpeedScale: Float = Utilities.getGestureAnimMagicSpeed() * (SystemProperties.get("persist.miui.home_ms", "1").toFloatOrNull() ?: 1f)
            // End center Y as a fraction of device height, e.g. a centerY of 1800 on a 2400-high
            // screen gives 0.75. A null endRect gives 0, so CLOSE_TO_HOME then uses its start
            // triples unchanged.
            val endPosY: Float = if (endRect != null) endRect!!.centerY() / DeviceConfigs.getDeviceHeight() else 0f
            // Each array is [damping, response, impulse]. These defaults remain for any group that
            // the matching branch below does not overwrite.
            var va = floatArrayOf(1.1f, 0.35f, 0f) //centerY (and centerX unless overridden)
            var vh = floatArrayOf(1.1f, 0.35f, 0f) //width and height
            var vw = floatArrayOf(1f, 0.35f, 0f) //radius ratio, radius and ratio
            var va1 = floatArrayOf(1f, 0.25f, 0f) //alpha
            var va2 = floatArrayOf(0.9f, 0.15f, 0f) //surface ext alpha
            var va3 = floatArrayOf(0.95f, 0.35f, 0f) //app leash blur radius
            // A separate centerX triple. It is set only in the two non-low-level CLOSE_TO_ELEMENT
            // branches, and while it is null, centerX copies va.
            var vx: FloatArray?

            vx = null

            // Each branch overwrites only some groups and the rest keep their defaults, so va2
            // changes only for CLOSE_TO_DRAG and va3 always keeps its default.
            when (animType) {

                AnimType.CLOSE_TO_DRAG -> {
                    // This is the only branch that sets a nonzero impulse on va; the other nonzero
                    // impulses are on vh and vw in CLOSE_TO_HOME and CLOSE_TO_ELEMENT.
                    va = floatArrayOf(0.86f, 0.15f, 3f)
                    vh = floatArrayOf(0.86f, 0.15f, 3f)
                    vw = floatArrayOf(0.86f, 0.15f, 0f)
                    va1 = floatArrayOf(0.86f, 0.15f, 0f)
                    va2 = floatArrayOf(0.86f, 0.15f, 0f)
                }

                AnimType.OPEN_FROM_HOME -> {
                    // Simple-animation devices get fixed responses with no speed scaling.
                    // Otherwise responses scale with animSpeedScale, and alpha also gets its own
                    // triple.
                    if (DeviceLevelUtils.isUseSimpleOpenCloseAnim()) {
                        va = floatArrayOf(1f, 0.18f, 0f)
                        vh = floatArrayOf(1f, 0.18f, 0f)
                        vw = floatArrayOf(1f, 0.18f, 0f)
                    } else {
                        va = floatArrayOf(1.1f, 0.3f * animSpeedScale, 0f)
                        vh = floatArrayOf(1.1f, 0.3f * animSpeedScale, 0f)
                        vw = floatArrayOf(1.1f, 0.3f * animSpeedScale, 0f)
                        va1 = floatArrayOf(1f, 0.3f * animSpeedScale, 0f)
                    }
                }

                AnimType.OPEN_FROM_ELEMENT -> {
                    if (DeviceLevelUtils.isUseSimpleOpenCloseAnim()) {
                        va = floatArrayOf(1f, 0.18f, 0f)
                        vh = floatArrayOf(1f, 0.18f, 0f)
                        vw = floatArrayOf(1f, 0.18f, 0f)
                    } else {
                        // Before scaling, the center uses a slightly shorter response (0.28) than
                        // size and radius (0.3).
                        va = floatArrayOf(1.1f, 0.28f * animSpeedScale, 0f)
                        vh = floatArrayOf(1.1f, 0.3f * animSpeedScale, 0f)
                        vw = floatArrayOf(1.1f, 0.3f * animSpeedScale, 0f)
                        va1 = floatArrayOf(0.95f, 0.15f * animSpeedScale, 0f)
                    }
                }

                AnimType.OPEN_FROM_RECENTS -> {
                    if (DeviceLevelUtils.isUseSimpleOpenCloseAnim()) {
                        va = floatArrayOf(0.9f, 0.27f, 0f)
                        vh = floatArrayOf(0.99f, 0.33f, 0f)
                        vw = floatArrayOf(0.99f, 0.33f, 0f)
                    } else {
                        va = floatArrayOf(1.1f, 0.3f, 0f)
                        vh = floatArrayOf(1.1f, 0.3f, 0f)
                        vw = floatArrayOf(1.0f, 0.3f, 0f)
                    }
                }

                AnimType.CLOSE_TO_SMALL_WINDOW,
                AnimType.CLOSE_TO_RECENTS,
                AnimType.CLOSE_TO_WORLD_CIRCLE -> {
                    if (DeviceLevelUtils.isUseSimpleOpenCloseAnim()) {
                        va = floatArrayOf(0.9f, 0.39f, 0f)
                        vh = floatArrayOf(0.9f, 0.39f, 0f)
                        vw = floatArrayOf(0.97f, 0.35f, 0f)
                    } else {
                        va = floatArrayOf(0.8f, 0.4f, 0f)
                        vh = floatArrayOf(0.8f, 0.4f, 0f)
                        vw = floatArrayOf(1f, 0.4f, 0f)
                    }
                }

                // Low-level, lite or special devices use one fixed triple for all three groups.
                // Other devices blend a start and an end triple by endPosY.
                AnimType.CLOSE_TO_HOME -> if (DeviceLevelUtils.isLowLevelOrLiteDeviceOrSpecialDevice()) {
                    va = floatArrayOf(1f, 0.405f, 0f)
                    vh = floatArrayOf(1f, 0.405f, 0f)
                    vw = floatArrayOf(1f, 0.405f, 0f)
                } else {
                    val sp1: FloatArray = floatArrayOf(0.95f, 0.45f * animSpeedScale, 0f)
                    val ep1: FloatArray = floatArrayOf(0.82f, 0.5f * animSpeedScale, 0f)
                    // For endPosY 0.5 and animSpeedScale 1, damping is 0.95 + 0.5 * (0.82 - 0.95)
                    // = 0.885 and response is 0.45 + 0.5 * 0.05 = 0.475.
                    va = valFromPer(endPosY, sp1,  ep1)
                    val sp2: FloatArray = floatArrayOf(0.9f, 0.45f * animSpeedScale, 0f)
                    val ep2: FloatArray = floatArrayOf(0.9f, 0.5f * animSpeedScale, 0f)
                    vh = valFromPer(endPosY, sp2,  ep2)
                    // Only the response is blended here, because damping and impulse are 1 at both
                    // ends and so stay 1.
                    val sp3: FloatArray = floatArrayOf(1f, 0.375f * animSpeedScale, 1f)
                    val ep3: FloatArray = floatArrayOf(1f, 0.35f * animSpeedScale, 1f)
                    vw = valFromPer(endPosY, sp3,  ep3)
                    va1 = floatArrayOf(1f, 0.45f * animSpeedScale, 0f)
                }

                AnimType.CLOSE_TO_HOME_CENTER -> {
                    va = floatArrayOf(0.9f, 0.3f, 0f)
                    vh = floatArrayOf(0.9f, 0.3f, 0f)
                    vw = floatArrayOf(0.9f, 0.3f, 0f)
                }

                AnimType.CLOSE_TO_ELEMENT -> if (DeviceLevelUtils.isLowLevelOrLiteDeviceOrSpecialDevice()) {
                    va = floatArrayOf(1f, 0.405f, 0f)
                    vh = floatArrayOf(1f, 0.405f, 0f)
                    vw = floatArrayOf(1f, 0.405f, 0f)
                } else if (DynamicIslandAnimInterruptHelper.useSfAnim) {
                    va = floatArrayOf(1f, 0.45f * animSpeedScale, 0f)
                    vx = floatArrayOf(1f, 0.45f * animSpeedScale, 0f)
                    vh = floatArrayOf(0.95f, 0.35f * animSpeedScale, 1f)
                    vw = floatArrayOf(0.9f, 0.8f * animSpeedScale, 1f)
                    va1 = floatArrayOf(1f, 0.7f * animSpeedScale, 0f)
                } else {
                    va = floatArrayOf(0.9f, 0.5f * animSpeedScale, 0f)
                    vx = floatArrayOf(0.8f, 0.6f * animSpeedScale, 0f)
                    vh = floatArrayOf(0.95f, 0.35f * animSpeedScale, 1f)
                    vw = floatArrayOf(1f, 0.37f * animSpeedScale, 1f)
                    va1 = floatArrayOf(1f, 0.45f * animSpeedScale, 0f)
                }

                AnimType.CLOSE_FROM_FEED -> {
                    va = floatArrayOf(0.95f, 0.38f, 0f)
                    vh = floatArrayOf(0.9f, 0.4f, 0f)
                    vw = floatArrayOf(1f, 0.35f, 0f)
                }

                AnimType.CLOSE_TO_SMALL_WINDOW_ROTATE -> {
                    va = floatArrayOf(1f, 0.45f, 0f)
                    vh = floatArrayOf(0.93f, 0.55f, 0f)
                    vw = floatArrayOf(1f, 0.45f, 0f)
                }

                AnimType.CIRCLE_SMALL_VIEW -> {
                    va = floatArrayOf(1f, 0.45f, 0f)
                    vh = floatArrayOf(0.93f, 0.55f, 0f)
                    vw = floatArrayOf(1f, 0.45f, 0f)
                }

                AnimType.APP_TO_APP,
                AnimType.START_FIRST_TASK -> {
                    if (DeviceLevelUtils.isUseSimpleOpenCloseAnim()) {
                        va = floatArrayOf(0.99f, 0.315f, 0f)
                        vh = floatArrayOf(0.99f, 0.315f, 0f)
                        vw = floatArrayOf(0.99f, 0.315f, 0f)
                    } else {
                        va = floatArrayOf(0.8f, 0.4f, 0f)
                        vh = floatArrayOf(0.8f, 0.4f, 0f)
                        vw = floatArrayOf(1f, 0.35f, 0f)
                    }
                }

                else -> {}
            }

            val yaxes: FloatArray? = va

            val resultArray: MutableList<SpringParam> = mutableListOf<SpringParam>()

            // centerX takes each element from vx when vx is set, otherwise from va, otherwise 0.
            resultArray.add(SpringParam("centerX", vx?.get(0) ?: yaxes?.get(0) ?: 0f, vx?.get(1) ?: yaxes?.get(1) ?: 0f, vx?.get(2) ?: yaxes?.get(2) ?: 0f))
            resultArray.add(SpringParam("centerY", yaxes?.get(0) ?: 0f, yaxes?.get(1) ?: 0f, yaxes?.get(2) ?: 0f))

            // Width and Height always share the vh triple, just as RadiusRatio, Radius and Ratio
            // share vw.
            resultArray.add(SpringParam("Width", vh?.get(0) ?: 0f, vh?.get(1) ?: 0f, vh?.get(2) ?: 0f))
            resultArray.add(SpringParam("Height", vh?.get(0) ?: 0f, vh?.get(1) ?: 0f, vh?.get(2) ?: 0f))

            resultArray.add(SpringParam("RadiusRatio", vw?.get(0) ?: 0f, vw?.get(1) ?: 0f, vw?.get(2) ?: 0f))
            resultArray.add(SpringParam("Radius", vw?.get(0) ?: 0f, vw?.get(1) ?: 0f, vw?.get(2) ?: 0f))
            resultArray.add(SpringParam("Ratio", vw?.get(0) ?: 0f, vw?.get(1) ?: 0f, vw?.get(2) ?: 0f))
            resultArray.add(SpringParam("Alpha", va1?.get(0) ?: 0f, va1?.get(1) ?: 0f, va1?.get(2) ?: 0f))
            resultArray.add(SpringParam("SurfaceExtAlpha", va2?.get(0) ?: 0f, va2?.get(1) ?: 0f, va2?.get(2) ?: 0f))
            // This key is the same string DynamicIslandParamsCalculator reads from the value
            // callback.
            resultArray.add(SpringParam("appLeashBlurRadius", va3?.get(0) ?: 0f, va3?.get(1) ?: 0f, va3?.get(2) ?: 0f))

            // The result always has these ten entries in this order, whatever animType is.
            return resultArray.toTypedArray()
        }

        /**
         * Stiffness is (2π / response)², e.g. a response of 0.35 gives about 17.95² ≈ 322.3. A
         * response of 0 or below is replaced by 200, giving about 0.00099 instead of a division by
         * zero.
         */
        fun calculateStiffFromResponse(response: Float): Float {
            var resolve = response
            if (response <= 0.0f) {
                resolve = 200.0f
            }
            // Computed in Double with Kotlin's PI and narrowed to Float only at the end.
            return (2.0f * PI / resolve).toDouble().pow(2.0).toFloat()
        }

        /**
         * Blends two triples element by element. per is clamped to 0..1 first, so 0 returns sp and
         * anything at or above 1 returns ep. ep must be at least as long as sp, or indexing
         * throws.
         */
        private fun valFromPer(per: Float, sp: FloatArray, ep: FloatArray): FloatArray {
            val resultVec: FloatArray?
            resultVec = FloatArray(sp.size)

            for (i in resultVec.indices) {
                resultVec[i] = valFromPer(max(0.0f, min(1.0f, per)), sp[i], ep[i])
            }
            return resultVec

        }

        private fun valFromPer(per: Float, sp: Float, ep: Float): Float {
            // A plain linear interpolation with no clamping of its own; the array overload does
            // the clamping.
            return sp + per * (ep - sp)
        }
    }
}
