/*
 * A rectangle of grid cells, given by origin and span, over a shared grid of SqueezeInfo entries,
 * with ways to walk every entry inside it.
 */
package com.miui.home.launcher.bean;

import android.graphics.Rect;

import java.util.function.Consumer;
import java.util.function.Predicate;

public class DragAffectedArea {


    public int mCellX;
    public int mCellY;
    public int mSpanX;
    public int mSpanY;
    /**
     * Indexed as [column][row], that is [x][y], and never copied, so changes by others show here.
     * The area must lie within its bounds.
     */
    SqueezeInfo[][] mData;

    public DragAffectedArea(int cellX, int cellY, int spanX, int spanY, SqueezeInfo[][] data) {
        mCellX = cellX;
        mCellY = cellY;
        mSpanX = spanX;
        mSpanY = spanY;
        mData = data;
    }


    /**
     * Right and bottom edges are exclusive: cell (1,2) with span 2×1 gives Rect(1,2,3,3).
     */
    public Rect getCoveringRect() {
        return new Rect(mCellX, mCellY, mCellX + mSpanX, mCellY + mSpanY);
    }

    /**
     * Walks row by row, left to right. For the 2×1 area at (1,2) it visits mData[1][2] then
     * mData[2][2]. Entries can be the SPACE or MARK markers.
     */
    public void iterateAllViewsInArea(Consumer<SqueezeInfo> consumer) {
        for (int row = mCellY; row < mCellY + mSpanY; row++) {
            for (int col = mCellX; col < mCellX + mSpanX; col++) {
                consumer.accept(mData[col][row]);
            }
        }
    }

    /**
     * Same order, but stops and returns true at the first entry the predicate accepts; it returns
     * false if none match or the area is empty.
     */
    public boolean iterateAllViewsInAreaInterruptably(Predicate<SqueezeInfo> predicate) {
        for (int row = mCellY; row < mCellY + mSpanY; row++) {
            for (int col = mCellX; col < mCellX + mSpanX; col++) {
                if (predicate.test(mData[col][row])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The cell count of the area, for example 2×3 gives 6, whatever the cells hold.
     */
    public int getOccupyGrid() {
        return mSpanX * mSpanY;
    }
}
