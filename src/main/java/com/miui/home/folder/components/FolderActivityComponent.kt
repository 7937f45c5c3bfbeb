/*
 * Groups the folder's per-activity startup pieces, the folder cling setup and app prediction,
 * under one SubComponentManager. start only forwards to that manager.
 */
package com.miui.home.folder.components

import com.miui.home.common.architecture.Component
import com.miui.home.common.architecture.SubComponentManager
import com.miui.home.folder.Folder
import com.miui.home.folder.apppredict.AppPredictComponent

class FolderActivityComponent(folder: Folder) : Component {

    private val subComponentManager = SubComponentManager(
        FolderSetupSubComponent(folder),
        AppPredictComponent()
    )
    override fun start() {
        subComponentManager.start()
    }
}
