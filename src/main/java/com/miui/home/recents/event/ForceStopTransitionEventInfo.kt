/*
 * Payload for event type 9999. A null toHome default stays distinct from an explicit true or
 * false.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.EventInfo

data class ForceStopTransitionEventInfo(
    val reason: String,
    val stopIfHasMerge: Boolean = false,
    val toHome: Boolean? = null,
    val finishCallBack: Runnable? = null
) : EventInfo()
