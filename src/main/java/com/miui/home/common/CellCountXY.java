package com.miui.home.common;

/**
 * A grid size (columns x, rows y) with the layout type it belongs to.
 */
public class CellCountXY {
    public int x;
    public int y;
    public int type;

    public CellCountXY(int x, int y, int type) {
        this.x = x;
        this.y = y;
        this.type = type;
    }

    /** The grid size as the settings show it, e.g. "4×6". */
    public static String getScreenCellConfigUiDisplay(int x, int y) {
        return x + "×" + y;
    }
}
