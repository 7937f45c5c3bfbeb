package com.android.systemui.shared.recents.utilities

interface IWindowCornerRadiusUtil {
    companion object {
        /**
         * This is a mutable global that stays null until something assigns it, so callers must
         * handle null.
         */
        var instance: IWindowCornerRadiusUtil? = null
    }

    fun getCornerRadii(width: Int): CornerRadii?
}
