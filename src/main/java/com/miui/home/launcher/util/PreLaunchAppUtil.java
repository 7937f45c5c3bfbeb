/*
 * Asks the system to start an app's process ahead of launch for a launcher shortcut, when a system
 * property allows it. preLaunchProcess first runs a chain of guards: the feature flag, a null
 * item, editing mode, the uninstall dialog, TalkBack and item type. It then reaches
 * ActivityManager's service through reflection and calls its preStartProcess with the package,
 * intent and user id. The reflected service and method are cached in static fields, and true comes
 * back only when that call returns without throwing.
 */
package com.miui.home.launcher.util;

import android.content.Intent;
import android.os.Trace;
import android.util.Log;

import com.miui.home.launcher.Application;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.recents.BaseRecentsImpl;
import com.miui.launcher.utils.LauncherUtils;
import com.miui.launcher.utils.SystemProperties;

import java.lang.reflect.Method;

public class PreLaunchAppUtil {
    private static String TAG = "PreStartUtils";

    /**
     * Read once when the class is initialized, so later changes to the property are not seen by
     * this process.
     */
    public static final boolean isEnableTouchDown = SystemProperties.getBoolean("persist.sys.prestart.proc", false);

    /**
     * Cached reflection targets, shared by every later call once resolved.
     */
    private static Object activityManagerService;
    private static Method preStartProcess;

    public static boolean preLaunchProcess(ShortcutInfo info) {
        if (!isEnableTouchDown) {
            Log.i(TAG, "preLaunchProcess fail isEnableTouchDown is false");
            return false;
        }
        if (info == null) {
            Log.e(TAG, "preLaunchProcess fail info is null");
            return false;
        }

        Launcher launcher = Application.getLauncher();
        if (launcher != null && launcher.isInNormalEditing()) {
            Log.e(TAG, "preLaunchProcess fail isInNormalEditing");
            return false;
        }

        if (launcher != null && launcher.isUninstallDialogShowing()) {
            Log.e(TAG, "preLaunchProcess fail isUninstallDialogShowing");
            return false;
        }

        BaseRecentsImpl recentsImpl = Application.getInstance().getRecentsImpl();
        if (recentsImpl != null && recentsImpl.isTalkBackEnable()) {
            Log.e(TAG, "preLaunchProcess fail isTalkBackEnable");
            return false;
        }


        String infoPackage = info.getPackageName();
        // Only items whose itemType is 0 are pre-started; any other type is rejected before the
        // intent is read.
        if (info.itemType != 0) {
            Log.e(TAG, "preLaunchProcess fail infoPackage: " + infoPackage + " info.itemType=" + info.itemType);
            return false;
        }

        Intent intent = info.mIntent;
        int userId = LauncherUtils.getUserId(info.getUser());

        try {
            Log.i(TAG, "preLaunchProcess intent" + intent + " userId=" + userId);
            Trace.beginSection("Launcher preStartProcess");
            // A missing intent or a user id of -1 skips the call and falls through to return
            // false, after the trace section is closed.
            if (intent != null && userId != -1) {
                // ActivityManager 的 preStartProcess 只能通过反射调用
                if (preStartProcess == null || activityManagerService == null) {
                    final Class<?> activityManagerClass = Class.forName("android.app.ActivityManager");
                    final Method getService = activityManagerClass.getDeclaredMethod("getService");
                    if (activityManagerService == null) {
                        // getService is static, so the receiver passed to invoke is ignored.
                        activityManagerService = getService.invoke(activityManagerClass);
                    }
                    // Looked up on the runtime class of the returned service object, not on
                    // ActivityManager itself.
                    preStartProcess = activityManagerService.getClass().getDeclaredMethod("preStartProcess", String.class, Intent.class, int.class);
                }
                preStartProcess.invoke(activityManagerService, infoPackage, intent, userId);
                Log.e(TAG, "preLaunchProcess success infoPackage: " + infoPackage);
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "preLaunchProcess error", e);
        } finally {
            // Runs on every exit from the try, including the early return true, so each
            // beginSection is paired with an end.
            Trace.endSection();
        }
        
        return false;
    }
}
