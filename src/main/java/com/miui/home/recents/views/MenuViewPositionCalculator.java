package com.miui.home.recents.views;

import android.content.res.Resources;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import com.miui.home.app.R;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.utils.DeviceTypeUtils;
import com.miui.home.common.utils.ValueUtils;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.recents.BaseRecentsImpl;
import com.miui.home.recents.TaskStackViewLayoutStyle;
import com.miui.home.recents.util.RelativePosition;
import com.miui.home.recents.util.RotationHelper;

public abstract class MenuViewPositionCalculator {

    private final Rect mTaskViewEffectRect = new Rect();
    private final Rect mMenuViewEffectRect = new Rect();

    protected View[] mMenuViews; // all the menu views this calculator needs to calculate their positions
    protected Rect mRecentsViewRect;
    protected Rect mTaskViewVisibleRect;
    protected int mMenuSize;
    protected int mVerticalMinMarginToBorder;
    protected int mHorizontalMinMarginToBorder;
    protected RelativePosition mMenuViewRelativeToTaskViewPosition = new RelativePosition();
    protected boolean mCanChangeMenuPositionWhenCovered;

    public MenuViewPositionCalculator(View... menuViews) {
        // getMenuCount is called from the constructor, so subclasses must return a constant that
        // does not depend on their own fields.
        if (menuViews.length != getMenuCount()) {
            throw new IllegalArgumentException("params' length must be " + getMenuCount());
        }
        mMenuViews = menuViews;
    }

    public void init(Rect recentsViewRect, Rect taskViewVisibleRect, int menuSize, int verticalMinMarginToBorder,
                     int horizontalMinMarginToBorder) {
        mRecentsViewRect = recentsViewRect;
        mTaskViewVisibleRect = taskViewVisibleRect;
        mMenuSize = menuSize;
        mVerticalMinMarginToBorder = verticalMinMarginToBorder;
        mHorizontalMinMarginToBorder = horizontalMinMarginToBorder;
        // The relative position is a set of flags and would keep old bits across layouts if it
        // were not reset here.
        mMenuViewRelativeToTaskViewPosition.resetPosition();

        // Except on fold devices, the task rect is padded on all four sides by the vertical margin
        // so the covered test treats menus as overlapping a little early.
        if (DeviceTypeUtils.isFoldDevice()) {
            mTaskViewEffectRect.set(mTaskViewVisibleRect);
        } else {
            mTaskViewEffectRect.set(mTaskViewVisibleRect.left - getVerticalMinMarginToBorder(),
                    mTaskViewVisibleRect.top - getVerticalMinMarginToBorder(),
                    mTaskViewVisibleRect.right + getVerticalMinMarginToBorder(),
                    mTaskViewVisibleRect.bottom + getVerticalMinMarginToBorder());
        }
    }

    public void setPosInHorizontal(int relativePos, boolean canChangeMenuPositionWhenCovered) {
        mMenuViewRelativeToTaskViewPosition.setPosition(relativePos);
        mCanChangeMenuPositionWhenCovered = canChangeMenuPositionWhenCovered;
    }

    public int getVerticalMinMarginToBorder() {
        return mVerticalMinMarginToBorder;
    }

    public void layoutMenuItem() {
        // The vertical placement has to be decided first, because the pivot and y positions read
        // the flags it sets.
        calcMenuViewRelativeToTaskViewPositionInVertical();
        int pivotY = calcPivotY();
        int[] posY = calcMenuViewPosY();
        // The x positions need posY to test overlap, and may flip the left/right flag, so the
        // pivot x is computed only after them.
        int[] posX = calcPosX(mCanChangeMenuPositionWhenCovered, posY);
        int pivotX = calcPivotX();
        android.util.Log.d("MenuViewPositionCalculator",
                "mMenuViewRelativeToTaskViewPosition=" + mMenuViewRelativeToTaskViewPosition);
        for (int i = 0; i < getMenuCount(); i++) {
            layoutMenuView(mMenuViews[i], posX[i], posY[i], pivotX, pivotY);
        }
    }

