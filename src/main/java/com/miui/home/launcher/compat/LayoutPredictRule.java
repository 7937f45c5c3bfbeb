/*
 * Checks whether a set of widgets can fit on a grid of the given size. Each Widget holds its span,
 * and the phone rule also stores a placement flag and placed region on it.
 */
package com.miui.home.launcher.compat;

import android.graphics.Region;

import java.util.ArrayList;

public interface LayoutPredictRule {
    boolean predictWidgetCanBeAdded(ArrayList<Widget> widgets, int cellCountX, int cellCountY);

    class Widget {
        public boolean mAlreadyPut;
        Region mRegion = new Region();
        public int mSpanX;
        public int mSpanY;

        public Widget(int spanX, int spanY) {
            mSpanX = spanX;
            mSpanY = spanY;
        }
    }
}
