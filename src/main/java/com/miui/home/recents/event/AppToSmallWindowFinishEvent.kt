/*
 * Event subclass whose only behavior is reporting the fixed type code 6008.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

class AppToSmallWindowFinishEvent : Event() {
    private val EVENT_TYPE_APP_TO_SMALL_WINDOW_FINISH = 6008

    override val type: Int get() {
        return EVENT_TYPE_APP_TO_SMALL_WINDOW_FINISH
    }
}
