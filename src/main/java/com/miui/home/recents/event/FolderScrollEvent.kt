package com.miui.home.recents.event

/**
 * 文件夹开启滑动监听的事件
 */
class FolderScrollEvent : Event {
    /**
     * Using the no-argument constructor leaves this unset, so getInfo then throws.
     */
    private lateinit var info: FolderScrollEventInfo

    constructor()
    constructor(info: FolderScrollEventInfo) {
        this.info = info
    }

    /**
     * Type即为对应的id号
     */
    override fun getType(): Int {
        // Fixed id for the folder scroll event.
        return 2011
    }

    /**
     * 储存GridView的Top和Bottom的info
     */
    override fun getInfo(): EventInfo {
        return info
    }
}
