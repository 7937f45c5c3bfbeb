/*
 * Declares how progress shortcut infos are built, either empty or from a context, title, URI,
 * target component and rank.
 */
package com.miui.home.model.api.infofactory

import android.content.Context
import android.net.Uri

import com.miui.home.data.IProgressShortcutInfo

interface IProgressShortcutInfoGenerator {
    fun generateProgressShortcutInfo(): IProgressShortcutInfo
    fun generateProgressShortcutInfo(
        context: Context,
        title: String?,
        intent: Uri?,
        targetComponent: String?,
        rank: Long
    ): IProgressShortcutInfo
}
