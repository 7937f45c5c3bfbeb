package miui.turbosched;

import com.miui.base.MiuiStubUtil;

/** Stand-in for the host framework's TurboSchedMonitor. */
public class TurboSchedMonitor {
    public void setDynamicVIPContextForGC(boolean isBoostContext) { }

    public void onCoreAppActivityStart(String packageName) { }

    public void onCoreAppActivityStop(String packageName) { }

    public static TurboSchedMonitor getInstance() {
        return MiuiStubUtil.getInstance(TurboSchedMonitor.class);
    }
}
