/*
 * Implements the PerfStub hooks by passing each request to one BoostFramework instance made in the
 * constructor. Most named boost methods log their arguments and call perfHint with a fixed hint id
 * of their own, plus the package name and, for most of them, the pid and command id. perfTapBoost,
 * perfActivityLaunchBoost and perfTouchBoost return 0 and do nothing else. The lock, property,
 * feedback, prefetch, UX engine and event methods forward their arguments unchanged and return the
 * framework's result.
 */
package android.perf;

import android.util.Log;

import com.miui.base.annotations.MiuiStubHead;

/**
 * Marks the class for the MiuiStub mechanism under the manifest name shown.
 */
@MiuiStubHead(manifestName = "android.perf.PerfStub$$")
public class PerfStubImpl extends PerfStub {
    public static final String TAG = "PerfStubImpl";
    /**
     * Shared by every forwarding method and assigned once in the constructor.
     */
    private BoostFramework mBoost = null;
    public PerfStubImpl() {
        mBoost = new BoostFramework();
    }

    /**
     * The boost methods below follow this shape: log, call perfHint with their own constant hint
     * id, and return the framework's result unchanged. None of them checks the package name, pid
     * or command id.
     */
    @Override
    public int perfScrollBoost(String packageName, int pid, int cmdId) {
        Log.d(TAG, "perfScrollBoost: " + packageName + ", " + pid + ", " + cmdId);
        int ret;
	    ret = mBoost.perfHint(0x1080, packageName, pid, cmdId);
        return ret;
    }

    @Override
    public int perfColdLaunchBoost(String packageName, int pid, int cmdId) {
        Log.d(TAG, "perfColdLaunchBoost: " + packageName + ", " + pid + ", " + cmdId);
        int ret;
	    ret = mBoost.perfHint(0x1081, packageName, pid, cmdId);
        return ret;
    }

    @Override
    public int perfWarmLaunchBoost(String packageName, int pid, int cmdId) {
        Log.d(TAG, "perfWarmLaunchBoost: " + packageName + ", " + pid + ", " + cmdId);
        int ret;
	    ret = mBoost.perfHint(0x1082, packageName, pid, cmdId);
        return ret;
    }

    @Override
    public int perfPackageInstallBoost(String packageName, int pid, int cmdId) {
        Log.d(TAG, "perfPackageInstallBoost: " + packageName + ", " + pid + ", " + cmdId);
        int ret;
	    ret = mBoost.perfHint(0x1088, packageName, pid, cmdId);
        return ret;
    }

    @Override
    public int perfAppUpdateBoost(String packageName, int pid, int cmdId) {
        Log.d(TAG, "perfAppUpdateBoost: " + packageName + ", " + pid + ", " + cmdId);
        int ret;
	    ret = mBoost.perfHint(0x1092, packageName, pid, cmdId);
        return ret;
    }

    @Override
    public int perfProcessKillBoost(String packageName, int pid, int cmdId) {
        Log.d(TAG, "perfProcessKillBoost: " + packageName + ", " + pid + ", " + cmdId);
        int ret;
	    ret = mBoost.perfHint(0x1093, packageName, pid, cmdId);
        return ret;
    }

    @Override
    public int perfRenderThreadBoost(String packageName, int pid, int cmdId) {
        Log.d(TAG, "perfRenderThreadBoost: " + packageName + ", " + pid + ", " + cmdId);
        int ret;
	    ret = mBoost.perfHint(0x1096, packageName, pid, cmdId);
        return ret;
    }

    @Override
    public int perfFirstDrawBoost(String packageName, int pid, int cmdId) {
        Log.d(TAG, "perfFirstDrawBoost: " + packageName + ", " + pid + ", " + cmdId);
        int ret;
	    ret = mBoost.perfHint(0x1042, packageName, pid, cmdId);
        return ret;
    }

    /**
     * Returns 0 without logging or calling the framework; perfActivityLaunchBoost and
     * perfTouchBoost do the same.
     */
    @Override
    public int perfTapBoost() {
        return 0;
    }

    /**
     * Uses the two-argument perfHint, which sends only the hint id and the package name. The two
     * display rotation boosts below do the same.
     */
    @Override
    public int perfAnimBoost(String packageName) {
        Log.d(TAG, "perfAnimBoost: " + packageName);
        int ret;
	    ret = mBoost.perfHint(0x1083, packageName);
        return ret;
    }

    @Override
    public int perfActivityLaunchBoost(String packageName, int pid, int cmdId) {
        return 0;
    }

    @Override
    public int perfTouchBoost() {
        return 0;
    }

