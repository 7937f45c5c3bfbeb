/*
 * One grid entry used in squeezing: its cell position, span, payload and kind. Two shared marker
 * instances fill empty or marked cells.
 */
package com.miui.home.launcher.bean;

public class SqueezeInfo {
    /**
     * Shared static markers with -1 cells and spans. Every user holds the same object, so they can
     * be told apart by reference, and changing their public fields affects every place they
     * appear. MARK carries its own unique data object, while SPACE carries null.
     */
    public static final SqueezeInfo SPACE = new SqueezeInfo(-1, -1, -1, -1, null, Type.SPACE);
    public static final SqueezeInfo MARK = new SqueezeInfo(-1, -1, -1, -1, new Object(), Type.MARK);

    public int cellX;
    public int cellY;
    public int spanX;
    public int spanY;
    public Object data;
    public Type type;
    /**
     * Not set by the constructor, so it starts at 0.
     */
    public long accessTag;


    public enum Type {
        SPECIAL_WIDGET,
        WIDGET,
        ICON,
        SPACE,
        MARK
    }

    public SqueezeInfo(int cellX, int cellY, int spanX, int spanY,
                       Object data, Type type) {
        this.cellX = cellX;
        this.cellY = cellY;
        this.spanX = spanX;
        this.spanY = spanY;

        this.data = data;
        this.type = type;
    }
}
