package miui.telephony;

import android.os.SystemProperties;

/** Stand-in for the OS telephony manager's customization checks: read from system properties. */
public class TelephonyManager {
    /** The operator customization region of the build, empty when none. */
    public static final String CUSTOMIZED_REGION = SystemProperties.get("ro.miui.customized.region", "");

    public static boolean isCustForJpKd() {
        return "jp_kd".equals(CUSTOMIZED_REGION);
    }

    public static boolean isCustForJpSb() {
        return "jp_sb".equals(CUSTOMIZED_REGION);
    }

    /** Whether an operator-customized build runs with a single SIM configuration. */
    public static boolean isCustSingleSimDevice() {
        return !CUSTOMIZED_REGION.isEmpty()
                && "ssss".equals(SystemProperties.get("persist.radio.multisim.config", ""));
    }
}
