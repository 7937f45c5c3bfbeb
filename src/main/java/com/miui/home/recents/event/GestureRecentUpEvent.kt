/*
 * Event of type 6203 holding two boolean flags, toHome and isFromHold, as plain properties.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

class GestureRecentUpEvent(val toHome: Boolean, val isFromHold: Boolean) : Event() {
    override val type: Int = 6203
}
