/*
 * Wraps the launcher window's ViewRootImpl display listener in a dynamic proxy that drops
 * onDisplayChanged calls while Utilities reports display state 1, and passes every other call to
 * the real listener. hookViewRootImpl reads the private listener and handler by reflection. It
 * swaps the original registration for the proxy on that same handler, and caches the root and its
 * scheduleTraversals method. After that, scheduleTraversal can request a traversal by hand, and
 * releaseHook unregisters the proxy. getInstance returns null when ATLEAST_R is set, so callers
 * must check for null.
 */
package com.miui.home.launcher.util;

import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.miui.home.common.utils.AndroidVersionUtils;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.Workspace;
import com.miui.home.launcher.common.Utilities;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ViewRootImplHook {
    /**
     * Set only after every reflective step has finished, so a call that threw can be tried again
     * later.
     */
    private boolean mHooked = false;
    private Method mScheduleTraversals;
    private Object mViewRootImpl;
    private DisplayManager.DisplayListener mDisplayListenerHook;

    /**
     * Each call builds a fresh instance, so hook state is not shared between callers.
     */
    public static ViewRootImplHook getInstance() {
        if (AndroidVersionUtils.ATLEAST_R) {
            return null;
        }
        return new ViewRootImplHook();
    }

    public void hookViewRootImpl(BaseLauncher launcher) {
        if (mHooked) {
            return;
        }
        try {
            Workspace workspace = launcher.getWorkspace();
            Method method = workspace.getClass().getMethod("getViewRootImpl");
            Object viewRootImpl = method.invoke(workspace);
            Class viewRootImplClass = Class.forName("android.view.ViewRootImpl");
            Field displayListenerField = viewRootImplClass.getDeclaredField("mDisplayListener");
            displayListenerField.setAccessible(true);
            // This is the listener ViewRootImpl registered for itself; it becomes the proxy's
            // delegate so unfiltered calls behave as before.
            Object displayListener = displayListenerField.get(viewRootImpl);
            InvocationHandler viewRootImplDisplayListenerHooker = new ViewRootImplDisplayListenerHooker(displayListener);
            // The proxy uses the listener's own class loader and interfaces, which is what makes
            // the cast to DisplayListener valid.
            mDisplayListenerHook = (DisplayManager.DisplayListener) Proxy.newProxyInstance(displayListener.getClass().getClassLoader(), displayListener.getClass().getInterfaces(), viewRootImplDisplayListenerHooker);
            Field handlerField = viewRootImplClass.getDeclaredField("mHandler");
            handlerField.setAccessible(true);
            // The proxy is registered on the ViewRootImpl's own handler, so callbacks still arrive
            // on the thread they used before.
            Object handler = handlerField.get(viewRootImpl);
            // The original is unregistered first; if it stayed registered it would still get every
            // change and the filter would have no effect.
            Utilities.unRegisterDisplayListener(Application.getInstance(), (DisplayManager.DisplayListener) displayListener);
            Utilities.registerDisplayListener(Application.getInstance(), mDisplayListenerHook, (Handler) handler);
            this.mViewRootImpl = viewRootImpl;
            mScheduleTraversals = viewRootImplClass.getDeclaredMethod("scheduleTraversals", new Class[0]);
            mScheduleTraversals.setAccessible(true);
            Log.d("Launcher_ViewRootImplHook", "hook success");
            mHooked = true;
        } catch (Exception e) {
            Log.d("Launcher_ViewRootImplHook", "hookViewRootImpl", e);
        }
    }

    /**
     * Only the proxy is unregistered here; the original listener removed in hookViewRootImpl is
     * not registered again.
     */
    public void releaseHook() {
        Utilities.unRegisterDisplayListener(Application.getInstance(), mDisplayListenerHook);
    }

    /**
     * Does nothing until a hook attempt has cached both the method and the root; invocation errors
     * are logged.
     */
    public void scheduleTraversal() {
        if (mScheduleTraversals != null && mViewRootImpl != null) {
            try {
                mScheduleTraversals.invoke(mViewRootImpl, new Object[0]);
            } catch (Exception e) {
                Log.d("Launcher_ViewRootImplHook", "scheduleTraversal", e);
            }
        }
    }

    private static class ViewRootImplDisplayListenerHooker implements InvocationHandler {
        private Object mObject;

        public ViewRootImplDisplayListenerHooker(Object object) {
            mObject = object;
        }

        @Override
        public Object invoke(Object obj, Method method, Object[] args) throws Throwable {
            // Only onDisplayChanged is filtered; the other listener methods, and Object methods
            // such as equals, go straight to the delegate.
            if (TextUtils.equals("onDisplayChanged", method.getName())) {
                Application application = Application.getInstance();
                // Returning null swallows the change; null suits the void callback.
                if (Utilities.getDisplayState(application) == 1) {
                    return null;
                }
            }
            return method.invoke(mObject, args);
        }
    }
}
