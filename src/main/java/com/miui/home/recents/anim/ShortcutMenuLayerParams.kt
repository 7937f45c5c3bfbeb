/*
 * Describes a target alpha and scale, with spring damping and response, for the shortcut menu
 * layer, and builds the preset for each launcher state. The companion factories choose values by
 * whether three-layer blur is supported, and the drag and hold variants shrink the scale along a
 * friction curve over a 0..1 progress. The secondary constructors take damping and response from
 * defaultDampingResponse, which reads the gesture animation speed on each access. Instances are
 * EventInfo values passed on to their consumers.
 */
package com.miui.home.recents.anim

import com.miui.home.common.recents.event.EventInfo
import com.miui.home.common.utils.BlurUtilities
import com.miui.home.launcher.BaseLauncher
import com.miui.home.recents.util.Utilities
import kotlin.math.abs
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost

/**
 * dampingRation and response default to 1.2 and 0.5 only through the primary constructor; both
 * secondary constructors replace them with defaultDampingResponse.
 */
data class ShortcutMenuLayerParams(
    val alpha: Float, val scaleX: Float, val scaleY: Float,
    val dampingRation: Float = 1.2f,
    val response: Float = 0.5f,
    val isSurfaceChange: Boolean = false,
    val shouldTryDisableByRecents: Boolean = true,
    val reason: String = "",
    val anim: Boolean = true,
    val animEndListener: MultiSpringDynamicAnimation.OnAnimationEndListener? = null,
) : EventInfo() {
    companion object {

        /**
         * Both alpha getters give 0.5 when BaseLauncher.IS_NEED_ALPHA is set and 1.0 otherwise,
         * read afresh on each access.
         */
        private val recentAlphaWithBlur: Float
            get() = if (BaseLauncher.IS_NEED_ALPHA) 0.5f else 1.0f

        private val appAlphaWithBlur: Float
            get() = if (BaseLauncher.IS_NEED_ALPHA) 0.5f else 1.0f

        /**
         * Returns [damping, response]; with three-layer blur the response scales with the gesture
         * speed, e.g. speed 2 gives 1.0, otherwise it is a fixed 0.25.
         */
        val defaultDampingResponse: Array<Float>
            get() {
                val gestureAnimSpeed = Utilities.getGestureAnimMagicSpeed()
                return if (BlurUtilities.isThreeLayerBlurSupported())
                    arrayOf(1f, 0.5f * gestureAnimSpeed)
                else
                    arrayOf(1f, 0.25f)
            }

        /**
         * App state shrinks the layer to 0.85; under blur its alpha comes from appAlphaWithBlur,
         * otherwise the layer is fully transparent.
         */
        fun getAppStateParams(
            isSurfaceChange: Boolean = false
        ): ShortcutMenuLayerParams {
            return if (BlurUtilities.isThreeLayerBlurSupported())
                ShortcutMenuLayerParams(
                    alpha = appAlphaWithBlur, scaleX = 0.85f, scaleY = 0.85f,
                    isSurfaceChange = isSurfaceChange
                )
            else
                ShortcutMenuLayerParams(
                    alpha = 0f, scaleX = 0.85f, scaleY = 0.85f,
                    isSurfaceChange = isSurfaceChange
                )
        }

        /**
         * Both branches build the same full-size, opaque params, so blur support does not change
         * the result.
         */
        fun getHomeStateParams(
            isSurfaceChange: Boolean = false
        ): ShortcutMenuLayerParams {
            return if (BlurUtilities.isThreeLayerBlurSupported())
                ShortcutMenuLayerParams(
                    alpha = 1.0f, scaleX = 1.0f, scaleY = 1.0f,
                    isSurfaceChange = isSurfaceChange
                )
            else
                ShortcutMenuLayerParams(
                    alpha = 1.0f, scaleX = 1.0f, scaleY = 1.0f,
                    isSurfaceChange = isSurfaceChange
                )
        }

        /**
         * Recents scales to 0.95 with alpha from recentAlphaWithBlur under blur and 0 otherwise;
         * isSurfaceChange keeps its false default.
         */
        fun getRecentStateParams(): ShortcutMenuLayerParams {
            return if (BlurUtilities.isThreeLayerBlurSupported())
                ShortcutMenuLayerParams(
                    alpha = recentAlphaWithBlur, scaleX = 0.95f, scaleY = 0.95f
                )
            else ShortcutMenuLayerParams(alpha = 0f, scaleX = 0.95f, scaleY = 0.95f)
        }

        // drag from home screen
        fun getHomeDragStateParams(progress: Float): ShortcutMenuLayerParams {
            // Scale falls from 1.0 at progress 0 to 0.9 at progress 1 through getScalePer, with a
            // lower damping and response than the defaults.
            return ShortcutMenuLayerParams(
                alpha = 1.0f,
                scaleX = getScalePer(progress) * 1.0f,
                scaleY = getScalePer(progress) * 1.0f,
                dampingRation = 0.86f,
                response = 0.15f
            )
        }

        // holding in home, entering
        fun getHomeEnterHoldStateParams(progress: Float): ShortcutMenuLayerParams {
            // Without blur the progress is ignored and a fixed transparent 0.95 scale is returned.
            return if (BlurUtilities.isThreeLayerBlurSupported())
                ShortcutMenuLayerParams(
                    alpha = recentAlphaWithBlur,
                    scaleX = getScalePer(progress) * 1.0f,
                    scaleY = getScalePer(progress) * 1.0f,
                    dampingRation = 0.86f,
                    response = 0.15f
                )
            else
                ShortcutMenuLayerParams(alpha = 0f, scaleX = 0.95f, scaleY = 0.95f)
        }

        // holding in home, exiting
        fun getHomeExitHoldStateParams(progress: Float): ShortcutMenuLayerParams {
            // Exiting a home hold reuses the home drag params, so alpha returns to 1.0.
            return getHomeDragStateParams(progress)
        }

        // holding in home
        fun getHomeHoldStateParams(progress: Float): ShortcutMenuLayerParams? {
            // Matches the blurred enter-hold values; returns null without blur, so callers must
            // handle a missing target.
            return if (BlurUtilities.isThreeLayerBlurSupported())
                ShortcutMenuLayerParams(
                    alpha = recentAlphaWithBlur,
                    scaleX = getScalePer(progress) * 1.0f,
                    scaleY = getScalePer(progress) * 1.0f,
                    dampingRation = 0.86f,
                    response = 0.15f
                )
            else
                null
        }

        // drag from recents list
        fun getRecentDragStateParams(progress: Float): ShortcutMenuLayerParams {
            // Like the home drag but based on the recents scale: progress 1 gives 0.9 × 0.95 =
            // 0.855.
            return if (BlurUtilities.isThreeLayerBlurSupported())
                ShortcutMenuLayerParams(
                    alpha = recentAlphaWithBlur,
                    scaleX = getScalePer(progress) * 0.95f,
                    scaleY = getScalePer(progress) * 0.95f,
                    dampingRation = 0.86f,
                    response = 0.15f
                )
            else
                ShortcutMenuLayerParams(alpha = 0f, scaleX = 0.95f, scaleY = 0.95f)
        }

        // holding in recents list, entering
        fun getRecentEnterHoldStateParams(progress: Float): ShortcutMenuLayerParams {
            // Opaque in both branches; only the blurred one follows progress and uses the quicker
            // spring.
            return if (BlurUtilities.isThreeLayerBlurSupported())
                ShortcutMenuLayerParams(
                    alpha = 1.0f,
                    scaleX = getScalePer(progress) * 0.95f,
                    scaleY = getScalePer(progress) * 0.95f,
                    dampingRation = 0.86f,
                    response = 0.15f
                )
            else
                ShortcutMenuLayerParams(alpha = 1.0f, scaleX = 0.95f, scaleY = 0.95f)
        }

        // holding in recents list, exiting
        fun getRecentExitHoldStateParams(progress: Float): ShortcutMenuLayerParams {
            return getRecentDragStateParams(progress)
        }

        fun getSoscStateParams(
            visible: Boolean,
            anim: Boolean,
            reason: String,
            listener: MultiSpringDynamicAnimation.OnAnimationEndListener?,
        ): ShortcutMenuLayerParams {
            // Visible gives full alpha and scale with response 0.30; hidden gives alpha 0, scale
            // 0.75 and a quicker 0.15 response, with damping 0.95 in both.
            val (alphaRes, scaleRes, responseRes) = if (visible) {
                Triple(1.0f, 1.0f, 0.30f)
            } else {
                Triple(0f, 0.75f, 0.15f)
            }
            return ShortcutMenuLayerParams(
                alpha = alphaRes,
                scaleX = scaleRes, scaleY = scaleRes,
                dampingRation = 0.95f, response = responseRes,
                reason = reason, anim = anim, animEndListener = listener
            )
        }

        // Cubic friction curve: the result grows more slowly as the value approaches the range
        private fun afterFrictionValue(value: Float, range: Float = 1.0f): Float {
            // For a = |value|/range in [0,1] this is a³/3 − a² + a, whose slope (1−a)² drops to 0
            // at a = 1; e.g. a = 0.5 gives ≈ 0.2917, and inputs past range clamp to 1/3 of range.
            val frictionNum = 3
            val sign = if (value >= 0) {
                1.0f
            } else {
                -1.0f
            }
            val amount = 1.0f.coerceAtMost(abs(value) / range)
            return sign * (amount * amount * amount / frictionNum
                    - amount * amount + amount) * range
        }

        /**
         * Progress is clamped to [0,1] first; e.g. 0.5 gives 1 − 0.2917 × 0.3 ≈ 0.9125, and
         * out-of-range values act like 0 or 1.
         */
        private fun getScalePer(progress: Float): Float {
            return 1.0f - (1.0f
                .coerceAtMost(progress)
                .coerceAtLeast(0.0f)).let { afterFrictionValue(it) } * 0.3f
        }
    }

    /**
     * Damping and response come from two separate getter calls on defaultDampingResponse.
     */
    constructor(
        alpha: Float, scaleX: Float, scaleY: Float,
        shouldTryDisableByRecents: Boolean
    ) : this(alpha, scaleX, scaleY,
            dampingRation = defaultDampingResponse[0], response = defaultDampingResponse[1],
            shouldTryDisableByRecents = shouldTryDisableByRecents
    )

    constructor(alpha: Float, scaleX: Float, scaleY: Float
    ) : this(alpha, scaleX, scaleY,
            dampingRation = defaultDampingResponse[0], response = defaultDampingResponse[1]
    )
}
