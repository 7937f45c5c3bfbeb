/*
 * Open event with the fixed type code 1002 that carries a WidgetClickEventInfo; subclasses inherit
 * both overrides.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

open class WidgetClickEvent(widgetClickEventInfo: WidgetClickEventInfo) : Event() {
    override val type: Int = 1002

    override val info: WidgetClickEventInfo = widgetClickEventInfo


}
