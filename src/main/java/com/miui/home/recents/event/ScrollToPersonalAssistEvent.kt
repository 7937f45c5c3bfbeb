package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

/**
 * Event with fixed type code 2002; carries no info payload.
 */
class ScrollToPersonalAssistEvent : Event() {
    private var type = 2002

    override fun getType(): Int {
        return type
    }
}
