/*
 * Reusable singleton Function1 that renders a ConfigItem by calling its toString and returning
 * that text.
 */
package com.miui.home.recents.gesture

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

internal object TransferToSettingEntryToString : Lambda<CharSequence>(1), Function1<ConfigItem, CharSequence> {
    override fun invoke(it: ConfigItem) = it.toString()
}
