package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

/**
 * The no-argument constructor leaves info unset, so getInfo throws until info is given.
 */
open class IconClickEvent : Event {
    private var type: Int = 1001

    private lateinit var info: IconClickEventInfo

    override fun getType(): Int {
        return type
    }

    constructor() : super()

    constructor(info: IconClickEventInfo) : this() {
        this.info = info
    }

    /**
     * Throws UninitializedPropertyAccessException if built with the empty constructor.
     */
    override fun getInfo(): IconClickEventInfo {
        return info
    }

}
