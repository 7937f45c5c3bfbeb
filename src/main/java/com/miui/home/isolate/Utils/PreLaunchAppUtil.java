/*
 * Asks the system activity manager to start an app's process ahead of launch, through a
 * preStartProcess method found by reflection. The call depends on a persistent system property
 * read once at class load and on UI state passed in by the caller. The service object and the
 * method are cached in static fields after the first lookup. Each failure, including reflection
 * errors, is logged and returned as false instead of thrown.
 */
package com.miui.home.isolate.Utils;

import android.content.Intent;
import android.os.Trace;
import android.os.UserHandle;
import android.util.Log;

import com.miui.launcher.utils.LauncherUtils;
import com.miui.launcher.utils.SystemProperties;

import java.lang.reflect.Method;

public class PreLaunchAppUtil {
    /**
     * Filled by the first successful lookup and reused by every later call.
     */
    private static Method preStartProcess = null;
    private static Object activityManagerService = null;
    public static final boolean isEnableTouchDown = SystemProperties.getBoolean("persist.sys.prestart.proc", false);
    private static String TAG = "PreStartUtils";

    /**
     * The checks run in a fixed order, and the first one that fails determines the logged reason.
     * A true result means only that the reflective call returned without throwing.
     */
    public static boolean preLaunchProcess(String packageName, boolean isTypeApplication,
            Intent intent, UserHandle userHandle,
            boolean isInNormalEditing, boolean isUninstallDialogShowing, boolean isTalkBackEnable) {
        if (!isEnableTouchDown) {
            Log.i(TAG, "preLaunchProcess fail isEnableTouchDown is false");
            return false;
        } else if (isInNormalEditing) {
            Log.e(TAG, "preLaunchProcess fail isInNormalEditing");
            return false;
        } else if (isUninstallDialogShowing) {
            Log.e(TAG, "preLaunchProcess fail isUninstallDialogShowing");
            return false;
        } else if (isTalkBackEnable) {
            Log.e(TAG, "preLaunchProcess fail isTalkBackEnable");
            return false;
        } else if (!isTypeApplication) {
            Log.e(TAG, "preLaunchProcess fail isTypeApplication: "+isTypeApplication);
            return false;
        } else {
            int userId = LauncherUtils.getUserId(userHandle);
            try {
                Log.i(TAG, "preLaunchProcess intent" + intent + " userId=" + userId);
                // The trace section is closed in finally, so the early return for a null intent or
                // a user id of -1 still ends it.
                Trace.beginSection("Launcher preStartProcess");
                if (intent == null || userId == -1) {
                    return false;
                }

                // If only the method is missing, the cached service is kept and the method is
                // looked up again on that service's runtime class.
                if (preStartProcess == null || activityManagerService == null) {
                    Class atvManagerCls = Class.forName("android.app.ActivityManager");
                    Method getService = atvManagerCls.getDeclaredMethod("getService");
                    if (activityManagerService == null) {
                        // getService is a static method, so the receiver argument passed to invoke
                        // is ignored.
                        activityManagerService = getService.invoke(atvManagerCls);
                    }
                    preStartProcess = activityManagerService.getClass().getDeclaredMethod("preStartProcess", String.class, Intent.class, int.class);
                }

                preStartProcess.invoke(activityManagerService, packageName, intent, userId);
                Log.e(TAG, "preLaunchProcess success infoPackage: " + packageName);
                return true;

            } catch (Exception exception) {
                // Reflection failures such as a missing class or method end up here, so callers
                // see only false.
                Log.e(TAG, "preLaunchProcess error", exception);
                return false;
            } finally {
                Trace.endSection();
            }
        }
    }
}
