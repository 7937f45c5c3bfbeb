/*
 * Holds helper functions for the dock drop preview: a small-window support check, building a rect
 * centered on a pivot, moving a RectF by a fraction of the change between two rects, and shrinking
 * then shifting a rect to fit inside a target.
 */
package com.miui.home.launcher.dock

import android.graphics.Rect
import android.graphics.RectF
import com.miui.home.launcher.RecentsAndFSGestureUtils
import com.miui.home.launcher.util.SmallWindowConfig
import kotlin.math.max

internal fun supportSmallWindow(packageName: String): Boolean {
    // True only when small windows are enabled globally and the package is in the cached
    // suggestion list.
    return SmallWindowConfig.isSupportSmallWindow() && RecentsAndFSGestureUtils
        .getSmallWindowSuggestionListFromCache()!!
        .contains(
            packageName
        )
}

internal fun setup(rect: Rect, width: Int, height: Int, pivotX: Int, pivotY: Int) {
    // Integer halving drops one pixel on odd sizes. A width of 5 gives half 2, so the rect is 4
    // wide.
    val width: Int = width / 2
    val height: Int = height / 2
    rect.set(
        pivotX - width,
        pivotY - height,
        pivotX + width,
        pivotY + height
    )
}

/**
 * Adds t times each edge's change from start to end onto rectF's current edges. Repeated calls add
 * up, and t=1 on a rect equal to start moves it onto end.
 */
internal fun lerpStep(rectF: RectF, start: Rect, end: Rect, t: Float) {
    rectF.left += (end.left - start.left) * t
    rectF.top += (end.top - start.top) * t
    rectF.right += (end.right - start.right) * t
    rectF.bottom += (end.bottom - start.bottom) * t
}

internal fun Rect.offsetInsideAllowInsets(
    target: Rect
) {
    var offsetX = 0
    var offsetY = 0
    // Insets by half the overflow plus one pixel on each side. A 100-wide rect in an 80-wide
    // target is inset by 11 each side and ends 78 wide; a rect that already fits still shrinks by
    // 2.
    val insetWidth =
        (max(
            0,
            width() - target.width()
        ) / 2) + 1
    val insetHeight =
        (max(
            0,
            height() - target.height()
        ) / 2) + 1
    inset(insetWidth, insetHeight)
    // Shifts the rect back into the target. The left edge is checked first, so when both edges
    // stick out only the left side is fixed; the vertical check works the same way.
    when {
        left < target.left -> {
            offsetX = target.left - left
        }
        right > target.right -> {
            offsetX = target.right - right
        }
    }

    when {
        top < target.top -> {
            offsetY = target.top - top
        }
        bottom > target.bottom -> {
            offsetY = target.bottom - bottom
        }
    }
    offset(offsetX, offsetY)
}
