/*
 * Builds the application-level components, here only the folder one wired to the folder provider's
 * callback, and starts them in list order.
 */
package com.miui.home

import com.miui.home.common.architecture.Component
import com.miui.home.folder.components.FolderApplicationComponent

class ApplicationComponentManager(
    private val applicationScopeObjectProvider: ApplicationScopeObjectProvider,
) {
    private val components: List<Component> = listOf(
        FolderApplicationComponent(applicationScopeObjectProvider.folderApplicationScopeObjectProvider.callback),
    )

    fun start() {
        components.forEach {
            it.start()
        }
    }
}
