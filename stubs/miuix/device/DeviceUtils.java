package miuix.device;

import android.content.Context;
import android.content.res.Configuration;

import miuix.core.util.SystemProperties;

/**
 * Stand-in for the miuix device library (not served): device class and form factor from the
 * platform's own values. This platform publishes no performance rating, so every level reads
 * -1 (unknown), which callers treat as "no level".
 */
public class DeviceUtils {
    public static final int DEV_STANDARD_VERSION = 1;
    public static final int TYPE_CPU = 1;
    public static final int TYPE_GPU = 2;
    public static final int LEVEL_UNKNOWN = -1;

    private static Context sAppContext;

    /** Remembers the application context for later queries. */
    public static void initPerf(Context context) {
        sAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static int getComputilityLevel() {
        return LEVEL_UNKNOWN;
    }

    public static int getComputilityVersion() {
        return LEVEL_UNKNOWN;
    }

    public static int getDeviceLevel() {
        return LEVEL_UNKNOWN;
    }

    public static int getDeviceLevel(int version, int type) {
        return LEVEL_UNKNOWN;
    }

    /** A device that the platform marks as low on memory. */
    public static boolean isMiuiLiteV2() {
        return SystemProperties.getBoolean("ro.config.low_ram", false);
    }

    /** A mid-range device; with no rating published, none is. */
    public static boolean isMiuiMiddle() {
        return getDeviceLevel() == 1;
    }

    public static boolean isTablet(Context context) {
        return SystemProperties.get("ro.build.characteristics", "").contains("tablet");
    }

    public static boolean isFoldDevice() {
        return SystemProperties.getInt("persist.sys.muiltdisplay_type", 0) == 2;
    }

    /** Whether a foldable is showing on its large inner screen. */
    public static boolean isInternalScreen(Context context) {
        Configuration config = context.getResources().getConfiguration();
        return isFoldDevice() && config.smallestScreenWidthDp >= 600;
    }
}
