/*
 * Gives the no-word adapter for an ItemIcon access to the icon's image view and to the resource
 * ids of its icon holder and title.
 */
package com.miui.home.launcher.util.noword

import android.view.View
import com.miui.home.R
import com.miui.home.launcher.ItemIcon

open class NoWordItemIconAdapter(mBindElement: ItemIcon) : NoWordLauncherElementAdapter<ItemIcon>(mBindElement) {
    fun iconView(): View = mBindElement.iconImageView as View

    fun iconContainerId(): Int = R.id.app_icon_holder

    fun titleViewId(): Int = R.id.icon_title
}
