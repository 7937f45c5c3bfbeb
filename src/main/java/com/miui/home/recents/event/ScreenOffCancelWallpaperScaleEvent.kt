/*
 * Event with no payload of its own, told apart by type code 2020.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

class ScreenOffCancelWallpaperScaleEvent : Event() {
    override val type: Int = 2020

}
