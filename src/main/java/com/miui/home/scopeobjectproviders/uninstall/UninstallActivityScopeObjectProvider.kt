/*
 * Declares an empty activity-scope provider with no constructor parameters.
 */
package com.miui.home.scopeobjectproviders.uninstall

import com.miui.home.common.architecture.ScopeObjectProvider

class UninstallActivityScopeObjectProvider : ScopeObjectProvider
