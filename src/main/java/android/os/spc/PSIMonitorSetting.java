/*
 * Describes each pressure-stall monitor: which /proc/pressure node it watches, whether it tracks
 * some or full stalls, and its threshold and window in milliseconds. generateMonitorCommand turns
 * these into a kernel trigger string. Static lookups map an id to a type or name through
 * PSI_MONITORS, which holds the two memory monitors.
 */
package android.os.spc;

/**
 * Monitor settings including the thresholds of monitor items.
 * @hide
 */
public final class PSIMonitorSetting {

    public static final boolean DEBUG = PressureStateSettings.DEBUG_ALL;
    public final static String TAG = PressureStateSettings.TAG;

    /**
     * An id outside the monitor table; getEventType returns it unchanged and getTypeName names it
     * JANK.
     */
    public static final int JANK_TYPE = 1001;
    public final static int MONITOR_MEMORY_SOME = 0;
    public final static int MONITOR_MEMORY_FULL = 1;
    public final static int MONITOR_IO_SOME = 2;
    public final static int MONITOR_IO_FULL = 3;
    public final static int MONITOR_CPU_SOME = 4;
    public final static int MONITOR_TYPE_COUNT = 5;

    public static final String PSI_CPU_NODE = "/proc/pressure/cpu";
    public static final String PSI_IO_NODE = "/proc/pressure/io";
    public static final String PSI_MEMORY_NODE = "/proc/pressure/memory";

    //time unit is millisecond
    public final static PSIMonitorSetting[] PSI_MONITORS = {
            new PSIMonitorSetting(MONITOR_MEMORY_SOME, "MEMORY_SOME", MONITOR_MEMORY_SOME,
                    20, 1000),
            new PSIMonitorSetting(MONITOR_MEMORY_FULL, "MEMORY_FULL", MONITOR_MEMORY_FULL,
                    20, 1000)
    };

    public final int id;
    public final String name; // PSI event name.
    public final int monitorType;
    public final long thresholdMillis;
    public final long windowMillis;

    public PSIMonitorSetting(int _id, String _name, int _monitorType,
                             long _thresholdMillis, long _windowMillis) {
        id = _id;
        name = _name;
        monitorType = _monitorType;
        thresholdMillis = _thresholdMillis;
        windowMillis = _windowMillis;
    }

    public int getMonitorId() {
        return this.id;
    }

    /**
     * Lookups index PSI_MONITORS by id, so an entry's position must equal its id; ids outside the
     * table, such as JANK_TYPE, come back unchanged.
     */
    public static int getEventType(int id) {
        if (id < PSI_MONITORS.length && id >= 0) {
            return PSI_MONITORS[id].monitorType;
        }
        return id;
    }

    public static String getTypeName(int id) {
        // Ids 0 and 1 give the table names and 1001 gives JANK; every other id, including the IO
        // and CPU types 2 to 4, gives an empty string.
        if (id < PSI_MONITORS.length && id >= 0) {
            return PSI_MONITORS[id].name;
        }
        switch(id) {
            case JANK_TYPE:
                return "JANK";
            default:
                return "";
        }
    }

    /**
     * Both stall kinds of a resource share one node; an unknown type yields an empty path.
     */
    public String getPSINode() {
        switch(monitorType) {
            case MONITOR_MEMORY_SOME:
            case MONITOR_MEMORY_FULL:
                return PSI_MEMORY_NODE;
            case MONITOR_IO_SOME:
            case MONITOR_IO_FULL:
                return PSI_IO_NODE;
            case MONITOR_CPU_SOME:
                return PSI_CPU_NODE;
            default:
                return "";
        }
    }

    public String generateMonitorCommand() {
        StringBuilder cmd = new StringBuilder();

        switch(monitorType) {
            case MONITOR_MEMORY_SOME:
            case MONITOR_IO_SOME:
            case MONITOR_CPU_SOME:
                cmd.append("some ");
                break;
            case MONITOR_MEMORY_FULL:
            case MONITOR_IO_FULL:
                cmd.append("full ");
                break;
            default:
                // Unknown types produce an empty command rather than a partial one.
                return "";
        }

        // The kernel trigger takes microseconds, so milliseconds are multiplied by 1000: the
        // memory-some monitor with 20 ms and 1000 ms gives "some 20000 1000000".
        cmd.append(thresholdMillis * 1000).append(" ");
        cmd.append(windowMillis * 1000);

        return cmd.toString();
    }
}
