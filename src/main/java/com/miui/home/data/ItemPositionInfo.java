/*
 * Holds one grid position as plain mutable state, and BigIconPositionInfo extends it to add an
 * icon type. Cell and screen have setters so a position can be moved, while span and item type are
 * fixed once the object is built.
 */
package com.miui.home.data;

/**
 * A place on the grid for an item: cell, span, screen and the item type it takes there.
 */
public class ItemPositionInfo {
    private int mCellX;
    private int mCellY;
    private int mSpanX;
    private int mSpanY;
    private long mScreenId;
    private int mItemType;

    public ItemPositionInfo(int cellX, int cellY, int spanX, int spanY, long screenId, int itemType) {
        mCellX = cellX;
        mCellY = cellY;
        mSpanX = spanX;
        mSpanY = spanY;
        mScreenId = screenId;
        mItemType = itemType;
    }

    public int getCellX() {
        return mCellX;
    }

    /**
     * Only cell and screen can be changed after construction; span and item type have no setters.
     */
    public void setCellX(int cellX) {
        mCellX = cellX;
    }

    public int getCellY() {
        return mCellY;
    }

    public void setCellY(int cellY) {
        mCellY = cellY;
    }

    public int getSpanX() {
        return mSpanX;
    }

    public int getSpanY() {
        return mSpanY;
    }

    public long getScreenId() {
        return mScreenId;
    }

    public void setScreenId(long screenId) {
        mScreenId = screenId;
    }

    public int getItemType() {
        return mItemType;
    }

    @Override
    public String toString() {
        // For cell 2,3, span 1x1, screen 5 and type 0 this gives ItemPositionInfo(cell=2,3
        // span=1x1 screen=5 type=0).
        return "ItemPositionInfo(cell=" + mCellX + "," + mCellY + " span=" + mSpanX + "x" + mSpanY
                + " screen=" + mScreenId + " type=" + mItemType + ")";
    }
}
