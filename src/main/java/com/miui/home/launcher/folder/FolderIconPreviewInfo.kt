/*
 * Holds one preview slot's geometry as a value: screen offsets, size, a local rect, and groupRect,
 * the slot's bounds inside its container.
 */
package com.miui.home.launcher.folder

import android.graphics.Rect

class FolderIconPreviewInfo(
    private val screenX: Int,
    private val screenY: Int,
    val width: Int,
    private val height: Int,
    private val rect: Rect,
    val groupRect: Rect
) {
    /**
     * Two instances are equal only when all six properties match; the Rects are compared by their
     * own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FolderIconPreviewInfo) return false

        if (screenX != other.screenX) return false
        if (screenY != other.screenY) return false
        if (width != other.width) return false
        if (height != other.height) return false
        if (rect != other.rect) return false
        if (groupRect != other.groupRect) return false

        return true
    }

    /**
     * Combines the same six properties as equals with the usual multiply-by-31 scheme, so equal
     * instances hash alike.
     */
    override fun hashCode(): Int {
        var result = screenX.hashCode()
        result = 31 * result + screenY.hashCode()
        result = 31 * result + width.hashCode()
        result = 31 * result + height.hashCode()
        result = 31 * result + rect.hashCode()
        result = 31 * result + groupRect.hashCode()
        return result
    }

    override fun toString(): String {
        return "FolderIconPreviewInfo(screenX=" + screenX + ", screenY=" + screenY + ", width=" + width +
            ", height=" + height + ", rect=" + rect + ", groupRect=" + groupRect + ")"
    }
}
