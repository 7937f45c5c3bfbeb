/*
 * Bridges to a performance client class that is loaded from a jar at a fixed system path, exposing
 * lock, hint, release, mode, frame rate and temperature calls through reflection. The static
 * initializer loads the class once and caches each Method. The constructor then creates one client
 * object per instance. Every wrapper checks its cached Method, invokes it on that object and
 * unboxes the result, logging and returning -1 or false when the method was not found or the call
 * failed.
 */
package android.perf;

import android.util.Log;

import dalvik.system.PathClassLoader;

import java.lang.reflect.Method;

public class PerfFlinger {
    private static final String TAG = "PerfFlinger";

    /**
     * Nothing in this class reads these constants; any value given to the wrappers is forwarded
     * unchanged.
     */
    public static final int REQUEST_NEW_HANDLE          = 0;
    public static final int HINT_APP_COLD_START         = 1;
    public static final int HINT_APP_COLD_START_V2      = 2;
    public static final int HINT_APP_COLD_START_ATTACH_APPLICATION      = 3;
    public static final int HINT_APP_COLD_START_GAME    = 4;
    public static final int HINT_APP_COLD_START_ACTIVITY_LAUNCH_BOOST   = 5;
    public static final int HINT_APP_WARM_START         = 31;
    public static final int HINT_APP_WARM_START_V2      = 32;
    public static final int HINT_APP_INNER_SWITCH       = 21;

    public static final int HINT_ROTATION               = 61;
    public static final int HINT_ROTATION_ANIMATION     = 62;

    public static final int HINT_ANIMATION              = 71;
    public static final int HINT_PACKAGE_INSTALL        = 81;
    public static final int HINT_MTP                    = 91;

    public static final int HINT_SCROLL                 = 41;
    public static final int HINT_FLING                  = 42;
    public static final int HINT_VERTICAL_FLING         = 43;
    public static final int HINT_HORIZONTAL_FLING       = 44;
    public static final int HINT_DRAG                   = 45;

    public static final int HINT_SCREEN_ON              = 101;
    public static final int HINT_SCREEN_OFF             = 102;

    private static final String PERFORMANCE_CLASS = "com.xring.perf.PerfFlingerClient";
    private static final String PERFORMANCE_JAR = "/system_ext/framework/PerfFlingerClient.jar";

    private static Class<?> sPerfClass = null;
    private static Method sPerfLockFunc = null;
    private static Method sPerfHintFunc = null;
    private static Method sReleaseFunc = null;
    private static Method sSetModeFunc = null;
    private static Method sSetTempFunc = null;
    private static Method sSetFpsFunc = null;

    static {
        try {
            // Loads the class from the jar through a new PathClassLoader whose parent is the
            // system class loader, so the lookup does not depend on the loader of this class.
            sPerfClass = new PathClassLoader(PERFORMANCE_JAR, ClassLoader.getSystemClassLoader()).loadClass(PERFORMANCE_CLASS);

            // public int perfLockAcquire(int handle, int duration, int... list)
            Class[] argClasses = new Class[] {int.class, int.class, int[].class};
            sPerfLockFunc = sPerfClass.getMethod("perfLockAcquire", argClasses);

            // public int perfHintAcquire(int handle, int hint, int duration, String)
            argClasses = new Class[] {int.class, int.class, int.class, String.class};
            sPerfHintFunc = sPerfClass.getMethod("perfHintAcquire", argClasses);

            // public boolean perfRelease(int handle)
            argClasses = new Class[] {int.class};
            // The {int} array built here is reused for setMode, setFps and setTemperature, which
            // share the single-int parameter list.
            sReleaseFunc = sPerfClass.getMethod("perfRelease", argClasses);

            // public boolean setMode(int mode)
            sSetModeFunc = sPerfClass.getMethod("setMode", argClasses);

            // public boolean setFps(int fps)
            sSetFpsFunc = sPerfClass.getMethod("setFps", argClasses);

            // public boolean setTemperature(int temperature)
            sSetTempFunc = sPerfClass.getMethod("setTemperature", argClasses);

        } catch (Exception e) {
            // A failure stops lookup at that step: Methods resolved before it stay set and later
            // ones stay null, so only the later wrappers fall back to their defaults. For example,
            // if setFps is missing, setTemperature is never looked up.
            Log.e(TAG, "PerfFlinger() : Exception_1 = " + e);
        }
    }

