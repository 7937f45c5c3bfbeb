/*
 * Returns a new MiuiWidgetSizeFullGrid on pads and a new MiuiWidgetSizeWithPadding otherwise, on
 * each call.
 */
package com.miui.home.launcher.widget;

import com.miui.home.launcher.common.Utilities;

public class MiuiWidgetSizeSpecFactory {
    public static MiuiWidgetSizeSpec getWidgetSpec() {
        MiuiWidgetSizeSpec instance = !Utilities.isPadDevice() ? new MiuiWidgetSizeWithPadding() : new MiuiWidgetSizeFullGrid();
        return instance;
    }
}
