/*
 * Loads the 1x1 folder icon, picking the dark variant by isDarkMode and falling back to the
 * application context when none is given.
 */
package com.miui.home.common.utils

import android.content.Context
import android.graphics.drawable.Drawable
import com.miui.home.common.ContextProvider

object FolderUtils {
    fun getIconFolder1x1(context: Context?, isDarkMode: Boolean): Drawable {
        return GetResourceWithVersion.getDrawableResourceWithVersion(
            if (isDarkMode) "icon_folder1x1_dark" else "icon_folder1x1", context ?: ContextProvider.appContext
        )
    }
}
