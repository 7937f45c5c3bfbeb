/*
 * This contract is for view groups that accept a no-word element adapter and a thumbnail-drawing
 * flag.
 */
package com.miui.home.launcher.util.noword

import android.view.View
import com.miui.home.noword.NoWordLauncherElementAdapter

interface NoWordAutoAdaptViewGroup {
    fun <V : View> setNoWordAdapter(noWordAdapter: NoWordLauncherElementAdapter<V>)
    fun setIsDrawingInThumbnailView(isDrawingInThumbnailView: Boolean)
}
