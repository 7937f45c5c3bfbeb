package com.miui.home.launcher.shortcuts;

/**
 * Where a shortcut menu goes: its translation, and on which sides of the menu the dragged icon
 * lies (a mask of the side flags: 1 left, 2 top, 4 right, 8 bottom).
 */
public class ShortcutMenuPositionInfo {
    private int mTransX;
    private int mTransY;
    private int mDragViewRelativeToMenuPosition;

    public int getTransX() {
        return mTransX;
    }

    public void setTransX(int transX) {
        mTransX = transX;
    }

    public int getTransY() {
        return mTransY;
    }

    public void setTransY(int transY) {
        mTransY = transY;
    }

    /** Adds a side flag to the mask. */
    public void setDragViewRelativeToMenuPosition(int position) {
        mDragViewRelativeToMenuPosition |= position;
    }

    public boolean isDragViewAtMenuPosition(int position) {
        return (mDragViewRelativeToMenuPosition & position) != 0;
    }
}