    @Override
    public int perfMTPBoost(String packageName, int pid, int cmdId) {
        Log.d(TAG, "perfMTPBoost: " + packageName + ", " + pid + ", " + cmdId);
        int ret;
	    ret = mBoost.perfHint(0x1086, packageName, pid, cmdId);
        return ret;
    }

    @Override
    public int perfDragBoost(String packageName, int pid, int cmdId) {
        Log.d(TAG, "perfDragBoost: " + packageName + ", " + pid + ", " + cmdId);
        int ret;
	    ret = mBoost.perfHint(0x1087, packageName, pid, cmdId);
        return ret;
    }
    @Override
    public int perfDisplayRotationLatencyBoost(String packageName) {
        Log.d(TAG, "perfDisplayRotationLatencyBoost: " + packageName);
        int ret;
	    ret = mBoost.perfHint(0x1089, packageName);
        return ret;
    }
    @Override
    public int perfDisplayRotationAnimBoost(String packageName) {
        Log.d(TAG, "perfDisplayRotationAnimBoost: " + packageName);
        int ret;
	    ret = mBoost.perfHint(0x1090, packageName);
        return ret;
    }
    @Override
    public int perfPerformanceModeBoost(String packageName, int pid, int cmdId) {
        Log.d(TAG, "perfPerformanceModeBoost: " + packageName + ", " + pid + ", " + cmdId);
        int ret;
	    ret = mBoost.perfHint(0x1091, packageName, pid, cmdId);
        return ret;
    }
    @Override
    public int perfLockAcquire(int timeout, int... list) {
        Log.d(TAG, "perfLockAcquire");
        return mBoost.perfLockAcquire(timeout, list);
    }

    @Override
    public int perfLockRelease() {
        Log.d(TAG, "perfLockRelease");
        return mBoost.perfLockRelease();
    }

    /**
     * A handle of 0 or below returns -1 and is never sent to the framework. A positive handle is
     * released there and the framework's result is returned.
     */
    @Override
    public int perfLockReleaseHandler(int handle) {
        Log.d(TAG, "perfLockReleaseHandler: " + handle);
        if (handle > 0) {
            return mBoost.perfLockReleaseHandler(handle);
        }
        return -1;
    }

    @Override
    public String perfGetProp(String key, String defaultVal) {
        Log.d(TAG, "perfGetProp");
        return mBoost.perfGetProp(key, defaultVal);
    }

    /**
     * Asks the framework for feedback with a fixed request id and the package name, and returns
     * that value as the workload type.
     */
    @Override
    public int perfGetWorkLoadType(String packageName) {
        Log.d(TAG, "perfGetWorkLoadType");
        return mBoost.perfGetFeedback(0x1601, packageName);
    }

    /**
     * numArgs and reserveNumArgs are passed as given and are not checked against the length of
     * list here.
     */
    @Override
    public int perfLockAcqAndRelease(int handle, int duration,
            int numArgs, int reserveNumArgs, int... list) {
        Log.d(TAG, "perfLockAcqAndRelease");
        return mBoost.perfLockAcqAndRelease(handle, duration, numArgs, reserveNumArgs, list);
    }

    /**
     * Takes a hint id chosen by the caller, whereas the boost methods above fix their own.
     */
    @Override
    public int perfHint(int hint, String pkgName, int duration, int wait) {
        Log.d(TAG, "perfHint");
        return mBoost.perfHint(hint, pkgName, duration, wait);
    }

    @Override
    public int perfGetFeedback(int req, String userData) {
        Log.d(TAG, "perfGetFeedback");
        return mBoost.perfGetFeedback(req, userData);
    }

    @Override
    public int perfIOPrefetchStart(int pid, String pkgName, String codePath) {
        Log.d(TAG, "perfIOPrefetchStart");
        return mBoost.perfIOPrefetchStart(pid, pkgName, codePath);
    }

    /**
     * The two perfUXEngine_events overloads log different tags, events1 and events2, so log lines
     * show which one ran. This overload sends no code path.
     */
    @Override
    public int perfUXEngine_events(int opcode, int pid, String pkgName, int lat) {
        Log.d(TAG, "perfUXEngine_events1");
        return mBoost.perfUXEngine_events(opcode, pid, pkgName, lat);
    }

    @Override
    public int perfUXEngine_events(int opcode, int pid, String pkgName, int lat, String codePath) {
        Log.d(TAG, "perfUXEngine_events2");
        return mBoost.perfUXEngine_events(opcode, pid, pkgName, lat, codePath);
    }

    /**
     * The only forwarding method with no result, so nothing the framework does with the event is
     * reported back to the caller.
     */
    @Override
    public void perfEvent(int eventId, String pkgName) {
        Log.d(TAG, "perfEvent");
        mBoost.perfEvent(eventId, pkgName);
    }
}
