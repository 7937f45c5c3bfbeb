/*
 * Turns an interrupt-info object into an InterruptInfoWrapper, using a new parser on each call,
 * and keeps the result in one shared field.
 */
package com.miui.home.recents.anim

import com.android.systemui.shared.notification.dynamicisland.DynamicIslandAnimInterruptInfo
import com.miui.home.recents.anim.windowanim.sfanim.InterruptInfoWrapper

object InterruptInfoParserManager {
    private lateinit var animStatusParam: InterruptInfoWrapper
    /**
     * For any other type, the previously stored wrapper is returned.
     */
    fun getAnimStatusParam(animInterruptInfo: Any): InterruptInfoWrapper {
        when (animInterruptInfo) {
            is DynamicIslandAnimInterruptInfo -> {
                animStatusParam =
                    DynamicIslandInterruptInfoParser().getAnimStatusParam(animInterruptInfo)
            }
        }

        return animStatusParam
    }
}
