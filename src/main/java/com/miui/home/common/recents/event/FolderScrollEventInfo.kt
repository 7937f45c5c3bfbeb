/*
 * Immutable payload holding the folder grid view's top and bottom values.
 */
package com.miui.home.common.recents.event

data class FolderScrollEventInfo(val folderGridViewTop: Int, val folderGridViewBottom: Int) : EventInfo()
