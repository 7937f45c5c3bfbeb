/*
 * Reads the windowing mode, activity type and bounds of a task or configuration from the hidden
 * WindowConfiguration, using reflection for the field read and the getter calls. Each task reader
 * goes from TaskInfo to Configuration to WindowConfiguration and then calls one getter. When any
 * link is null it returns a fallback instead of throwing: -1 for windowing mode, 0 for activity
 * type and null for bounds.
 */
package com.miui.launcher.utils;

import android.app.TaskInfo;
import android.app.WindowConfiguration;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.Log;

public class ConfigurationUtils {
    private static final String TAG = "ConfigurationUtils";
    public static int getWindowingModeFromConfiguration(Configuration config) {
        if (config == null) {
            Log.e(TAG, "Failed getWindowingMode! config is null");
            return -1;
        }
        WindowConfiguration windowConfiguration = getWindowConfigurationFromConfiguration(config);
        if (windowConfiguration == null) {
            Log.e(TAG, "Failed getWindowingMode! windowConfiguration is null");
            return -1;
        }
        // A null result from the reflective call also yields -1.
        Integer windowingMode = (Integer) ReflectUtils.invokeObject(WindowConfiguration.class, windowConfiguration, "getWindowingMode", Integer.class, null);
        return windowingMode != null ? windowingMode : -1;
    }

    public static int getWindowingModeFromTaskInfo(TaskInfo info) {
        if (info == null) {
            Log.e(TAG, "Failed getWindowingMode! info is null");
            return -1;
        }
        // The configuration is not checked here; a null one is logged and mapped to -1 by
        // getWindowingModeFromConfiguration.
        Configuration config = getConfigurationFromTaskInfo(info);
        return getWindowingModeFromConfiguration(config);
    }

    public static int getActivityTypeFromTaskInfo(TaskInfo info) {
        if (info == null) {
            Log.e(TAG, "Failed getActivityType! info is null");
            // 0 is returned alike for a null task, a missing window configuration or a null
            // reflective result.
            return 0;
        }
        Configuration config = getConfigurationFromTaskInfo(info);
        WindowConfiguration windowConfiguration = getWindowConfigurationFromConfiguration(config);
        if (windowConfiguration == null) {
            Log.e(TAG, "Failed getActivityType! windowConfiguration is null");
            return 0;
        }
        Integer activityType = (Integer) ReflectUtils.invokeObject(WindowConfiguration.class, windowConfiguration, "getActivityType", Integer.class, null);
        return activityType != null ? activityType : 0;
    }

    public static Rect getWindowingBounds(TaskInfo info) {
        if (info == null) {
            Log.e(TAG, "Failed getWindowingBounds! info is null");
            return null;
        }
        Configuration config = getConfigurationFromTaskInfo(info);
        WindowConfiguration windowConfiguration = getWindowConfigurationFromConfiguration(config);
        if (windowConfiguration == null) {
            Log.e(TAG, "Failed getWindowingBounds! windowConfiguration is null");
            return null;
        }
        // The Rect is returned as the getter gives it; this method makes no copy of its own.
        return (Rect) ReflectUtils.invokeObject(WindowConfiguration.class, windowConfiguration, "getBounds", Rect.class, null);
    }

    public static WindowConfiguration getWindowConfigurationFromConfiguration(Configuration config) {
        // Reads the windowConfiguration field of Configuration directly rather than through a
        // getter.
        return (WindowConfiguration) ReflectUtils.getObjectField(Configuration.class, config, "windowConfiguration", WindowConfiguration.class);
    }

    public static Configuration getConfigurationFromTaskInfo(TaskInfo info) {
        return (Configuration) ReflectUtils.invokeObject(TaskInfo.class, info, "getConfiguration", Configuration.class, null);
    }
}
