/*
 * Java-callable check whether any object is an ItemInfo in the workspace; anything else, null
 * included, gives false.
 */
package com.miui.home.model.api

class ItemInfoUtils {
    companion object {
        @JvmStatic
        fun isInWorkspace(item: Any?): Boolean {
            return if (item is ItemInfo) {
                item.isInWorkspace()
            } else false
        }
    }
}
