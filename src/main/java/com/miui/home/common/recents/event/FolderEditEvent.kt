/*
 * Event subclass with the fixed type code 2016 and no info payload.
 */
package com.miui.home.common.recents.event

class FolderEditEvent : Event() {
    override val type: Int = 2016
}
