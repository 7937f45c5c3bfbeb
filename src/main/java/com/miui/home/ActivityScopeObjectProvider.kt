/*
 * Creates the activity-scope providers for uninstall, icon, folder and shortcut menu, and calls
 * injectMembers on each during construction, in list order. The icon provider is built from the
 * uninstall provider, and the folder provider from the app-scope provider, the launcher proxy and
 * the lifecycle owner. Only the folder provider is public, and the component manager reads it.
 */
package com.miui.home

import android.content.Context

import androidx.lifecycle.LifecycleOwner

import com.miui.home.common.architecture.ScopeObjectProvider
import com.miui.home.scopeobjectproviders.folder.FolderActivityScopeObjectProvider
import com.miui.home.scopeobjectproviders.icon.IconActivityScopeObjectProvider
import com.miui.home.scopeobjectproviders.shortcutmenu.ShortcutMenuActivityScopeObjectProvider
import com.miui.home.scopeobjectproviders.uninstall.UninstallActivityScopeObjectProvider
import com.miui.home.temp_business_api.ILauncher

class ActivityScopeObjectProvider(
    private val context: Context,
    appScopeObjectProvider: ApplicationScopeObjectProvider,
    launcherProxy: ILauncher,
    lifecycleOwner: LifecycleOwner,
) : ScopeObjectProvider {
    private val uninstallActivityScopeObjectProvider = UninstallActivityScopeObjectProvider()
    /**
     * Must stay below the uninstall provider, because property initializers run top to bottom and
     * this one passes it as a constructor argument.
     */
    private val iconActivityScopeObjectProvider = IconActivityScopeObjectProvider(uninstallActivityScopeObjectProvider)
    val folderActivityScopeObjectProvider = FolderActivityScopeObjectProvider(appScopeObjectProvider, launcherProxy, lifecycleOwner)
    private val shortcutMenuActivityScopeObjectProvider = ShortcutMenuActivityScopeObjectProvider()

    private val activityScopeObjectProviders = listOf<ScopeObjectProvider>(
        uninstallActivityScopeObjectProvider,
        iconActivityScopeObjectProvider,
        folderActivityScopeObjectProvider,
        shortcutMenuActivityScopeObjectProvider
    )

    /**
     * Runs after every initializer above it, since init blocks and initializers execute in
     * declaration order, so every provider exists before injection starts.
     */
    init {
        activityScopeObjectProviders.forEach {
            it.injectMembers()
        }
    }
}
