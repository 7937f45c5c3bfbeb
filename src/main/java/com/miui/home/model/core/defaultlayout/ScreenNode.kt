/*
 * Handles the default tag: it stores a non-empty ignoreAlign value in preferences, saves the
 * default screen id from the container attribute, then continues with the next element.
 */
package com.miui.home.model.core.defaultlayout

import android.content.res.TypedArray
import com.miui.home.common.R
import com.miui.home.common.device.DeviceConfigs
import com.miui.home.common.utils.PreferenceUtils

/**
 * 解析 default 标签
 */
class ScreenNode : Node() {

    override fun parse(context: DefaultContext) {
        mTypedArray = context.getCurrentTypedArray()
        val ignoreAlignScreen = mTypedArray!!.getString(R.styleable.Favorite_ignoreAlign)
        if (!ignoreAlignScreen.isNullOrEmpty())
            PreferenceUtils.getInstance().setIgnoreAlignScreenList(ignoreAlignScreen)

        DeviceConfigs.saveCurrentDefaultScreenId(getContainer(mTypedArray!!))
        parseNext(context)
    }

    private fun getContainer(typedArray: TypedArray): Long {
        // A missing or empty container gives -100; otherwise the text must parse as a Long, so "2"
        // gives 2 and non-numeric text makes valueOf throw.
        val container = typedArray.getString(R.styleable.Favorite_container)
        if (!container.isNullOrEmpty()) return java.lang.Long.valueOf(container)
        return -100L
    }

}
