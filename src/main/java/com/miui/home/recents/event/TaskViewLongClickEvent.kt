/*
 * Event with the fixed type code 7008; it overrides only type and inherits info from Event.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

class TaskViewLongClickEvent : Event() {
    override val type: Int = 7008

}
