package com.miui.home.safemode;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen measures of the safe-mode app grid: column count, cell width and the space between
 * columns, worked out from the current window width.
 */
public class DeviceInfo {
    private static final int SMALL_COLUMN_COUNT = 4;
    private static final int LARGE_COLUMN_COUNT = 6;
    private static final int APP_ITEM_WIDTH_DP = 80;

    private static int sScreenWidth;
    private static int sColumnCount = SMALL_COLUMN_COUNT;
    private static int sAppItemWidth;

    /** Reads the window width and picks the grid for a large or a small layout. */
    public static void updateScreenSize(Context context, boolean largeScale) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        sScreenWidth = metrics.widthPixels;
        sColumnCount = largeScale ? LARGE_COLUMN_COUNT : SMALL_COLUMN_COUNT;
        sAppItemWidth = Math.round(APP_ITEM_WIDTH_DP * metrics.density);
    }

    public static int getColumnCount() {
        return sColumnCount;
    }

    public static int getAppItemWidth() {
        return sAppItemWidth;
    }

    /** The space left between two columns once the side margins and the cells are taken. */
    public static int getColumnDividerWidth(int listViewMargin) {
        int free = sScreenWidth - 2 * listViewMargin - sColumnCount * sAppItemWidth;
        return sColumnCount > 1 ? Math.max(0, free / (sColumnCount - 1)) : 0;
    }
}
