package com.miui.home.uninstall.api

import com.miui.home.data.IShortcutInfo

/**
 * What other modules need from the uninstall module, reached through the one registered instance.
 */
interface IUninstall {
    /** True while the item's app is in the list of apps being deleted. */
    fun containInDeleteAppList(info: IShortcutInfo): Boolean

    companion object {
        lateinit var instance: IUninstall
    }
}
