package android.perf;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Stand-in for the vendor boost framework: forwards each call by reflection to the vendor's
 * performance class; without that class (or on any failure) a call answers -1, and
 * {@link #perfGetProp} answers the default.
 */
public class BoostFramework {
    private static final String TAG = "BoostFramework";
    private static final String PERFORMANCE_CLASS = "com.qualcomm.qti.Performance";

    private Object mPerf;

    public BoostFramework() {
        try {
            mPerf = Class.forName(PERFORMANCE_CLASS).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError e) {
            Log.w(TAG, "no vendor performance class: " + e);
        }
    }

    private Object call(String name, Class<?>[] types, Object... args) {
        if (mPerf == null) {
            return null;
        }
        try {
            Method method = mPerf.getClass().getMethod(name, types);
            return method.invoke(mPerf, args);
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.w(TAG, name + " failed: " + e);
            return null;
        }
    }

    private int callInt(String name, Class<?>[] types, Object... args) {
        Object result = call(name, types, args);
        return result instanceof Integer ? (Integer) result : -1;
    }

    public int perfHint(int hint, String pkgName) {
        return perfHint(hint, pkgName, -1, -1);
    }

    public int perfHint(int hint, String pkgName, int duration, int type) {
        return callInt("perfHint", new Class<?>[] {int.class, String.class, int.class, int.class},
                hint, pkgName, duration, type);
    }

    public int perfLockAcquire(int duration, int... list) {
        return callInt("perfLockAcquire", new Class<?>[] {int.class, int[].class}, duration, list);
    }

    public int perfLockRelease() {
        return callInt("perfLockRelease", new Class<?>[] {});
    }

    public int perfLockReleaseHandler(int handle) {
        return callInt("perfLockReleaseHandler", new Class<?>[] {int.class}, handle);
    }

    public int perfLockAcqAndRelease(int handle, int duration, int numArgs, int reserveNumArgs, int... list) {
        return callInt("perfLockAcqAndRelease",
                new Class<?>[] {int.class, int.class, int.class, int.class, int[].class},
                handle, duration, numArgs, reserveNumArgs, list);
    }

    public String perfGetProp(String key, String defaultVal) {
        Object result = call("perfGetProp", new Class<?>[] {String.class, String.class}, key, defaultVal);
        return result instanceof String ? (String) result : defaultVal;
    }

    public int perfGetFeedback(int req, String pkgName) {
        return callInt("perfGetFeedback", new Class<?>[] {int.class, String.class}, req, pkgName);
    }

    public int perfIOPrefetchStart(int pid, String pkgName, String codePath) {
        return callInt("perfIOPrefetchStart", new Class<?>[] {int.class, String.class, String.class},
                pid, pkgName, codePath);
    }

    public int perfUXEngine_events(int opcode, int pid, String pkgName, int lat) {
        return perfUXEngine_events(opcode, pid, pkgName, lat, null);
    }

    public int perfUXEngine_events(int opcode, int pid, String pkgName, int lat, String codePath) {
        return callInt("perfUXEngine_events",
                new Class<?>[] {int.class, int.class, String.class, int.class, String.class},
                opcode, pid, pkgName, lat, codePath);
    }

    public void perfEvent(int eventId, String pkgName) {
        call("perfEvent", new Class<?>[] {int.class, String.class}, eventId, pkgName);
    }
}
