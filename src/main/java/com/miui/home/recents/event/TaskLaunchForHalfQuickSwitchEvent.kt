/*
 * Event with the fixed type code 7015 that carries a TaskView and two integer positions.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

class TaskLaunchForHalfQuickSwitchEvent(info: TaskLaunchForHalfQuickSwitchEventInfo) : Event() {
    override val type: Int = 7015
    override val info: TaskLaunchForHalfQuickSwitchEventInfo = info


}
