/*
 * Calls a platform performance class that is found by name at run time, reaching its lock, release
 * and hint methods through reflection so the code still runs where that class is absent. The first
 * constructor call resolves the class and its methods into static fields that every instance
 * shares, then each instance creates its own target object. Each public wrapper checks its cached
 * Method, invokes it on that object, times the call with checkTime, and returns -1 when the method
 * is missing or the call throws.
 */
package android.perf;

import android.os.SystemClock;
import android.util.Log;

import java.lang.reflect.Method;

public class MTKBoostFramework {
    private static final String TAG = "MTKBoostFramework";

    public static final int MIUI_HINT_SCROLLING = 900;

    private static final String MTK_POWER_HINT = "mtkPowerHint";
    private static final String PERF_LOCK_ACQUIRE = "perfLockAcquire";
    private static final String PERF_LOCK_RELEASE = "perfLockRelease";
    private static final String PERF_LOCK_RELEASE_HANDLER = "perfLockReleaseHandler";

    private static final int SLOW_OPERATION_THRESHOLD_MS = 20;

    /**
     * Set after the first load attempt whether or not it succeeded, so lookup runs once per
     * process. A lookup that throws partway leaves the remaining Method fields null, and their
     * wrappers return -1 for good.
     */
    private static boolean sIsLoaded = false;
    private static Class<?> sPerfClass = null;
    private static Method sAcquireFunc = null;
    private static Method sReleaseFunc = null;
    private static Method sReleaseHandlerFunc = null;
    private static Method sMtkPowerHintFunc = null;
    private static final String PERFORMANCE_CLASS = "com.mediatek.boostframework.Performance";
    /**
     * Receiver for every reflective call; stays null if the class is missing or newInstance
     * throws.
     */
    private Object mPerf = null;

    public MTKBoostFramework() {
        // Resolution has to come first because instantiation reads sPerfClass.
        initFunctions();
        try {
          if (sPerfClass != null) {
            mPerf = sPerfClass.newInstance();
          }
        } catch (Exception e) {
          Log.e(TAG, "Exception_2 = " + e);
        }
    }

    private void initFunctions() {
        // Locking on the class object makes concurrent constructors wait for a single lookup
        // instead of racing to fill the static fields.
        synchronized (MTKBoostFramework.class) {
            if (sIsLoaded == false) {
                try {
                    sPerfClass = Class.forName(PERFORMANCE_CLASS);

                    // public int perfLockAcquire(int duration, int... list)
                    Class[] argClasses = new Class[] {int.class, int[].class};
                    sAcquireFunc = sPerfClass.getMethod("perfLockAcquire", argClasses);

                    // public int perfLockRelease()
                    argClasses = new Class[] {};
                    sReleaseFunc = sPerfClass.getMethod("perfLockRelease", argClasses);

                    argClasses = new Class[] {int.class, int.class};
                    sMtkPowerHintFunc = sPerfClass.getMethod("mtkPowerHint", argClasses);

                    argClasses = new Class[] {int.class};
                    // Finds the one-argument perfLockRelease overload among the class's own
                    // declared methods; perfLockReleaseHandler uses it.
                    sReleaseHandlerFunc = sPerfClass.getDeclaredMethod("perfLockRelease", argClasses);
                } catch (Exception e) {
                    Log.e(TAG, "Exception_1 = " + e);
                }
                sIsLoaded = true;
            }
        }
    }

    public int perfLockAcquire(int duration, int... list) {
        int ret = -1;
        try {
            if (sAcquireFunc != null) {
                long startTime = SystemClock.uptimeMillis();
                // The int[] becomes a single element of invoke's argument array, which matches the
                // (int, int[]) parameter list resolved earlier.
                Object retVal = sAcquireFunc.invoke(mPerf, duration, list);
                checkTime(startTime, PERF_LOCK_ACQUIRE);

                // Unboxes the returned Integer; any exception from invoke or this cast is caught
                // below and yields -1.
                ret = (int) retVal;
            }
        } catch (Exception e) {
            Log.e(TAG, PERF_LOCK_ACQUIRE + " " + e);
        }
        return ret;
    }

    public int perfLockRelease() {
        int ret = -1;
        try {
            if (sReleaseFunc != null) {
                long startTime = SystemClock.uptimeMillis();
                Object retVal = sReleaseFunc.invoke(mPerf);
                checkTime(startTime, PERF_LOCK_RELEASE);
                ret = (int) retVal;
            }
        } catch (Exception e) {
            Log.e(TAG, PERF_LOCK_RELEASE + " " + e);
        }
        return ret;
    }

    public int mtkPowerHint(int hint, int data) {
        int ret = -1;
        try {
            if (sMtkPowerHintFunc != null) {
                long startTime = SystemClock.uptimeMillis();
                Object retVal = sMtkPowerHintFunc.invoke(mPerf, hint, data);
                checkTime(startTime, MTK_POWER_HINT);
                ret = (int) retVal;
            }
        } catch (Exception e) {
            Log.e(TAG, MTK_POWER_HINT + " " + e);
        }
        return ret;
    }

   /**
    * Releases one lock given by its handle through the int overload, whereas perfLockRelease()
    * passes no handle.
    */
   public int perfLockReleaseHandler (int handle) {
        int ret = -1;
        try {
            if (sReleaseHandlerFunc != null) {
                long startTime = SystemClock.uptimeMillis();
                Object retVal = sReleaseHandlerFunc.invoke(mPerf, handle);
                checkTime(startTime, PERF_LOCK_RELEASE_HANDLER);
                ret = (int) retVal;
            }
        } catch (Exception e) {
            Log.e(TAG, PERF_LOCK_RELEASE_HANDLER + " " + e);
        }
        return ret;
    }

    private void checkTime(long startTime, String where) {
        long now = SystemClock.uptimeMillis();
        // Only strictly longer calls are reported: start 1000 and now 1025 logs "took 25ms", but a
        // call of exactly 20 ms is not logged.
        if (now - startTime > SLOW_OPERATION_THRESHOLD_MS) {
            Log.e( TAG, String.format("Slow Operation: MTKBoostFramework "
                    + "%s took %sms", where, now - startTime));
        }
    }
}
