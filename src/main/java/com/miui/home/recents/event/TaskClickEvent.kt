/*
 * Event with the fixed type code 7005 that carries a TaskClickEventInfo.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

class TaskClickEvent(info: TaskClickEventInfo) : Event() {
    override val type: Int = 7005
    override val info: TaskClickEventInfo = info


}
