/*
 * Decides by exhaustive backtracking whether every widget can be placed without overlap. The free
 * area is a Region in cell units, starting as the full grid. predict tries each unplaced widget at
 * the top-left corner of each rectangle the region iterator yields. For each try it cuts the
 * widget out and recurses, then restores the area on failure. On success the widgets keep
 * mAlreadyPut set and hold their placed area in mRegion.
 */
package com.miui.home.launcher.compat;

import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.RegionIterator;

import java.util.ArrayList;

/**
 * Phone specific implement.
 */
public class LayoutPredictRuleOnPhone implements LayoutPredictRule {

    @Override
    public boolean predictWidgetCanBeAdded(ArrayList<Widget> widgets, int cellCountX,
            int cellCountY) {
        Region region = new Region(0, 0, cellCountX, cellCountY);
        return predict(region, widgets, 0);
    }

    private boolean predict(Region region, ArrayList<Widget> widgetList, int position) {
        // position counts placed widgets, so reaching the list size means all of them fit.
        if (position == widgetList.size()) {
            return true;
        }

        Rect subRegion = new Rect();
        for (int i = 0; i < widgetList.size(); i++) {
            Widget widget = widgetList.get(i);
            if (widget.mAlreadyPut) {
                continue;
            }
            // Marking before the recursion stops the deeper calls from placing the same widget
            // again.
            widget.mAlreadyPut = true;
            RegionIterator it = new RegionIterator(region);
            while (it.next(subRegion)) {
                if (subRegion.right - subRegion.left >= widget.mSpanX
                        && subRegion.bottom - subRegion.top >= widget.mSpanY) {
                    widget.mRegion.set(subRegion.left, subRegion.top,
                            subRegion.left + widget.mSpanX,
                            subRegion.top + widget.mSpanY);

                    region.op(widget.mRegion, Region.Op.DIFFERENCE);
                    if (predict(region, widgetList, position + 1)) {
                        return true;
                    }
                    // Union restores exactly the area just removed, leaving the region as it was
                    // before this try.
                    region.op(widget.mRegion, Region.Op.UNION);
                }
            }
            widget.mAlreadyPut = false;
        }
        return false;
    }
}
