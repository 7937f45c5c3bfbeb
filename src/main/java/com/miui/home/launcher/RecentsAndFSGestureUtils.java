/*
 * Decides whether a task may move into a small freeform window or be handed to world circulate,
 * and reads and writes the recents layout and gesture settings. The small-window checks run in
 * layers. The public canTaskEnterSmallWindow overloads first reject tasks that hold several tasks,
 * and the Task overload also rejects circulating or screening ones. A shared private overload then
 * checks multi-window and split state and asks SmallWindowStateHelper. supportEnterSmallWindow
 * finally checks display support, the task's freeform resizability and, where needed, the package
 * suggestion list. Hooks in android.util.MiuiMultiWindowUtils and ActivityManager are reached by
 * reflection, and caught failures map to fixed answers. Static state holds one reflection result
 * computed at class load, the cached suggestion list and the hide-gesture-line flag.
 */
package com.miui.home.launcher;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Rect;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.android.systemui.fsgesture.CornerRadiusUtils;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.system.ProcessManagerWrapper;
import com.android.systemui.shared.recents.utilities.WorldCirculate;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.utils.BlurUtilities;
import com.miui.home.launcher.util.SmallWindowConfig;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.recents.BaseRecentsImpl;
import com.miui.home.recents.RecentsModel;
import com.miui.home.recents.util.RecentsLayoutUtil;
import com.miui.home.smallwindow.SmallWindowStateHelper;
import com.miui.launcher.utils.ConfigurationUtils;
import com.miui.launcher.utils.MiuiSettingsUtils;
import com.miui.launcher.utils.ReflectUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import miui.os.Build;

import miuix.device.DeviceUtils;

public class RecentsAndFSGestureUtils {
    /**
     * Evaluated once when the class initialises; supportEnterSmallWindow reads this value on every
     * call.
     */
    private static final boolean CAN_ONLY_USE_TASK_ID_TO_DISTINGUISH_SMALL_WINDOW =
            canOnlyUseTaskIdToDistinguishSmallWindow();

    /**
     * Stays false until initIsSupportHideGestureLine runs, which always overwrites it.
     */
    public static boolean IS_SUPPORT_HIDE_GESTURE_LINE = false;

    private static String canTaskEnterSmallWindowLog(
            String packageName, int taskId, boolean result, String reason) {
        // Shared log format for all small-window checks, e.g. "canTaskEnterSmallWindow, pkg=a,
        // taskId=5, result=false, because Now is multi window".
        return "canTaskEnterSmallWindow, pkg=" + packageName + ", taskId=" + taskId + ", result=" + result +
                ", because " + reason;
    }

    // checks via reflection whether MiuiMultiWindowUtils#startSmallFreeform(Context, Rect, int) exists
    public static boolean isSupportStartSmallWithPosition() {
        // Any reflection error, including a missing class, is logged and leaves the answer false.
        boolean supported = false;
        try {
            Class<?> clazz = Class.forName("android.util.MiuiMultiWindowUtils");
            Class<?>[] params = {Context.class, Rect.class, int.class};
            Method startSmallFreeformMethod = ReflectUtils.getMethod(clazz, "startSmallFreeform",
                    ReflectUtils.getMethodSignature(int.class), params);
            Log.d("RecentsAndFSGestureUtils", "isSupportStartSmallWithPosition,method=" + startSmallFreeformMethod);
            supported = startSmallFreeformMethod != null;
        } catch (Exception e) {
            Log.e("RecentsAndFSGestureUtils", "isSupportStartSmallWithPosition error", e);
        }
        return supported;
    }


    /**
     * Checks run from cheapest to costliest. A Task that holds several tasks, is in world
     * circulate, or whose package RecentsModel reports as screening is rejected with a logged
     * reason before the shared checks run.
     */
    public static boolean canTaskEnterSmallWindow(Context context, Task task, String pkgName, int taskId, int stackId) {
        if (isTaskHasMultipleTasks(task)) {
            Log.d("RecentsAndFSGestureUtils", canTaskEnterSmallWindowLog(pkgName, taskId, false, "task has multiple tasks"));
            return false;
        }

        if (isTaskInWorldCirculate(task)) {
            Log.d("RecentsAndFSGestureUtils", canTaskEnterSmallWindowLog(pkgName, taskId, false, "task in world circulate"));
            return false;
        }

        if (RecentsModel.getInstance(context).isTaskScreening(pkgName)) {
            Log.d("RecentsAndFSGestureUtils", canTaskEnterSmallWindowLog(pkgName, taskId, false, "task in screening"));
            return false;
        }

        return canTaskEnterSmallWindow(context, pkgName, taskId, stackId);
    }

