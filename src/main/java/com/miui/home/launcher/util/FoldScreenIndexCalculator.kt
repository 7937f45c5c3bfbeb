/*
 * Picks the page index to restore when the screen count or fold state changes. The index is first
 * clamped into range. It is then pulled back from the last page, or, if odd, moved back by the 0
 * or 1 steps that calculateValidSteps returns.
 */
package com.miui.home.launcher.util

import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost

object FoldScreenIndexCalculator {
    fun obtainValidCurrentScreenIndex(
        currentPageIndex: Int, screenCount: Int, maxStep: Int, isFoldScreen: Boolean, enableAdjust: Boolean
    ): Int {
        // With screenCount 0 this gives 0, since coerceAtMost(-1) is followed by coerceAtLeast(0);
        // index 7 with 4 screens clamps to 3.
        var pageIndex = currentPageIndex.coerceAtMost(screenCount - 1).coerceAtLeast(0)
        if (screenCount > 1 && pageIndex == screenCount - 1) {
            // 如果位于最后一页，并且不是第一页，就退化到上一页
            pageIndex--
        } else if (pageIndex % 2 != 0) {
            val step = calculateValidSteps(pageIndex, screenCount, maxStep, isFoldScreen, enableAdjust)
            pageIndex -= step
        }
        return pageIndex
    }

    /**
     * 根据屏幕、当前页面、最大智能先退一页的页面索引计算是否要结束退一页
     */
    private fun calculateValidSteps(
        currentPageIndex: Int,
        screenCount: Int,
        maxStep: Int,
        isFoldScreen: Boolean,
        enableAdjust: Boolean
    ): Int {
        // The index is never negative after clamping, so needStep is 1 here.
        val needStep = currentPageIndex % 2
        return if (enableAdjust) {
            // Example: 5 screens, not a fold screen, index 3; maxStep 3 returns 0 and the page
            // stays 3, while maxStep 2 returns 1 and the page becomes 2.
            if (!isOddScreenCount(screenCount) || isFoldScreen) {
                if (currentPageIndex <= maxStep) {
                    needStep - 1
                } else {
                    needStep
                }
            } else {
                needStep
            }
        } else {
            needStep
        }
    }

    /**
     * True exactly when screenCount is even: 6 gives true, 5 gives false.
     */
    private fun isOddScreenCount(screenCount: Int): Boolean {
        return screenCount % 2 == 0
    }
}
