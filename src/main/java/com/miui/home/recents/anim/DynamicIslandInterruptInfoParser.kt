/*
 * Converts a dynamic island interrupt snapshot into an InterruptInfoWrapper that a window
 * animation can continue from. Each centre, size, ratio and alpha value is copied together with
 * its velocity into AnimStatusParam. The corner radius is derived from radiusRatio and the current
 * width and height.
 */
package com.miui.home.recents.anim

import com.android.systemui.shared.notification.dynamicisland.DynamicIslandAnimInterruptInfo
import com.miui.home.common.utils.RadiusUtils
import com.miui.home.recents.anim.windowanim.sfanim.AnimStatusParam
import com.miui.home.recents.anim.windowanim.sfanim.InterruptInfoWrapper

open class DynamicIslandInterruptInfoParser {
    open fun getAnimStatusParam(t: DynamicIslandAnimInterruptInfo): InterruptInfoWrapper {
        // The derived radius is given a velocity of 0F; only radiusRatio carries its own velocity.
        val animStatusParams =
            AnimStatusParam(
                t.centerX,
                t.centerXVelocity,
                t.centerY,
                t.centerYVelocity,
                t.width,
                t.widthVelocity,
                t.height,
                t.heightVelocity,
                t.ratio,
                t.ratioVelocity,
                t.alpha,
                t.alphaVelocity,
                RadiusUtils.getRadiusByRatio(
                    t.radiusRatio,
                    t.width,
                    t.height
                ).toFloat(),
                0F,
                t.radiusRatio,
                t.radiusRatioVelocity
            )
        val interruptLayerParams = listOf("appLeashBlurRadius")
        return InterruptInfoWrapper(animStatusParams, interruptLayerParams)
    }
}
