/*
 * A FolderIcon2x2 variant whose constructor sets the large-icon number to 5 and the maximum item
 * count to 9.
 */
package com.miui.home.launcher.folder

import android.content.Context
import android.util.AttributeSet

class FolderIcon2x2_6(context: Context, attrs: AttributeSet) : FolderIcon2x2(context, attrs),
    ListenerInfo {
    init {
        setMLargeIconNum(5)
        setMItemsMaxCount(9)
    }
}
