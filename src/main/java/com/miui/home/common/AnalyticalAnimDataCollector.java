package com.miui.home.common;

import com.miui.home.common.utils.OneTrackInterfaceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the user's animation settings to the usage statistics.
 */
public class AnalyticalAnimDataCollector {
    public static void trackAnimationRate(int animationRate) {
        Map<String, Object> params = new HashMap<>();
        params.put("animation_rate", animationRate);
        OneTrackInterfaceUtils.trackEvent("animation_rate_changed", params);
    }
}
