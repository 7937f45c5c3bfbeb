/*
 * Decides the orientation and ratio of a staged split screen from its divider bounds. isFitScreen
 * checks whether the divider spans the given screen edge, and both screenSizeWhenSplit and
 * isHorizontalSplit build on it. When the divider does not fit, isHorizontalSplit falls back to
 * the screen's aspect and to whether a secure setting permits vertical splits.
 */
@file:JvmName("TaskSplitBoundsHelper")

package com.miui.home.recents.util

import android.content.Context
import android.graphics.Rect
import android.provider.Settings
import android.util.Size
import com.android.wm.shell.util.StagedSplitBounds

fun StagedSplitBounds.screenSizeWhenSplit(screenWidth: Int, screenHeight: Int): Size {
    // When the divider does not match the given size, the screen is treated as rotated, so width
    // and height are swapped.
    return if (isFitScreen(screenWidth, screenHeight)) Size(screenWidth, screenHeight) else Size(screenHeight, screenWidth)
}

fun StagedSplitBounds.isFitScreen(desiredWidth: Int, desiredHeight: Int): Boolean {
    // Stacked apps have a horizontal divider spanning the screen width, while side-by-side apps
    // have a vertical divider spanning the height.
    return if (appsStackedVertically) {
        visualDividerBounds.width() == desiredWidth
    } else visualDividerBounds.height() == desiredHeight
}

fun StagedSplitBounds.isHorizontalSplit(context: Context, desiredWidth: Int, desiredHeight: Int): Boolean {
    return if (isFitScreen(desiredWidth, desiredHeight)) {
        !appsStackedVertically
    } else desiredWidth > desiredHeight || !checkSupportVerticalSplit(context)
}

fun splitRatio(bounds: Rect, isHorizontalSplit: Boolean, desiredWidth: Int, desiredHeight: Int): Float {
    var width: Int
    val height: Int
    if (isHorizontalSplit) {
        // Bounds are clamped to the screen before measuring, so for a horizontal split with left
        // -10, right 540 and width 1080 the ratio is (540 - 0) / 1080 = 0.5.
        width = bounds.right.coerceAtMost(desiredWidth) - bounds.left.coerceAtLeast(0)
        height = desiredWidth
    } else {
        width = bounds.bottom.coerceAtMost(desiredHeight) - bounds.top.coerceAtLeast(0)
        height = desiredHeight
    }
    return width.toFloat() / height.toFloat()
}

// Vertical split needs multi-window version 4 or later.
fun checkSupportVerticalSplit(context: Context): Boolean {
    var result = false
    val versionCode: String? =
        Settings.Secure.getString(context.getContentResolver(), "wmshell_multiwindow_version_code")
    // An absent setting leaves the result false, so vertical split counts as unsupported.
    if (versionCode != null) {
        if (versionCode.toInt() >= 4) {
            result = true
        }
    }
    return result
}
