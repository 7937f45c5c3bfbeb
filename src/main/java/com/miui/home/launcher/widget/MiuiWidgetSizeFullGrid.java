/*
 * Maps widget sizes onto the active grid for the full-grid layout. Configured spans become display
 * spans through a fixed table for MIUI widgets, or through a clamping rule otherwise. Pixel sizes
 * are converted to spans, and per-span widget sizes from the active GridConfig are packed into one
 * long. The same table decides which display spans count as available.
 */
package com.miui.home.launcher.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.util.Pair;

import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.grid.GridConfig;
import com.miui.home.launcher.grid.GridController;

import java.util.HashMap;

public class MiuiWidgetSizeFullGrid implements MiuiWidgetSizeSpec {
    private static final String TAG = "MiuiWidgetSizeFullGrid";
    // (Pair<configSpanX, configSpanY>, Pair<displaySpanX, displaySpanY>)
    protected HashMap<Pair<Integer, Integer>, Pair<Integer, Integer>> MIUI_WIDGET_SIZE_MAP = new HashMap<Pair<Integer, Integer>, Pair<Integer, Integer>>() {
        {
            // Keys are configured spans and values are display spans; lookups rely on Pair
            // comparing its members by value.
            put(new Pair(2, 2), new Pair(1, 1));
            put(new Pair(4, 2), new Pair(2, 1));
            put(new Pair(4, 4), new Pair(2, 2));
            put(new Pair(1, 2), new Pair(1, 2));
            put(new Pair(2, 1), new Pair(2, 1));
            put(new Pair(2, 3), new Pair(1, 2));
            put(new Pair(8, 4), new Pair(4, 2));
        }
    };

    public long getMiuiWidgetSizeSpec(int spanX, int spanY, boolean isMIUIWidget) {
        GridConfig config = GridController.getInstance().getActiveGridConfigNormal();
        long cellScaleX = config.getWidgetSize(spanX);
        long cellScaleY = config.getWidgetSize(spanY);

        Log.i(TAG, "getMiuiWidgetSizeSpec(" + spanX +
                ", " + spanY +
                ", " + isMIUIWidget +
                ") = (" + cellScaleX +
                ", " + cellScaleY + ")");
        // Width goes in the high 32 bits and height in the low 32; the OR keeps both only while
        // cellScaleY is non-negative and fits in 32 bits.
        return cellScaleX << 32 | cellScaleY;
    }

    public Rect getMiuiWidgetDefaultPadding(Context context) {
        return new Rect(0, 0, 0, 0);
    }

    public Pair<Integer, Integer> mapFromResSizeToDisplaySize(int configSpanX, int configSpanY, boolean isMIUIWidget) {
        Log.d(TAG, " configSpanX = " + configSpanX + " configSpanY = " + configSpanY + " isMIUIWidget = " + isMIUIWidget);

        Pair<Integer, Integer> targetPair = isMIUIWidget ? MIUI_WIDGET_SIZE_MAP.get(new Pair(configSpanX, configSpanY)) : null;
        if (targetPair == null) {
            // The fallback clamps height to 2 and width to 2 or 4, e.g. (5,3) becomes (4,2), (5,1)
            // becomes (2,1) and (3,2) becomes (2,2).
            if (configSpanY > 2) {
                configSpanY = 2;
            }
            if (configSpanX > 3 && configSpanY == 1) {
                configSpanX = 2;
            } else if (configSpanX > 3) {
                configSpanX = 4;
            } else if (configSpanX == 3) {
                configSpanX = 2;
            }
            targetPair = new Pair<>(configSpanX, configSpanY);
        }

        Log.d(TAG, " configSpanX = " + configSpanX + " configSpanY = " + configSpanY + "displayX = " + targetPair.first + " displayY = " + targetPair.second);
        return targetPair;
    }

    public int mapFromPxToSpanX(int sizeInPx, boolean isMIUIWidget) {
        // One dp of slack is added before dividing, e.g. 350px with a 200px cell and 1dp=3px gives
        // 1+353/200=2; only non-MIUI widgets are capped at the column count.
        int spanX = 1 + (sizeInPx + Utilities.getDipPixelSize(1.0F)) / DeviceConfig.getWidgetCellDefaultWidth();
        return isMIUIWidget ? spanX : Math.min(spanX, DeviceConfig.getCellCountX());
    }

    public int mapFromPxToSpanY(int sizeInPx, boolean isMIUIWidget) {
        int spanY = 1 + (sizeInPx + Utilities.getDipPixelSize(1.0F)) / DeviceConfig.getWidgetCellDefaultHeight();
        return isMIUIWidget ? spanY : Math.min(spanY, DeviceConfig.getCellCountY());
    }

    public boolean isTheSpanXYAvailable(int spanX, int spanY) {
        // Matches against the table's display spans, not its keys, so (1,1) is available but (3,1)
        // is not.
        return MIUI_WIDGET_SIZE_MAP.entrySet()
                .stream()
                .filter(entry -> entry.getValue().first == spanX && entry.getValue().second == spanY)
                .findFirst()
                .orElse(null) != null;
    }
}
