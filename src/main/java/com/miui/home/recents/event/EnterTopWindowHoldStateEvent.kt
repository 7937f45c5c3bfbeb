/*
 * Event with type code 6009 that exposes its EnterTopWindowHoldStateEventInfo argument as the
 * event's info.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event
import com.miui.home.common.recents.event.EventInfo

class EnterTopWindowHoldStateEvent(override val info: EnterTopWindowHoldStateEventInfo) : Event() {
    override val type: Int = 6009

}
