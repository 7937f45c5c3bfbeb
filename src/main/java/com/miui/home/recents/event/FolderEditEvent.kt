package com.miui.home.recents.event

/**
 * Folder内部编辑模式监听的事件
 */
class FolderEditEvent : Event() {
    override fun getType(): Int {
        // Fixed id for the folder edit mode event.
        return 2016
    }
}
