/*
 * Records screen settings from the default token: a non-empty ignore-align list is saved to
 * preferences, and the container is saved as the current default screen id.
 */
package com.miui.home.launcher.defaultlayout

import android.content.res.TypedArray
import com.miui.home.launcher.DeviceConfig
import com.miui.home.launcher.common.PreferenceUtils

class ScreenNode : Node() {
    override fun parse(context: DefaultContext) {
        mTypedArray = context.getCurrentTypedArray()
        val ignoreList = mTypedArray!!.getString(7)
        if (!ignoreList.isNullOrEmpty()) {
            PreferenceUtils.getInstance().setIgnoreAlignScreenList(ignoreList)
        }
        DeviceConfig.saveCurrentDefaultScreenId(getContainer(mTypedArray!!))
        parseNext(context)
    }

    private fun getContainer(array: TypedArray): Long {
        val container = array.getString(4)
        // An empty or missing value gives -100, while "-101" gives -101; any other value must be a
        // decimal long.
        return if (container.isNullOrEmpty()) -100L else container.toLong()
    }
}
