/*
 * Open event of type code 8002 whose stroke switch payload is fixed when the event is built.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

open class SmallWindowStrokeSwitchEvent(smallWindowStrokeSwitchEventInfo: SmallWindowStrokeSwitchEventInfo) : Event() {
    override val type: Int = 8002

    override val info: SmallWindowStrokeSwitchEventInfo = smallWindowStrokeSwitchEventInfo
}
