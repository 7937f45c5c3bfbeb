/*
 * Event with no payload, told apart from the others only by its fixed type code 6201.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

class GestureRecentDownEvent : Event() {
    override val type: Int = 6201

}
