/*
 * Sizes a pad widget as whole cells plus the gaps between them, and packs width into the upper 32
 * bits and height into the lower 32 bits of one long. The landscape flag is only logged.
 */
package com.miui.home.launcher.widget;

import android.util.Log;

import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.DeviceProfile;

public class MiuiWidgetSizeSpecPad implements MiuiWidgetSizeSpec {

    @Override
    public long getMiuiWidgetSizeSpec(DeviceProfile deviceProfile, int cellSpanX, int cellSpanY, boolean isLandscape) {
        // Example: cell width 200, spacing 20, span 2 gives 2×200+1×20=420.
        long width = (long) deviceProfile.getCellWidth() * cellSpanX + (long) (cellSpanX - 1) * DeviceConfig.getCellHorizontalSpacing();
        long height = (long) deviceProfile.getCellHeight() * cellSpanY + (long) (cellSpanY - 1) * DeviceConfig.getCellVerticalSpacing();

        Log.i("MiuiWidgetSizeSpecPad", "getMiuiWidgetSizeSpec(" + cellSpanX + ", " + cellSpanY + ", " + isLandscape + ") = (" + width + ", " + height + ")");

        return ((width << 32) | height);
    }
}
