/*
 * Event with the fixed type code 7011 that carries the appeared remote animation targets.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

class TaskLaunchedEvent(info: TaskLaunchedEventInfo) : Event() {
    override val type: Int = 7011
    override val info: TaskLaunchedEventInfo = info


}
