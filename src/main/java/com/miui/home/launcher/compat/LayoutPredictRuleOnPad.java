/*
 * Estimates fit on a tablet without placing anything. It sorts widgets by span, then rejects the
 * set when there are more than two 4x2 widgets, when their total cell area exceeds the grid, or
 * when an estimated row count exceeds 6. The input list is emptied by this call. Any span outside
 * the five listed sizes throws IllegalStateException.
 */
package com.miui.home.launcher.compat;

import java.util.ArrayList;

/**
 * Pad specific implement.
 */
public class LayoutPredictRuleOnPad implements LayoutPredictRule {

    @Override
    public boolean predictWidgetCanBeAdded(ArrayList<Widget> widgets, int cellCountX,
            int cellCountY) {
        if (widgets == null || widgets.isEmpty()) return true;

        ArrayList<Widget> bigWidgets = new ArrayList<Widget>();
        ArrayList<Widget> halfBigWidgets = new ArrayList<Widget>();
        ArrayList<Widget> mediumWidgets = new ArrayList<Widget>();
        ArrayList<Widget> halfMediumWidgets = new ArrayList<Widget>();
        ArrayList<Widget> smallWidgets = new ArrayList<Widget>();

        while (!widgets.isEmpty()) {
            Widget w = widgets.remove(0);
            if (w.mSpanX == 4 && w.mSpanY == 2) {

                bigWidgets.add(w);
            } else if (w.mSpanX == 2 && w.mSpanY == 2) {
                halfBigWidgets.add(w);
            } else if (w.mSpanX == 2 && w.mSpanY == 1) {
                mediumWidgets.add(w);
            } else if (w.mSpanX == 1 && w.mSpanY == 2) {
                halfMediumWidgets.add(w);
            } else if (w.mSpanX == 1 && w.mSpanY == 1) {
                smallWidgets.add(w);
            } else {
                throw new IllegalStateException("Invalid widget size = (" + w.mSpanX + "," + w.mSpanY + ")");
            }
        }

        if (bigWidgets.size() > 2) {
            return false;
        }
        // Area check: the weights 8, 4, 2, 2 and 1 are each bucket's span area in cells.
        if (bigWidgets.size() * 8 + halfBigWidgets.size() * 4 + mediumWidgets.size() * 2 + halfMediumWidgets.size() * 2 + smallWidgets.size() > cellCountX * cellCountY) {
            return false;
        }
        // Rows needed: 4x2 widgets take two rows each, 2x2 take one each, and 2x1 or 1x2 widgets
        // pair up two per row with any odd one taking a row; single-cell widgets are not counted.
        // Example: one 4x2, one 2x2, three 2x1 gives 2+1+1+1 = 5, which passes.
        int estimateRow = bigWidgets.size() * 2 + halfBigWidgets.size()
                + mediumWidgets.size() / 2 + mediumWidgets.size() % 2
                + halfMediumWidgets.size() / 2 + halfMediumWidgets.size() % 2;
        if (estimateRow > 6) {
            return false;
        }
        return true;
    }
}
