/*
 * Supplies the reflective names used from W onward for the high-contrast text listener. Unlike the
 * V variant, the add call takes an Executor first and the listener proxy second.
 */
package com.miui.home.launcher;

import com.miui.launcher.utils.ReflectUtils;

import java.util.concurrent.Executor;

public class HighContrastTextStateHelperCompatAndroidW extends HighContrastTextStateChangeHelper {
    /**
     * Posts each task to the main handler, so the framework's callbacks reach the proxy on the
     * main looper. It is initialized after the super constructor, but it is only read at
     * registration time.
     */
    Executor executor = runnable -> mHandler.post(runnable);

    @Override
    protected Class<?> getHighContrastTextStateChangeListenerClass() {
        return ReflectUtils.getClass("android.view.accessibility.AccessibilityManager$HighContrastTextStateChangeListener");
    }

    @Override
    protected String getHighContrastTextStateChangedMethodName() {
        return "onHighContrastTextStateChanged";
    }

    @Override
    protected String getAddListenerMethodName() {
        return "addHighContrastTextStateChangeListener";
    }

    @Override
    protected String getRemoveListenerMethodName() {
        return "removeHighContrastTextStateChangeListener";
    }

    @Override
    protected Class[] getAddListenerParamsType() {
        return new Class[]{Executor.class, mListenerClass};
    }

    @Override
    protected Object[] getAddListenerParams() {
        return new Object[]{executor, mListenerProxy};
    }
}
