/*
 * Event with type code 2013. It overrides only the type and adds no payload.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

class FocusNotifyEvent : Event() {

    override val type: Int = 2013
}
