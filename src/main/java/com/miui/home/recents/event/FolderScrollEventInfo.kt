/*
 * Value holder for a folder grid view's top and bottom edges. Equality and hash use both fields,
 * so two infos with the same edges are interchangeable.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.EventInfo

class FolderScrollEventInfo(
    val folderGridViewTop: Int,
    val folderGridViewBottom: Int
) : EventInfo() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FolderScrollEventInfo) return false
        if (folderGridViewTop != other.folderGridViewTop) return false
        if (folderGridViewBottom != other.folderGridViewBottom) return false

        return true
    }

    /**
     * Int hash is the value itself: top 100 and bottom 500 give 31 * 100 + 500 = 3600.
     */
    override fun hashCode(): Int {
        var result = folderGridViewTop.hashCode()
        result = 31 * result + folderGridViewBottom.hashCode()
        return result
    }

    override fun toString(): String {
        return "FolderScrollEventInfo(folderGridViewTop=$folderGridViewTop, folderGridViewBottom=$folderGridViewBottom)"
    }

}
