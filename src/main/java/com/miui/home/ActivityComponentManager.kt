/*
 * Builds the activity-level components once, when the manager is constructed, and starts each of
 * them in list order when start is called; the folder component gets its folder manager from the
 * activity scope provider.
 */
package com.miui.home

import com.example.uninstall.UninstallComponent
import com.miui.home.common.architecture.Component
import com.miui.home.common.ui.ViewFinder
import com.miui.home.folder.components.FolderActivityComponent
import com.miui.home.icon.IconComponent

class ActivityComponentManager(
    private val activityScopeObjectProvider: ActivityScopeObjectProvider,
    private val viewFinder: ViewFinder,
) {
    /**
     * Built eagerly here, which works because the provider's folder provider is a val set during
     * the provider's own construction.
     */
    private val components: List<Component> = listOf(
        UninstallComponent(),
        IconComponent(),
        FolderActivityComponent(activityScopeObjectProvider.folderActivityScopeObjectProvider.folderManager),
    )

    fun start() {
        components.forEach {
            it.start()
        }
    }
}
