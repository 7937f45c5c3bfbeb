/*
 * A drag target made of a cell pair and a stay type, where stay type 10 marks the position as
 * invalid.
 */
package com.miui.home.launcher.bean;

import java.util.Arrays;

public class DragPos {
    public int[] cellXY = new int[2];
    public int stayType = 10;

    public DragPos() {
        reset();
    }

    /**
     * Clears both cells to -1 and the type to 10, the same state a new instance starts in.
     */
    public void reset() {
        cellXY[1] = cellXY[0] = -1;
        stayType = 10;
    }

    /**
     * Only the stay type is checked, so a position with type 10 reads as invalid even if its cells
     * were set.
     */
    public boolean isInvalid() {
        return stayType == 10;
    }

    public void set(DragPos pos) {
        cellXY[0] = pos.cellXY[0];
        cellXY[1] = pos.cellXY[1];
        stayType = pos.stayType;
    }

    /**
     * Compares the values of both cells and the type, so two separate instances with the same
     * values are equal.
     */
    public boolean equal(DragPos pos) {
        return cellXY[0] == pos.cellXY[0] && cellXY[1] == pos.cellXY[1] && stayType == pos.stayType;
    }

    @Override
    public String toString() {
        return "DragPos{" +
                "cellXY=" + Arrays.toString(cellXY) +
                ", stayType=" + stayType +
                '}';
    }
}
