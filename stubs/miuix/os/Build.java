package miuix.os;

import android.os.SystemProperties;

/** Stand-in for the miuix build flags (not served): a plain domestic release build unless system properties say otherwise. */
public class Build extends android.os.Build {
    public static final boolean IS_INTERNATIONAL_BUILD =
            SystemProperties.get("ro.product.mod_device", "").contains("_global");
    public static final boolean IS_DEBUGGABLE = SystemProperties.getInt("ro.debuggable", 0) == 1;
}
