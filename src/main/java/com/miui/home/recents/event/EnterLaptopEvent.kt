/*
 * Event subclass whose only behavior is reporting the fixed type code 2018.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

class EnterLaptopEvent : Event() {
    override val type: Int get() {
        return 2018
    }
}
