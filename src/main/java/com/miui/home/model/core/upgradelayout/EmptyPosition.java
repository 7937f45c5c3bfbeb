/*
 * Records one grid cell left empty: its column, row and screen id.
 */
package com.miui.home.model.core.upgradelayout;

public class EmptyPosition {
    public int mCellX;
    public int mCellY;
    public long mScreen;

    public EmptyPosition(int cellX, int cellY, long screenId) {
        this.mCellX = cellX;
        this.mCellY = cellY;
        this.mScreen = screenId;
    }
}
