/*
 * Adds three window behaviours. It builds floating action modes through a helper class that it
 * loads by reflection from the com.miuix.editor package. It resolves the attached Activity for
 * views whose context is a DecorContext. It times volume-key dispatch: beforeDispatchKeyEvent
 * records a start time, and afterDispatchKeyEvent reads it, logs or reports slow handling, and
 * resets it, so the two calls must bracket each dispatch. The reflective class, constructor and
 * method are cached in fields and shared across calls.
 */
package com.android.internal.policy;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.View;

import com.miui.misight.MiEventStub;
import com.miui.misight.MiSightStub;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class DecorViewStubImpl implements DecorViewStub {
    private static final String TAG = "DecorViewStubImpl";
    private static final String TAG_INPUT_KEY = "MiuiInputKey";
    /**
     * Threshold in milliseconds for the debug log. Durations above 5 ms are logged, and durations
     * above 500 ms are also sent as an event.
     */
    private static final long EXECUTE_VOLUME_KEY_MAX_TIME_VALUE = 5;

    /**
     * These handles are resolved once on the first floating request and then reused. A package
     * context and a helper instance are still created on every call.
     */
    private Class mToolbarHelperClass;
    private Constructor mFloatingActionModeHelperConstructor;
    private Method mActionModeMethod;
    /**
     * Zero means no volume key is pending. beforeDispatchKeyEvent sets it and
     * afterDispatchKeyEvent clears it.
     */
    private long mExecuteVolumeKeyBeginTime;

    /**
     * Returns null for non-floating types, for callbacks that are not Callback2, on any reflection
     * failure, and when the helper returns null.
     */
    public ActionMode createActionMode(int type, ActionMode.Callback callback, View view) {

        if (type == ActionMode.TYPE_FLOATING && (callback instanceof ActionMode.Callback2)) {
            try {
                // CONTEXT_INCLUDE_CODE gives this context a class loader that can load the editor
                // package's classes.
                Context editContext = view.getContext().createPackageContext("com.miuix.editor", Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
                if (mToolbarHelperClass == null) {
                    mToolbarHelperClass = editContext.getClassLoader().loadClass("miuix.toolbar.FloatingActionModeHelper");
                }
                if (mFloatingActionModeHelperConstructor == null) {
                    mFloatingActionModeHelperConstructor = mToolbarHelperClass.getConstructor(Context.class);
                }
                Object floatingActionModeHelper = mFloatingActionModeHelperConstructor.newInstance(editContext);
                if (mActionModeMethod == null) {
                    mActionModeMethod = mToolbarHelperClass.getMethod("startActionMode", new Class[]{View.class, ActionMode.Callback2.class});
                }
                Object actionModeImpl = mActionModeMethod.invoke(floatingActionModeHelper, view, (ActionMode.Callback2) callback);
                if (actionModeImpl != null) {
                    return (ActionMode) actionModeImpl;
                }
            } catch (Exception e) {
                // Any failure is logged here and control falls through to return null, including a
                // missing package, a missing class or method, or an exception thrown inside
                // startActionMode.
                Log.w(TAG, "try catch editor reflect exception", e);
            }
        }

        return null;
    }

    /**
     * The window's context is used only when the view's context is a DecorContext and the window's
     * context is an Activity. In every other case superAttachedActivity is returned unchanged.
     */
    public Activity getAttachedActivity(PhoneWindow phoneWindow, View view, Activity superAttachedActivity) {
        if (view == null) {
            return null;
        }
        Context curContext = view.getContext();
        if (curContext instanceof DecorContext) {
            Context context = getWindowContext(phoneWindow);
            if (context instanceof Activity) {
                return (Activity) context;
            }
        }
        return superAttachedActivity;
    }

    @Override
    public Context getWindowContext(PhoneWindow phoneWindow) {
        if (phoneWindow != null) {
            return phoneWindow.getContext();
        }
        return null;
    }

    /**
     * Both the down and the up events of the volume keys restart the timer, so each phase of a key
     * press is timed on its own.
     */
    public void beforeDispatchKeyEvent(KeyEvent event) {
        if ((event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) && (event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == KeyEvent.ACTION_UP)) {
            mExecuteVolumeKeyBeginTime = System.currentTimeMillis();
        }
    }

    public void afterDispatchKeyEvent(KeyEvent event, Activity attachedActivity) {
        // The check for a start time greater than zero skips volume events whose start was never
        // recorded, such as events with an action other than down or up. For example, a start at
        // 1000 and a current time of 1600 give 600 ms, which is both logged and reported. A
        // duration of 300 ms is only logged.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) && mExecuteVolumeKeyBeginTime > 0) {
            long executing_time = System.currentTimeMillis() - mExecuteVolumeKeyBeginTime;
            String packageName = attachedActivity != null ?  attachedActivity.getPackageName() : "";
            if (executing_time > EXECUTE_VOLUME_KEY_MAX_TIME_VALUE) {
                Log.d(TAG_INPUT_KEY, "The app '" + packageName + "' execute event keycode:" + event.getKeyCode()
                 + " action: " + event.getAction() + " spend time:" + executing_time);
            }
            if (executing_time > 500) {
                MiEventStub mEvent = MiEventStub.newInstance().init(907002003);
                mEvent.addStr("packageName", packageName);
                mEvent.addInt("keyCode", event.getKeyCode());
                mEvent.addInt("action", event.getAction());
                mEvent.addLong("timeOut", executing_time);
                MiSightStub.get().sendEvent(mEvent);
            }

            // Resetting here stops a later call without a matching beforeDispatchKeyEvent from
            // reusing an old start time.
            mExecuteVolumeKeyBeginTime = 0;
        }
    }

    /**
     * Only logs volume-key events that the app consumed. It does not alter or consume the event.
     */
    public void interceptDispatchKeyEvent(KeyEvent event, Activity attachedActivity) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
            String packageName = attachedActivity != null ?  attachedActivity.getPackageName() : "";
            Log.d(TAG_INPUT_KEY, "The event keycode:" + event.getKeyCode() + " action: " + event.getAction()
             + " has been intercepted by the app '" + packageName + ", and the volume panel won't show up");
        }
    }
}
