/*
 * Event with the fixed type code 7010 that carries launch options and a task key.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

class TaskLaunchEvent(info: TaskLaunchEventInfo) : Event() {
    override val type: Int = 7010
    override val info: TaskLaunchEventInfo = info


}
