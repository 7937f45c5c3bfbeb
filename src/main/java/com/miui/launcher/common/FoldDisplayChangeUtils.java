/*
 * Registers or unregisters an IDisplayFoldListener with the system window manager through
 * reflection on hidden platform classes. Each call fetches the window service binder from
 * ServiceManager by Context.WINDOW_SERVICE, turns it into an IWindowManager with
 * IWindowManager.Stub.asInterface, and invokes the matching method with the listener. Both methods
 * repeat the lookup on every call. Any exception from the lookup or the call is logged and
 * swallowed, so callers get no sign of failure.
 */
package com.miui.launcher.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.IBinder;
import android.util.Log;
import android.view.IDisplayFoldListener;
import android.view.IWindowManager;

import com.miui.launcher.utils.ReflectUtils;

class FoldDisplayChangeUtils {
    private static final String TAG = "FoldDisplayChangeUtils";

    /**
     * Suppresses the lint warning about using Class.forName on a non-public platform class.
     */
    @SuppressLint("PrivateApi")
    public static void registerDisplayFoldListener(IDisplayFoldListener listener) {
        try {
            Class<?> classServiceManager = Class.forName("android.os.ServiceManager");
            IBinder windowManagerBinder = (IBinder) ReflectUtils.callStaticMethod(classServiceManager,
                    IBinder.class,
                    "getService", new Class[]{String.class}, Context.WINDOW_SERVICE);
            // The $ form is how Class.forName names the nested Stub class.
            Class<?> classWindow = Class.forName("android.view.IWindowManager$Stub");
            // asInterface wraps the raw binder in a callable IWindowManager proxy.
            Object windowManagerService = ReflectUtils.callStaticMethod(classWindow, IWindowManager.class, "asInterface",
                    new Class[]{IBinder.class}, windowManagerBinder);
            ReflectUtils.callObjectMethod(windowManagerService,
                    void.class, "registerDisplayFoldListener",
                    new Class[]{IDisplayFoldListener.class}, listener);
        } catch (Exception e) {
            Log.e(TAG, "reflect error while get registerDisplayFoldListener", e);
        }
    }

    @SuppressLint("PrivateApi")
    public static void unRegisterDisplayFoldListener(IDisplayFoldListener listener) {
        try {
            Class<?> classServiceManager = Class.forName("android.os.ServiceManager");
            IBinder windowManagerBinder = (IBinder) ReflectUtils.callStaticMethod(classServiceManager,
                    IBinder.class,
                    "getService", new Class[]{String.class}, Context.WINDOW_SERVICE);
            Class<?> classWindow = Class.forName("android.view.IWindowManager$Stub");
            Object windowManagerService = ReflectUtils.callStaticMethod(classWindow, IWindowManager.class, "asInterface",
                    new Class[]{IBinder.class}, windowManagerBinder);
            // Same lookup as registration, but it calls unregisterDisplayFoldListener instead.
            ReflectUtils.callObjectMethod(windowManagerService,
                    void.class, "unregisterDisplayFoldListener",
                    new Class[]{IDisplayFoldListener.class}, listener);
        } catch (Exception e) {
            Log.e(TAG, "reflect error while get unregisterDisplayFoldListener", e);
        }
    }
}
