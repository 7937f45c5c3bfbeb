/*
 * Nullable global hook, null until assigned, that decides whether a given view may show a shortcut
 * menu.
 */
package com.miui.home.shortcutmenu.api

import android.view.View

interface IShortcutMenu {
    fun canShowShortcutMenu(view: View?): Boolean

    companion object {
        var instance: IShortcutMenu? = null
    }
}
