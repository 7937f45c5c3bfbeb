package android.perf;

import com.miui.base.MiuiStubUtil;

/** Stand-in for the OS hook PerfStub: the default does nothing; a registered implementation takes over. */
public class PerfStub {

    public static PerfStub newInstance() {
        return MiuiStubUtil.getInstance(PerfStub.class);
    }

    public int perfScrollBoost(String packageName, int pid, int cmdId) {
        return 0;
    }

    public int perfColdLaunchBoost(String packageName, int pid, int cmdId) {
        return 0;
    }

    public int perfWarmLaunchBoost(String packageName, int pid, int cmdId) {
        return 0;
    }

    public int perfPackageInstallBoost(String packageName, int pid, int cmdId) {
        return 0;
    }

    public int perfAppUpdateBoost(String packageName, int pid, int cmdId) {
        return 0;
    }

    public int perfProcessKillBoost(String packageName, int pid, int cmdId) {
        return 0;
    }

    public int perfRenderThreadBoost(String packageName, int pid, int cmdId) {
        return 0;
    }

    public int perfFirstDrawBoost(String packageName, int pid, int cmdId) {
        return 0;
    }

    public int perfTapBoost() {
        return 0;
    }

    public int perfAnimBoost(String packageName) {
        return 0;
    }

    public int perfActivityLaunchBoost(String packageName, int pid, int cmdId) {
        return 0;
    }

    public int perfTouchBoost() {
        return 0;
    }

    public int perfMTPBoost(String packageName, int pid, int cmdId) {
        return 0;
    }

    public int perfDragBoost(String packageName, int pid, int cmdId) {
        return 0;
    }

    public int perfDisplayRotationLatencyBoost(String packageName) {
        return 0;
    }

    public int perfDisplayRotationAnimBoost(String packageName) {
        return 0;
    }

    public int perfPerformanceModeBoost(String packageName, int pid, int cmdId) {
        return 0;
    }

    public int perfLockAcquire(int timeout, int... list) {
        return 0;
    }

    public int perfLockRelease() {
        return 0;
    }

    public int perfLockReleaseHandler(int handle) {
        return 0;
    }

    public String perfGetProp(String key, String defaultVal) {
        return null;
    }

    public int perfGetWorkLoadType(String packageName) {
        return 0;
    }

    public int perfLockAcqAndRelease(int handle, int duration, int numArgs, int reserveNumArgs, int... list) {
        return 0;
    }

    public int perfHint(int hint, String pkgName, int duration, int wait) {
        return 0;
    }

    public int perfGetFeedback(int req, String userData) {
        return 0;
    }

    public int perfIOPrefetchStart(int pid, String pkgName, String codePath) {
        return 0;
    }

    public int perfUXEngine_events(int opcode, int pid, String pkgName, int lat) {
        return 0;
    }

    public int perfUXEngine_events(int opcode, int pid, String pkgName, int lat, String codePath) {
        return 0;
    }

    public void perfEvent(int eventId, String pkgName) {
    }
}
