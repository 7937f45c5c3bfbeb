package com.miui.home.launcher.bean;

/**
 * Position and size of one desktop item while a layout is rearranged for a new grid.
 */
public class RearrangementInfo {
    public int id;
    public int cellX;
    public int cellY;
    public int spanX;
    public int spanY;
    public int screenId;

    @Override
    public String toString() {
        return "RearrangementInfo{id=" + id + ", screen=" + screenId + ", cell=" + cellX + "," + cellY
                + ", span=" + spanX + "x" + spanY + "}";
    }
}
