/*
 * Holds one preview slot's size, its rect at the origin, and its placed rect.
 */
package com.miui.home.folder

import android.graphics.Rect

data class FolderIconPreviewInfo(
    val screenX: Int,

    val screenY: Int,

    val width: Int,

    val height: Int,

    val rect: Rect,

    val groupRect: Rect
)
