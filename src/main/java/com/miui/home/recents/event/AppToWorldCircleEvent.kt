/*
 * Wraps a GestureAppToTopWindowEventInfo in an Event identified by type code 6007.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

class AppToWorldCircleEvent(override val info: GestureAppToTopWindowEventInfo) : Event() {
    override val type: Int = 6007

}
