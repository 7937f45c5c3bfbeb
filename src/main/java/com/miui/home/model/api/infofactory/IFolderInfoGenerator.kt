/*
 * Declares a generator that makes a new folder item, taking no input.
 */
package com.miui.home.model.api.infofactory

import com.miui.home.model.api.ItemInfo

interface IFolderInfoGenerator {
    fun generateFolderInfo(): ItemInfo
}
