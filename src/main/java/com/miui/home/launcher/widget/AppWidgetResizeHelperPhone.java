/*
 * Phone resize rules: the maximum span is the current span unchanged, and every resize check asks
 * for a relayout.
 */
package com.miui.home.launcher.widget;

import android.util.Pair;

public class AppWidgetResizeHelperPhone extends AppWidgetResizeHelper {
    public Pair<Integer, Integer> getMaxResizeFrameSpan(int spanX, int spanY, int minSpanX, int minSpanY, int windowingMode) {
        return new Pair<>(spanX, spanY);
    }

    public boolean needToRequestLayout(int minSpanX, int minSpanY, int spanX, int spanY) {
        return true;
    }
}
