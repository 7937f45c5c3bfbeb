/*
 * Extension that tells whether a list differs from another in its leading items; a null receiver
 * counts as unchanged.
 */
@file:JvmName("AppPredictHelperKt")

package com.miui.home.launcher.folder

import com.miui.home.launcher.ShortcutInfo

fun List<ShortcutInfo>?.isListChanged(other: List<ShortcutInfo>?, offset: Int): Boolean {
    val list = this ?: return false
    Math.min(offset, list.size).let { limit ->
        for ((index, value) in list.withIndex()) {
            when {
                // Indexes 0 through min(offset, size) inclusive are compared; offset 2 checks
                // three items.
                index > limit -> return false
                other == null || other.size < index + 1 -> return true
                value != other[index] -> return true
            }
        }
    }

    return false
}
