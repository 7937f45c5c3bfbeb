/*
 * Event subclass whose only behavior is reporting the fixed type code 2019.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

class SearchScrollEvent : Event() {
    override val type: Int get() {
        return 2019
    }
}
