/*
 * Event with no payload, identified only by its type code 2015.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

class LauncherScrollEvent : Event() {

    override val type: Int = 2015

}