    /**
     * @param taskInfo  input nullable
     */
    public static boolean canTaskEnterSmallWindow(Context context, ActivityManager.RunningTaskInfo taskInfo,
                                                  String pkgName, int taskId, int stackId) {
        // Unlike the Task overload, this path skips the world-circulate and screening checks, and
        // a null taskInfo passes because isTaskHasMultipleTasks returns false for null.
        if (isTaskHasMultipleTasks(taskInfo)) {
            Log.d("RecentsAndFSGestureUtils", canTaskEnterSmallWindowLog(pkgName, taskId, false, "task has multiple tasks"));
            return false;
        }

        return canTaskEnterSmallWindow(context, pkgName, taskId, stackId);
    }

    private static boolean canTaskEnterSmallWindow(Context context, String pkgName, int taskId, int stackId) {
        // Multi-window mode or split-select state blocks entry only on devices without the
        // multiple-small-window feature; with that feature, SmallWindowStateHelper decides.
        if ((DeviceConfigs.isInMultiWindowMode() || DeviceConfig.isInSplitSelectState())
                && !SmallWindowConfig.isSupportMultipleSmallWindowFeature()) {
            Log.d("RecentsAndFSGestureUtils", canTaskEnterSmallWindowLog(pkgName, taskId, false, "Now is multi window"));
            return false;
        }

        if (!SmallWindowStateHelper.getInstance().canEnterSmallWindow(taskId, pkgName, stackId)) {
            Log.d("RecentsAndFSGestureUtils", canTaskEnterSmallWindowLog(pkgName, taskId, false, "Now is showing small window"));
            return false;
        }

        return supportEnterSmallWindow(context, pkgName, taskId);
    }

    /**
     * Without the multiple-small-window feature this is the ordinary small-window check. With the
     * feature, these checks run in order: multi-window mode alone, with no split-select check; the
     * helper's mini-window check; multi-task; and whether the launcher is the task's base
     * activity. The common platform checks come last.
     */
    public static boolean canTaskEnterMiniSmallWindow(Context context, ActivityManager.RunningTaskInfo taskInfo,
                                                      String pkgName, int taskId, int stackId) {
        if (!SmallWindowConfig.isSupportMultipleSmallWindowFeature()) {
            return canTaskEnterSmallWindow(context, taskInfo, pkgName, taskId, stackId);
        }

        if (DeviceConfigs.isInMultiWindowMode()) {
            Log.d("RecentsAndFSGestureUtils", canTaskEnterSmallWindowLog(pkgName, taskId, false, "Now is multi window"));
            return false;
        }

        if (!SmallWindowStateHelper.getInstance().canEnterMiniSmallWindow()) {
            Log.d("RecentsAndFSGestureUtils", canTaskEnterSmallWindowLog(pkgName, taskId, false, "Now is showing small window"));
            return false;
        }

        if (isTaskHasMultipleTasks(taskInfo)) {
            Log.d("RecentsAndFSGestureUtils", canTaskEnterSmallWindowLog(pkgName, taskId, false, "task has multiple tasks"));
            return false;
        }

        if (isLauncherTaskOnTop(taskInfo)) {
            Log.d("RecentsAndFSGestureUtils", canTaskEnterSmallWindowLog(pkgName, taskId, false, "task is launcher"));
            return false;
        }

        return supportEnterSmallWindow(context, pkgName, taskId);
    }

