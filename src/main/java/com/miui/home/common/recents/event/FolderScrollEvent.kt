/*
 * Event with type code 2011 whose info returns the FolderScrollEventInfo passed to its
 * one-argument constructor.
 */
package com.miui.home.common.recents.event

class FolderScrollEvent : Event {
    private lateinit var scrollInfo: FolderScrollEventInfo
    override val type: Int = 2011

    override val info: EventInfo
        get() {
            return scrollInfo
        }

    /**
     * Leaves scrollInfo unset, so reading info on such an instance throws
     * UninitializedPropertyAccessException.
     */
    constructor() : super() {}

    constructor(info: FolderScrollEventInfo) {
        scrollInfo = info
    }
}
