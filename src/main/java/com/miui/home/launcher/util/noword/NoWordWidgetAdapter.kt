/*
 * Widgets follow no-word mode also when only widgets are in it, so their refreshes and title
 * skipping happen in that mode too.
 */
package com.miui.home.launcher.util.noword

import com.miui.home.launcher.common.Utilities
import com.miui.home.launcher.widget.LauncherAppWidgetHostViewContainer

class NoWordWidgetAdapter(mBindElement: LauncherAppWidgetHostViewContainer) : NoWordLauncherElementAdapter<LauncherAppWidgetHostViewContainer>(mBindElement){
    override fun isNoWordModel(): Boolean = super.isNoWordModel() || Utilities.isOnlyWidgetNoWordModel()
}
