/*
 * Pad resize rules: spans pass through unchanged except in the case below, and a relayout is
 * requested only when the span differs from the minimum span.
 */
package com.miui.home.launcher.widget;

import android.util.Pair;

public class AppWidgetResizeHelperPad extends AppWidgetResizeHelper {

    public Pair<Integer, Integer> getMaxResizeFrameSpan(int spanX, int spanY, int minSpanX, int minSpanY, int windowingMode) {
        int columnSpan = spanX;
        int rowSpan = spanY;
        if (spanX == 4 && windowingMode == 1) {
            // For example, minSpanY 2 gives (4,2) and minSpanY 3 gives (2,3).
            columnSpan = minSpanY == 2 ? 4 : 2;
            rowSpan = minSpanY;
        }
        return new Pair<>(columnSpan, rowSpan);
    }

    public boolean needToRequestLayout(int minSpanX, int minSpanY, int spanX, int spanY) {
        return (minSpanX == spanX && minSpanY == spanY) ? false : true;
    }
}
