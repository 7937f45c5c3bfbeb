/*
 * Computes pixel positions for five menu views placed around a task view's visible rect, with
 * every offset given as a multiple of mMenuSize. It reads the inherited mTaskViewVisibleRect,
 * mMenuSize and mMenuViewRelativeToTaskViewPosition, so these must be set before any calc method
 * runs. calcPosXByRelativePosition picks one of six horizontal layouts, and calcMenuViewPosY picks
 * a centered, top-anchored or bottom-anchored vertical layout. calcPivotX anchors to the left or
 * right edge. Each array has five slots, matching getMenuCount.
 */
package com.miui.home.recents.views

import android.view.View
import com.miui.home.common.device.DeviceConfigs

class FiveMenuViewPositionCalculator(vararg menuViews: View) : MenuViewPositionCalculator(*menuViews) {

    /**
     * If none of the six positions match, all five x values stay 0. Example, right edge 1000 and
     * mMenuSize 100: [4]=1017, [3]=1053, [2]=1078, then [1]=1053 and [0]=1017, an arc in which
     * item 2 sits farthest out.
     */
    override fun calcPosXByRelativePosition(): IntArray {
        val menuViewsPosX = IntArray(5)
        if (mMenuViewRelativeToTaskViewPosition.isPosition(14)) {
            val taskViewRightEdge = mTaskViewVisibleRect.right

            menuViewsPosX[4] = (taskViewRightEdge + 0.179F * mMenuSize).toInt()
            menuViewsPosX[3] = (taskViewRightEdge + 0.535F * mMenuSize).toInt()
            menuViewsPosX[2] = (taskViewRightEdge + 0.786F * mMenuSize).toInt()
            // Copying 3 and 4 into 1 and 0 keeps the arc symmetric around the middle item.
            menuViewsPosX[1] = menuViewsPosX[3]
            menuViewsPosX[0] = menuViewsPosX[4]
        } else if (mMenuViewRelativeToTaskViewPosition.isPosition(11)) {
            val taskViewLeftEdge = mTaskViewVisibleRect.left

            // The extra whole mMenuSize mirrors the right-side branch: a view of width mMenuSize
            // placed at left - 1.179*size ends 0.179*size before the edge.
            menuViewsPosX[4] = (taskViewLeftEdge - 1.179F * mMenuSize).toInt()
            menuViewsPosX[3] = (taskViewLeftEdge - 1.535F * mMenuSize).toInt()
            menuViewsPosX[2] = (taskViewLeftEdge - 1.786F * mMenuSize).toInt()
            menuViewsPosX[1] = menuViewsPosX[3]
            menuViewsPosX[0] = menuViewsPosX[4]
        } else if (mMenuViewRelativeToTaskViewPosition.isPosition(6)) {
            val taskViewRightEdge = mTaskViewVisibleRect.right

            // Items 2, 1 and 0 form a row that steps left by 1.125 sizes. Items 3 and 4 sit
            // outside the edge. Example, right 1000 and size 100: [2]=1028, [1]=915, [0]=802,
            // [3]=1071, [4]=1035. Each step starts from an already truncated value, so rounding
            // adds up along the row.
            menuViewsPosX[2] = (taskViewRightEdge + mMenuSize * 0.286F).toInt()
            menuViewsPosX[1] = (menuViewsPosX[2] - mMenuSize * 1.125F).toInt()
            menuViewsPosX[0] = (menuViewsPosX[1] - mMenuSize * 1.125F).toInt()
            menuViewsPosX[3] = (taskViewRightEdge + mMenuSize * 0.714F).toInt()
            menuViewsPosX[4] = (taskViewRightEdge + mMenuSize * 0.357F).toInt()
        } else if (mMenuViewRelativeToTaskViewPosition.isPosition(3)) {
            val taskViewLeftEdge = mTaskViewVisibleRect.left

            menuViewsPosX[2] = (taskViewLeftEdge - mMenuSize * 1.286F).toInt()
            menuViewsPosX[1] = (menuViewsPosX[2] + mMenuSize * 1.125F).toInt()
            menuViewsPosX[0] = (menuViewsPosX[1] + mMenuSize * 1.125F).toInt()
            menuViewsPosX[3] = (taskViewLeftEdge - mMenuSize * 1.714F).toInt()
            menuViewsPosX[4] = (taskViewLeftEdge - mMenuSize * 1.357F).toInt()
        } else if (mMenuViewRelativeToTaskViewPosition.isPosition(12)) {
            val taskViewRightEdge = mTaskViewVisibleRect.right

            // Same shape as the branch above, but with the index order reversed: 0 and 1 sit
            // outside the edge, and 2 through 4 form the stepped row.
            menuViewsPosX[0] = (taskViewRightEdge + mMenuSize * 0.357F).toInt()
            menuViewsPosX[1] = (taskViewRightEdge + mMenuSize * 0.714F).toInt()
            menuViewsPosX[2] = (taskViewRightEdge + mMenuSize * 0.286F).toInt()
            menuViewsPosX[3] = (menuViewsPosX[2] - mMenuSize * 1.125F).toInt()
            menuViewsPosX[4] = (menuViewsPosX[3] - mMenuSize * 1.125F).toInt()
        } else if (mMenuViewRelativeToTaskViewPosition.isPosition(9)) {
            val taskViewLeftEdge = mTaskViewVisibleRect.left

            menuViewsPosX[0] = (taskViewLeftEdge - mMenuSize * 1.357F).toInt()
            menuViewsPosX[1] = (taskViewLeftEdge - mMenuSize * 1.714F).toInt()
            menuViewsPosX[2] = (taskViewLeftEdge - mMenuSize * 1.286F).toInt()
            menuViewsPosX[3] = (menuViewsPosX[2] + mMenuSize * 1.125F).toInt()
            menuViewsPosX[4] = (menuViewsPosX[3] + mMenuSize * 1.125F).toInt()
        }
        return menuViewsPosX
    }

