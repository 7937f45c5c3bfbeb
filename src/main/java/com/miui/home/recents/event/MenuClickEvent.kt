package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

/**
 * The no-argument constructor leaves info unset, so getInfo throws until info is given.
 */
open class MenuClickEvent : Event {

    private var type: Int = 1003

    private lateinit var info: MenuClickEventInfo

    override fun getType(): Int {
        return type
    }

    constructor() : super()

    constructor(info: MenuClickEventInfo) : this() {
        this.info = info
    }

    /**
     * Throws UninitializedPropertyAccessException if built with the empty constructor.
     */
    override fun getInfo(): MenuClickEventInfo {
        return info
    }

}
