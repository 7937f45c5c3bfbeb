package android.os.perfdebug;

import android.util.EventLog;

import java.util.List;

/** Stand-in for the OS's performance event writer: writes the values to the event log under the tag. */
public class PerfJsonEventUtils {
    private PerfJsonEventUtils() {
    }

    public static void writeEvent(int tag, List<Object> values) {
        EventLog.writeEvent(tag, values.toArray());
    }
}
