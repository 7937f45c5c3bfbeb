/*
 * Event of type 6202 holding an integer mode directly, plus a GestureRecentMoveEventInfo that may
 * be null, so readers must check info before reading per.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event
import com.miui.home.common.recents.event.EventInfo

class GestureRecentMoveEvent(val mode: Int, override val info: GestureRecentMoveEventInfo?) :
    Event() {
    override val type: Int = 6202

    companion object
}
