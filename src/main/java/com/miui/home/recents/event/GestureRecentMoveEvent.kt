package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event
import com.miui.home.common.recents.event.EventInfo

/**
 * mode lives on the event itself, while the optional info holds only per.
 */
class GestureRecentMoveEvent(val mode: Int, private val info: GestureRecentMoveEventInfo?) :
    Event() {
    private var type: Int = 6202
    override fun getType(): Int {
        return type
    }

    /**
     * Returns null when constructed without info.
     */
    override fun getInfo(): EventInfo? {
        return info
    }

    companion object
}
