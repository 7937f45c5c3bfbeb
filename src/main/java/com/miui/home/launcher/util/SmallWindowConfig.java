/*
 * Caches what the device supports for small (freeform) windows: the feature itself, the freeform
 * manager version, multiple small windows, pinning and the shell freeform feature. init runs each
 * probe once, mostly through reflection into MIUI classes. The getters only read the cached flags,
 * so they report false until init has run, and every probe logs and yields false on failure. After
 * init, only the small-window flag can change, through a system callback that also posts an event
 * on the shared event bus.
 */
package com.miui.home.launcher.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.utils.AndroidVersionUtils;
import com.miui.home.common.utils.DeviceTypeUtils;
import com.miui.home.launcher.Application;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.recents.messages.IsSupportSmallWindowChangedEvent;
import com.miui.launcher.utils.ReflectUtils;

import java.lang.reflect.Method;

import miui.app.MiuiFreeFormManager;
import miui.app.MultiWindowCallBackUtils;

public class SmallWindowConfig {
    private static final String TAG = "SmallWindowConfig";
    private static boolean sSupportSmallWindow;
    private static boolean sSupportFreeFormManager;
    private static boolean sSupportPin;
    private static boolean sHasShellFeature;

    private static boolean sSupportMultipleSmallWindowsFeature;
    private static boolean sSupportMultipleSmallWindows;

    /**
     * Order matters: the multiple-window feature check reads sSupportFreeFormManager and
     * sSupportSmallWindow through their getters, so both must be assigned first.
     */
    public static void init() {
        sSupportSmallWindow = checkIsSupportSmallWindow();
        sSupportFreeFormManager = checkIsSupportFreeFormManager();
        sSupportMultipleSmallWindowsFeature = checkIsSupportMultipleSmallWindowsFeature();
        sSupportMultipleSmallWindows = checkIsPhoneSupportMultipleSmallWindows();
        sSupportPin = checkIsSupportPin();
        sHasShellFeature = checkIsShellFeature();
        // The callback updates only sSupportSmallWindow. sSupportMultipleSmallWindowsFeature,
        // which on phones is derived from it, keeps the value computed in init.
        MultiWindowCallBackUtils.addIsSupportFreeFormChangedImpl(new MultiWindowCallBackUtils.IsSupportFreeFormChanged() {
            @Override
            public void isSupportFreeFormChanged(boolean isSupport) {
                Log.d(TAG, "isSupportFreeFormChanged: isSupport = " + isSupport);
                sSupportSmallWindow = isSupport;
                AsyncTaskExecutorHelper.getEventBus().post(new IsSupportSmallWindowChangedEvent());
            }
        });
    }

    public static boolean isSupportSmallWindow() {
        return sSupportSmallWindow;
    }

    public static boolean isSupportMultipleSmallWindowFeature() {
        return sSupportMultipleSmallWindowsFeature;
    }

    public static boolean isSupportMultipleSmallWindows() {
        return sSupportMultipleSmallWindows;
    }

    /** An app's several tasks can stand side by side only where several small windows can. */
    public static boolean isSupportMultipleTask() {
        return sSupportMultipleSmallWindows;
    }

    public static boolean isSupportFreeFormManager() {
        return sSupportFreeFormManager;
    }

    public static boolean isSupportPin() { return sSupportPin; }

    public static boolean hasShellFeature() { return sHasShellFeature; }

    @SuppressLint("PrivateApi")
    private static boolean checkIsSupportSmallWindow() {
        String methodName;
        boolean isSupportSmallWindow = false;
        try {
            if (AndroidVersionUtils.ATLEAST_U) {
                int action = MiuiFreeFormManager.ACTION_FULLSCREEN_TO_FREEFORM;
                boolean isSpecialFold = DeviceConfigs.isSpecialFDevice() && ReflectUtils.hasMethod(MiuiFreeFormManager.class, "supportFreeformInFlip", null);
                methodName = (isSpecialFold) ? "supportFreeformInFlip" : "supportFreeform";
                Log.d(TAG, "checkIsSupportSmallWindow: methodName = " + methodName);
                isSupportSmallWindow =
                    (boolean) MiuiFreeFormManager.class.getDeclaredMethod(methodName).invoke(MiuiFreeFormManager.class);
            } else {
                Class<?> clazz = Class.forName("android.view.Display");
                Method method = clazz.getDeclaredMethod("hasSmallFreeformFeature");
                isSupportSmallWindow = (boolean) method.invoke(clazz);
            }
            Log.d(TAG, "checkIsSupportSmallWindow: isSupportSmallWindow = " + isSupportSmallWindow);
        } catch (Exception e) {
            Log.e(TAG, "isSupportSmallWindow: reflect error", e);
        }
        return isSupportSmallWindow;
    }

