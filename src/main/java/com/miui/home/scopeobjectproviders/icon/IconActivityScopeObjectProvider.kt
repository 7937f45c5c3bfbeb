/*
 * Declares an activity-scope provider with no members; its uninstall provider argument is not
 * stored.
 */
package com.miui.home.scopeobjectproviders.icon

import com.miui.home.common.architecture.ScopeObjectProvider
import com.miui.home.scopeobjectproviders.uninstall.UninstallActivityScopeObjectProvider

class IconActivityScopeObjectProvider(uninstallActivityScopeObjectProvider: UninstallActivityScopeObjectProvider) : ScopeObjectProvider