    /**
     * Item 2 is centered on the task's center Y, and the others step by 1.16 sizes on
     * IS_BUILD_CETUS builds, otherwise by 1.19. Example, center 800 and size 100 (1.19): [2]=750,
     * [1]=631, [0]=512, [3]=869, [4]=988.
     */
    override fun calcPosYWhenPivotYInCenter(): IntArray {
        val menuViewsPosY = IntArray(5)

        if (DeviceConfigs.IS_BUILD_CETUS) {
            val taskViewCenterY = mTaskViewVisibleRect.centerY().toFloat()
            menuViewsPosY[2] = (taskViewCenterY - mMenuSize * 0.5f).toInt()
            menuViewsPosY[1] = (menuViewsPosY[2] - mMenuSize * 1.16).toInt()
            menuViewsPosY[0] = (menuViewsPosY[1] - mMenuSize * 1.16).toInt()
            menuViewsPosY[3] = (menuViewsPosY[2] + mMenuSize * 1.16).toInt()
            menuViewsPosY[4] = (menuViewsPosY[3] + mMenuSize * 1.16).toInt()
        } else {
            val taskViewCenterY = mTaskViewVisibleRect.centerY().toFloat()
            menuViewsPosY[2] = (taskViewCenterY - mMenuSize * 0.5f).toInt()
            menuViewsPosY[1] = (menuViewsPosY[2] - mMenuSize * 1.19).toInt()
            menuViewsPosY[0] = (menuViewsPosY[1] - mMenuSize * 1.19).toInt()
            menuViewsPosY[3] = (menuViewsPosY[2] + mMenuSize * 1.19).toInt()
            menuViewsPosY[4] = (menuViewsPosY[3] + mMenuSize * 1.19).toInt()
        }
        return menuViewsPosY
    }

    /**
     * The pivot sits one menu size in from the edge under position 10, otherwise two. Example:
     * left 200, size 100, position 1 and not 10 gives 400.
     */
    override fun calcPivotX(): Int {
        val menuSizeSum: Int
        if (mMenuViewRelativeToTaskViewPosition.isPosition(10)) {
            menuSizeSum = mMenuSize
        } else {
            menuSizeSum = mMenuSize * 2
        }

        return if (mMenuViewRelativeToTaskViewPosition.isPosition(1)) {
            mTaskViewVisibleRect.left + menuSizeSum
        } else {
            mTaskViewVisibleRect.right - menuSizeSum
        }
    }

    /**
     * Example for the top-anchored case, top 500 and size 100: [0]=366, [1]=328, [2]=371, [3]=483,
     * [4]=600. toInt truncates toward zero.
     */
    override fun calcMenuViewPosY(): IntArray {
        return if (mMenuViewRelativeToTaskViewPosition.isPosition(10)) {
            calcPosYWhenPivotYInCenter()
        } else if (mMenuViewRelativeToTaskViewPosition.isPosition(2)) {
            val menuViewsPosY = IntArray(5)

            val taskViewTopEdge = mTaskViewVisibleRect.top

            menuViewsPosY[0] = (taskViewTopEdge - mMenuSize * 1.339F).toInt()
            menuViewsPosY[1] = (taskViewTopEdge - mMenuSize * 1.714F).toInt()
            menuViewsPosY[2] = (taskViewTopEdge - mMenuSize * 1.286F).toInt()
            menuViewsPosY[3] = (taskViewTopEdge - mMenuSize * 0.161F).toInt()
            menuViewsPosY[4] = (taskViewTopEdge + mMenuSize * 1.0F).toInt()
            menuViewsPosY
        } else {
            val menuViewsPosY = IntArray(5)

            val taskViewBottomEdge = mTaskViewVisibleRect.bottom

            menuViewsPosY[4] = (taskViewBottomEdge + mMenuSize * 0.339F).toInt()
            menuViewsPosY[3] = (taskViewBottomEdge + mMenuSize * 0.714F).toInt()
            menuViewsPosY[2] = (taskViewBottomEdge + mMenuSize * 0.286F).toInt()
            menuViewsPosY[1] = (taskViewBottomEdge - mMenuSize * 0.839F).toInt()
            menuViewsPosY[0] = (taskViewBottomEdge - mMenuSize * 2.0F).toInt()
            menuViewsPosY
        }
    }

    /**
     * Integer division, so a base margin of 100 becomes 33.
     */
    override fun getVerticalMinMarginToBorder(): Int {
        return super.getVerticalMinMarginToBorder() / 3
    }

    /**
     * Must stay equal to the size of every array returned above.
     */
    override fun getMenuCount(): Int {
        return 5
    }

    companion object
}