    /**
     * Folds and pads follow the freeform-manager check, phones need Android T plus small-window
     * support, and any other device type reports false.
     */
    private static boolean checkIsSupportMultipleSmallWindowsFeature() {
        if (DeviceTypeUtils.IS_FOLD_DEVICE || DeviceTypeUtils.isPadDevice()) {
            return isSupportFreeFormManager();
        } else if (DeviceTypeUtils.isPhone()) {
            return checkIsPhoneSupportMultiSmallWindowsFeature();
        }
        return false;
    }

    @SuppressLint("PrivateApi")
    private static boolean checkIsSupportFreeFormManager() {
        int mfv = 0;
        try {
            int action = MiuiFreeFormManager.ACTION_FULLSCREEN_TO_FREEFORM;
            mfv = ReflectUtils.callStaticMethod(
                    MiuiFreeFormManager.class,
                    Integer.TYPE,
                    "getMiuiFreeformVersion",
                    null
            ).intValue();
        } catch (Exception e) {
            Log.e(TAG, "getMiuiFreeformVersion error", e);
        }
        // True only for freeform version 3; a failed call leaves mfv at 0, which gives false.
        return mfv == 3;
    }

    @SuppressLint("PrivateApi")
    private static boolean checkIsPhoneSupportMultiSmallWindowsFeature() {
        return AndroidVersionUtils.ATLEAST_T && isSupportSmallWindow();
    }

    /**
     * Asks MiuiMultiWindowUtils.multiFreeFormSupported with the application instance. init runs
     * this for every device type, unlike the feature check above.
     */
    private static boolean checkIsPhoneSupportMultipleSmallWindows() {
        boolean result = false;
        try {
            @SuppressLint("PrivateApi")
            Class<?> clazz = Class.forName("android.util.MiuiMultiWindowUtils");
            result = ReflectUtils.callStaticMethod(
                    clazz,
                    Boolean.TYPE,
                    "multiFreeFormSupported",
                    new Class[]{Context.class},
                    Application.getInstance()
            ).booleanValue();
            Log.d(TAG, "checkIsPhoneSupportMultipleSmallWindows: " + result);
        } catch (Exception e) {
            Log.e(TAG, "isPhoneSupportMultipleSmallWindows: ", e);
        }
        return result;
    }

    /**
     * Public, but the result is also cached in sSupportPin; each direct call repeats the
     * reflective query.
     */
    public static boolean checkIsSupportPin() {
        boolean isSupportPin = false;
        try {
            int action = MiuiFreeFormManager.ACTION_FULLSCREEN_TO_FREEFORM;
            isSupportPin = ReflectUtils.callStaticMethod(
                    MiuiFreeFormManager.class,
                    Boolean.TYPE,
                    "isSupportPin",
                    null
            ).booleanValue();
            Log.d(TAG, "checkIsSupportPin: " + isSupportPin);
        } catch (Exception e) {
            Log.e(TAG, "checkIsSupportPin error", e);
        }
        return isSupportPin;
    }

    /**
     * Reads hasMiuiFreeformOnShellFeature from MiuiFreeFormManager and returns false if the call
     * throws.
     */
    private static boolean checkIsShellFeature() {
        boolean hasShellFeature = false;
        try {
            int action = MiuiFreeFormManager.ACTION_FULLSCREEN_TO_FREEFORM;
            hasShellFeature = ReflectUtils.callStaticMethod(
                    MiuiFreeFormManager.class,
                    Boolean.TYPE,
                    "hasMiuiFreeformOnShellFeature",
                    null
            ).booleanValue();
            Log.d(TAG, "checkIsShellFeature: " + hasShellFeature);
        } catch (Exception e) {
            Log.e(TAG, "checkIsShellFeature error", e);
        }
        return hasShellFeature;
    }
}
