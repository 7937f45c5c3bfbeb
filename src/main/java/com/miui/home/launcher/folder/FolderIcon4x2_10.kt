/*
 * A FolderIcon4x2 variant whose constructor sets the icon counts to 6 along X and 2 along Y.
 */
package com.miui.home.launcher.folder

import android.content.Context
import android.util.AttributeSet

class FolderIcon4x2_10(context: Context, attrs: AttributeSet) : FolderIcon4x2(context, attrs),
    ListenerInfo {
    init {
        setIconNumX(6)
        setIconNumY(2)
    }
}
