/*
 * Declares five no-argument generators, each returning a different kind of shortcut info.
 */
package com.miui.home.model.api.infofactory

import com.miui.home.data.IShortcutInfo

interface IShortcutInfoGenerator {
    fun generateMarketAutoInstallShortcutInfo(): IShortcutInfo

    fun generateShortcutInfo(): IShortcutInfo

    fun generateDeepShortcutInfo(): IShortcutInfo

    fun generateElderlyManShortcutInfo(): IShortcutInfo

    fun generateElderlyManDeepShortcutInfo(): IShortcutInfo
}
