/*
 * Wraps the OS toggle manager's static calls through reflection, turning a null result into off, 0
 * or an empty list. Listeners go into one shared list. The first add that finds both the listener
 * class and a manager builds one proxy for the OS listener interface and sets it on that manager;
 * the proxy passes each changed toggle id to every listener in the list. Removing a listener only
 * drops it from the list, and the proxy stays set.
 */
package com.miui.launcher.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reaches the OS's status-bar toggles (miui.app.ToggleManager) through reflection. Where the OS
 * has none, no toggle exists and every toggle reads as off.
 */
public class ToggleManagerUtils {
    private static final String TOGGLE_MANAGER = "miui.app.ToggleManager";
    private static final String LISTENER = TOGGLE_MANAGER + "$OnToggleChangedListener";

    /** Told when the state of a toggle changes. */
    public interface MiuiToggleChangedListener {
        void onToggleChanged(int toggleId);
    }

    /**
     * Copy-on-write, so the proxy can iterate over the list while other threads add or remove
     * listeners.
     */
    private static final List<MiuiToggleChangedListener> sListeners = new CopyOnWriteArrayList<>();
    /**
     * Stays null until both the listener class and the manager are found, so a later add tries the
     * setup again.
     */
    private static Object sOsListener;

    public static boolean getStatus(int toggleId) {
        Boolean status = ReflectUtils.callStaticMethod(TOGGLE_MANAGER, boolean.class, "getStatus",
                new Class<?>[]{int.class}, toggleId);
        // A null result reads as off.
        return status != null && status;
    }

    /** Returns the string resource id of the toggle's name, 0 when unknown. */
    public static int getName(int toggleId) {
        Integer name = ReflectUtils.callStaticMethod(TOGGLE_MANAGER, int.class, "getName",
                new Class<?>[]{int.class}, toggleId);
        return name != null ? name : 0;
    }

    /** Lets the OS set up the toggle's drawable for its current state. */
    public static void initDrawable(int toggleId, Drawable drawable) {
        ReflectUtils.callStaticMethod(TOGGLE_MANAGER, void.class, "initDrawable",
                new Class<?>[]{int.class, Drawable.class}, toggleId, drawable);
    }

    @SuppressWarnings("unchecked")
    public static ArrayList<Integer> getAllToggles(Context context) {
        List<Integer> toggles = ReflectUtils.callStaticMethod(TOGGLE_MANAGER, List.class,
                "getAllToggles", new Class<?>[]{Context.class}, context);
        // Copied into a new list, so callers may change it; empty when nothing came back.
        return toggles != null ? new ArrayList<>(toggles) : new ArrayList<>();
    }

    public static synchronized void addToggleListener(Context context,
            MiuiToggleChangedListener listener) {
        // Null and already-added listeners are ignored, so each listener is told once per change.
        if (listener == null || sListeners.contains(listener)) {
            return;
        }
        sListeners.add(listener);
        if (sOsListener == null) {
            Class<?> listenerClass = ReflectUtils.getClass(LISTENER);
            Object manager = ReflectUtils.callStaticMethod(TOGGLE_MANAGER, Object.class,
                    "createInstance", new Class<?>[]{Context.class}, context);
            if (listenerClass == null || manager == null) {
                return;
            }
            sOsListener = Proxy.newProxyInstance(listenerClass.getClassLoader(),
                    new Class<?>[]{listenerClass}, (proxy, method, args) -> {
                        // Object methods such as equals and hashCode are invoked on the
                        // ToggleManagerUtils class object and are not passed to listeners.
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(ToggleManagerUtils.class, args);
                        }
                        // Only a call whose first argument is an Integer is forwarded, with that
                        // value as the toggle id.
                        if (args != null && args.length > 0 && args[0] instanceof Integer) {
                            for (MiuiToggleChangedListener l : sListeners) {
                                l.onToggleChanged((Integer) args[0]);
                            }
                        }
                        return null;
                    });
            ReflectUtils.callObjectMethod(manager, void.class, "setOnToggleChangedListener",
                    new Class<?>[]{listenerClass}, sOsListener);
        }
    }

    public static synchronized void removeToggleListener(MiuiToggleChangedListener listener) {
        // The proxy stays set on the OS manager and keeps forwarding to whatever listeners remain.
        sListeners.remove(listener);
    }
}
