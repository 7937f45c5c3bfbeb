/*
 * Function object for SettingEntry values: each call hands back the entry's toString result as
 * CharSequence.
 */
package com.miui.home.recents.gesture

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

internal object ParseSettingEntriesToString : Lambda<CharSequence>(1), Function1<SettingEntry, CharSequence> {
    override fun invoke(it: SettingEntry) = it.toString()
}
