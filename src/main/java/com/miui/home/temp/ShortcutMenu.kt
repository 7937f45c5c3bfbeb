/*
 * Implements the shortcut-menu hook by passing the view, null included, unchanged to
 * ShortcutMenuManager, which alone decides the answer.
 */
package com.miui.home.temp

import android.view.View
import com.miui.home.launcher.shortcuts.ShortcutMenuManager
import com.miui.home.shortcutmenu.api.IShortcutMenu

class ShortcutMenu : IShortcutMenu {
    override fun canShowShortcutMenu(view: View?): Boolean {
        return ShortcutMenuManager.canShowShortcutMenu(view)
    }
}
