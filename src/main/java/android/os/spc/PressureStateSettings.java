/*
 * Reads the system-pressure-control settings from system properties once, when the class is first
 * loaded, with a default for each. The final fields keep those startup values, while the non-final
 * ones can be reassigned at runtime by other code.
 */
package android.os.spc;

import android.os.SystemProperties;

/**
 * Global config settings variables for system pressure control.
 * @hide
 */
public class PressureStateSettings {

    /**
     * Off unless debug.sys.spc is set true; PSIMonitorSetting.DEBUG copies it.
     */
    public static final boolean DEBUG_ALL =
            SystemProperties.getBoolean("debug.sys.spc", false);
    public final static String TAG = "SystemPressureControl";

    /**
     * The property is in seconds: the default 5 becomes 5 * 1000 * 1000 * 1000 = 5,000,000,000 ns,
     * with the last factor a long literal.
     */
    public final static long MEM_PRESSURE_WINDOW_NS =
            SystemProperties.getInt("persist.sys.spc.window", 5) * 1000 * 1000 * 1000L; //ns

    private final static String PROPERTY_PREFIX = "persist.sys.spc.";

    public static boolean PROCESS_CLEANER_ENABLED =
            SystemProperties.getBoolean(PROPERTY_PREFIX + "enabled", false);
    /**
     * Default 51200 KB, that is 50 MB.
     */
    public static long PROC_CLEAN_PSS_KB =
            SystemProperties.getLong(PROPERTY_PREFIX + "cleanpss", 51200L);
    public static long PROC_CLEAN_MIN_INTERVAL_MS =
            SystemProperties.getLong(PROPERTY_PREFIX + "min.interval", 200L);

    /**
     * Default 2621440 KB, that is 2.5 GB; the exception limit below defaults to 3145728 KB, 3 GB.
     */
    public static long PROC_COMMON_USED_PSS_LIMIT_KB =
            SystemProperties.getLong(PROPERTY_PREFIX + "memthreshold.app.common_used", 2621440L);
    public static long PROC_COMMON_USED_SWAPPSS_LIMIT_KB =
            SystemProperties.getLong(PROPERTY_PREFIX + "memthreshold.app.swappss.compact", 30720L);
    public static long PROC_MEM_EXCEPTION_PSS_LIMIT_KB =
            SystemProperties.getLong(PROPERTY_PREFIX + "memthreshold.app.common_used", 3145728L);
    public static final boolean PROC_CPU_EXCEPTION_ENABLE =
            SystemProperties.getBoolean(PROPERTY_PREFIX + "cpuexception.enable", true);
    public static final int PROC_CPU_EXCEPTION_THRESHOLD =
            SystemProperties.getInt(PROPERTY_PREFIX + "cpuexception.threshold", 80);
    public static final boolean ONLY_KILL_ONE_PKG =
            SystemProperties.getBoolean(PROPERTY_PREFIX + "only_kill_one_pkg", true);
    public static final String WHITE_LIST_PKG =
            SystemProperties.get(PROPERTY_PREFIX + "whitepkg",
            "com.phonetest.application");

    /**
     * Fixed at 5000 rather than read from a property.
     */
    public static final long CAMERA_FG_INTERCEPT_PROC_RESTART_TIMEOUT = 5000L;
    public static final boolean PROCESS_RESTART_INTERCEPT_ENABLE =
            SystemProperties.getBoolean(PROPERTY_PREFIX + "proc_restart_enable", false);

    public static final int SCREEN_OFF_PROCESS_ACTIVE_THRESHOLD =
            SystemProperties.getInt(PROPERTY_PREFIX + "active_threshold", 6);
    public static final int SCREEN_OFF_PROCESS_ACTIVE_MIX_THRESHOLD =
            SystemProperties.getInt(PROPERTY_PREFIX + "active_mix_threshold", 2);

    public static final int PREVIOUS_PROTECT_CRITICAL_COUNT =
            SystemProperties.getInt(PROPERTY_PREFIX + "protect.critical.count", 1);

    public static final boolean PROCESS_TRACKER_ENABLE =
            SystemProperties.getBoolean(PROPERTY_PREFIX + "process.tracker.enable", false);
    public static long PKG_REGULAR_CHECK_INTERVAL =
            SystemProperties.getLong(PROPERTY_PREFIX + "pkg.regular.check.interval", -1L);
}
