/*
 * Computes screen positions and a pivot for a single menu view placed around a task view, filling
 * the one-element arrays that the MenuViewPositionCalculator base class expects. Every offset is a
 * multiple of mMenuSize, measured from an edge or the centre of mTaskViewVisibleRect. Which offset
 * applies depends on the position code that mMenuViewRelativeToTaskViewPosition matches.
 */
package com.miui.home.recents.views;

import android.view.View;

public class OneMenuViewPositionCalculator extends MenuViewPositionCalculator {

    public OneMenuViewPositionCalculator(View... views) {
        super(views);
    }

    @Override
    protected int getMenuCount() {
        return 1;
    }

    @Override
    protected int[] calcPosXByRelativePosition() {
        // If none of the checked codes matches, the entry keeps Java's default of 0. Example:
        // right 1000 and mMenuSize 100 under code 14 give 1000 + 80 = 1080.
        int[] actualPosX = new int[1];
        if (mMenuViewRelativeToTaskViewPosition.isPosition(14)) {
            actualPosX[0] = (int) (mTaskViewVisibleRect.right + mMenuSize * 0.8f);
        } else if (mMenuViewRelativeToTaskViewPosition.isPosition(11)) {
            actualPosX[0] = (int) (mTaskViewVisibleRect.left - mMenuSize * 1.8f);
        } else if (mMenuViewRelativeToTaskViewPosition.isPosition(6)) {
            actualPosX[0] = (int) (mTaskViewVisibleRect.right - mMenuSize * 0.5f);
        } else if (mMenuViewRelativeToTaskViewPosition.isPosition(3)) {
            actualPosX[0] = (int) (mTaskViewVisibleRect.left - mMenuSize * 0.5f);
        } else if (mMenuViewRelativeToTaskViewPosition.isPosition(12)) {
            actualPosX[0] = (int) (mTaskViewVisibleRect.right + mMenuSize * 0.5f);
        } else if (mMenuViewRelativeToTaskViewPosition.isPosition(9)) {
            actualPosX[0] = (int) (mTaskViewVisibleRect.left - mMenuSize * 1.5f);
        }
        return actualPosX;
    }

    @Override
    protected int[] calcPosYWhenPivotYInCenter() {
        int[] actualPosY = new int[1];
        // Example: centerY 500 with mMenuSize 100 gives 500 - 65 = 435.
        actualPosY[0] = (int) (mTaskViewVisibleRect.centerY() - mMenuSize * 0.65f);
        return actualPosY;
    }

    @Override
    protected int calcPivotX() {
        // Code 10 puts the pivot one menu size in from the edge; otherwise it is two. Example:
        // left 100 and mMenuSize 50, matching code 1 but not code 10, give 100 + 100 = 200.
        int fitMenuPosX;
        if (mMenuViewRelativeToTaskViewPosition.isPosition(10)) {
            fitMenuPosX = mMenuSize;
        } else {
            fitMenuPosX = 2 * mMenuSize;
        }
        return mMenuViewRelativeToTaskViewPosition.isPosition(1)
                ? mTaskViewVisibleRect.left + fitMenuPosX
                : mTaskViewVisibleRect.right - fitMenuPosX;
    }

    @Override
    protected int[] calcMenuViewPosY() {
        int[] actualPosY;
        if (mMenuViewRelativeToTaskViewPosition.isPosition(10)) {
            actualPosY = calcPosYWhenPivotYInCenter();
        } else if (mMenuViewRelativeToTaskViewPosition.isPosition(2)) {
            actualPosY = new int[1];
            actualPosY[0] = (int) (mTaskViewVisibleRect.top - mMenuSize * 0.7f);
        } else {
            actualPosY = new int[1];
            actualPosY[0] = (int) (mTaskViewVisibleRect.bottom - mMenuSize * 0.3f);
        }
        return actualPosY;
    }
}
