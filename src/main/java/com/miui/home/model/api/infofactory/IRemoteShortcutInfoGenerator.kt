/*
 * Declares how a remote shortcut info is built from an integer id.
 */
package com.miui.home.model.api.infofactory

import com.miui.home.data.IRemoteShortcutInfo

interface IRemoteShortcutInfoGenerator {
    fun generateRemoteShortcutInfo(id: Int): IRemoteShortcutInfo
}
