/*
 * Pairs a layout cell's kind with its payload, and shares two payload-less instances for marked
 * and empty cells.
 */
package com.miui.home.launcher.bean

class LayoutTransformInfo(val mType: Type, val mData: Any?) {

    enum class Type {
        SPECIAL_WIDGET,
        WIDGET,
        ICON,
        SPACE,
        MARK
    }

    companion object {
        val MARK_INFO = LayoutTransformInfo(Type.MARK, null)
        val SPACE_INFO = LayoutTransformInfo(Type.SPACE, null)
    }
}
