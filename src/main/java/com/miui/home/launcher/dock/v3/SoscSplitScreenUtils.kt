/*
 * Computes a translation pair and a scale factor for a window placed in split screen, from the
 * screen bounds and the window bounds. Both functions first choose an orientation by comparing
 * screen width with height, and a square screen counts as landscape. In portrait they then
 * separate a side-by-side split, where the window spans the full screen height, from a top/bottom
 * split. The two functions share no state, and their scale inputs also come from the DeviceConfig
 * and GridController singletons.
 */
package com.miui.home.launcher.dock.v3

import android.graphics.Rect

import com.miui.home.launcher.DeviceConfig
import com.miui.home.launcher.grid.GridController
import com.miui.home.launcher.grid.SystemPropertiesProvider

object SoscSplitScreenUtils {

    /**
     * Returns (x, y) in pixels, and at most one component is non-zero. spacing, isMinimized and
     * minimizedSize only affect the portrait branches.
     */
    @JvmStatic
    fun transformTranslation(
        screen: Rect,
        appBounds: Rect,
        spacing: Int,
        isMinimized: Boolean,
        minimizedSize: Int
    ): Pair<Int, Int> {
        var offsetLengthX = 0
        var offsetLengthY = 0
        // Landscape example: with screen (0,0,2000,1000) and window (1000,0,2000,1000), the
        // clamped overlap is 1000. The window starts right of 0, so x is -500.
        if (screen.width() >= screen.height()) { // 平行分屏
            // 平移X轴的距离为桌面左右两边区域重叠的区域
            offsetLengthX =  if (appBounds.left <= 0) {
                (appBounds.right.coerceAtMost(screen.right) - appBounds.left.coerceAtLeast(screen.left)) / 2
            } else if (appBounds.left > 0) {
                -(appBounds.right.coerceAtMost(screen.right) - appBounds.left.coerceAtLeast(screen.left)) / 2
            } else {
                (appBounds.right.coerceAtMost(screen.right) - appBounds.left.coerceAtLeast(screen.left)) / 2
            }
        } else { // 垂直分屏
            // In the side-by-side case, a window whose left edge is at or before 0 shifts right,
            // and any other window shifts left, by half the chosen length.
            if (screen.top == appBounds.top && screen.bottom == appBounds.bottom) {
                // 平移X轴的距离为桌面左右两边区域各一半宽度
                offsetLengthX = if (appBounds.left <= 0)  {
                    // While minimized the offset comes from the minimized size minus
                    // spacing instead of the window width.
                    val translationX = if (isMinimized) {
                        minimizedSize - spacing
                    } else {
                        appBounds.width()
                    }
                    // For example, a minimized window with minimizedSize 400 and spacing 20 gives
                    // 190.
                    translationX / 2
                } else {
                    val translationX = if (isMinimized) {
                        minimizedSize - spacing
                    } else {
                        appBounds.width()
                    }
                    -translationX / 2
                }
            } else {
                // 平移Y轴的距离为桌面高度
                offsetLengthY = if (appBounds.top > 0) {
                    // In the top/bottom case, a window starting below y 0 moves up by the chosen
                    // length, so (0,1200,1000,2400) gives -1200; a window at the top keeps 0.
                    val translationY = if (isMinimized) {
                        minimizedSize - spacing
                    } else {
                        appBounds.height()
                    }
                    -translationY
                } else {
                    0
                }
            }
        }

        return Pair(offsetLengthX, offsetLengthY)
    }

    /**
     * In landscape the result is clamped between 0.3 and GridController's splitDockLandscapeScale.
     * That upper bound must not be below 0.3, or coerceIn throws.
     */
    @JvmStatic
    fun transformScale(
        screenBounds: Rect,
        launcherBounds: Rect,
        splitBarLocation: Int,
        minimizedSize: Int
    ): Float {
        var scaleValue = 1f
        if (screenBounds.width() >= screenBounds.height()) { // 平行分屏
            // 宽度方向缩放
            val paddedWidth = launcherBounds.width() - DeviceConfig.getHotSeatsPaddingLeft() * 2L
            // The 2L factor makes this width a Long. When DeviceConfig.isDeviceO88() is true, the
            // padding is taken off both sides a second time.
            val localWidth = if (DeviceConfig.isDeviceO88()) {
                paddedWidth - DeviceConfig.getHotSeatsPaddingLeft() * 2L
            } else {
                paddedWidth
            }
            // Example: width 1200 with padding 50 gives 1100, and a splitBarLocation of 1400 gives
            // about 0.786 before clamping. A zero splitBarLocation gives Infinity, which clamps to
            // the upper bound.
            scaleValue = localWidth.toFloat() / splitBarLocation
            scaleValue = scaleValue.coerceIn(0.3f, GridController.getInstance().splitDockLandscapeScale)
        } else {// 垂直分屏
            // A full-height window means side-by-side, which uses a fixed factor; a top/bottom
            // split derives its factor from minimizedSize instead.
            if(screenBounds.top == launcherBounds.top && screenBounds.bottom == launcherBounds.bottom){
                scaleValue = 0.86f // 缩放左右两边为默认值
            } else {
                // 缩放Y轴
                scaleValue = getTopBottomScale(minimizedSize)
            }
        }

        return scaleValue
    }

	// 根据窗口大小获取确切缩放value
    private fun getTopBottomScale(minimizedSize: Int): Float {
        val deviceLongSize = SystemPropertiesProvider.getInstance().deviceLongSize
        val unfoldGridConfig = GridController.getInstance().findVerticalGridConfig()
        // The dockBarHeight terms cancel, so the divisor is the grid height minus its bottom. The
        // 1.0f factor makes this a Float division of the device's long side less minimizedSize.
        return (1.0f * (deviceLongSize - minimizedSize)) / (unfoldGridConfig.height - unfoldGridConfig.dockBarHeight - unfoldGridConfig.bottom + unfoldGridConfig.dockBarHeight)
    }
}
