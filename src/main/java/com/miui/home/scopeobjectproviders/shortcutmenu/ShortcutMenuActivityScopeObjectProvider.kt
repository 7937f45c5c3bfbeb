/*
 * Declares an empty activity-scope provider that takes no arguments.
 */
package com.miui.home.scopeobjectproviders.shortcutmenu

import com.miui.home.common.architecture.ScopeObjectProvider

class ShortcutMenuActivityScopeObjectProvider() : ScopeObjectProvider
