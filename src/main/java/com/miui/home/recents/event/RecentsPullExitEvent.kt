package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

/**
 * Event with fixed type code 7007; carries no info payload.
 */
class RecentsPullExitEvent : Event() {
    private var type = 7007

    override fun getType(): Int {
        return type
    }

}
