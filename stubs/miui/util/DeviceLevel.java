package miui.util;

import android.os.Process;

/** Stand-in for the OS's device tier: memory size in GB and the lite-build level (0 on a full build). */
public class DeviceLevel {
    public static final int TOTAL_RAM = (int) Math.ceil(Process.getTotalMemory() / (1024.0 * 1024 * 1024));
    public static final int RAM = TOTAL_RAM;
    public static final boolean IS_MIUI_LITE_VERSION = getMiuiLiteVersion() != 0;

    private DeviceLevel() {
    }

    /** The lite-build level that the build declares; 0 for a full build. */
    public static int getMiuiLiteVersion() {
        return FeatureParser.getInteger("miui_lite_version", 0);
    }
}
