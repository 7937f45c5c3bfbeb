/*
 * Event subclass whose only behavior is reporting the fixed type code 2017.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

class AppDockSwipe : Event() {
    override val type: Int get() {
        return 2017
    }
}
