/*
 * Implements the shortcut-info factory interface: each method returns a new instance of one
 * concrete shortcut type, so callers that only know IShortcutInfo can create them. Both
 * elderly-man methods build the same ElderlyManDeepShortcutInfo type.
 */
package com.miui.home.launcher

import com.miui.home.data.IShortcutInfo
import com.miui.home.launcher.marketautoinstall.MarketAutoInstallShortcutInfo
import com.miui.home.launcher.oldman.ElderlyManDeepShortcutInfo
import com.miui.home.model.api.infofactory.IShortcutInfoGenerator

class ShortcutInfoGenerator : IShortcutInfoGenerator {
    override fun generateShortcutInfo(): IShortcutInfo {
        return ShortcutInfo()
    }

    override fun generateElderlyManShortcutInfo(): IShortcutInfo {
        return ElderlyManDeepShortcutInfo()
    }

    override fun generateElderlyManDeepShortcutInfo(): IShortcutInfo {
        return ElderlyManDeepShortcutInfo()
    }

    override fun generateDeepShortcutInfo(): IShortcutInfo {
        return DeepShortcutInfo()
    }

    override fun generateMarketAutoInstallShortcutInfo(): IShortcutInfo {
        return MarketAutoInstallShortcutInfo()
    }
}
