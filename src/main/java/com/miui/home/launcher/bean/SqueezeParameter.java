/*
 * Mutable state for a squeeze pass during a drag: what is dragged, where it came from, where it is
 * headed and how.
 */
package com.miui.home.launcher.bean;

public class SqueezeParameter {

    /**
     * Restores the idle values: -1 cells and spans, stay type 8, nothing dragged. A newly built
     * instance does not hold these values; it has 0 cells and a 0 stay type until reset is called.
     */
    public void reset() {
        isMultiDrag = false;

        isSpanMove = false;
        isMoveInScreen = false;
        targetCellX = -1;
        targetCellY = -1;
        originalCellX = -1;
        originalCellY = -1;
        spanX = -1;
        spanY = -1;
        stayType = 8;
        draggingNum = 0;
        isNoVacantMode = false;
    }

    public boolean isMultiDrag;

    public boolean isSpanMove;
    public boolean isMoveInScreen;
    public int targetCellX;
    public int targetCellY;
    public int originalCellX;
    public int originalCellY;
    public int spanX;
    public int spanY;
    public int stayType;
    public int draggingNum;
    public boolean isNoVacantMode;
}