    /**
     * A task can be handed to world circulate unless it holds several tasks, is the launcher or
     * already shows the circulate activity.
     */
    public static boolean canTaskEnterWorldcirculate(ActivityManager.RunningTaskInfo taskInfo, String pkgName, int taskId) {
        // A null taskInfo always yields false, while a null circulate info counts as not
        // circulating. For example, a single task whose base activity is another app's and whose
        // info reports isWorldCirculate false may enter.
        WorldCirculate.WorldCirculateInfo info = WorldCirculate.getWorldCirculateInfo(taskInfo, null);
        boolean enter = taskInfo != null && !isTaskHasMultipleTasks(taskInfo) && !isLauncherTaskOnTop(taskInfo)
                && (info == null || !info.isWorldCirculate);
        Log.d("RecentsAndFSGestureUtils", "canTaskEnterWorldcirculate pkgName=" + pkgName + " taskId=" + taskId + " enter=" + enter);
        return enter;
    }

    /** Whether the launcher's recents and full-screen gestures (gesture version 3) are switched on. */
    public static boolean isUseGestureVersion3(Context context) {
        return MiuiSettingsUtils.getGlobalBoolean(context.getContentResolver(),
                MiuiSettingsUtils.USE_LAUNCHER_RECENTS_AND_FULLSCREEN_GESTURE);
    }

    /**
     * Final gate for every small-window path: display support first, then the task's freeform
     * resizability, then either taskId alone or the package suggestion list.
     */
    private static boolean supportEnterSmallWindow(Context context, String pkgName, int taskId) {
        if (!SmallWindowConfig.isSupportSmallWindow()) {
            Log.d("RecentsAndFSGestureUtils", canTaskEnterSmallWindowLog(pkgName, taskId, false, "Display don't support"));
            return false;
        }

        if (!isTaskSupportSmallWindow(context, taskId)) {
            Log.d("RecentsAndFSGestureUtils", canTaskEnterSmallWindowLog(pkgName, taskId, false, "task don't support"));
            return false;
        }

        // When the platform offers getFreeformBlackList, the taskId check above is enough and the
        // package list is skipped. Otherwise the package must also be on the suggestion list,
        // which is read fresh here rather than from the cache.
        if (CAN_ONLY_USE_TASK_ID_TO_DISTINGUISH_SMALL_WINDOW) {
            Log.d("RecentsAndFSGestureUtils", canTaskEnterSmallWindowLog(pkgName, taskId, true, "only use taskId to distinguish"));
            return true;
        }

        boolean enter = isPkgSupportSmallWindow(context, pkgName);
        Log.d("RecentsAndFSGestureUtils", canTaskEnterSmallWindowLog(pkgName, taskId, enter, "use taskId and pkg to distinguish"));
        return enter;
    }

