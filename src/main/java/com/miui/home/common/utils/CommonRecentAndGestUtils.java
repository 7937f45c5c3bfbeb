/*
 * Answers questions about the recents and fullscreen gesture setup, and owns one high-priority
 * thread for gesture work. The static initializer fills the device hash list, then resolves the
 * recents package and the gesture-v3 flag once at class load. The app context from ContextProvider
 * must therefore already exist before any member is touched. isUseGesturePriorityThread decides
 * whether gesture work gets a dedicated thread. getGesturePriorityLooper creates that thread on
 * its first call, after which getPriorityThreadId reports the thread's id.
 */
package com.miui.home.common.utils;

import android.content.ComponentName;
import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.ArraySet;
import android.util.Log;

import com.android.systemui.shared.recents.utilities.Utilities;
import com.miui.home.common.ContextProvider;
import com.miui.launcher.utils.BoostRtHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import miui.os.Build;

/**
 * Utils class for Recents to check or get infos on fullscreen gesture mode.
 */
public class CommonRecentAndGestUtils {
    public static List<String> REMOVE_GESTURE_PRIORITY_THREAD_DEVICE_LIST;

    private static final boolean IS_NOT_SUPPORT_GESTURE_V3_DEVICE;
    private static Set<String> USE_FS_GESTURE_V2_DEVICES;

    private static boolean IS_MIUIHOME_AS_RECENTS_PACKAGE;

    private static HandlerThread sGesturePriorityHandlerThread;

    static {
        REMOVE_GESTURE_PRIORITY_THREAD_DEVICE_LIST = new ArrayList<>();
        // Each entry is an MD5 hex digest of a Build.DEVICE value, matched in
        // isUseGesturePriorityThread against the digest of the running device's name.
        REMOVE_GESTURE_PRIORITY_THREAD_DEVICE_LIST.add("d13a661162ccf33e59f2d5aed8ad9c44");
        REMOVE_GESTURE_PRIORITY_THREAD_DEVICE_LIST.add("098ef03a15eaf14dfe66a596cf0eb510");
        REMOVE_GESTURE_PRIORITY_THREAD_DEVICE_LIST.add("d2cd6fefd08f4b7220218cc694982d1b");
        REMOVE_GESTURE_PRIORITY_THREAD_DEVICE_LIST.add("94149db1c5119712284864d32439cba4");
        REMOVE_GESTURE_PRIORITY_THREAD_DEVICE_LIST.add("a184a9cb7bc303842df1af906c224c34");

        IS_MIUIHOME_AS_RECENTS_PACKAGE = isMiuiHomeAsRecentsPackage();

        IS_NOT_SUPPORT_GESTURE_V3_DEVICE = isNotSupportGestureV3Device();

        USE_FS_GESTURE_V2_DEVICES = new ArraySet<>();
        USE_FS_GESTURE_V2_DEVICES.add("pine");
        USE_FS_GESTURE_V2_DEVICES.add("olive");
        USE_FS_GESTURE_V2_DEVICES.add("olivelite");
        USE_FS_GESTURE_V2_DEVICES.add("olivewood");
    }

    private static boolean isNotSupportGestureV3Device() {
        try {
            // Looked up by reflection; if the class or method is absent or the call throws, the
            // exception is logged and the device counts as supporting gesture v3.
            Class classMiuiGestureUtils = Class.forName("android.util.MiuiGestureUtils");
            Method method = classMiuiGestureUtils.getMethod("isNotSupportGestureV3Device");
            return (boolean) method.invoke(null, null);
        } catch (Exception e) {
            Log.d("RecentsAndFSGestureUtils", "isNotSupportGestureV3Device", e);
            return false;
        }
    }

    private static boolean isMiuiHomeAsRecentsPackage() {
        return TextUtils.equals("com.miui.home", getRecentsPkgName());
    }

    private static String getRecentsPkgName() {
        Context context = ContextProvider.INSTANCE.getAppContext();
        String recentsPackage = "";
        int resId = context.getResources().getIdentifier("config_recentsComponentName", "string", "android");
        // getIdentifier returns 0 when the framework has no such string, and unflattenFromString
        // yields null for a malformed value; either case leaves the package as the empty string.
        if (resId > 0) {
            ComponentName cn = ComponentName.unflattenFromString(context.getString(resId));
            if (cn != null) {
                recentsPackage = cn.getPackageName();
            }
        }

        Log.d("RecentsAndFSGestureUtils", "recents_package=" + recentsPackage);
        return recentsPackage;
    }

    public static boolean isHideGestureLine(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), "hide_gesture_line", 0) != 0;
    }

    public static boolean isUseGesturePriorityThread(){
        // && binds tighter than ||, so this reads (hash not listed && not high level && not forced
        // complete-anim && not middle level) || RT scheduling disabled || below Android S; either
        // of the last two alone is enough to use the thread.
        return !CommonRecentAndGestUtils.REMOVE_GESTURE_PRIORITY_THREAD_DEVICE_LIST.contains(Md5Utils.getMd5(Build.DEVICE.getBytes())) &&
                !DeviceLevelUtils.isHighLevelDeviceFromFolme() &&
                !DeviceLevelUtils.FORCE_USE_COMPLETE_ANIM_DEVICES.contains(Build.DEVICE) &&
                !DeviceLevelUtils.isMiddleLevelDeviceFromFolme() ||
                BoostRtHelper.getInstance().isSchedRTDisabled() || !Utilities.atLeastAndroidS();
    }

    public static Looper getGesturePriorityLooper() {
        if (sGesturePriorityHandlerThread == null) {
            // Priority -20 is the most urgent Linux nice value; the thread is built once, and
            // later calls return the same looper.
            sGesturePriorityHandlerThread = new HandlerThread("FsGesturePriorityThread", -20);
            sGesturePriorityHandlerThread.start();
        }
        return sGesturePriorityHandlerThread.getLooper();
    }

    public static int getPriorityThreadId(){
        // Reports -1 until getGesturePriorityLooper has started the thread.
        return sGesturePriorityHandlerThread != null ? sGesturePriorityHandlerThread.getThreadId() : -1;
    }
}
