/*
 * Builds ActivityOptions and option bundles for launching activities from the launcher, and checks
 * whether an activity sits in the home stack. Each helper picks its path by SDK level or by
 * whether a reflective call into an OS-specific method works. When that call fails, it falls back
 * to the public platform call. The methods are static and share no state.
 */
package com.miui.launcher.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.MiuiMultiWindowUtils;
import android.view.View;

public class ActivityUtilsCompat {
    private static final String TAG = "ActivityUtilsCompat";

    public static boolean inHomeStack(Activity activity) {
        // From SDK 28 on, no check is made and the answer is true.
        if (android.os.Build.VERSION.SDK_INT >= 28) {
            return true;
        }

        try {
            // Below SDK 24, the task id is read from the activity and passed to ActivityManager's
            // isInHomeStack, both reached by reflection.
            if (Build.VERSION.SDK_INT < 24) {
                ActivityManager am = (ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE);
                int taskId = (int) ReflectUtils.invokeObject(activity.getClass(), activity, "getTaskId", int.class, null);
                return (boolean) ReflectUtils.invokeObject(am.getClass(), am, "isInHomeStack", boolean.class, new Class<?> [] {int.class}, taskId);
            } else {
                if  (activity != null) {
                    // On SDK 24 to 27, a window stack id of 0 counts as the home stack, and a null
                    // activity gives false.
                    int stackId = (int) activity.getClass().getDeclaredMethod("getWindowStackId").invoke(activity);
                    return stackId == 0;
                }
                return false;
            }
        } catch (Exception e) {
            Log.d("Launcher", "inHomeStack", e);
        }
        // Any reflection failure is logged and treated as being in the home stack.
        return true;
    }

    public static ActivityOptions makeCustomAnimation(Context context, int enterResId, final int exitResId, Handler handler) {
        // Passes 0 and null for the overload's extra int and last parameter, so only the enter and
        // exit animations and the handler are given.
        return ActivityOptions.makeCustomAnimation(context, enterResId, exitResId, 0, handler, null);
    }

    // 给 ActivityOptions 增加一个关联的 SourceBounds， 在动画的时候会被使用到。
    public static Bundle getLaunchActivityOptions(View view, Rect sourceBound) {
        // Without a view there is nothing to reveal from, so callers get null.
        if (view == null) {
            return null;
        }
        Bundle optionsBundle = null;
        if (sourceBound != null) {
            // sourceBound is in screen coordinates but the reveal rect is relative to the view, so
            // the view's screen position is subtracted. For example, bounds at left 100, top 200
            // with the view at (40, 60) start the reveal at x 60, y 140.
            int[] pos = new int[2];
            view.getLocationOnScreen(pos);
            if (Build.VERSION.SDK_INT < 23) {
                optionsBundle = ActivityOptions.makeClipRevealAnimation(view,
                        sourceBound.left - pos[0], sourceBound.top - pos[1],
                        sourceBound.width(), sourceBound.height()).toBundle();
            } else {
                optionsBundle = makeClipRevealBundle(view,
                        sourceBound.left - pos[0], sourceBound.top - pos[1],
                        sourceBound.width(), sourceBound.height(), true);
            }
        } else {
            // With no source bounds, the reveal covers the whole view from its top-left corner and
            // the source-bounds flag is false.
            if (Build.VERSION.SDK_INT < 23) {
                optionsBundle = ActivityOptions.makeClipRevealAnimation(view,
                        0, 0,
                        view.getWidth(), view.getHeight()).toBundle();
            } else {
                optionsBundle = makeClipRevealBundle(view,
                        0, 0,
                        view.getWidth(), view.getHeight(), false);
            }
        }
        return optionsBundle;
    }

    /** Basic options that let the launched activity start from the background. */
    public static ActivityOptions makeBackgroundActivityAllowedOptions() {
        ActivityOptions options = ActivityOptions.makeBasic();
        options.setPendingIntentBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED);
        return options;
    }

    public static ActivityOptions makeFreeformActivityOptions(Context context, String packageName) {
        ActivityOptions freeformOptions = null;
        try {
            // First asks the OS multi-window helper for options for the package, with the two
            // flags true and false; a failure is only logged and leaves the options null.
            freeformOptions = ReflectUtils.callStaticMethod(
                    Class.forName("android.util.MiuiMultiWindowUtils"),
                    ActivityOptions.class,
                    "getActivityOptions",
                    new Class<?>[]{Context.class, String.class, boolean.class, boolean.class},
                    context, packageName, true, false);
        } catch (Exception e) {
            Log.d(TAG, "MiuiMultiWindowUtils getActivityOptions error", e);
        }
        // When the helper threw or returned null, uses basic options set to the windowing mode
        // below, launched into the rect MiuiMultiWindowUtils reports.
        if (freeformOptions == null) {
            freeformOptions = ActivityOptions.makeBasic();
            // freeform windowing mode
            freeformOptions.setLaunchWindowingMode(5);
            freeformOptions.setLaunchBounds(MiuiMultiWindowUtils.getFreeformRect(context));
        }
        return freeformOptions;
    }

    /**
     * The OS's clip reveal with the source-bounds flag, reached by reflection; where the OS lacks
     * it, the platform's clip reveal.
     */
    private static Bundle makeClipRevealBundle(View view, int x, int y, int width, int height,
            boolean hasSourceBounds) {
        ActivityOptions options = ReflectUtils.callStaticMethod(ActivityOptions.class,
                ActivityOptions.class, "makeClipRevealAnimation",
                new Class<?>[]{View.class, int.class, int.class, int.class, int.class, boolean.class},
                view, x, y, width, height, hasSourceBounds);
        // A null result from the reflective call sends the work to the public five-argument
        // variant, which has no source-bounds flag.
        if (options == null) {
            options = ActivityOptions.makeClipRevealAnimation(view, x, y, width, height);
        }
        return options.toBundle();
    }
}
