/*
 * Tells whether a process has the heap tracking library loaded, by asking
 * StabilityUtils.isLibLoaded with a file name built from a system property. The two signal numbers
 * are what NativeHeapMonitor sends to start and end tracking.
 */
package miui.stability;

import android.os.Process;
import android.os.SystemProperties;

import miui.util.StabilityUtils;

public class MiuiFwkSentinelUtils {

    private static final String PROP_ENABLE_TRACK_MALLOC = "persist.track.malloc.enable";
    public static final int START_TRACK_HEAP_SIGNAL = 50;
    public static final int END_TRACK_HEAP_SIGNAL = 51;
    private static final String DEFAULT_HEAP_TRACK_LIB_NAME = "track-heap";

    public static boolean isHeapTrackLibLoaded() {
        return StabilityUtils.isLibLoaded(Process.myPid(), getHeapTrackLibName());
    }

    public static boolean isHeapTrackLibLoaded(int pid) {
        return StabilityUtils.isLibLoaded(pid, getHeapTrackLibName());
    }

    private static String getHeapTrackLibName() {
        // With the property unset, the name is libtrack-heap.so.
        String libName = SystemProperties.get(PROP_ENABLE_TRACK_MALLOC, DEFAULT_HEAP_TRACK_LIB_NAME);
        return "lib" + libName + ".so";
    }

    private MiuiFwkSentinelUtils() {
    }
}
