/*
 * Declares how to build a commercial remote shortcut info from an integer id.
 */
package com.miui.home.model.api.infofactory

import com.miui.home.data.ICommercialRemoteShortcutInfo

interface ICommercialRemoteShortcutInfoGenerator {
    fun generateCommercialRemoteShortcutInfo(id: Int): ICommercialRemoteShortcutInfo
}
