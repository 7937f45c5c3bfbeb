/*
 * Implements the folder info factory, returning a new FolderInfo on every call.
 */
package com.miui.home.folder

import com.miui.home.model.api.ItemInfo
import com.miui.home.model.api.infofactory.IFolderInfoGenerator

class FolderInfoGenerator : IFolderInfoGenerator {
    override fun generateFolderInfo(): ItemInfo {
        return FolderInfo()
    }
}
