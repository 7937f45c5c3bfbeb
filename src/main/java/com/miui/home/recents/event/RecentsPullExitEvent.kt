/*
 * Event with no payload of its own, told apart by type code 7007.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

class RecentsPullExitEvent : Event() {
    override val type: Int = 7007


}
