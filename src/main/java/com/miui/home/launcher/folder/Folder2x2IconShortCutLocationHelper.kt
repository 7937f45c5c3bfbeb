/*
 * Returns the drag view's position inside the shortcut menu layer as an x/y pair, or null when
 * there is no shortcut drag view.
 */
package com.miui.home.launcher.folder

import android.view.View
import com.miui.home.launcher.DragView
import com.miui.home.launcher.ShortcutMenuLayer
import com.miui.home.launcher.common.Utilities

object Folder2x2IconShortCutLocationHelper {
    fun getDragLocationViewInShortcutMenuLayer(
        dragViewForShortcut: View?,
        dragView: DragView,
        mShortcutMenuLayer: ShortcutMenuLayer
    ): FloatArray? {
        // dragViewForShortcut is only checked for presence; the coordinates always come from
        // dragView.
        if (dragViewForShortcut != null) {
            val ret = FloatArray(2)
            Utilities.getDescendantCoordRelativeToAncestor(dragView, mShortcutMenuLayer, ret, true, true)
            return ret
        }
        return null
    }
}
