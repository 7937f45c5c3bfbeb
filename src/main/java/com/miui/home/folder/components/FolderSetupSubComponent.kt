/*
 * A subcomponent whose start sets up the folder cling of the given folder.
 */
package com.miui.home.folder.components

import com.miui.home.common.architecture.SubComponent
import com.miui.home.folder.Folder

class FolderSetupSubComponent(private val folder: Folder) : SubComponent {
    override fun start() {
        folder.setupFolderCling()
    }
}
