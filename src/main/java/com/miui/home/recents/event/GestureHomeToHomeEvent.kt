/*
 * Event of type 6103 that exposes a GestureHomeToHomeEventInfo as its info, so readers get the
 * typed payload without a cast.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event
import com.miui.home.common.recents.event.EventInfo

class GestureHomeToHomeEvent(override val info: GestureHomeToHomeEventInfo) : Event() {
    override val type: Int = 6103

}
