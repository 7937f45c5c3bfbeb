/*
 * Event with type code 6001 that returns its constructor's GestureAppDownEventInfo as info.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

class GestureAppDownEvent(info: GestureAppDownEventInfo) : Event() {

    override val type: Int = 6001


    override val info: GestureAppDownEventInfo = info
}
