/*
 * Published service that returns an icon for a package's shortcut, or null.
 */
package com.miui.home.library.publishservice

import android.graphics.drawable.Drawable

interface OperationIconService : IPublishService {
    fun getIcon(packageName: String, shortcutId: String): Drawable?
}