    /**
     * @return true if MiuiMultiWindowUtils#getFreeformBlackList(Context, HashMap, boolean) exists, so only the taskId
     * is used to distinguish small window apps
     */
    private static boolean canOnlyUseTaskIdToDistinguishSmallWindow() {
        // Only a missing class is caught here, and it gives false.
        try {
            Class<?> clazz = Class.forName("android.util.MiuiMultiWindowUtils");
            Class<?>[] params = new Class<?>[]{Context.class, HashMap.class, boolean.class};
            Method getFreeformBlackListMethod = ReflectUtils.getMethod(clazz, "getFreeformBlackList",
                    ReflectUtils.getMethodSignature(List.class, params), params);
            return getFreeformBlackListMethod != null;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }


    private static boolean isTaskHasMultipleTasks(ActivityManager.RunningTaskInfo taskInfo) {
        // Without task info there is nothing to inspect, so the task is not treated as holding
        // several tasks.
        if (taskInfo == null) {
            return false;
        }

        // windowing mode 6 means the task holds multiple tasks
        return ConfigurationUtils.getWindowingModeFromTaskInfo(taskInfo) == 6;
    }

    private static boolean isTaskHasMultipleTasks(Task task) {
        return task != null && task.hasMultipleTasks();
    }

    private static boolean isLauncherTaskOnTop(ActivityManager.RunningTaskInfo taskInfo) {
        BaseLauncher launcher = Application.getLauncher();
        // The task's base activity is matched by fully qualified class name against the running
        // launcher instance's class; with no launcher, no task info or no base activity the answer
        // is false.
        return launcher != null && taskInfo != null && taskInfo.baseActivity != null &&
                TextUtils.equals(launcher.getClass().getName(), taskInfo.baseActivity.getClassName());
    }

    private static boolean isTaskInWorldCirculate(Task task) {
        return task != null && task.key != null && task.key.isWorldCirculate;
    }

    private static boolean isTaskSupportSmallWindow(Context context, int taskId) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            // Calls ActivityManager#getTaskResizeableForFreeform(int) by reflection. Any
            // exception, including a failed unboxing of the result, is logged and the task is
            // treated as resizable, so this check can't block entry by itself.
            return (Boolean) ReflectUtils.invokeObject(activityManager.getClass(), activityManager,
                    "getTaskResizeableForFreeform", boolean.class, new Class[]{int.class}, taskId);
        } catch (Exception e) {
            Log.e("RecentsAndFSGestureUtils", "isTaskSupportSmallWindow, taskId=" + taskId, e);
            return true;
        }
    }

    public static boolean isUseTaskStackLayoutStyleHorizontalAnim(boolean isVertical) {
        // Horizontal animation requires a recents implementation whose layout isn't vertical, a
        // caller that isn't vertical, and a device outside multi-window mode.
        return Application.getLauncherApplication().getRecentsImpl() != null && !Application.getLauncherApplication().getRecentsImpl().isTaskStackViewLayoutStyleVertical() &&
                !isVertical && !DeviceConfigs.isInMultiWindowMode();
    }

    private static boolean isPkgSupportSmallWindow(Context context, String pkgName) {
        List<String> smallWindowPkgList = getSuggestionList(context);
        // A null list from a failed platform call means no package qualifies.
        if (smallWindowPkgList == null) {
            return false;
        }

        return smallWindowPkgList.contains(pkgName);
    }

    /**
     * Filled lazily by getSmallWindowSuggestionListFromCache; a null result is not kept, so a
     * failed read is tried again on the next call.
     */
    private static List<String> sSmallWindowSuggestionList;

    /** The small-window suggestion list, read once and then kept; null while it can't be read. */
    public static List<String> getSmallWindowSuggestionListFromCache() {
        if (sSmallWindowSuggestionList == null) {
            sSmallWindowSuggestionList = getSuggestionList(Application.getInstance());
        }
        return sSmallWindowSuggestionList;
    }

    public static List<String> getSuggestionList(Context context) {
        List<String> suggestionList = null;
        try {
            Class<?> clazz = Class.forName("android.util.MiuiMultiWindowUtils");
            Class<?>[] cls = new Class[]{Context.class};
            Object[] objs = new Object[]{context};
            // Calls the platform's static getFreeformSuggestionList(Context) reflectively; any
            // failure is logged and returns null, not an empty list.
            suggestionList = ReflectUtils.callStaticMethod(clazz, ArrayList.class, "getFreeformSuggestionList", cls, objs);
            // Both null and empty lists log a size of 0.
            Log.d("RecentsAndFSGestureUtils", "getSuggestionList, size=" + (suggestionList == null ? "0" : suggestionList.size()));
        } catch (Exception e) {
            Log.e("RecentsAndFSGestureUtils", "getFreeformSuggestionList error", e);
        }

        return suggestionList;
    }

    /**
     * 0：竖式； 1：横式； 2：堆叠式
     */
    public static int getTaskStackViewLayoutStyle(Context context) {
        // MiuiLiteV2 devices are fixed at style 1 (horizontal) whatever the stored setting says.
        if (DeviceUtils.isMiuiLiteV2()) {
            return 1;
        }
        // A missing setting reads as 0, the vertical style.
        int style = Settings.Global.getInt(context.getContentResolver(), "task_stack_view_layout_style", 0);
        // A stored stack style on a device without stack layout support is rewritten to 0 in
        // global settings, so later reads return 0 directly. For example, stored 2 without support
        // returns 0 and stores 0, while stored 1 is returned unchanged.
        if (style == 2 && !RecentsLayoutUtil.INSTANCE.isSupportStackLayout()) {
            Log.w("RecentsAndFSGestureUtils", "getTaskStackViewLayoutStyle: fallback stack to vertical, because " +
                    "device does not support stack layout");
            setTaskStackViewLayoutStyle(context, 0);
            return 0;
        }
        return style;
    }

    public static void setTaskStackViewLayoutStyle(Context context, int style) {
        // Writes the same global key that getTaskStackViewLayoutStyle reads.
        Settings.Global.putInt(context.getContentResolver(), "task_stack_view_layout_style", style);
    }

    public static void lockOrUnlockApp(final Task task, final boolean lock, Runnable onCompleted) {
        // The lock-state update runs on a background executor, and the second callback receives
        // its boolean result.
        AsyncTaskExecutorHelper.execParallel(p -> {
            // For a task holding two tasks, both packages are updated, each under its own user id;
            // because of &&, a failure on the first skips the second and the overall result is
            // false.
            if (task.hasMultipleTasks()) {
                return ProcessManagerWrapper.updateApplicationLockedState(task.cti1Key.getComponent().getPackageName(), task.cti1Key.userId, lock) &&
                        ProcessManagerWrapper.updateApplicationLockedState(task.cti2Key.getComponent().getPackageName(), task.cti2Key.userId, lock);
            } else {
                return ProcessManagerWrapper.updateApplicationLockedState(task.key.getComponent().getPackageName(), task.key.userId, lock);
            }
        }, result -> {
            // On failure, the task's local lock flag stays as it was and onCompleted is not run.
            // On success, the flag is set, onLockedChange is called, and onCompleted runs last.
            if (!result) {
                Log.d("RecentsAndFSGestureUtils", "lockOrUnlockApp failed, task=" + task + ", toLock=" + lock);
                return;
            }
            task.setLocked(lock);
            task.onLockedChange();
            onCompleted.run();
        }, null);
    }

    public static boolean isSupportQuickSwitchGesture() {
        return !DeviceUtils.isMiuiLiteV2();
    }

    public static boolean isSupportRecentsWindow() {
        // Needs three-layer blur support and a build that is not the international one.
        return BlurUtilities.isThreeLayerBlurSupported() && !Build.IS_INTERNATIONAL_BUILD;
    }

    public static boolean isStatusBarExpansion() {
        BaseRecentsImpl recentsImpl = Application.getInstance().getRecentsImpl();
        // With no recents implementation, the status bar is reported as not expanded.
        if (recentsImpl == null) {
            return false;
        }

        return recentsImpl.isStatusBarExpansion();
    }

    // is_big_corner_radius_device:
    //  -1 -> not yet initialized
    //   0 -> no big corner radius
    //   1 -> big corner radius
    public static void initIsSupportHideGestureLine(Context ctx) {
        // The device check is done once and stored: an unset value makes CornerRadiusUtils decide
        // and stores 0 or 1, and later calls read the stored value. The gesture line may be hidden
        // only on devices that aren't big-corner-radius; for example, stored 1 sets the flag false
        // and stored 0 sets it true.
        var settingsVal = Settings.Global.getInt(ctx.getContentResolver(), "is_big_corner_radius_device", -1);
        Log.d("RecentsAndFSGestureUtils", "initIsSupportHideGestureLine: settingsIsBigCornerRadiusDevice=" + settingsVal);
        if (settingsVal == -1) {
            var newVal = CornerRadiusUtils.isBigCornerRadiusDevice(ctx) ? 1 : 0;
            IS_SUPPORT_HIDE_GESTURE_LINE = newVal != 1;
            Settings.Global.putInt(ctx.getContentResolver(), "is_big_corner_radius_device", newVal);
        } else {
            IS_SUPPORT_HIDE_GESTURE_LINE = settingsVal != 1;
        }
    }

    public static boolean isTaskStackViewLayoutStyleVertical() {
        BaseRecentsImpl recentsImpl = Application.getInstance().getRecentsImpl();
        // With no recents implementation the layout is reported as not vertical, without
        // consulting the stored style setting.
        if (recentsImpl == null) {
            return false;
        }

        return recentsImpl.isTaskStackViewLayoutStyleVertical();
    }
}
