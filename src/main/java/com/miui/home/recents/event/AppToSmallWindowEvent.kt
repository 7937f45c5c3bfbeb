/*
 * An Event subclass that overrides only its type, fixing it at 6008.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

class AppToSmallWindowEvent : Event() {
    override val type: Int = 6008

}
