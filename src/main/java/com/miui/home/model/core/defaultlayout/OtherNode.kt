/*
 * Handles unknown and conditional tags. cmcc, meitu, installed and their no_ forms call
 * skipCurrentToken when the build, device or package condition does not match. Every path then
 * continues with parseNext.
 */
package com.miui.home.model.core.defaultlayout

import com.miui.home.common.R
import com.miui.home.common.device.DeviceConfigs
import miui.os.Build

/**
 * 各种不同的标签需要执行的流程策略stratery
 */
class OtherNode : Node() {

    override fun parse(context: DefaultContext) {
        mTypedArray = context.getCurrentTypedArray()
        val tagName = context.mCurrentToken
        when {
            (tagName == "cmcc" && !Build.IS_CM_CUSTOMIZATION)
                    || (tagName == "no_cmcc" && Build.IS_CM_CUSTOMIZATION) -> context.skipCurrentToken()
            (tagName == "meitu" && !DeviceConfigs.IS_MEITU)
                    || (tagName == "no_meitu" && DeviceConfigs.IS_MEITU) -> context.skipCurrentToken()
            (tagName == "installed"
                    && !NodeFactory.isInstalled(mTypedArray!!.getString(R.styleable.Favorite_packageName))) -> {
                context.skipCurrentToken()
                parseNext(context)
                return
            }
            (tagName == "no_installed"
                    && NodeFactory.isInstalled(mTypedArray!!.getString(R.styleable.Favorite_packageName))) -> {
                context.skipCurrentToken()
            }
        }

        parseNext(context)
    }
}
