/*
 * Event of type code 9000 that carries a StartActivityEventInfo payload.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

class StartActivityEvent(override val info: StartActivityEventInfo) : Event() {
    override val type: Int = 9000


}
