package android.view.animation;

import android.content.Context;

import miui.util.FeatureParser;

/** Stand-in for the OS per-model display scale: the device feature "sku_scale", when the device names one. */
class SkuScale {
    private static final String FEATURE = "sku_scale";

    static boolean hasSkuScale() {
        return FeatureParser.getFloat(FEATURE, 0f) > 0f;
    }

    static double getSkuScale(Context context) {
        return FeatureParser.getFloat(FEATURE, 1f);
    }
}
