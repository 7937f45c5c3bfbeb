/*
 * Single shared Function1 instance mapping each ConfigItem to the text of its toString, typed as
 * CharSequence.
 */
package com.miui.home.recents.gesture

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

internal object LoadAppConfigToListToString : Lambda<CharSequence>(1), Function1<ConfigItem, CharSequence> {
    override fun invoke(it: ConfigItem) = it.toString()
}
