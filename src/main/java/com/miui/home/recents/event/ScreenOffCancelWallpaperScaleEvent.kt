package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

/**
 * Event with fixed type code 2020; carries no info payload.
 */
class ScreenOffCancelWallpaperScaleEvent : Event() {
    private var type = 2020

    override fun getType(): Int {
        return type
    }
}
