/*
 * Handles conditional and unknown tokens. When a token's build-flag or installed-package condition
 * fails, it calls context.skipCurrentToken, and in every case parsing continues with the next
 * token.
 */
package com.miui.home.launcher.defaultlayout

import com.miui.home.launcher.DeviceConfig
import miui.os.Build

class OtherNode : Node() {
    override fun parse(context: DefaultContext) {
        mTypedArray = context.getCurrentTypedArray()
        val token = context.mCurrentToken
        // Each token pairs with a no_ counterpart that tests the opposite condition. Any other
        // token matches no branch, and nothing is skipped.
        if ("cmcc" == token && !Build.IS_CM_CUSTOMIZATION
                || "no_cmcc" == token && Build.IS_CM_CUSTOMIZATION
                || "meitu" == token && !DeviceConfig.IS_MEITU
                || "no_meitu" == token && DeviceConfig.IS_MEITU) {
            context.skipCurrentToken()
        } else if ("installed" == token && !NodeFactory.isInstalled(mTypedArray!!.getString(12))) {
            context.skipCurrentToken()
        } else if ("no_installed" == token && NodeFactory.isInstalled(mTypedArray!!.getString(12))) {
            context.skipCurrentToken()
        }
        parseNext(context)
    }
}
