package android.app;

import android.os.SystemProperties;

/** Stand-in for the OS theme helper: reads the system's optimization switch. */
public class MiuiThemeHelper {

    /** Whether the OS optimizations are on; the developer setting keeps them on unless turned off. */
    public static boolean isMiuiOptimizationEnabled() {
        return SystemProperties.getBoolean("persist.sys.miui_optimization", true);
    }
}
