/*
 * Event with the fixed type code 7001; it overrides only type and inherits info from Event.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

class TaskStackClickEvent : Event() {
    override val type: Int = 7001

}
