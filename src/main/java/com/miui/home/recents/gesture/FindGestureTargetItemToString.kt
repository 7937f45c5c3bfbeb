/*
 * Stateless shared function object: given a ConfigItem, it returns whatever that item's toString
 * produces, as CharSequence.
 */
package com.miui.home.recents.gesture

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

internal object FindGestureTargetItemToString : Lambda<CharSequence>(1), Function1<ConfigItem, CharSequence> {
    override fun invoke(it: ConfigItem) = it.toString()
}
