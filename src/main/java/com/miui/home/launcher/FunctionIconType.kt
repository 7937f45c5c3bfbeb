/*
 * Defines the dock function icons, each pairing a view type with light and dark drawables, an
 * accessibility label and a tap action.
 */
package com.miui.home.launcher

import com.miui.home.app.R
import com.miui.home.common.device.DeviceConfigs

enum class FunctionIconType(
    val viewType: Int,
    val iconResIdLight: Int,
    val iconResIdDark: Int,
    val contentDescriptionId: Int,
    val rawIconPath: String? = null,
    val clickAction: (BaseLauncher) -> Unit
) {
    SEARCH(
        viewType = 2,
        iconResIdLight = R.drawable.ic_dock_search_light,
        iconResIdDark = R.drawable.ic_dock_search_dark,
        contentDescriptionId = R.string.gadget_search_label,
        rawIconPath = "ic_dock_search.png",
        clickAction = { launcher -> launcher.startSearch(null, false, null, true) }
    ),
    /**
     * The tap action ignores its launcher argument and calls DeviceConfigs.launchXiaoAi with
     * "dock".
     */
    XIAOAI(
        viewType = 512,
        iconResIdLight = R.drawable.ic_dock_xiaoai_light,
        iconResIdDark = R.drawable.ic_dock_xiaoai_dark,
        contentDescriptionId = com.miui.home.common.R.string.super_xiao_ai,
        rawIconPath = "",
        clickAction = { launcher -> DeviceConfigs.launchXiaoAi("dock") }
    );

    companion object {
        /**
         * Returns the first entry whose viewType matches, or null otherwise; 512 gives XIAOAI, 3
         * gives null. It is static when called from Java.
         */
        @JvmStatic
        fun fromViewType(viewTypeId: Int): FunctionIconType? =
            values().firstOrNull { it.viewType == viewTypeId }
    }
}
