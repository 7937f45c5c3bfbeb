/*
 * Implements the progress-shortcut factory interface by constructing ProgressShortcutInfo, either
 * from a context, name, uri, extra string and long value, or with no arguments.
 */
package com.miui.home.launcher.progress

import android.content.Context
import android.net.Uri
import com.miui.home.data.IProgressShortcutInfo
import com.miui.home.model.api.infofactory.IProgressShortcutInfoGenerator

class ProgressShortcutInfoGenerator : IProgressShortcutInfoGenerator {
    override fun generateProgressShortcutInfo(
        context: Context,
        name: String?,
        uri: Uri?,
        extra: String?,
        value: Long
    ): IProgressShortcutInfo {
        return ProgressShortcutInfo(context, name, uri, extra, value)
    }

    override fun generateProgressShortcutInfo(): IProgressShortcutInfo {
        return ProgressShortcutInfo()
    }
}