    /**
     * Receiver for every invoke; null if the jar failed to load or instantiation threw.
     */
    private Object mPerf = null;

    public PerfFlinger() {
        try {
          if (sPerfClass != null) {
            // newInstance needs an accessible no-argument constructor; otherwise the exception is
            // logged and mPerf stays null.
            mPerf = sPerfClass.newInstance();
          }
        } catch (Exception e) {
          Log.e(TAG, "PerfFlinger() : Exception_2 = " + e);
        }
    }

    public int perfLockAcquire(int handle, int duration, int... list) {
        int ret = -1;
        try {
            if (sPerfLockFunc != null) {
                // The int[] is packed as one element of invoke's argument array, matching the
                // (int, int, int[]) signature.
                Object retVal = sPerfLockFunc.invoke(mPerf, handle, duration, list);
                ret = (int) retVal;
            } else {
                // Unlike the exception path, this logs that the method was never resolved, then
                // returns -1.
                Log.e(TAG, "call perfLockAcquire error.");
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception " + e);
        }
        return ret;
    }

    public int perfHintAcquire(int handle, int hint, int duration, String scene) {
        int ret = -1;
        try {
            if (sPerfHintFunc != null) {
                // scene is the fourth argument, of type String; a null scene is forwarded as null.
                Object retVal = sPerfHintFunc.invoke(mPerf, handle, hint, duration, scene);
                // Unboxes the Integer result; a failure in invoke or in the cast is caught and -1
                // is returned.
                ret = (int) retVal;
            } else {
                Log.e(TAG, "call perfHintAcquire error.");
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception " + e);
        }
        return ret;
    }

    public boolean perfRelease(int handle) {
        boolean ret = false;;
        try {
            if (sReleaseFunc != null) {
                Object retVal = sReleaseFunc.invoke(mPerf, handle);
                // Unboxes the Boolean result; any exception is caught, so callers see false both
                // for a refused release and for a failed call.
                ret = (boolean) retVal;
            } else {
                Log.e(TAG, "call perfRelease error.");
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception " + e);
        }
        return ret;
    }

    public boolean setMode(int mode) {
        boolean ret = false;;
        try {
            if (sSetModeFunc != null) {
                // Forwards the mode unchanged; false covers both a refusal by the client and a
                // missing method.
                Object retVal = sSetModeFunc.invoke(mPerf, mode);
                ret = (boolean) retVal;
            } else {
                Log.e(TAG, "call setMode error.");
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception " + e);
        }
        return ret;
    }

    public boolean setFps(int fps) {
        boolean ret = false;;
        try {
            if (sSetFpsFunc != null) {
                // Forwards the frame rate unchanged; the result is false when setFps was not
                // resolved or the call threw.
                Object retVal = sSetFpsFunc.invoke(mPerf, fps);
                ret = (boolean) retVal;
            } else {
                Log.e(TAG, "call setFps error.");
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception " + e);
        }
        return ret;
    }

    public boolean setTemperature(int temperature) {
        boolean ret = false;;
        try {
            if (sSetTempFunc != null) {
                // Forwards the temperature unchanged; the result is false when setTemperature was
                // not resolved or the call threw.
                Object retVal = sSetTempFunc.invoke(mPerf, temperature);
                ret = (boolean) retVal;
            } else {
                Log.e(TAG, "call setTemperature error.");
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception " + e);
        }
        return ret;
    }
}
