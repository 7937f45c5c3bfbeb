/*
 * Supplies the pre-W reflective names for the high-contrast text listener: the nested interface,
 * its callback, and the add and remove methods. The add call takes the listener proxy and then the
 * main-thread mHandler.
 */
package com.miui.home.launcher;

import android.os.Handler;

import com.miui.launcher.utils.ReflectUtils;

public class HighContrastTextStateHelperCompatAndroidV extends HighContrastTextStateChangeHelper {
    public HighContrastTextStateHelperCompatAndroidV() {
    }

    @Override
    protected Class<?> getHighContrastTextStateChangeListenerClass() {
        return ReflectUtils.getClass("android.view.accessibility.AccessibilityManager$HighTextContrastChangeListener");
    }

    @Override
    protected String getHighContrastTextStateChangedMethodName() {
        return "onHighTextContrastStateChanged";
    }

    @Override
    protected String getAddListenerMethodName() {
        return "addHighTextContrastStateChangeListener";
    }

    @Override
    protected String getRemoveListenerMethodName() {
        return "removeHighTextContrastStateChangeListener";
    }

    @Override
    protected Class[] getAddListenerParamsType() {
        // This type order must match the value order in getAddListenerParams.
        return new Class[]{mListenerClass, Handler.class};
    }

    @Override
    protected Object[] getAddListenerParams() {
        // Read at call time, after the registration runnable has just set mListenerProxy.
        return new Object[]{mListenerProxy, mHandler};
    }
}
