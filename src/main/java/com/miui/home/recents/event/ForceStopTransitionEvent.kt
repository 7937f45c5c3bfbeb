/*
 * Event with type code 9999. Each of its four constructors builds a ForceStopTransitionEventInfo
 * from only the arguments it takes, so the other fields keep the info's defaults.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

class ForceStopTransitionEvent : Event {

    override val type: Int = 9999
    override val info: ForceStopTransitionEventInfo

    /**
     * Here stopIfHasMerge is false, and toHome and finishCallBack are null.
     */
    constructor(reason: String) {
        info = ForceStopTransitionEventInfo(reason)
    }

    constructor(reason: String, stopIfHasMerge: Boolean) {
        info = ForceStopTransitionEventInfo(reason, stopIfHasMerge)
    }

    constructor(reason: String, stopIfHasMerge: Boolean, toHome: Boolean) {
        info = ForceStopTransitionEventInfo(reason, stopIfHasMerge, toHome)
    }

    constructor(
        reason: String,
        stopIfHasMerge: Boolean,
        toHome: Boolean,
        finishCallBack: Runnable
    ) {
        info = ForceStopTransitionEventInfo(reason, stopIfHasMerge, toHome, finishCallBack)
    }
}
