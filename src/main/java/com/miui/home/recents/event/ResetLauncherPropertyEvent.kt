/*
 * Event with no payload of its own, told apart by type code 8001.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

class ResetLauncherPropertyEvent : Event() {

    override val type: Int = 8001
}
