/*
 * Event with type code 6101. Like other marker events, it overrides only the type.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

class GestureHomeDownEvent : Event() {

    override val type: Int = 6101

}
