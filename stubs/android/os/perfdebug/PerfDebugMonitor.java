package android.os.perfdebug;

import com.miui.base.MiuiStubUtil;

/** Stand-in for the OS hook PerfDebugMonitor: the default does nothing; a registered implementation takes over. */
public class PerfDebugMonitor {

    public static PerfDebugMonitor get() {
        return MiuiStubUtil.getInstance(PerfDebugMonitor.class);
    }

    /** Re-reads the monitor switches from the system properties. */
    public void prepareMonitor() {
    }

    public boolean isEnableTraceBinder() {
        return false;
    }
}
