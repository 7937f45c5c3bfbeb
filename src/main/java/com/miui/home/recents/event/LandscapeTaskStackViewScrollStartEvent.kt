/*
 * Event with no payload, identified only by its type code 7019.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

class LandscapeTaskStackViewScrollStartEvent : Event() {
    override val type: Int = 7019

}
