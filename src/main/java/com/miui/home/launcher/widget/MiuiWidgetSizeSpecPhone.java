/*
 * Derives a phone widget's size from icon size, cell size and cell spacing, and packs width high
 * and height low into one long, as the pad version does.
 */
package com.miui.home.launcher.widget;

import android.util.Log;

import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.DeviceProfile;
import com.miui.home.launcher.common.LauncherIconSizeProvider;

public class MiuiWidgetSizeSpecPhone implements MiuiWidgetSizeSpec {

    @Override
    public long getMiuiWidgetSizeSpec(DeviceProfile deviceProfile, int cellSpanX, int cellSpanY, boolean isLandscape) {
        LauncherIconSizeProvider iconSizeProvider = LauncherIconSizeProvider.getInstance();

        int cellWidthWithSpacing = deviceProfile.getCellWidth() + DeviceConfig.getCellHorizontalSpacing();
        int cellHeightWithSpacing = deviceProfile.getCellHeight() + DeviceConfig.getCellVerticalSpacing();

        // Landscape height is the icon height plus one full cell pitch per extra row; the top
        // padding is added below.
        long height = iconSizeProvider.getLauncherIconHeight() + (cellSpanY - 1) * cellHeightWithSpacing;
        if (cellSpanY == 1 && cellSpanX != 1) {
            height = iconSizeProvider.getLauncherIconHeight();
        }
        height += DeviceConfig.getMiuiWidgetPaddingTop();

        int defaultSpanYIconHeight = deviceProfile.getCellHeight() + DeviceConfig.getCellVerticalSpacing() + iconSizeProvider.getLauncherIconHeight();
        int halfIconHeight = cellWidthWithSpacing * 2 - defaultSpanYIconHeight;
        // Example: cell 200×240, spacings 20 and 30, icon 150×150: width pitch 220, halfIconHeight
        // 440−420=20, so 220−150−20=50, which is then capped to 42.
        int realHalfIconWidth = cellWidthWithSpacing - iconSizeProvider.getLauncherIconWidth() - Math.max(0, halfIconHeight);
        // 补偿宽度不超过单元格与图标间隙的60%
        float maxHalfIconWidth = (cellWidthWithSpacing - iconSizeProvider.getLauncherIconWidth()) * 0.6f;
        if (realHalfIconWidth > maxHalfIconWidth) {
            realHalfIconWidth = (int) maxHalfIconWidth;
        }
        // Width spans cellSpanX pitches, drops the gap after the last icon and adds the
        // compensation; the example with span 2 gives 440−70+42=412.
        long width = cellSpanX * cellWidthWithSpacing - (cellWidthWithSpacing - iconSizeProvider.getLauncherIconWidth()) + realHalfIconWidth;
        if (!isLandscape) {
            // Portrait replaces the landscape height: span rows of pitch minus twice the top
            // padding, e.g. 2×270−2×10=520.
            height = cellHeightWithSpacing * cellSpanY - DeviceConfig.getMiuiWidgetPaddingTop() * 2;
        }

        Log.i("MiuiWidgetSizeSpecPhone", "getMiuiWidgetSizeSpec(" + cellSpanX + ", " + cellSpanY + ", " + isLandscape + ") = (" + width + ", " + height + ")");

        return ((width << 32) | height);
    }
}
