/*
 * Event carrying a GestureHomeMoveEventInfo as its overridden info, identified by the fixed type
 * code 6102.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event
import com.miui.home.common.recents.event.EventInfo

class GestureHomeMoveEvent(override val info: GestureHomeMoveEventInfo) : Event() {
    override val type: Int = 6102

}
