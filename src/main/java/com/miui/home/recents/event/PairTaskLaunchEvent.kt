/*
 * Event of type 7018 exposing a PairTaskLaunchEventInfo as its info.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

class PairTaskLaunchEvent(override val info: PairTaskLaunchEventInfo) : Event() {

    override val type: Int = 7018


}
