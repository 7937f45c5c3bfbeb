/*
 * Wraps the recommendation subcomponent, built with the given callbacks manager, in a
 * SubComponentManager for the application level. start only forwards to that manager.
 */
package com.miui.home.folder.components

import com.miui.home.common.architecture.Component
import com.miui.home.common.architecture.SubComponentManager
import com.miui.home.folder.commercial.RecommendSubComponent
import com.miui.home.model.api.CallbacksManager

class FolderApplicationComponent(callback: CallbacksManager) : Component {
    private val subComponentManager = SubComponentManager(
        RecommendSubComponent(callback)
    )
    override fun start() {
        subComponentManager.start()
    }
}