    public void layoutPinView(View layoutView, Rect taskRect) {
        layoutPinView(layoutView, taskRect.left, taskRect.top, taskRect.right, taskRect.bottom);
    }

    public void layoutPinView(View layoutView, int taskLeft, int taskTop, int taskRight, int taskBottom) {
        BaseLauncher launcher = Application.getLauncher();
        if (launcher == null) {
            return;
        }
        RecentsContainer recentsContainer = launcher.getRecentsContainer();
        if (recentsContainer == null) {
            return;
        }
        Resources res = layoutView.getResources();
        int margin = res.getDimensionPixelSize(R.dimen.recents_task_pin_margin);

        int adjustTaskBottom = taskBottom - margin;
        if (isNeedFixCoordinate(recentsContainer)) {
            // Reads widthPixels as the screen height: on non-rotatable devices in landscape
            // recents, the coordinates are mirrored along that axis.
            double screenHeight = res.getDisplayMetrics().widthPixels;
            adjustTaskBottom = (int) (screenHeight - taskBottom - margin);
        }

        int layoutTop = adjustTaskBottom - layoutView.getMeasuredHeight();
        int layoutBottom = adjustTaskBottom;
        int layoutLeft = taskLeft + margin;
        int layoutRight = taskRight - margin;

        layoutView.layout(layoutLeft, layoutTop, layoutRight, layoutBottom);
    }

    private boolean isNeedFixCoordinate(RecentsContainer recentsContainer) {
        BaseRecentsImpl recentsImpl = Application.getInstance().getRecentsImpl();
        return !DeviceConfigs.isRotatable() && recentsImpl != null && recentsImpl.isTaskStackViewLayoutStyleVertical()
                && RotationHelper.isLandscapeRotation(recentsContainer.getRecentsRotation());
    }

    // the MenuView's position is upper left
    private void layoutMenuView(View view, int posX, int posY, int pivotX, int pivotY) {
        // Pivots are converted to the menu's own coordinates because layoutMenuView places it by
        // its top-left corner.
        view.setPivotX(pivotX - posX);
        view.setPivotY(pivotY - posY);
        view.layout(posX, posY, posX + mMenuSize, posY + mMenuSize);
    }

    protected int getLeftBound() {
        int leftBound = mRecentsViewRect.left + mHorizontalMinMarginToBorder;
        // While a split target is chosen on large screens, the floating strip takes up one side,
        // so menus are kept off its width.
        if (DeviceConfig.isInSplitSelectState() && (Application.getInstance().isInFoldLargeScreen()
                || DeviceTypeUtils.isPadDevice()) && !FloatingTaskView.isFloatingTaskViewOnRight()) {
            leftBound = (int) (leftBound + FloatingTaskView.getFloatingTaskViewRectF().width());
        }
        return leftBound;
    }

    protected int getRightBound(int rightBound) {
        if (DeviceConfig.isInSplitSelectState() && (Application.getInstance().isInFoldLargeScreen()
                || DeviceTypeUtils.isPadDevice()) && FloatingTaskView.isFloatingTaskViewOnRight()) {
            rightBound = (int) (rightBound - FloatingTaskView.getFloatingTaskViewRectF().width());
        }
        return rightBound;
    }

    private void calcMenuViewRelativeToTaskViewPositionInVertical() {
        int[] posY = calcPosYWhenPivotYInCenter();
        // posY[0] is first menu View's y position
        if (posY[0] < mRecentsViewRect.top + getVerticalMinMarginToBorder()) {
            // Too close to the top means the column is moved below the centered placement, with
            // the flag set instead of the centered one.
            mMenuViewRelativeToTaskViewPosition.setPosition(8);
        } else if (posY[getMenuCount() - 1] + mMenuSize > mRecentsViewRect.bottom - getVerticalMinMarginToBorder()) {
            // the last of posY is last menu View's y position
            mMenuViewRelativeToTaskViewPosition.setPosition(2);
        } else {
            // put the Menu in the center Vertical position of the TaskView
            mMenuViewRelativeToTaskViewPosition.setPosition(10);
        }
    }

