/*
 * Event of type 6506 that keeps its HalfAppToRecentEventInfo in a private mutable field and
 * returns it through info.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event
import com.miui.home.common.recents.event.EventInfo

class HalfAppToRecentEvent(info: HalfAppToRecentEventInfo): Event() {
    private var halfAppToRecentEventInfo: HalfAppToRecentEventInfo = info
    override val type: Int = 6506

    /**
     * The getter is declared as EventInfo, so readers must cast to reach HalfAppToRecentEventInfo
     * members.
     */
    override val info: EventInfo get() {
        return halfAppToRecentEventInfo
    }

}
