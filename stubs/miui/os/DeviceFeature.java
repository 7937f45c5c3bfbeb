package miui.os;

import miui.util.FeatureParser;

/** Stand-in for the OS's device feature flags: each one is read from the device's feature list. */
public class DeviceFeature {
    public static final boolean SUPPORT_PARENTAL_CONTROL =
            FeatureParser.getBoolean("support_parental_control", false);
    public static final boolean SUPPORT_LOW_LATENCY =
            FeatureParser.getBoolean("support_low_latency", false);
    public static final boolean SCROLLER_OPTIMIZATION_SUPPORT =
            FeatureParser.getBoolean("support_scroller_optimization", false);

    private DeviceFeature() {
    }
}
