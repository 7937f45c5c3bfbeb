/*
 * Creates the application-scope providers for model, folder and widget, then calls injectMembers
 * on each during construction. The folder provider is built from the model provider's launcher
 * model callback manager, so the model provider must be declared first.
 */
package com.miui.home

import android.content.Context

import com.miui.home.common.architecture.ScopeObjectProvider
import com.miui.home.scopeobjectproviders.folder.FolderApplicationScopeObjectProvider
import com.miui.home.scopeobjectproviders.model.ModelApplicationScopeObjectProvider
import com.miui.home.scopeobjectproviders.widget.WidgetApplicationScopeObjectProvider

class ApplicationScopeObjectProvider(
    appContext: Context
) : ScopeObjectProvider {
    val modelApplicationScopeObjectProvider = ModelApplicationScopeObjectProvider(appContext)
    val folderApplicationScopeObjectProvider = FolderApplicationScopeObjectProvider(
        appContext,
        modelApplicationScopeObjectProvider.launcherModel.callbackManager
    )
    private val widgetApplicationScopeObjectProvider = WidgetApplicationScopeObjectProvider()

    /**
     * Injection order differs from creation order: the folder provider is injected before the
     * model provider, even though the model provider was created earlier.
     */
    private val applicationScopeObjectProviders = listOf<ScopeObjectProvider>(
        folderApplicationScopeObjectProvider,
        modelApplicationScopeObjectProvider,
        widgetApplicationScopeObjectProvider,
    )

    /**
     * Runs only after all three providers above are initialized, because initializers and init
     * blocks execute in declaration order.
     */
    init {
        applicationScopeObjectProviders.forEach {
            it.injectMembers()
        }
    }
}
