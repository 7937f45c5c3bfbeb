package com.miui.home.recents.util;

/**
 * Holds edge positions as a bit set: setPosition adds bits and clearPosition removes them.
 */
public class RelativePosition{
    private int mPosition;

    public void setPosition(int position) {
        mPosition = mPosition | position;
    }

    public void clearPosition(int position) {
        mPosition = mPosition & ~position;
    }

    public void resetPosition() {
        mPosition = 0;
    }

    public boolean isContainPosition(int position) {
        // This is true if any of the given bits is set, while isPosition needs all of them;
        // isPosition(0) is therefore always true.
        return (mPosition & position) != 0;
    }

    public boolean isPosition(int position) {
        return (mPosition & position) == position;
    }

    @Override
    public String toString() {
        String horPos = "null";
        String verPos = "null";

        // bits: 1 left, 2 top, 4 right, 8 bottom; 10 (top|bottom) is center vertical
        if (isPosition(1)) {
            horPos = "left";
        } else if (isPosition(4)) {
            horPos = "right";
        }

        // The combined value must be tested before the single top and bottom bits, because
        // isPosition(2) would also match when both are set. Likewise, when both left and right are
        // set, left wins.
        if (isPosition(10)) {
            verPos = "center_vertical";
        } else if (isPosition(2)) {
            verPos = "top";
        } else if (isPosition(8)) {
            verPos = "bottom";
        }
        return "["+ horPos + "|" + verPos + "]";
    }
}
