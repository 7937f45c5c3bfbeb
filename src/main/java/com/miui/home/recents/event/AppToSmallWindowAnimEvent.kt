/*
 * Event with type code 6011 that exposes its GestureAppToTopWindowAminEventInfo constructor
 * argument as the event's info.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event
import com.miui.home.common.recents.event.EventInfo

class AppToSmallWindowAnimEvent(override val info: GestureAppToTopWindowAminEventInfo) : Event() {
    override val type = 6011

}
