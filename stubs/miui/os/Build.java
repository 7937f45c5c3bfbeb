package miui.os;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemProperties;

import miui.util.HardwareInfo;

/**
 * Stand-in for the OS build flags: answers as a plain phone with no special feature unless a
 * system property on the device says otherwise.
 */
public class Build extends android.os.Build {

    /** True on a build whose system properties name an OS UI version. */
    public static final boolean IS_MIUI = !SystemProperties.get("ro.miui.ui.version.name", "").isEmpty();

    public static final boolean IS_INTERNATIONAL_BUILD =
            SystemProperties.get("ro.product.mod_device", "").contains("_global");
    public static final boolean IS_GLOBAL_BUILD = IS_INTERNATIONAL_BUILD;
    public static final boolean IS_TABLET =
            SystemProperties.get("ro.build.characteristics", "").contains("tablet");
    public static final boolean IS_CM_CUSTOMIZATION = "cm".equals(SystemProperties.get("ro.cust.test", ""));
    public static final boolean IS_DEMO_BUILD = SystemProperties.getBoolean("ro.miui.demo", false);
    public static final boolean IS_HONGMI = "redmi".equalsIgnoreCase(BRAND);
    public static final boolean IS_DEVELOPMENT_VERSION =
            "development".equals(SystemProperties.get("ro.miui.version.type", ""));
    public static final boolean IS_DEV_VERSION = IS_DEVELOPMENT_VERSION;
    public static final boolean IS_PRE_VERSION =
            "pre".equals(SystemProperties.get("ro.miui.version.type", ""));
    public static final boolean IS_STABLE_VERSION = !IS_DEVELOPMENT_VERSION && !IS_PRE_VERSION;
    public static final boolean IS_MIUI_LITE_VERSION = SystemProperties.getBoolean("ro.miui.lite", false);
    /** Physical memory in whole gigabytes, rounded up; 0 when it can't be read. */
    public static final int TOTAL_RAM =
            (int) ((HardwareInfo.getTotalPhysicalMemory() + (1L << 30) - 1) >> 30);

    /** The device's region code, "CN" when no region property is set. */
    public static String getRegion() {
        return SystemProperties.get("ro.miui.region", "CN");
    }

    public static boolean hasCameraFlash(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }
}
