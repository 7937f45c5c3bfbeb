/*
 * Event of type 6104 that takes no arguments and carries no payload of its own.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

class GestureHomeToRecentEvent() : Event() {

    override val type: Int = 6104
}
