/*
 * Declares how remote and commercial remote shortcut infos are made from an item type, with one
 * instance shared through the companion.
 */
package com.miui.home.model.api.infofactory

import com.miui.home.data.ICommercialRemoteShortcutInfo
import com.miui.home.data.IRemoteShortcutInfo

interface IItemInfoFactory {

    fun createRemoteShortcutInfo(itemType: Int): IRemoteShortcutInfo

    fun createCommercialRemoteShortcut(itemType: Int): ICommercialRemoteShortcutInfo

    companion object {
         /**
          * Reading this before anything assigns it throws UninitializedPropertyAccessException.
          */
         lateinit var instance: IItemInfoFactory
    }
}
