/*
 * Event with type code 2023 that carries a FinishInterruptAnimEventInfo, which is set at
 * construction or later through setInfo.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event
import com.miui.home.common.recents.event.EventInfo

class FinishInterruptAnimEvent : Event {

    override val type: Int = 2023
    private lateinit var infoValue: FinishInterruptAnimEventInfo

    /**
     * Until setInfo runs, reading info or getTypedInfo throws, because the lateinit field is still
     * unset.
     */
    constructor()
    constructor(info: FinishInterruptAnimEventInfo) {
        setInfo(info)
    }


    fun getTypedInfo(): FinishInterruptAnimEventInfo {
        return infoValue
    }

    fun setInfo(info: FinishInterruptAnimEventInfo) {
        infoValue = info
    }

    override val info: EventInfo get() {
        return getTypedInfo()
    }

}
