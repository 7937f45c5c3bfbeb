/*
 * Computes the pixel frame a widget may be resized within, from a packed size spec whose high 32
 * bits hold an extra width and whose low 32 bits hold an extra height; subclasses decide the span
 * limits and whether a relayout is needed.
 */
package com.miui.home.launcher.widget;

import android.graphics.Rect;
import android.util.Pair;

import com.miui.home.launcher.DeviceConfig;

public abstract class AppWidgetResizeHelper {

    public Pair<Integer, Integer> getMinResizeFrame(int spanX, int spanY, int cellSize, Rect padding) {
        long xyPackScale = DeviceConfig.getMiuiWidgetSizeSpec(spanX, spanY, false);
        // Example: spec 100<<32|50, cellSize 80 and zero padding give width 160+100=260; the int
        // cast on the height drops the high word, giving 160+50=210.
        int frameWidth = (int) (2 * cellSize + (xyPackScale >> 32) - padding.left - padding.right);
        int frameHeight = (int) (2 * cellSize + xyPackScale - padding.top - padding.bottom);
        return new Pair<>(frameWidth, frameHeight);
    }

    public Pair<Integer, Integer> getMaxResizeFrame(int spanX, int spanY, int cellSize, Rect padding) {
        long xyPackScale = DeviceConfig.getMiuiWidgetSizeSpec(spanX, spanY, false);
        int frameWidth = (int) (2 * cellSize + (xyPackScale >> 32) - padding.left - padding.right);
        int frameHeight = (int) (2 * cellSize + xyPackScale - padding.top - padding.bottom);
        return new Pair<>(frameWidth, frameHeight);
    }

    public abstract Pair<Integer, Integer> getMaxResizeFrameSpan(int spanX, int spanY, int minSpanX, int minSpanY, int windowingMode);

    public abstract boolean needToRequestLayout(int minSpanX, int minSpanY, int spanX, int spanY);
}
