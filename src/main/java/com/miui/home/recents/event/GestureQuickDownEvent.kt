/*
 * Event subclass whose only behavior is reporting the fixed type code 6301.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

class GestureQuickDownEvent : Event() {
    override val type: Int get() {
        return 6301
    }
}
