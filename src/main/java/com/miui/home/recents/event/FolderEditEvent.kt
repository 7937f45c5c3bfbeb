/*
 * Folder edit mode event with type id 2016 and no info.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

/**
 * Folder内部编辑模式监听的事件
 */
class FolderEditEvent : Event() {
    override val type: Int get() {
        return 2016
    }
}
