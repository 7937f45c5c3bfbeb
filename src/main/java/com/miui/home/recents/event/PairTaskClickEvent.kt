/*
 * Event of type 7006 exposing a PairTaskClickEventInfo as its info.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

class PairTaskClickEvent(override val info: PairTaskClickEventInfo) : Event() {

    override val type: Int = 7006


}
