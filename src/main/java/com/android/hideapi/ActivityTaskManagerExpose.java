/*
 * Fetches the platform IActivityTaskManager by reflectively calling the static
 * ActivityTaskManager.getService() and wraps it in an IActivityTaskManagerExpose for its pause
 * calls.
 */
package com.android.hideapi;

import android.app.ActivityTaskManager;
import android.app.IActivityTaskManager;

import com.miui.launcher.utils.ReflectUtils;

/**
 * {@link ActivityTaskManager}
 */
public class ActivityTaskManagerExpose {

    public static IActivityTaskManagerExpose getService() {
        return IActivityTaskManagerExpose.box(
                ReflectUtils.callStaticMethod(ActivityTaskManager.class, IActivityTaskManager.class,
                        "getService", new Class[0]));
    }
}
