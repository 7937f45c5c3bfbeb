/*
 * Event of type code 9001 whose payload is a RemoteTransitionInfo.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event
import com.miui.home.common.recents.event.EventInfo

class RemoteTransitionReceivedEvent(override val info: RemoteTransitionInfo) : Event() {
    override val type: Int = 9001


}
