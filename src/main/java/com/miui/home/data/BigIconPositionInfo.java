package com.miui.home.data;

/**
 * The new place of an app icon whose size changes, with the icon type it changes to.
 */
public class BigIconPositionInfo extends ItemPositionInfo {
    private final int mIconType;

    public BigIconPositionInfo(int cellX, int cellY, int spanX, int spanY, long screenId, int itemType, int iconType) {
        super(cellX, cellY, spanX, spanY, screenId, itemType);
        mIconType = iconType;
    }

    public int getIconType() {
        return mIconType;
    }
}
