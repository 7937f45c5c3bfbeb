/*
 * Event with the fixed type code 7004 that carries a TaskHeaderIconClickEventInfo holding one
 * Task.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

class TaskHeaderClickEvent(info: TaskHeaderIconClickEventInfo) : Event() {
    override val info: TaskHeaderIconClickEventInfo = info
    override val type: Int = 7004


}
