/*
 * Event of type 9003 exposing a RemoteTransitionInfo as its info, so readers get the typed payload
 * without a cast.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event
import com.miui.home.common.recents.event.EventInfo

class OpenWidgetFromElementTransitionReceivedEvent(override val info: RemoteTransitionInfo) :
    Event() {

    override val type: Int = 9003


}
