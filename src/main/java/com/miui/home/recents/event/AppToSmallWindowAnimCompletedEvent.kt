/*
 * Event with type code 6008 carrying an integer window element hash code.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

class AppToSmallWindowAnimCompletedEvent(val windowElementHashCode: Int) : Event() {
    override val type = 6008
}
