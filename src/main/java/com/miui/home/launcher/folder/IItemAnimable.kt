/*
 * Declares a single read-only RectF property that implementing classes must supply.
 */
package com.miui.home.launcher.folder

import android.graphics.RectF

interface IItemAnimable {
    val smallItemsRectF: RectF
}
