/*
 * Reports removed widgets to OneTrack as a "delete_illegal_widget" event, sending the given names
 * under "widgetComponent" together with a constant tip value.
 */
package com.miui.home.model.core;

import com.miui.home.common.utils.OneTrackInterfaceUtils;

import java.util.HashMap;
import java.util.Map;

public class LauncherModelAnalyticalDataCollector {

    public static void trackDeleteWidgets(String deleteWidgetNames) {
        Map<String, Object> params = new HashMap<>();
        params.put("tip", "603.0.0.0.45287");
        params.put("widgetComponent", deleteWidgetNames);
        OneTrackInterfaceUtils.trackMiuiWidgetEvent("delete_illegal_widget", params);
    }
}
