/*
 * Declares a folder-resizing contract reached through a shared instance, which must be assigned
 * before any caller reads it.
 */
package com.miui.home.icon.api.convertsize

import com.miui.home.model.api.IFolderInfo

interface ConvertSizeController {
    companion object {
        lateinit var instance: ConvertSizeController
    }

    fun convertFolderSize(folderInfo: IFolderInfo, containerSize: Int)
}
