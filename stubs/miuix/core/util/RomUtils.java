package miuix.core.util;

import android.text.TextUtils;

/** Stand-in for the miuix core utilities (not served): the OS flavour, from the system properties. */
public class RomUtils {
    /** The HyperOS major version, 0 on a system that is not HyperOS. */
    public static int getHyperOsVersion() {
        return SystemProperties.getInt("ro.mi.os.version.code", 0);
    }

    public static boolean isMiuiRom() {
        return !TextUtils.isEmpty(SystemProperties.get("ro.miui.ui.version.name", ""));
    }
}
