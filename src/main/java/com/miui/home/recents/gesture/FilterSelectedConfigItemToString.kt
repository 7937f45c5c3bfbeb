/*
 * Singleton one-argument function that turns a ConfigItem into its own toString text, returned as
 * a CharSequence.
 */
package com.miui.home.recents.gesture

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

internal object FilterSelectedConfigItemToString : Lambda<CharSequence>(1), Function1<ConfigItem, CharSequence> {
    override fun invoke(it: ConfigItem) = it.toString()
}
