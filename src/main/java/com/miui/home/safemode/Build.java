package com.miui.home.safemode;

/**
 * What kind of system the safe mode runs on, read from system properties.
 */
public class Build {
    /** Builds for markets outside mainland China name their device with a "_global" suffix. */
    public static final boolean IS_INTERNATIONAL_BUILD =
            SystemProperties.getString("ro.product.mod_device", "").contains("_global");

    public static final boolean IS_TABLET =
            SystemProperties.getString("ro.build.characteristics", "").contains("tablet");
}