    // pivot y's position default in center vertical of the items
    // if in bottom(Y position of the first item is less than min margin to border) or
    // in top(the last item goes beyond min margin to border),
    // the pivot y is fixed in menu position and taskview overlap region's center
    private int calcPivotY() {
        int pivotY;
        if (TaskStackViewLayoutStyle.isStackLayout()) {
            // put pivot in center vertical of the TaskView
            pivotY = mTaskViewVisibleRect.centerY();
        } else if (mMenuViewRelativeToTaskViewPosition.isContainPosition(8)
                && !mMenuViewRelativeToTaskViewPosition.isContainPosition(2)) {
            // put the pivot in the overlap area of the TaskView and the Menu located in the bottom
            pivotY = mTaskViewVisibleRect.bottom - mMenuSize * 2;
        } else if (mMenuViewRelativeToTaskViewPosition.isContainPosition(2)
                && !mMenuViewRelativeToTaskViewPosition.isContainPosition(8)) {
            // put the pivot in the overlap area of the TaskView and the Menu located in the top
            pivotY = mTaskViewVisibleRect.top + mMenuSize * 2;
        } else  {
            // put the pivot in center vertical of the RecentsView
            pivotY = mRecentsViewRect.centerY();
        }
        return pivotY;
    }

    // 1. set Menu's position in the left/right of the TaskView
    // 2. check whether the Menu covers the TaskView
    // 3. if the Menu covers the TaskView, set the Menu's relative position to the opposite position
    private int[] calcPosX(boolean needCheckPositionChange, int[] posY) {
        int[] posX = calcPosXByRelativePosition();
        boundMenuViewInHorizontal(posX);

        if (needCheckPositionChange) {
            // check if the menu view has covered TaskView which contain shadow
            for (int i = 0; i < posX.length; i++) {
                mMenuViewEffectRect.set(posX[i], posY[i], posX[i] + mMenuSize, posY[i] + mMenuSize);
                // Checks each menu against the padded task rect; the first hit flips the side
                // once, and the recursive call passes false so flipping cannot repeat.
                if (mMenuViewEffectRect.contains(mTaskViewEffectRect)
                        || Rect.intersects(mMenuViewEffectRect, mTaskViewEffectRect)) {
                    if (mMenuViewRelativeToTaskViewPosition.isContainPosition(4)) {
                        mMenuViewRelativeToTaskViewPosition.clearPosition(4);
                        mMenuViewRelativeToTaskViewPosition.setPosition(1);
                    } else {
                        mMenuViewRelativeToTaskViewPosition.clearPosition(1);
                        mMenuViewRelativeToTaskViewPosition.setPosition(4);
                    }
                    return calcPosX(false, posY);
                }
            }
        }
        return posX;
    }

    protected abstract int[] calcPosXByRelativePosition();

    protected abstract int calcPivotX();

    protected abstract int getMenuCount();

    // except the pivot y of the items, the other positions' y
    protected abstract int[] calcMenuViewPosY();

    // y positions with the pivot y in the TaskView's center vertical position
    protected abstract int[] calcPosYWhenPivotYInCenter();

    // keep the MenuViews inside the horizontal bounds
    private void boundMenuViewInHorizontal(int[] posX) {
        int rightBound = mRecentsViewRect.right - mMenuSize - mHorizontalMinMarginToBorder;
        for (int i = 0; i < posX.length; i++) {
            // Bounds are re-read per item; if the left bound is larger than the right, the result
            // depends on ValueUtils.boundToRange.
            posX[i] = ValueUtils.boundToRange(posX[i], getLeftBound(), getRightBound(rightBound));
        }
    }
}
