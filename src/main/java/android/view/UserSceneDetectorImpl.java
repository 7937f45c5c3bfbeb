/*
 * Forwards app jank reports and launch-completion events to the runtime through reflection. Each
 * public method delegates to a static helper, which loads dalvik.system.VMRuntime, gets the
 * runtime object through getRuntime, looks up the public target method by name and parameter
 * types, and invokes it. Any failure along the way is logged at debug level and swallowed, so
 * callers never see an exception and the event is simply dropped.
 */
package android.view;

import android.util.Slog;

import java.lang.reflect.Method;

public class UserSceneDetectorImpl extends UserSceneDetector {
    private static final String METHOD_NOTIFYARTJANK = "notifyAppJank";
    private static final String METHOD_NOTIFYAPPLAUNCHCOMPLETED = "notifyAppLaunchCompleted";

    /**
     * Package-private, so code outside this package cannot construct it directly.
     */
    UserSceneDetectorImpl() {
    }

    public void notifyAppJank(long totalDuration, long frameInterval, long start, long end) {
        invokeNotifyAppJank(totalDuration, frameInterval, start, end);
    }

    public void notifyAppLaunchCompleted() {
        invokeNotifyAppLaunchCompleted();
    }

    private static void invokeNotifyAppJank(long totalDuration, long frameInterval, long start, long end) {
        try {
            Class<?> VMRuntime = Class.forName("dalvik.system.VMRuntime");
            Method method_get_runtime = VMRuntime.getDeclaredMethod("getRuntime", new Class[0]);
            if (method_get_runtime == null) {
                Slog.d(TAG, "method_get_runtime null.");
                return;
            }
            Object object = method_get_runtime.invoke(null, new Object[0]);
            if (object == null) {
                Slog.d(TAG, "object null.");
                return;
            }
            // The lookup asks for four primitive long parameters, so the arguments below are boxed
            // and Method.invoke unboxes them.
            Method target_method = VMRuntime.getMethod(METHOD_NOTIFYARTJANK, new Class[]{Long.TYPE, Long.TYPE, Long.TYPE, Long.TYPE});
            if (target_method == null) {
                Slog.d(TAG, "target_method null.");
            } else {
                target_method.invoke(object, new Object[]{Long.valueOf(totalDuration), Long.valueOf(frameInterval), Long.valueOf(start), Long.valueOf(end)});
            }
        } catch (Exception e) {
            Slog.d(TAG, "invoke error.");
        }
    }

    private static void invokeNotifyAppLaunchCompleted() {
        try {
            Class<?> VMRuntime = Class.forName("dalvik.system.VMRuntime");
            Method method_get_runtime = VMRuntime.getDeclaredMethod("getRuntime", new Class[0]);
            if (method_get_runtime == null) {
                Slog.d(TAG, "method_get_runtime null.");
                return;
            }
            Object object = method_get_runtime.invoke(null, new Object[0]);
            if (object == null) {
                Slog.d(TAG, "object null.");
                return;
            }
            // Lookup with no parameters; the name comes from METHOD_NOTIFYAPPLAUNCHCOMPLETED.
            Method target_method = VMRuntime.getMethod(METHOD_NOTIFYAPPLAUNCHCOMPLETED, new Class[0]);
            if (target_method == null) {
                Slog.d(TAG, "target_method null.");
            } else {
                target_method.invoke(object, new Object[0]);
            }
        } catch (Exception e) {
            Slog.d(TAG, "invoke error.");
        }
    }
}
