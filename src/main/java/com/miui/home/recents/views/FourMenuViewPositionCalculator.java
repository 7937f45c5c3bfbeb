/*
 * Gives MenuViewPositionCalculator the coordinates for exactly four menu views laid out around the
 * task view's visible rectangle. Offsets are multiples of mMenuSize, so items step outward in a
 * slight arc beside the task. The base class first picks the vertical relative-position code from
 * calcPosYWhenPivotYInCenter, then calls calcMenuViewPosY, calcPosXByRelativePosition and
 * calcPivotX in that order. It clamps the x values to the horizontal bounds afterwards.
 */
package com.miui.home.recents.views;

import android.view.View;

public class FourMenuViewPositionCalculator extends MenuViewPositionCalculator {
    public FourMenuViewPositionCalculator(View... views) {
        super(views);
    }

    @Override
    protected int getMenuCount() {
        return 4;
    }

    @Override
    protected int[] calcPosXByRelativePosition() {
        int[] posX = new int[4];
        // With right edge 800 and menu size 100, items 0 and 3 get x 850 and items 1 and 2 get x
        // 880; no matching code leaves every x at 0.
        if (mMenuViewRelativeToTaskViewPosition.isPosition(14)) {
            posX[0] = posX[3] = (int) (mTaskViewVisibleRect.right + mMenuSize * 0.5f);
            posX[1] = posX[2] = (int) (mTaskViewVisibleRect.right + mMenuSize * 0.8f);
        } else if (mMenuViewRelativeToTaskViewPosition.isPosition(11)) {
            posX[0] = posX[3] = (int) (mTaskViewVisibleRect.left - mMenuSize * 1.5f);
            posX[1] = posX[2] = (int) (mTaskViewVisibleRect.left - mMenuSize * 1.8f);
        } else if (mMenuViewRelativeToTaskViewPosition.isPosition(6)) {
            // Same numbers: posX1 = 750, posX2 = 850, posX3 = 840, and posX0 = 750 - 120 = 630,
            // one step to the left of item 1.
            posX[1] = (int) (mTaskViewVisibleRect.right - mMenuSize * 0.5f);
            posX[2] = (int) (mTaskViewVisibleRect.right + mMenuSize * 0.5f);
            posX[3] = (int) (mTaskViewVisibleRect.right + mMenuSize * 0.4f);
            posX[0] = (int) (posX[1] - mMenuSize * 1.2f);
        } else if (mMenuViewRelativeToTaskViewPosition.isPosition(3)) {
            posX[1] = (int) (mTaskViewVisibleRect.left - mMenuSize * 0.5f);
            posX[2] = (int) (mTaskViewVisibleRect.left - mMenuSize * 1.5f);
            posX[3] = (int) (mTaskViewVisibleRect.left - mMenuSize * 1.4f);
            posX[0] = (int) (posX[1] + mMenuSize * 1.2f);
        } else if (mMenuViewRelativeToTaskViewPosition.isPosition(12)) {
            posX[0] = (int) (mTaskViewVisibleRect.right + mMenuSize * 0.4f);
            posX[1] = (int) (mTaskViewVisibleRect.right + mMenuSize * 0.5f);
            posX[2] = (int) (mTaskViewVisibleRect.right - mMenuSize * 0.5f);
            posX[3] = (int) (posX[2] - mMenuSize * 1.2f);
        } else if (mMenuViewRelativeToTaskViewPosition.isPosition(9)) {
            posX[0] = (int) (mTaskViewVisibleRect.left - mMenuSize * 1.4f);
            posX[1] = (int) (mTaskViewVisibleRect.left - mMenuSize * 1.5f);
            posX[2] = (int) (mTaskViewVisibleRect.left - mMenuSize * 0.5f);
            posX[3] = (int) (posX[2] + mMenuSize * 1.2f);
        }

        return posX;
    }

    @Override
    protected int calcPivotX() {
        int bias;
        if (mMenuViewRelativeToTaskViewPosition.isPosition(10)) {
            // The base class sets code 10 when the centered column fits, so the pivot then sits
            // one menu size inside the edge; otherwise it sits two menu sizes inside.
            bias = mMenuSize;
        } else {
            bias = mMenuSize * 2;
        }
        if (mMenuViewRelativeToTaskViewPosition.isPosition(1)) {
            // Counted from the left edge under code 1 and from the right edge otherwise; right 800
            // and size 100 without code 10 give 600.
            return mTaskViewVisibleRect.left + bias;
        } else {
            return mTaskViewVisibleRect.right - bias;
        }
    }

    @Override
    protected int[] calcMenuViewPosY() {
        int[] posY;
        if (mMenuViewRelativeToTaskViewPosition.isPosition(10)) {
            posY = calcPosYWhenPivotYInCenter();
        } else if (mMenuViewRelativeToTaskViewPosition.isPosition(2)) {
            posY = new int[4];
            // Column above the task top: with top 500 and size 100, posY is 360, 350, 430, 550.
            posY[2] = (int) (mTaskViewVisibleRect.top - mMenuSize * 0.7f);
            posY[0] = (int) (posY[2] - mMenuSize * 0.7f);
            posY[1] = (int) (posY[2] - mMenuSize * 0.8f);
            posY[3] = (int) (posY[2] + mMenuSize * 1.2f);
        } else {
            posY = new int[4];
            // Column near the task bottom: with bottom 1500 and size 100, posY is 1350, 1470,
            // 1550, 1540.
            posY[1] = (int) (mTaskViewVisibleRect.bottom - mMenuSize * 0.3f);
            posY[0] = (int) (posY[1] - mMenuSize * 1.2f);
            posY[2] = (int) (posY[1] + mMenuSize * 0.8f);
            posY[3] = (int) (posY[1] + mMenuSize * 0.7f);
        }

        return posY;
    }

    @Override
    protected int[] calcPosYWhenPivotYInCenter() {
        int[] posY = new int[4];
        // The column is shifted down by a tenth of a menu size and spaced 1.2 sizes apart: center
        // 1000 and size 100 give 770, 890, 1010, 1130.
        int centerY = (int) (mTaskViewVisibleRect.centerY() + mMenuSize * 0.1f);
        posY[2] = centerY;
        posY[1] = (int) (posY[2] - mMenuSize * 1.2f);
        posY[0] = (int) (posY[1] - mMenuSize * 1.2f);
        posY[3] = (int) (posY[2] + mMenuSize * 1.2f);
        return posY;
    }
}
