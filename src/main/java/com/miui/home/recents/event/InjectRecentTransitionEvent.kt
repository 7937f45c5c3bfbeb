/*
 * Event of type 9002 exposing a RecentTransitionInfo as its info, so readers get the typed payload
 * without a cast.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event
import com.miui.home.common.recents.event.EventInfo

class InjectRecentTransitionEvent(override val info: RecentTransitionInfo) : Event() {
    override val type: Int = 9002


}
