/*
 * Pass-through size spec: configured spans are used as display spans, every span is available,
 * padding is empty and the packed size spec is 0.
 */
package com.miui.home.launcher.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.Pair;

import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.common.Utilities;

public class MiuiWidgetSizeWithPadding implements MiuiWidgetSizeSpec {
    public Rect getMiuiWidgetDefaultPadding(Context context) {
        return new Rect(0, 0, 0, 0);
    }

    public Pair<Integer, Integer> mapFromResSizeToDisplaySize(int configSpanX, int configSpanY, boolean isMIUIWidget) {
        return new Pair<>(configSpanX, configSpanY);
    }

    public int mapFromPxToSpanX(int sizeInPx, boolean isMIUIWidget) {
        // Uses the same slack rule as the full-grid version, but the column cap applies to every
        // widget regardless of isMIUIWidget; the row variant below caps at the row count.
        return Math.min(1 + (sizeInPx + Utilities.getDipPixelSize(1.0F)) / DeviceConfig.getWidgetCellDefaultWidth(), DeviceConfig.getCellCountX());
    }

    public int mapFromPxToSpanY(int sizeInPx, boolean isMIUIWidget) {
        return Math.min(1 + (sizeInPx + Utilities.getDipPixelSize(1.0F)) / DeviceConfig.getWidgetCellDefaultHeight(), DeviceConfig.getCellCountY());
    }

    public long getMiuiWidgetSizeSpec(int spanX, int spanY, boolean isMIUIWidget) {
        return 0;
    }

    public boolean isTheSpanXYAvailable(int spanX, int spanY) {
        return true;
    }
}
