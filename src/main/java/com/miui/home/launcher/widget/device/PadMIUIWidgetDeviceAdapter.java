/*
 * Pad variant of the large-screen adapter: it adds an isLargeScreenMode extra and attaches the
 * preview layer after the base edit-mode entry.
 */
package com.miui.home.launcher.widget.device;

import android.content.Intent;
import android.view.View;

class PadMIUIWidgetDeviceAdapter extends LargeScreenMIUIWidgetDeviceAdapter {
    /**
     * The public no-argument constructor allows creation through Class.newInstance.
     */
    public PadMIUIWidgetDeviceAdapter() {
    }

    @Override
    protected void enterEditModeIndeed(View widgetView, Intent intent, int side) {
        super.enterEditModeIndeed(widgetView, intent, side);
        intent.putExtra("isLargeScreenMode", true);
        attachPreviewLayer(true);
    }
}
