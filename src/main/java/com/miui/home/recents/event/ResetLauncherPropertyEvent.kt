package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

/**
 * Event with fixed type code 8001; carries no info payload.
 */
class ResetLauncherPropertyEvent : Event() {
    override fun getType(): Int {
        return type
    }

    private var type = 8001
}
