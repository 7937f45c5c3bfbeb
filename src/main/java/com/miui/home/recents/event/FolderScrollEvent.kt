/*
 * Folder scroll event, type id 2011, carrying the folder grid view's top and bottom.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.EventInfo
import com.miui.home.common.recents.event.Event

/**
 * 文件夹开启滑动监听的事件
 */
class FolderScrollEvent : Event {
    /**
     * Set only by the info constructor; reading info on an instance made without it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var infoField: FolderScrollEventInfo

    constructor()
    constructor(info: FolderScrollEventInfo) {
        this.infoField = info
    }

    /**
     * Type即为对应的id号
     */
    override val type: Int get() {
        return 2011
    }

    /**
     * 储存GridView的Top和Bottom的info
     */
    override val info: EventInfo get() {
        return infoField
    }
}
