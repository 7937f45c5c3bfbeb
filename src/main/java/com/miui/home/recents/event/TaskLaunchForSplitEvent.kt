/*
 * Event with the fixed type code 7014 that carries a TaskView and an isUserClick flag.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

class TaskLaunchForSplitEvent(info: TaskLaunchForSplitEventInfo) : Event() {
    override val type: Int = 7014
    override val info: TaskLaunchForSplitEventInfo = info


}
