/*
 * Returns a MaMlClockTheme only for a MaMl widget with add source 1011 that is either the classic
 * clock or a clock that supports themes; every other item gets null.
 */
package com.miui.home.launcher.maml

import com.miui.home.model.api.ItemInfo

object ThemeFactory {

    @JvmStatic
    fun getTheme(info: ItemInfo): Theme? {
        if (info is MaMlWidgetInfo && info.addSource == 1011) {
            if (MaMlWidgetUtilities.isMaMlClassicClock(info)) {
                return MaMlClockTheme(info)
            }
            if (info.supportTheme() && MaMlWidgetUtilities.isClock(info)) {
                return MaMlClockTheme(info)
            }
        }
        return null
    }
}
