/*
 * Wraps the platform activity and task services, and the window-manager shell binders, behind one
 * process-wide singleton that a recents UI uses to list, filter, launch and animate tasks. Hidden
 * platform calls are reached by reflection and chosen by SDK level, and most failures are logged
 * and turned into a default value instead of being thrown. Recent-task lists come either from the
 * shell IRecentTasks binder set through setRecentTasks, or from ActivityManager on older releases.
 * They are then filtered against a blacklist, the stored first split-screen task, the
 * home-settings switch and ignored user ids. Launches are posted to a background executor, and
 * recents animations reach the caller through a runner adapter built by
 * initIRecentsAnimationRunnerAtLeastS.
 */
package com.android.systemui.shared.recents.system;

import android.app.ActivityManager;
import android.app.ActivityManager.RecentTaskInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.ActivityManager.TaskDescription;
import android.app.ActivityOptions;
import android.app.AppGlobals;
import android.app.IActivityTaskManager;
import android.app.PendingIntent;
import android.app.TaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.RemoteException;
import android.os.Trace;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.ArraySet;
import android.util.Log;
import android.view.Display;
import android.view.IBarFollowAnimationRunner;
import android.view.IRecentsAnimationRunner;
import android.view.RemoteAnimationTarget;
import android.view.SurfaceControl;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.window.IGestureStateUpdateCallback;
import android.window.TransitionInfo;

import com.android.systemui.shared.recents.IRecentsAnimationRunnerAtLeastS;
import com.android.systemui.shared.recents.model.GroupedRecentTaskInfoCompat;
import com.android.systemui.shared.recents.model.GroupedRecentTaskInfoCompatS;
import com.android.systemui.shared.recents.model.GroupedRecentTaskInfoCompatT;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.Task.TaskKey;
import com.android.systemui.shared.recents.model.ThumbnailData;
import com.android.systemui.shared.recents.utilities.RemoteAnimationFinishCallbackManager;
import com.android.systemui.shared.recents.utilities.Utilities;
import com.android.systemui.shared.recents.webapps.WebAppDAO;
import com.android.systemui.shared.recents.webapps.WebAppInfo;
import com.android.systemui.shared.system.RemoteTransitionCompat;
import com.android.wm.shell.recents.IRecentTasks;
import com.android.wm.shell.recents.IRecentsAnimationController;
import com.android.wm.shell.shared.IShellTransitions;
import com.android.wm.shell.splitscreen.ISplitScreenT;
import com.android.wm.shell.splitscreen.ISplitScreenU;
import com.android.wm.shell.util.GroupedRecentTaskInfo;
import com.miui.launcher.utils.ConfigurationUtils;
import com.miui.launcher.utils.ReflectUtils;
import com.miui.launcher.utils.SdkVersion;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import miui.app.ActivityOptionsExpose;
import miui.app.ActivityTaskManagerExpose;
import miui.app.TaskInfoExpose;

public class ActivityManagerWrapper {

    private static final String TAG = "ActivityManagerWrapper";

    /**
     * Reason strings that callers can hand to closeSystemWindows, which passes them unchanged to
     * closeSystemDialogs.
     */
    public static final String CLOSE_SYSTEM_WINDOWS_REASON_RECENTS = "recentapps";
    public static final String CLOSE_SYSTEM_WINDOWS_REASON_HOME_KEY = "homekey";
    public static final String CLOSE_SYSTEM_WINDOWS_REASON_FS_GESTURE = "fs_gesture";
    /**
     * Assigned once by the static probe below and never changed afterwards;
     * getVisibleOrRunningTask reads it to pick which task query to use.
     */
    private static boolean sUseTasksVisibleSystemMethod = false;

    /**
     * 参见: IActivityTaskManager.takeTaskSnapshot(int taskId, boolean updateIfNeeded);
     * @return null 为失败, 下面的话注意将类型强转为 android.window.TaskSnapshot
     */
    public Object takeTaskSnapshot(int taskId, boolean updateIfNeeded) {
        // The method is looked up by name and signature on every call, and the result is returned
        // as a plain Object. Any failure is logged and gives null, including a TaskSnapshot class
        // that cannot be loaded or a missing method.
        try {
            Class taskSnapshotClass = ReflectUtils.getClass("android.window.TaskSnapshot");
            Object service = ActivityTaskManagerExpose.getService().unbox();
            return ReflectUtils.invokeObject(IActivityTaskManager.class,
                    service,
                    "takeTaskSnapshot",
                    taskSnapshotClass,
                    new Class[] {int.class, boolean.class},
                    new Object[] {taskId, updateIfNeeded} );
        } catch (Exception e) {
            Log.e(TAG, "Failed call takeTaskSnapshot", e);
        }
        return null;
    }
    /**
     * Reflective call into the task-manager service. A failure is only logged, so callers get no
     * signal that the call did not happen.
     */
    public void detachNavigationBarFromApp(IBinder token) {
        try {
            Object service = ActivityTaskManagerExpose.getService().unbox();
            ReflectUtils.invokeObject(IActivityTaskManager.class,
                    service,
                    "detachNavigationBarFromApp",
                    void.class,
                    new Class[]{IBinder.class},
                    new Object[]{token});
        } catch (Exception e) {
            Log.e(TAG, "Failed call takeTaskSnapshot", e);
        }
    }

    public static boolean useTasksVisibleSystemMethod() {
        return sUseTasksVisibleSystemMethod;
    }

    static {
        boolean useTasksVisibleSystem = false;
        // Probes once, at class initialization, for the four-argument getTasksVisibleSystem
        // returning a List; a non-null Method means this build exposes it.
        Method method = ReflectUtils.getMethod(IActivityTaskManager.class, "getTasksVisibleSystem",
                ReflectUtils.getMethodSignature(List.class, int.class, boolean.class, boolean.class, boolean.class),
                int.class, boolean.class, boolean.class, boolean.class);
        if (method != null) {
            useTasksVisibleSystem = true;
        }
        sUseTasksVisibleSystemMethod = useTasksVisibleSystem;
    }

    /**
     * Used as the fallback when getMaxRecentTasksStatic throws, and as the number of running tasks
     * isSupportMultipleTask scans.
     */
    private static final int CONFIG_RECENTS_TASK_SIZE = 36;

    public static final int INVALID_TASK_ID = -1;
    public static final int RECENT_INCLUDE_PROFILES = 4; // ActivityManager.RECENT_INCLUDE_PROFILES
    public static final int RECENT_INGORE_DOCKED_STACK_TOP_TASK = 0x0010; // ActivityManager.RECENT_INGORE_DOCKED_STACK_TOP_TASK
    public static final int RECENT_INGORE_PINNED_STACK_TASKS = 0x0020;  //ActivityManager.RECENT_INGORE_PINNED_STACK_TASKS
    /**
     * needRemoveHomeSetting matches this by substring, so any top activity whose class name
     * contains this prefix is treated as a home-settings page.
     */
    private static final String HOME_SETTING_CLASS = "com.miui.home.settings.";

    /**
     * enableHomeSetting stores the inverse of its argument here. The flag is static, so it affects
     * every later recent-task query from any caller.
     */
    private static boolean sNeedDisableHomeSetting = false;

    /**
     * Created while the class is being initialized, so the constructor's AppGlobals lookup runs on
     * the first use of this class. The application object must already exist at that point.
     */
    private static final ActivityManagerWrapper sInstance = new ActivityManagerWrapper();

    /**
     * Listeners dispatch on the main looper. Registration and removal both synchronize on this
     * object, so they never run at the same time.
     */
    private final TaskStackChangeListeners mTaskStackChangeListeners;
    /**
     * While set, the recent-task filter drops the entry whose main task id equals this task's key
     * id. resetFirstSplitScreenTaskNull clears it.
     */
    private Task mFirstSplitScreenTask;
    /**
     * Only its taskId is ever compared, through isSameTaskId.
     */
    private RunningTaskInfo mSoscFirstSplitRunningTaskInfo;
    /**
     * Reset and recomputed by each recent-task query that finds at least one task. An empty query
     * returns before the reset, so the value from the previous query is kept.
     */
    private boolean mContainMiuiHomeSettingsActivity = false;

    private SoftReference<Bitmap> mAccessLockedFakeScreenshotPort;
    private SoftReference<Bitmap> mAccessLockedFakeScreenshotLand;

    public static ActivityManagerWrapper getInstance() {
        return sInstance;
    }

    /**
     * needRemoveTask checks each single task against these names. It compares a task's top
     * activity class name and package name, and otherwise its base intent component class name.
     */
    static final List<String> sRecentsBlacklist;

    static {
        sRecentsBlacklist = new ArrayList<>();
        sRecentsBlacklist.add("com.android.systemui.tv.pip.PipOnboardingActivity");
        sRecentsBlacklist.add("com.android.systemui.tv.pip.PipMenuActivity");
        sRecentsBlacklist.add("com.android.systemui.recents.RecentsActivity");
        sRecentsBlacklist.add("com.google.android.apps.googleassistant.AssistantActivity");
        sRecentsBlacklist.add("com.google.android.apps.gsa.staticplugins.deeplink.activity.DeeplinkActivity");
        sRecentsBlacklist.add("com.xiaomi.market.ui.minicard.DetailMiniCardActivity");
        sRecentsBlacklist.add("com.miui.AddClipboardAlertDialogActivity");
        sRecentsBlacklist.add("com.miui.circulate.world.AppCirculateActivity");
        sRecentsBlacklist.add("com.miui.personalassistant.maml.edit.EditMamlActivity");
        sRecentsBlacklist.add("com.miui.personalassistant.widget.edit.EditAppWidgetActivity");
        sRecentsBlacklist.add("com.miui.personalassistant.picker.business.filter.PickerReplaceWidgetActivity");
        sRecentsBlacklist.add("com.miui.personalassistant.picker.business.home.pages.PickerHomeActivity");
        sRecentsBlacklist.add("com.miui.personalassistant.picker.business.detail.PickerDetailActivity");
        sRecentsBlacklist.add("com.miui.personalassistant.homepage.stack.StackEditPreviewActivity");
        sRecentsBlacklist.add("com.android.quicksearchbox.SearchActivityTransparent");
        sRecentsBlacklist.add("com.android.quicksearchbox.SearchActivity");
        sRecentsBlacklist.add("com.android.browser.fullsearch.FullSearchActivity");
        sRecentsBlacklist.add("com.xiaomi.mirror.crossshare.ui.CrossShareActivity");
    }


    public WindowManager mWm;
    WebAppDAO mWebAppDAO;
    /**
     * Shell recent-tasks binder, null until setRecentTasks is called. getRecentTasks(int,int,int)
     * returns an empty list while it is null, and the animation-controller helpers fail with a
     * logged exception.
     */
    private IRecentTasks mRecentTasks;
    private Context mContext;

    /**
     * Default display captured once at construction; getDisplayRect reads its real size on every
     * call.
     */
    Display mDisplay;
    private final PackageManager mPackageManager;

    /**
     * All collaborators come from the initial application context; only the window manager and
     * display are read back later through fields.
     */
    private ActivityManagerWrapper() {
        final Context context = AppGlobals.getInitialApplication();
        mContext = context;
        mWm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mPackageManager = context.getPackageManager();
        mDisplay = mWm.getDefaultDisplay();

        mWebAppDAO = WebAppDAO.getInstance(context);
        mTaskStackChangeListeners = new TaskStackChangeListeners(Looper.getMainLooper());
    }

    /**
     * Holds the listener container's lock so that registration cannot interleave with
     * unregistration.
     */
    public void registerTaskStackListener(TaskStackChangeListener listener) {
        synchronized (mTaskStackChangeListeners) {
            mTaskStackChangeListeners.registerTaskStackListener(listener);
        }
    }

    public void unregisterTaskStackListener(TaskStackChangeListener listener) {
        synchronized (mTaskStackChangeListeners) {
            mTaskStackChangeListeners.unregisterTaskStackListener(listener);
        }
    }

    /**
     * 关闭系统弹窗
     * @param reason
     */
    public void closeSystemWindows(String reason) {
        // Posted to the background executor, so this returns before the dialogs are closed. A
        // failure is only logged on the executor thread.
        BackgroundExecutor.getInstance()
                .execute(
                        () -> {
                            try {
                                ActivityManager.getService().closeSystemDialogs(reason);
                            } catch (Exception e) {
                                Log.w(TAG, "Failed to close system windows", e);
                            }
                        });
    }

    /**
     * Asks for at most 10 tasks for the current user with flags 0. An empty list is returned when
     * the service call fails.
     */
    public List<ActivityManager.RecentTaskInfo> getRecentTasks() {
        List<ActivityManager.RecentTaskInfo> tasks = new ArrayList<>();

        try {
            tasks = ActivityManager.getService().getRecentTasks(
                    10,
                    0,
                    UserHandle.USER_CURRENT).getList();
        } catch (Exception e) {
            Log.e(TAG, "Failed to get recent tasks", e);
        }
        return tasks;
    }

    public List<GroupedRecentTaskInfoCompat> getRecentTasksForceIncludingTaskIdIfValid(int numTask,
            int userId, int taskIdToInclude, final Set<Integer> ignoreTaskUserIds, boolean hasActivityOption) {
        Log.e(TAG, "get all recent tasks force including " + taskIdToInclude + " userId =" + userId);
        // Used only on the pre-T path, which asks for at least 10 tasks; for example, numTask 5
        // requests 10, and the final subList trims the result back to 5.
        int maxTaskNum = Math.max(10, numTask);
        int flags;
        // A real task id selects flags 63, while INVALID_TASK_ID selects 62, so the two requests
        // differ only in their lowest bit.
        if (taskIdToInclude != INVALID_TASK_ID) {
            flags = 63;
        } else {
            flags = 62;
        }
        List<GroupedRecentTaskInfoCompat> tasks = new ArrayList<>();
        try {
            // On T and later the shell binder is asked for every task (Integer.MAX_VALUE) and each
            // grouped entry is wrapped. On older releases the platform list is wrapped one task
            // per entry.
            if (SdkVersion.ATLEAST_T) {
                ArrayList<GroupedRecentTaskInfo> recentTaskInfos = getRecentTasks(Integer.MAX_VALUE, flags, userId);
                for (GroupedRecentTaskInfo info : recentTaskInfos) {
                    tasks.add(new GroupedRecentTaskInfoCompatT(info));
                }
            } else {
                List<ActivityManager.RecentTaskInfo> recentTaskInfoList = ActivityManager.getService().getRecentTasks(
                        maxTaskNum,
                        flags,
                        userId).getList();
                for (ActivityManager.RecentTaskInfo info : recentTaskInfoList) {
                    tasks.add(new GroupedRecentTaskInfoCompatS(info));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to get recent tasks", e);
        }
        // An empty result returns before the home-settings flag is reset, so that flag keeps its
        // earlier value.
        if (tasks.isEmpty()) {
            return tasks;
        }
        Iterator<GroupedRecentTaskInfoCompat> iterator = tasks.iterator();
        GroupedRecentTaskInfoCompat info = null;
        StringBuilder builder = new StringBuilder();
        if (hasActivityOption) {
            builder.append("getRecentTasks: size=" + tasks.size());
        }
        // Accumulated with OR over the entries that pass the blacklist and split checks, so one
        // matching entry is enough to set it.
        mContainMiuiHomeSettingsActivity = false;
        while (iterator.hasNext()) {
            info = iterator.next();
            if (hasActivityOption && info != null) {
                printGroupedRecentTaskInfo(info, builder);
            }

            // Blacklisted single tasks are dropped before anything else is checked; grouped
            // entries never match here.
            if (needRemoveTask(info)) {
                iterator.remove();
                continue;
            }

            // Hides the task already chosen as the first half of a split, matched by main task id
            // only.
            if (mFirstSplitScreenTask != null && mFirstSplitScreenTask.key.id == info.getMainTaskId()) {
                iterator.remove();
                continue;
            }

            // Recorded before the home-setting removal below, so the flag still reports a settings
            // page that this same pass then hides.
            mContainMiuiHomeSettingsActivity |= containMiuiHomeSettingsActivity(info);

            // The flag set through enableHomeSetting(false) turns this check on; with it off,
            // settings pages stay in the list.
            if (sNeedDisableHomeSetting && needRemoveHomeSetting(info)) {
                iterator.remove();
                continue;
            }

            // An entry is a candidate for removal when any of its main, primary or second user ids
            // is ignored, or when it is excluded from recents; ignoreTaskUserIds must not be null.
            if (ignoreTaskUserIds.contains(info.getMainUserId()) ||
                    ignoreTaskUserIds.contains(info.getPrimaryUserId()) ||
                    ignoreTaskUserIds.contains(info.getSecondUserId()) ||
                    info.isExcludedFromRecents()) {

                // Such an entry survives only if one of its three task ids equals taskIdToInclude.
                // With INVALID_TASK_ID, no real task id matches, so every candidate is removed.
                if ((info.getMainTaskId() != taskIdToInclude) &&
                        (info.getPrimaryTaskId() != taskIdToInclude) &&
                        (info.getSecondTaskId() != taskIdToInclude)) {
                    iterator.remove();
                }
            }
        }

        Log.e(TAG, "getRecentTasksForceIncludingTaskIdIfValid: " + builder);

        // Returns a view backed by the filtered list, so numTask must not be negative. For
        // example, 12 surviving entries and numTask 8 return the first 8.
        return tasks.subList(0, Math.min(tasks.size(), numTask));
    }

    /**
     * Appends one line per entry to the builder, with an indented second and primary line for
     * grouped entries. A missing task info or base intent prints as "null" instead of throwing.
     */
    private void printGroupedRecentTaskInfo(GroupedRecentTaskInfoCompat info, StringBuilder builder) {
        TaskInfo mainInfo = info.getMainTaskInfo();
        TaskInfo secondInfo = info.hasMultipleTasks() ? info.getSecondTaskInfo() : null;
        TaskInfo primaryInfo = info.hasMultipleTasks() ? info.getPrimaryTaskInfo() : null;
        Intent baseIntent = mainInfo != null ? mainInfo.baseIntent : null;
        builder.append("\n mainTaskId=" + info.getMainTaskId()
                + "   userId=" + info.getMainUserId()
                + "   windowMode=" + ConfigurationUtils.getWindowingModeFromTaskInfo(mainInfo)
                + "   isExcludedFromRecents=" + info.isExcludedFromRecents()
                + "   baseIntent=" + ((baseIntent == null) ? "null"
                : ("Intent { act=" + baseIntent.getAction() + " flag=" + baseIntent.getFlags()
                        + " cmp=" + baseIntent.getComponent() + " }")));
        if (info.hasMultipleTasks()) {
            builder.append("\n\tsecondTask: " + ((secondInfo == null) ? "null"
                    : ("taskId=" + info.getSecondTaskId()
                    + "   userId=" + info.getSecondUserId()
                    + "   windowMode=" + ConfigurationUtils.getWindowingModeFromTaskInfo(secondInfo)
                    + "   baseIntent="
                    + ((secondInfo.baseIntent == null) ? "null" : ("Intent { act="
                    + secondInfo.baseIntent.getAction() + " flag="
                    + secondInfo.baseIntent.getFlags()
                    + " cmp=" + secondInfo.baseIntent.getComponent() + " }")))));
            builder.append("\n\tprimaryTask: " + ((primaryInfo != null) ? ("taskId="
                    + info.getPrimaryTaskId()
                    + "   userId=" + info.getPrimaryUserId()
                    + "   windowMode=" + ConfigurationUtils.getWindowingModeFromTaskInfo(primaryInfo)
                    + "   baseIntent="
                    + ((primaryInfo.baseIntent == null) ? "null" : ("Intent { act="
                    + primaryInfo.baseIntent.getAction() + " flag="
                    + primaryInfo.baseIntent.getFlags()
                    + " cmp=" + primaryInfo.baseIntent.getComponent() + " }"))) : "null"));
        }
    }

    /**
     * Only single-task entries can be blacklisted. Null entries, entries without a main task info,
     * and grouped entries always return false.
     */
    private boolean needRemoveTask(GroupedRecentTaskInfoCompat info) {
        if (info == null || info.getMainTaskInfo() == null || info.hasMultipleTasks()) {
            return false;
        }
        TaskInfo task = info.getMainTaskInfo();
        // The top activity decides when it is known, by class name or by package name. Otherwise
        // only the base intent's component class name is checked.
        if (task.topActivity != null) {
            return sRecentsBlacklist.contains(task.topActivity.getClassName())
                    || sRecentsBlacklist.contains(task.topActivity.getPackageName());
        } else if (task.baseIntent != null && task.baseIntent.getComponent() != null) {
            return sRecentsBlacklist.contains(task.baseIntent.getComponent().getClassName());
        }
        return false;
    }

    public boolean isContainMiuiHomeSettingsActivity() {
        return mContainMiuiHomeSettingsActivity;
    }

    /**
     * Needs an exact class-name match, unlike needRemoveHomeSetting, which matches any class name
     * containing HOME_SETTING_CLASS. For a grouped entry, either the second or the primary task
     * may match.
     */
    private boolean containMiuiHomeSettingsActivity(GroupedRecentTaskInfoCompat info) {
        if (info.hasMultipleTasks()) {
            return (info.getSecondTaskInfo() != null
                    && info.getSecondTaskInfo().topActivity != null
                    && TextUtils.equals("com.miui.home.settings.MiuiHomeSettingActivity", info.getSecondTaskInfo().topActivity.getClassName()))
                    || (info.getPrimaryTaskInfo() != null
                    && info.getPrimaryTaskInfo().topActivity != null
                    && TextUtils.equals("com.miui.home.settings.MiuiHomeSettingActivity", info.getPrimaryTaskInfo().topActivity.getClassName()));
        } else {
            return info.getMainTaskInfo() != null
                    && info.getMainTaskInfo().topActivity != null
                    && TextUtils.equals("com.miui.home.settings.MiuiHomeSettingActivity", info.getMainTaskInfo().topActivity.getClassName());
        }
    }

    /**
     * 是否需要隐藏"小米桌面设置"页面
     */
    private boolean needRemoveHomeSetting(GroupedRecentTaskInfoCompat info) {
        // A grouped entry is hidden when its second or primary top activity matches. A single
        // entry is checked through its main task info, which this branch does not test for null.
        if (info.hasMultipleTasks()) {
            if ((info.getSecondTaskInfo() != null
                    && info.getSecondTaskInfo().topActivity != null
                    && info.getSecondTaskInfo().topActivity.getClassName().contains(HOME_SETTING_CLASS))
                    || (info.getPrimaryTaskInfo() != null
                    && info.getPrimaryTaskInfo().topActivity != null
                    && info.getPrimaryTaskInfo().topActivity.getClassName().contains(HOME_SETTING_CLASS))) {
                return true;
            }
        } else if (info.getMainTaskInfo().topActivity != null
                && info.getMainTaskInfo().topActivity.getClassName().contains(HOME_SETTING_CLASS)) {
            return true;
        }
        return false;
    }

    public void setRecentTasks(IRecentTasks recentTasks) {
        mRecentTasks = recentTasks;
    }

    /**
     * Returns a new ArrayList in every case. When the binder is unset, returns null or throws
     * RemoteException, the list is empty.
     */
    public ArrayList<GroupedRecentTaskInfo> getRecentTasks(int numTasks, int flags,
            int userId) {
        if (mRecentTasks != null) {
            try {
                GroupedRecentTaskInfo[] tasks = mRecentTasks.getRecentTasks(numTasks, flags,
                        userId);
                if (tasks == null) {
                    return new ArrayList<>();
                }
                // The fixed-size Arrays.asList view is copied into an ArrayList, so callers
                // receive a list they can resize.
                return new ArrayList<>(Arrays.asList(tasks));
            } catch (RemoteException e) {
                Log.w(TAG, "Failed call getRecentTasks", e);
            }
        }
        return new ArrayList<>();
    }

    /**
     * Falls back to CONFIG_RECENTS_TASK_SIZE (36) when the platform call throws.
     */
    public int getMaxRecentTasksStatic() {
        try {
            return ActivityManager.getMaxRecentTasksStatic();
        } catch (Exception e) {
            Log.e(TAG, "Failed to get max recent tasks", e);
        }
        return CONFIG_RECENTS_TASK_SIZE;
    }

    /**
     * Stored until reset; while set, it is hidden from every list built by
     * getRecentTasksForceIncludingTaskIdIfValid.
     */
    public void setFirstSplitScreenTask(Task task) {
        mFirstSplitScreenTask = task;
    }

    public Task getFirstSplitScreenTask() {
        return mFirstSplitScreenTask;
    }

    public void resetFirstSplitScreenTaskNull() {
        mFirstSplitScreenTask = null;
    }

    public void setSoscFirstSplitRunningTaskInfo(RunningTaskInfo info) {
        mSoscFirstSplitRunningTaskInfo = info;
    }

    public void resetSoscFirstSplitScreenTaskNull() {
        mSoscFirstSplitRunningTaskInfo = null;
    }

    public boolean isSoscFirstSplitScreenTaskEmpty() {
        return mSoscFirstSplitRunningTaskInfo == null;
    }

    /**
     * False when no task is stored, because isSameTaskId rejects a null argument.
     */
    public boolean isSoscFirstSplitScreenTask(RunningTaskInfo info) {
        return isSameTaskId(mSoscFirstSplitRunningTaskInfo, info);
    }

    public int getWindowModeFromTaskInfo(TaskInfo taskInfo) {
        return ConfigurationUtils.getWindowingModeFromTaskInfo(taskInfo);
    }

    public Rect getWindowingBounds(TaskInfo taskInfo) {
        return ConfigurationUtils.getWindowingBounds(taskInfo);
    }

    /** Magic-window tasks run in windowing mode 13 (see findSideTaskIdInMagicWindow). */
    public boolean isInMagicWindowsMode(TaskInfo taskInfo) {
        return taskInfo != null && getWindowModeFromTaskInfo(taskInfo) == 13;
    }

    /** True when the component's activity is resizeable, which split screen needs. */
    public boolean isSupportSplitScreen(ComponentName componentName) {
        if (componentName == null) {
            return false;
        }
        try {
            ActivityInfo info = mPackageManager.getActivityInfo(componentName, 0);
            return ActivityInfo.isResizeableMode(info.resizeMode);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** True when a running task of the component reports the hidden supportMultipleTask flag. */
    public boolean isSupportMultipleTask(ComponentName componentName) {
        // The running tasks are fetched before componentName is checked. getRunningTasks returns
        // null after a remote failure, and that case reads as false.
        List<RunningTaskInfo> tasks = getRunningTasks(CONFIG_RECENTS_TASK_SIZE);
        if (componentName == null || tasks == null) {
            return false;
        }
        for (RunningTaskInfo info : tasks) {
            // The first running task whose base or top activity equals the component decides the
            // answer; later tasks are not examined.
            if (componentName.equals(info.baseActivity) || componentName.equals(info.topActivity)) {
                Object support = ReflectUtils.getObjectField(TaskInfo.class, info, "supportMultipleTask", Boolean.TYPE);
                return Boolean.TRUE.equals(support);
            }
        }
        return false;
    }

    /**
     * Unless keepOptions is set, a task whose key has windowing mode 3 gets basic options when
     * none are given, and modifyActivityOptions then adjusts them. keepOptions is passed on to the
     * task-id overload.
     */
    public void startActivityFromRecentsAsync(TaskKey taskKey, ActivityOptions options,
            Consumer<Boolean> resultCallback, Handler resultCallbackHandler, boolean keepOptions) {
        if (!keepOptions) {
            if (options == null && taskKey.windowingMode == 3) {
                options = ActivityOptions.makeBasic();
            }
            modifyActivityOptions(taskKey, options, 0, 0);
        }
        startActivityFromRecentsAsync(taskKey.id, options, resultCallback, resultCallbackHandler, keepOptions);
    }

    /**
     * Starts the task and hands whether the start was queued to the callback, on the handler when
     * one is given. keepOptions passes the options through unchanged.
     */
    public void startActivityFromRecentsAsync(int taskId, ActivityOptions options,
            Consumer<Boolean> resultCallback, Handler resultCallbackHandler, boolean keepOptions) {
        // The result only tells whether the launch was posted to the background executor. A
        // failure of the launch itself on that thread never reaches the callback.
        boolean result = startActivityFromRecents(taskId, options);
        if (resultCallback != null) {
            if (resultCallbackHandler != null) {
                resultCallbackHandler.post(() -> resultCallback.accept(result));
            } else {
                resultCallback.accept(result);
            }
        }
    }

    /**
     * INVALID_TASK_ID means no task is forced in, so ignored-user and excluded entries are always
     * removed.
     */
    public List<GroupedRecentTaskInfoCompat> getRecentTasks(int numTasks, int userId, ArraySet<Integer> ignoreTaskUserIds, boolean hasActivityOption) {
        return getRecentTasksForceIncludingTaskIdIfValid(numTasks, userId, INVALID_TASK_ID, ignoreTaskUserIds, hasActivityOption);
    }

    /**
     * 分屏模式
     *
     * @param taskInfo
     * @return BOOLEAN
     */
    public static boolean isAppPair(TaskInfo taskInfo) {
        // Tests windowing mode 6 as reported by ConfigurationUtils.
        return ConfigurationUtils.getWindowingModeFromTaskInfo(taskInfo) == 6;
    }

    public boolean hasParentTaskFromTaskInfo(TaskInfo taskInfo) {
        boolean hasParentTask = false;
        // Any reflection failure reads as false. A null result fails the unboxing cast and is
        // caught too, so it also reads as false.
        try {
            hasParentTask = (boolean)ReflectUtils.invokeObject(TaskInfo.class, taskInfo,
                    "hasParentTask", boolean.class, null);
        } catch (Exception e) {
            Log.e(TAG, "Failed call hasParentTaskFromTaskInfo", e);
        }
        return hasParentTask;
    }

    public int getParentTaskId(TaskInfo taskInfo) {
        int parentTaskId = INVALID_TASK_ID;
        // Returns INVALID_TASK_ID when the hidden parentTaskId field cannot be read.
        try {
            parentTaskId = (int) ReflectUtils.getFieldValue(TaskInfo.class, taskInfo,
                    "parentTaskId", ReflectUtils.getSignature(int.class));
        } catch (Exception e) {
            Log.e(TAG, "Failed call getParentTaskId", e);
        }
        return  parentTaskId;
    }

    public static int getTopActivityTypeFromTaskInfo(TaskInfo taskInfo){
        int activityType = -1;
        // Returns -1 when the hidden topActivityType field cannot be read.
        try{
            activityType = (int)ReflectUtils.getFieldValue(TaskInfo.class, taskInfo,
                    "topActivityType", ReflectUtils.getSignature(int.class));
        } catch (Exception e) {
            Log.e(TAG, "Failed call getTopActivityTypeFromTaskInfo", e);
        }
        return  activityType;
    }

    /**
     * @param taskInfo
     * @return packageName
     */
    public String getPackageNameFromTaskInfo(TaskInfo taskInfo) {
        // Prefers the base activity's package and falls back to the base intent's component.
        // Returns null when neither is known, and taskInfo itself must not be null.
        String packageName = null;
        if (taskInfo.baseActivity != null) {
            packageName = taskInfo.baseActivity.getPackageName();
        } else if (taskInfo.baseIntent != null && taskInfo.baseIntent.getComponent() != null) {
            packageName = taskInfo.baseIntent.getComponent().getPackageName();
        }
        return packageName;
    }

    public Object getPictureInPictureParamsFromTransitionInfo(TransitionInfo transitionInfo) {
        // On failure Boolean.FALSE is returned rather than null, so callers must check the type
        // before treating the result as picture-in-picture params.
        Object pictureInPictureParams = Boolean.FALSE;
        try {
            pictureInPictureParams = ReflectUtils.getFieldValue(TransitionInfo.class, transitionInfo,
                    "pictureInPictureParams", ReflectUtils.getSignature(Class.forName("android.app.PictureInPictureParams")));
        } catch (Exception e) {
            Log.e(TAG, "Failed call getPictureInPictureParamsFromTransitionInfo", e);
        }
        return pictureInPictureParams;
    }

    public boolean isAutoEnterEnabled(Object pictureInPictureParams) {
        boolean isAutoEnterEnabled = false;
        try {
            // The params class is loaded by name on each call, and any failure, including a
            // receiver of another type, is logged and reads as false.
            isAutoEnterEnabled = (boolean)ReflectUtils.invokeObject(Class.forName("android.app.PictureInPictureParams"),
                    pictureInPictureParams,
                    "isAutoEnterEnabled",
                    boolean.class, null);
        } catch (Exception e) {
            Log.e(TAG, "Failed call isAutoEnterEnabled", e);
        }
        return isAutoEnterEnabled;
    }

    public ComponentName getComponentName(RecentTaskInfo info) {
        if (info != null && info.baseIntent != null) {
            return info.baseIntent.getComponent();
        } else {
            return null;
        }
    }

    public ComponentName getComponentName(android.content.pm.ActivityInfo info) {
        if (info != null) {
            return info.getComponentName();
        } else {
            return null;
        }
    }

    /**
     * Returns null when getConfiguration cannot be invoked on this build.
     */
    public Configuration getConfigurationFromTaskInfo(TaskInfo taskInfo) {
        Configuration configuration = null;
        try {
            configuration = (Configuration) ReflectUtils.invokeObject(TaskInfo.class, taskInfo,
                    "getConfiguration", Configuration.class, null);
        } catch (Exception e) {
            Log.e(TAG, "getConfigurationFromTaskInfo ", e);
        }
        return configuration;
    }

    /**
     * 在窗口模式 13 的任务中查找右侧任务的 id, 需左侧任务的右边界小于右侧任务的右边界.
     * @param taskList
     * @return 右侧任务 id, -1 为没有找到
     */
    public int findSideTaskIdInMagicWindow(List taskList) {
        // Elements that are not TaskInfo are skipped. Only tasks in windowing mode 13 with known
        // bounds are sorted into a left or a right slot.
        TaskInfo rightTaskInfo = null;
        TaskInfo leftTaskInfo = null;
        Rect rightRect = null;
        Rect leftRect = null;

        if (taskList == null || taskList.isEmpty()) {
            return -1;
        }

        for (Object obj : taskList) {
            if (!(obj instanceof TaskInfo)) {
                continue;
            }
            TaskInfo taskInfo = (TaskInfo) obj;
            int windowingMode = ConfigurationUtils.getWindowingModeFromTaskInfo(taskInfo);
            Rect rect = ConfigurationUtils.getWindowingBounds(taskInfo);
            if (windowingMode == 13 && rect != null) {
                // A task whose bounds start right of x = 0 goes in the right slot, and every other
                // mode-13 task goes in the left slot. A later task on the same side replaces an
                // earlier one until both slots are filled.
                if (rect.left > 0) {
                    rightTaskInfo = (TaskInfo) obj;
                    rightRect = rect;
                } else {
                    leftTaskInfo = (TaskInfo) obj;
                    leftRect = rect;
                }
            }

            // Stops at the first moment both slots are filled, so any further tasks are ignored.
            if (rightTaskInfo != null && leftTaskInfo != null) {
                break;
            }
        }

        if (rightTaskInfo != null && leftTaskInfo != null) {
            // For example, left bounds (0,0,1000,2000) and right bounds (1000,0,2000,2000) give
            // 1000 < 2000, so the right task's id is returned. Equal right edges give -1.
            if (leftRect.right < rightRect.right) {
                return rightTaskInfo.taskId;
            }
        }

        return -1;
    }

    public int getUserId(RecentTaskInfo info) {
        return info.userId;
    }

    public long getLastActiveTime(RecentTaskInfo info) {
        return info.lastActiveTime;
    }

    public int getStackId(RecentTaskInfo info) {
        // The field left the platform after Q; it is read by reflection, -1 where it is missing.
        Integer stackId = ReflectUtils.getObjectField(RecentTaskInfo.class, info, "stackId", int.class);
        return stackId != null ? stackId : -1;
    }

    /**
     * Builds a snapshot wrapper from the key and pairs its thumbnail info with its bitmap.
     */
    public ThumbnailData getTaskThumbnail(TaskKey taskKey) {
        ITaskSnapshot snapshot = TaskSnapshotManager.createTaskSnapshotCompatWithTaskKey(taskKey);
        return new ThumbnailData(snapshot.getTaskThumbnailInfo(), snapshot.getBitmap());
    }

    /**
     * Uses the display's real size, so a 1080x2400 panel yields Rect(0, 0, 1080, 2400). Without a
     * display the rect is empty.
     */
    public Rect getDisplayRect() {
        final Rect realBounds = new Rect();
        Point realSize;
        if (mDisplay == null) {
            return realBounds;
        }
        realSize = new Point();
        mDisplay.getRealSize(realSize);
        realBounds.set(0, 0, realSize.x, realSize.y);
        return realBounds;
    }

    /**
     * A stored web-app label, when one exists for the activity, wins over the activity's own
     * label. Either label is then badged for the user.
     */
    public String getBadgedActivityLabel(ActivityInfo info, int userId) {
        if (mPackageManager == null) {
            return null;
        }
        final WebAppInfo webAppInfo = mWebAppDAO.get(info);
        String label = webAppInfo != null ? webAppInfo.mLabel : null;
        if (label == null) {
            label = info.loadLabel(mPackageManager).toString();
        }
        return getBadgedLabel(label, userId);
    }

    private String getBadgedLabel(String label, int userId) {
        // Badges only for users other than the calling one, and leaves user id 999 unbadged as
        // well.
        if (userId != UserHandle.myUserId() && userId != 999) {
            label = mPackageManager.getUserBadgedLabel(label, new UserHandle(userId))
                    .toString();
        }
        return label;
    }

    /**
     * Combines the application label and the activity label when they differ; for example, app
     * "Notes" with activity "Edit" gives "Notes Edit". Only the application part is badged.
     */
    public String getBadgedContentDescription(ActivityInfo info, int userId) {
        String taskLabel = info.loadLabel(mPackageManager).toString();
        String applicationLabel = info.applicationInfo.loadLabel(mPackageManager).toString();
        String badgedApplicationLabel = applicationLabel;
        badgedApplicationLabel = getBadgedLabel(badgedApplicationLabel, userId);
        if (!applicationLabel.equals(taskLabel)) {
            return badgedApplicationLabel + " " + taskLabel;
        } else {
            // If the activity label matches the package label, then use the single label
            return  badgedApplicationLabel;
        }
    }

    /**
     * Removes entries in place, so the list must support removal. A null list is ignored.
     */
    public void filterTasks(List<RunningTaskInfo> list, int excludeActivityType, int excludeWindowingMode) {
        Iterator<RunningTaskInfo> iterator;
        if (list == null) {
            return;
        }
        iterator = list.iterator();
        while (iterator.hasNext()) {
            RunningTaskInfo next = iterator.next();
            // -1 turns a criterion off. For example, type 2 with mode -1 removes only tasks of
            // activity type 2, and -1 with -1 removes nothing.
            if ((excludeActivityType != -1 && ConfigurationUtils.getActivityTypeFromTaskInfo(next) == excludeActivityType) || (excludeWindowingMode != -1 && ConfigurationUtils.getWindowingModeFromTaskInfo(next) == excludeWindowingMode)) {
                iterator.remove();
            }
        }
    }

    /**
     * The choice is fixed by the class-load probe; the two paths differ on failure, giving an
     * empty list or null.
     */
    public List<RunningTaskInfo> getVisibleOrRunningTask(int maxRnum) {
        if (sUseTasksVisibleSystemMethod) {
            return getTasksVisibleSystem(maxRnum);
        } else {
            return getRunningTasks(maxRnum);
        }
    }

    /**
     * Resolved once per instance; null where ActivityManager has no getTasksUnlock(int, int).
     */
    private final Method mGetTasksUnlock = ReflectUtils.getMethod(ActivityManager.class, "getTasksUnlock",
                ReflectUtils.getMethodSignature(List.class, int.class, int.class),
                new Class[]{int.class, int.class});

    /**
     * Uses user id 0 whenever the hidden method exists, and otherwise falls back to
     * getVisibleOrRunningTask.
     */
    public List<RunningTaskInfo> getTasksUnlock(int maxRnum) {
        if (mGetTasksUnlock != null) {
            return getTasksUnlockInner(maxRnum, 0);
        } else {
            return getVisibleOrRunningTask(maxRnum);
        }
    }

    private List<RunningTaskInfo> getTasksUnlockInner(int maxRnum, int userId) {
        try {
            // ActivityManager.class is passed as the receiver, which reflection accepts only for a
            // static method. Any invocation failure falls back to the visible-or-running query.
            return (List<RunningTaskInfo>) mGetTasksUnlock.invoke(ActivityManager.class, maxRnum, userId);
        } catch (Exception e) {
            Log.e(TAG, "getTasksUnlock error", e);
            return getVisibleOrRunningTask(maxRnum);
        }
    }
    // getTasksVisibleSystem 不可用时的替代
    public List<RunningTaskInfo> getRunningTasks(int maxRnum) {
        // A RemoteException yields null, so callers must check for null.
        try {
            return ActivityManager.getService().getTasks(maxRnum);
        } catch (RemoteException e) {
        }
        return null;
    }
    /**
     * @return activity list running as visible and top
     */
    private List<RunningTaskInfo> getTasksVisibleSystem(int maxRnum) {
        try {
            // The boolean arguments are fixed at false, false, true. Any failure gives an empty
            // list rather than null.
            Object service = ActivityTaskManagerExpose.getService().unbox();
            return (List<RunningTaskInfo>) ReflectUtils.invokeObject(IActivityTaskManager.class,
                    service,
                    "getTasksVisibleSystem",
                    List.class,
                    new Class[]{int.class, boolean.class, boolean.class, boolean.class},
                    new Object[]{maxRnum, false, false, true});
        } catch (Exception e) {
        }
        return new ArrayList<>();
    }

    /**
     * 获取相应栈信息, 最多 3 个
     *
     * @param activityType
     * @param windowingMode 窗口模式
     * @return
     */
    public List<RunningTaskInfo> getRunningTask(int activityType, int windowingMode) {
        // At most 3 tasks are requested; null is returned on remote failure. The three-argument
        // form left the platform, so it is reached by reflection where it still exists.
        return ReflectUtils.callObjectMethod(ActivityManager.getService(), List.class,
                "getFilteredTasks", new Class<?>[]{int.class, int.class, int.class},
                3, activityType, windowingMode);
    }
    /**
     * Only on S before T, and only for windowing mode 6, the hidden parentTaskId is used when it
     * is valid. For example, task 57 with parent 12 returns 12; in every other case taskId is
     * returned.
     */
    public int getTaskId(RunningTaskInfo taskInfo){
        int parentTaskId = INVALID_TASK_ID;
        if (Utilities.atLeastAndroidS() && !Utilities.atLeastAndroidT()) {
            if (ConfigurationUtils.getWindowingModeFromTaskInfo((TaskInfo) taskInfo)
                    == 6) {
                parentTaskId = (Integer) ReflectUtils.getObjectField(TaskInfo.class, (TaskInfo) taskInfo, "parentTaskId", int.class);
                Log.d(TAG, "getTaskId: parentTaskId = " + parentTaskId);
            }
        }

        return parentTaskId == INVALID_TASK_ID ? taskInfo.taskId : parentTaskId;
    }
    /**
     * The runner is null when no listener is given. The current wall-clock time fills the long
     * argument of the reflective startRecentsActivity call.
     */
    private void startRecentsActivityAtLeastS(Intent intent, RecentsAnimationListener animationHandler) {
        IRecentsAnimationRunnerAtLeastS runner = initIRecentsAnimationRunnerAtLeastS(animationHandler);
        try {
            Class<?> intClass = Class.forName("android.app.IActivityTaskManager");
            Log.d(TAG, "startRecentsActivityAtLeastS");
            Object service = ActivityTaskManagerExpose.getService().unbox();
            ReflectUtils.invokeObject(intClass,
                    service,
                    "startRecentsActivity",
                    Void.class,
                    new Class[]{Intent.class, long.class, IRecentsAnimationRunner.class},
                    new Object[]{intent, System.currentTimeMillis(), runner});
        } catch (Exception e) {
            Log.e(TAG, "Failed to startRecentsActivityAtLeastS", e);
        }
    }

    /**
     * On W and later only preloadRecentsActivity is called with the intent, so no animation runner
     * is registered here.
     */
    private void startRecentsActivityAtLeastW(Intent intent) {
        try {
            Class<?> intClass = Class.forName("android.app.IActivityTaskManager");
            Object service = ActivityTaskManagerExpose.getService().unbox();
            ReflectUtils.invokeObject(intClass, service, "preloadRecentsActivity",Void.class,
                    new Class[]{Intent.class}, new Object[]{intent});
        } catch (Exception e) {
            Log.e(TAG, "Failed to startRecentsActivityAtLeastW", e);
        }
    }

    /**
     * The assist receiver is not passed to either path, and the listener is used only below W.
     */
    public void startRecentsActivity(Intent intent, AssistDataReceiver assistDataReceiver, RecentsAnimationListener animationHandler){
        if (Utilities.atLeastAndroidW()) {
            startRecentsActivityAtLeastW(intent);
        } else {
            startRecentsActivityAtLeastS(intent, animationHandler);
        }
    }

    /**
     * The shell entry point is picked by release (X, then W, then older), and the X form takes one
     * extra null argument. options must not be null because it is converted to a Bundle. Only a
     * RemoteException makes this return false.
     */
    public boolean startRecentsActivityAtLeastU(IRecentTasks recentTasks,
                                PendingIntent sender,
                                Intent fillInIntent,
                                ActivityOptions options,
                                ContextWrapper context,
                                RecentsAnimationListener animationHandler) {

        IRecentsAnimationRunnerAtLeastS runner = initIRecentsAnimationRunnerAtLeastS(animationHandler);
        Bundle activityOptions = options.toBundle();
        try {
            if (Utilities.atLeastAndroidX()) {
                recentTasks.startRecentsTransitionX(sender,
                        fillInIntent,
                        activityOptions,
                        null,
                        Utilities.getIApplicationThread(context),
                        runner);
            } else if (Utilities.atLeastAndroidW()) {
                recentTasks.startRecentsTransitionW(sender,
                        fillInIntent,
                        activityOptions,
                        Utilities.getIApplicationThread(context),
                        runner);
            } else {
                recentTasks.startRecentsTransition(sender,
                        fillInIntent,
                        activityOptions,
                        Utilities.getIApplicationThread(context),
                        runner);
            }
            Log.d(TAG, "startRecentsActivityAtLeastU: ");
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to startRecentsActivityAtLeastU", e);
            return false;
        }
        return true;
    }
    /**
     * Works like startRecentsActivityAtLeastU, but also hands the shell a bar-follow runner. Each
     * variant forwards the gesture-state callback to barFollowAnimationListener, which must then
     * be non-null.
     */
    public boolean startRecentsActivityHyper(IRecentTasks recentTasks,
            PendingIntent sender,
            Intent fillInIntent,
            ActivityOptions options,
            ContextWrapper context,
            RecentsAnimationListener animationHandler,
            BarFollowAnimationListener barFollowAnimationListener) {

        IRecentsAnimationRunnerAtLeastS runner = initIRecentsAnimationRunnerAtLeastS(
                animationHandler);
        Bundle activityOptions = options.toBundle();
        try {
            if (Utilities.atLeastAndroidX()) {
                recentTasks.startRecentsTransitionHyperX(sender,
                        fillInIntent,
                        activityOptions,
                        null,
                        Utilities.getIApplicationThread(context),
                        runner,
                        new IBarFollowAnimationRunner.Stub() {
                            @Override
                            public void registerBarFollowCallback(IGestureStateUpdateCallback callback)
                                    throws RemoteException {
                                barFollowAnimationListener.onGestureStateUpdateCallback(callback);
                            }
                        });
            } else if (Utilities.atLeastAndroidW()) {
                recentTasks.startRecentsTransitionHyperW(sender,
                        fillInIntent,
                        activityOptions,
                        Utilities.getIApplicationThread(context),
                        runner,
                        new IBarFollowAnimationRunner.Stub() {
                            @Override
                            public void registerBarFollowCallback(
                                    IGestureStateUpdateCallback callback)
                                    throws RemoteException {
                                barFollowAnimationListener.onGestureStateUpdateCallback(callback);
                            }
                        });
            } else {
                recentTasks.startRecentsTransitionHyper(sender,
                        fillInIntent,
                        activityOptions,
                        Utilities.getIApplicationThread(context),
                        runner,
                        new IBarFollowAnimationRunner.Stub() {
                            @Override
                            public void registerBarFollowCallback(
                                    IGestureStateUpdateCallback callback)
                                    throws RemoteException {
                                barFollowAnimationListener.onGestureStateUpdateCallback(callback);
                            }
                        });
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to startRecentsActivityAtLeastU", e);
            return false;
        }
        return true;
    }
    /**
     * Returns null for a null listener. Otherwise each binder callback variant is adapted and
     * forwarded to that listener, and the listener is captured for the runner's lifetime.
     */
    public IRecentsAnimationRunnerAtLeastS initIRecentsAnimationRunnerAtLeastS(RecentsAnimationListener animationHandler) {
        if (animationHandler == null) {
            Log.d(TAG, "initIRecentsAnimationRunnerAtLeastS: listener is null");
            return null;
        }

        // The three raw-controller variants wrap their controller and end in
        // processAnimationStart. The transition variant drops TransitionInfo and passes null
        // minimized bounds, and the oldest variant passes null extras.
        return new IRecentsAnimationRunnerAtLeastS.Stub() {
            @Override
            public void onAnimationStart(IRecentsAnimationController controller, RemoteAnimationTarget[] apps, RemoteAnimationTarget[] wallpapers, Rect homeContentInsets, Rect minimizedHomeBounds, Bundle extras) throws RemoteException {
                onAnimationStart(new RecentsAnimationControllerCompat(controller), apps, wallpapers, homeContentInsets, minimizedHomeBounds, extras);
            }
            @Override
            public void onAnimationStart(IRecentsAnimationController controller, RemoteAnimationTarget[] apps, RemoteAnimationTarget[] wallpapers, Rect homeContentInsets, Bundle extras, TransitionInfo transitionInfo) throws RemoteException {
                onAnimationStart(new RecentsAnimationControllerCompat(controller), apps, wallpapers, homeContentInsets, null, extras);
            }
            @Override
            public void onAnimationStart(android.view.IRecentsAnimationController controller, RemoteAnimationTarget[] apps, RemoteAnimationTarget[] wallpapers, Rect homeContentInsets, Rect minimizedHomeBounds) throws RemoteException {
                onAnimationStart(new RecentsAnimationControllerCompat(controller), apps, wallpapers, homeContentInsets, minimizedHomeBounds, null);
            }

            @Override
            public void onAnimationStart(RecentsAnimationControllerCompat controller, RemoteAnimationTarget[] apps, RemoteAnimationTarget[] wallpapers, Rect homeContentInsets, Rect minimizedHomeBounds, Bundle extras) {
                processAnimationStart(controller, apps, wallpapers, null, homeContentInsets, minimizedHomeBounds, extras);
            }

            @Override
            public void onAnimationStart(RecentsAnimationControllerCompat controller, RemoteAnimationTarget[] apps, RemoteAnimationTarget[] wallpapers, RemoteAnimationTargetCompat[] navApps, Rect homeContentInsets, Rect minimizedHomeBounds, Bundle extras) {
                processAnimationStart(controller, apps, wallpapers, navApps, homeContentInsets, minimizedHomeBounds, extras);
            }

            private void processAnimationStart(RecentsAnimationControllerCompat controller,
                                               RemoteAnimationTarget[] apps,
                                               RemoteAnimationTarget[] wallpapers,
                                               RemoteAnimationTargetCompat[] navApps,
                                               Rect homeContentInsets,
                                               Rect minimizedHomeBounds,
                                               Bundle extras) {
                // apps must not be null, because its length sizes the wrapped array. Wallpaper
                // targets are not forwarded to the listener.
                Log.e(TAG, "IRecentsAnimationRunnerAtLeastS onAnimationStart, extra: " + extras);
                // Both trace sections start here, and only the start section ends in this method;
                // the playing section stays open.
                Trace.beginAsyncSection("onRecentsAnimationStart", 0);
                Trace.beginAsyncSection("onRecentsAnimationPlaying", 0);
                RemoteAnimationTargetCompat[] appsCompat = new RemoteAnimationTargetCompat[apps.length];
                for (int i = 0; i < apps.length; i++) {
                    appsCompat[i] = new RemoteAnimationTargetCompat(apps[i]);
                }
                animationHandler.onAnimationStart(controller, appsCompat, navApps, homeContentInsets, minimizedHomeBounds);
                Trace.endAsyncSection("onRecentsAnimationStart", 0);
                Log.d(TAG, "initIRecentsAnimationRunnerAtLeastS: onAnimationStart");
            }

            @Override
            public void onAnimationCanceled(Object taskSnapshot) throws RemoteException {
                // Both cancel variants report false to the listener and drop any snapshots they
                // receive.
                animationHandler.onAnimationCanceled(false);
                Log.d(TAG, "initIRecentsAnimationRunnerAtLeastS: onAnimationCanceled 1");
            }

            @Override
            public void onAnimationCanceled(int[] taskIds, Object[] taskSnapshots) throws RemoteException {
                animationHandler.onAnimationCanceled(false);
                Log.d(TAG, "initIRecentsAnimationRunnerAtLeastS: onAnimationCanceled 2");
            }

            @Override
            public void onTaskAppeared(RemoteAnimationTarget app) throws RemoteException {
                animationHandler.onTaskAppeared(new RemoteAnimationTargetCompat(app));
                Log.d(TAG, "initIRecentsAnimationRunnerAtLeastS: onTaskAppeared 1");
            }

            @Override
            public void onTasksAppeared(RemoteAnimationTarget[] apps) throws RemoteException {
                // The whole array is wrapped in one call, unlike the single-target onTaskAppeared.
                RemoteAnimationTargetCompat[] compats = RemoteAnimationTargetCompat.wrap(apps);
                animationHandler.onTasksAppeared(compats);
                Log.d(TAG, "initIRecentsAnimationRunnerAtLeastS: onTaskAppeared 2");
            }

            @Override
            public void onAnimationConsume() {
                animationHandler.onAnimationConsume();
                Log.d(TAG, "initIRecentsAnimationRunnerAtLeastS: onAnimationConsume");
            }
        };
    }
    /**
     * Failures are only logged.
     */
    public void cancelRecentsAnimation(boolean restoreHome) {
        try {
            ActivityTaskManagerExpose.getService().cancelRecentsAnimation(restoreHome);
        } catch (Exception e) {
            Log.e(TAG, "Failed to cancelRecentsAnimation", e);
        }
    }


    public void startActivityFromRecents(TaskKey taskKey, ActivityOptions options) {
        // The options are adjusted for the task before launch; null options are replaced here
        // when the task's windowing mode needs a launch windowing mode.
        if (options == null && taskKey.windowingMode == 3) {
            options = ActivityOptions.makeBasic();
        }
        modifyActivityOptions(taskKey, options, 0, 0);
        startActivityFromRecents(taskKey.id, options);
    }


    /**
     * Every caller in this class passes 0 for both extras, so in practice only the mode-3 branch
     * changes the options.
     */
    private void modifyActivityOptions(TaskKey taskKey, ActivityOptions options,
                                       int extraWindowingMode, int extraActivityType) {
        // 任务处于窗口模式 3 时, 改为以窗口模式 4 启动
        if (taskKey.windowingMode == 3) {
            if (options == null) {
                options = ActivityOptions.makeBasic();
            }
            ActivityOptionsExpose.box(options).setLaunchWindowingMode(
                    4);
        } else if (!(extraWindowingMode == 0
                && extraActivityType == 0)) {
            // Runs only when at least one extra value is non-zero, and then both are applied. For
            // example, mode 5 with type 0 sets launch mode 5 and launch activity type 0.
            if (options == null) {
                options = ActivityOptions.makeBasic();
            }
            ActivityOptionsExpose.box(options).setLaunchWindowingMode(extraWindowingMode);
            ActivityOptionsExpose.box(options).setLaunchActivityType(extraActivityType);
        }
    }

    /**
     * @return 已提交启动返回 true, 出错返回 false
     */
    public boolean startActivityFromRecents(int taskId, ActivityOptions options) {
        try {
            Log.i(TAG, "before startActivityFromRecents");
            // From U on, pending quick-switch and merge-finish work is settled before the new
            // launch is posted.
            if (Utilities.atLeastAndroidU()) {
                RemoteAnimationFinishCallbackManager mergeFinishCallbackManager =
                        RemoteAnimationFinishCallbackManager.getInstance();
                // A pending quick switch is consumed once, and this task id is recorded as the one
                // being opened.
                if (mergeFinishCallbackManager.isQuickSwitchApp()) {
                    mergeFinishCallbackManager.setQuickSwitchApp(false);
                    mergeFinishCallbackManager.setOpenTaskId(taskId);
                }
                if (mergeFinishCallbackManager.hasMergeFinishCallback()) {
                    mergeFinishCallbackManager.finishMergeCallback();
                }
                mergeFinishCallbackManager.directExecuteWorkHandlerFinishRunnableIfNeed();
            }

            // The Bundle is built on the caller's thread, so later changes to options do not reach
            // the posted launch.
            Bundle optsBundle = options == null ? null : options.toBundle();
            // The executor is boosted before the launch is queued on it.
            BackgroundExecutor.getInstance().boost();
            BackgroundExecutor.getInstance()
                    .execute(
                            () -> {
                                // The int result of the reflective startActivityFromRecents is
                                // discarded, and a failure on this thread is not reported back.
                                Object service = ActivityTaskManagerExpose.getService().unbox();
                                ReflectUtils.callObjectMethod(service,
                                        int.class, "startActivityFromRecents",
                                        new Class[]{int.class, Bundle.class},
                                        taskId, optsBundle);
                            });
            Log.d(TAG, "startActivityFromRecents,taskId=" + taskId);
            // true only means the launch was queued; exceptions before queuing give false.
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Failed to startActivityFromRecents", e);
        }
        return false;
    }

    public int getRunningTaskInfoUserId(RunningTaskInfo info) {
        return info.userId;
    }

    /**
     * Windowing mode 5, as reported by ConfigurationUtils.
     */
    public boolean isInFreeformMode(TaskInfo taskInfo) {
        int windowingMode = ConfigurationUtils.getWindowingModeFromTaskInfo(taskInfo);
        return windowingMode == 5;
    }
    /**
     * Windowing mode 2, as reported by ConfigurationUtils.
     */
    public boolean isInPipMode(TaskInfo taskInfo) {
        int windowingMode = ConfigurationUtils.getWindowingModeFromTaskInfo(taskInfo);
        return windowingMode == 2;
    }

    /**
     * Passes a null package, so without the hidden field the answer is always false.
     */
    public boolean isTaskInCastMode(RunningTaskInfo info) {
            return isTaskInCastMode(info, null);
        }

        /**
         * Resolved once per instance, and null where RunningTaskInfo has no mIsCastMode field.
         */
        private Field mFieldForTaskInfoIsCastMode = ReflectUtils.getField(
                RunningTaskInfo.class, "mIsCastMode", boolean.class);

    /**
     * When the field exists, its value alone decides and pkg is ignored. Otherwise the answer is
     * whether pkg equals the top activity's package.
     */
    public boolean isTaskInCastMode(RunningTaskInfo info, String pkg) {
        boolean isCastMode = false;
        if (mFieldForTaskInfoIsCastMode == null) {
            return info != null
                    && info.topActivity != null
                    && pkg != null
                    && TextUtils.equals(pkg, info.topActivity.getPackageName());
        }
        try {
            // An IllegalAccessException is printed and the result stays false.
            isCastMode = (boolean) mFieldForTaskInfoIsCastMode.get(info);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return isCastMode;
    }
    /**
     * Requires a task key and a non-empty package name. Null options from ActivityOptionsCompat
     * give false without launching.
     */
    public boolean startFreeformActivity(ComponentName componentName, Task task, boolean needSmallWindowRemberLaunch) {
        if (task == null || task.key == null
                || componentName == null || TextUtils.isEmpty(componentName.getPackageName())) {
            return false;
        }
        try {
            ActivityOptions options = ActivityOptionsCompat.makeFreeformActivityOptions(mContext, componentName);
            if (options != null) {
                if (needSmallWindowRemberLaunch) {
                    ActivityOptionsCompat.setSmallWindowRemberLaunch(options);
                }
                // Goes through the TaskKey launch path, so a task whose key has windowing mode 3
                // also gets launch windowing mode 4 set on these options.
                ActivityManagerWrapper.getInstance().startActivityFromRecents(task.key, options);
                Log.d(TAG, "startFreeformActivity: componentName = " + componentName);
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to startFreeformActivity", e);
        }
        return false;
    }


    /**
     * Returns the default display for a null task or for any failure of the exposed call.
     */
    public int getDisplayId(TaskInfo info){
        int displayId = Display.DEFAULT_DISPLAY;
        if (info != null) {
            try {
                displayId = TaskInfoExpose.box(info).getDisplayId();
            } catch (Exception e) {
            }
        }
        return displayId;
    }

    public void trimMemory(int level) {
        WindowManagerGlobal.getInstance().trimMemory(level);
    }

    /**
     * Activity type 2, as reported by ConfigurationUtils.
     */
    public boolean isHomeTask(RunningTaskInfo info) {
        return ConfigurationUtils.getActivityTypeFromTaskInfo(info)
                == 2;
    }

    /**
     * Returns false when the reflective call fails or returns null.
     */
    public boolean supportsSplitScreen(ComponentName componentName) {
        try {
            Object service = ActivityTaskManagerExpose.getService().unbox();
            Object supportsSplitScreen = ReflectUtils.invokeObject(IActivityTaskManager.class,
                    service, "supportsSplitScreen",
                    boolean.class, new Class[] {ComponentName.class}, new Object[] {componentName});
            if (supportsSplitScreen != null) {
                return (boolean)supportsSplitScreen;
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to supportsSplitScreen", e);
        }
        return false;
    }
    /**
     * The raw result is logged before it is checked. Failure or null reads as not in lock-task
     * mode.
     */
    public boolean isInLockTaskMode() {
        boolean inLockTaskMode = false;
        try{
            Object service = ActivityTaskManagerExpose.getService().unbox();
            Object isInLockTaskMode = ReflectUtils.invokeObject(IActivityTaskManager.class,
                    service,
                    "isInLockTaskMode",
                    boolean.class,
                    null);
            Log.d(TAG, "isInLockTaskMode: " + isInLockTaskMode);
            if (isInLockTaskMode != null) {
                inLockTaskMode = (boolean)isInLockTaskMode;
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed call isInLockTaskMode", e);
        }

        return inLockTaskMode;
    }

    /**
     * T-era shell call. The adapter must not be null, and any failure, including a null adapter,
     * is logged without a stack trace.
     */
    public static void startTasksWithLegacyTransition(ISplitScreenT splitScreen,
                                                      int taskId1,
                                                      Bundle options1,
                                                      int taskId2,
                                                      Bundle options2,
                                                      int splitPosition,
                                                      float splitRatio,
                                                      RemoteAnimationAdapterCompat
                                                              adapter) {
        try {
            splitScreen.startTasksWithLegacyTransition(taskId1,
                    options1,
                    taskId2,
                    options2,
                    splitPosition,
                    splitRatio,
                    adapter.getWrapped());
            Log.d(TAG, "startTasksWithLegacyTransition: mainTaskId=" + taskId1 + ", " +
                    "sideTaskId=" + taskId2);
        } catch (Exception e) {
            Log.e(TAG, "Failed call startTasksWithLegacyTransition");
        }
    }

    public static void startTasks(ISplitScreenU splitScreen,
                                  int taskId1,
                                  Bundle options1,
                                  int taskId2,
                                  Bundle options2,
                                  int splitPosition,
                                  float splitRatio,
                                  RemoteTransitionCompat
                                          adapter) {
        try {
            // The shell receives taskId2 and options2 first and taskId1 and options1 second, with
            // a null last argument.
            splitScreen.startTasks(taskId2,
                    options2,taskId1,
                    options1,
                    splitPosition,
                    splitRatio,
                    adapter.getWrapped(),
                    null);
            Log.d(TAG, "startTasks: mainTaskId=" + taskId1 + ", " +
                    "sideTaskId=" + taskId2);
        } catch (Exception e) {
            Log.e(TAG, "Failed call startTasks");
        }
    }

    /**
     * Passes every argument straight to PendingIntent.getActivityAsUser.
     */
    public static PendingIntent getActivityAsUser(Context context,
                                                  int requestCode,
                                                  Intent intent,
                                                  int flags,
                                                  Bundle options,
                                                  UserHandle user
    ) {
        return PendingIntent.getActivityAsUser(context, requestCode, intent, flags, options, user);
    }

    /**
     * T-era form that takes separate main and side options. Failures are logged without a stack
     * trace.
     */
    public static void startIntentAndTaskWithLegacyTransition(ISplitScreenT splitScreen,
                                                              PendingIntent pendingIntent,
                                                              Intent fillInIntent,
                                                              int taskId,
                                                              Bundle mainOptions,
                                                              Bundle sideOptions,
                                                              int sidePosition,
                                                              float splitRatio,
                                                              RemoteAnimationAdapterCompat
                                                                      adapter) {
        try {
            splitScreen.startIntentAndTaskWithLegacyTransition(pendingIntent,
                    fillInIntent,
                    taskId,
                    mainOptions,
                    sideOptions,
                    sidePosition,
                    splitRatio,
                    adapter.getWrapped());
            Log.d(TAG, "startIntentAndTaskWithLegacyTransition: " +
                    "pendingIntent = " + pendingIntent +
                    ", fillInIntent = " + fillInIntent +
                    ", taskId = " + taskId +
                    ", sidePosition = " + sidePosition +
                    ", splitRatio = " + splitRatio);
        } catch (Exception e) {
            Log.e(TAG, "Failed call startIntentAndTaskWithLegacyTransition");
        }
    }
    /**
     * Release-U form, in which the fill-in data is passed as a Bundle with a user id. The last
     * shell argument is null.
     */
    public static void startIntentAndTask(ISplitScreenU splitScreen,
                                          PendingIntent pendingIntent,
                                          int userId,
                                          Bundle fillInIntent,
                                          int taskId,
                                          Bundle mainOptions,
                                          int sidePosition,
                                          float splitRatio,
                                          RemoteTransitionCompat
                                                  adapter) {
        try {
            splitScreen.startIntentAndTask(pendingIntent,
                    userId,
                    fillInIntent,
                    taskId,
                    mainOptions,
                    sidePosition,
                    splitRatio,
                    adapter.getWrapped(),
                    null);
            Log.d(TAG, "startIntentAndTask: " +
                    "pendingIntent = " + pendingIntent +
                    ", userId = " + userId +
                    ", taskId = " + taskId +
                    ", sidePosition = " + sidePosition +
                    ", splitRatio = " + splitRatio);
        } catch (Exception e) {
            Log.e(TAG, "Failed call startIntentAndTask");
        }
    }

    public static RemoteAnimationTargetCompat[] onGoingToRecentsLegacy(ISplitScreenU splitscreen,
                                                                       ISplitScreenT spSolitScreen,
                                                                       RemoteAnimationTargetCompat[] apps) {
        try {
            // Targets of activity type 2, the type isHomeTask treats as home, are dropped before
            // unwrapping; for example, [home, A] sends only [A] to the shell.
            RemoteAnimationTarget[] uApps =
                    Arrays.stream(apps)
                            .filter(x -> x.activityType != 2)
                            .map(RemoteAnimationTargetCompat::unwrap)
                            .toArray(RemoteAnimationTarget[]::new);
            // Before U the T interface is called. From U on, a null shell result is returned as
            // null instead of being wrapped.
            if (!Utilities.atLeastAndroidU()) {
                return RemoteAnimationTargetCompat.wrap(spSolitScreen.onGoingToRecentsLegacy(uApps));
            } else {
                RemoteAnimationTarget[] uTarget = splitscreen.onGoingToRecentsLegacy(uApps);
                if (uTarget == null) {
                    return null;
                }
                return RemoteAnimationTargetCompat.wrap(uTarget);
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed call onGoingToRecentsLegacy");
        }
        return null;
    }

    /**
     * Same filtering and dispatch as onGoingToRecentsLegacy, with the version branches in the
     * opposite order; any failure gives null.
     */
    public static RemoteAnimationTargetCompat[] onStartingSplitLegacy(ISplitScreenU splitscreen,
                                                                      ISplitScreenT spSolitScreen,
                                                                      RemoteAnimationTargetCompat[] apps) {
        try {
            RemoteAnimationTarget[] uApps =
                    Arrays.stream(apps)
                            .filter(x -> x.activityType != 2)
                            .map(RemoteAnimationTargetCompat::unwrap)
                            .toArray(RemoteAnimationTarget[]::new);
            if (Utilities.atLeastAndroidU()) {
                RemoteAnimationTarget[] remoteAnimationTargets = splitscreen.onStartingSplitLegacy(uApps);
                if (remoteAnimationTargets == null) {
                    return null;
                }
                return RemoteAnimationTargetCompat.wrap(remoteAnimationTargets);
            } else {
                return RemoteAnimationTargetCompat.wrap(spSolitScreen.onStartingSplitLegacy(uApps));
            }
        } catch (Exception e) {
            Log.w(TAG, "Failed call onGoingToRecentsLegacy");
        }
        return null;
    }

    /**
     * Stores the inverse: enableHomeSetting(false) makes later recent-task queries hide
     * home-settings pages.
     */
    public static void enableHomeSetting(boolean enable) {
        sNeedDisableHomeSetting = !enable;
    }

    public static void startIntents(ISplitScreenU splitScreen,
                                    PendingIntent mainPendingIntent,
                                    PendingIntent sidePendingIntent,
                                    Bundle options) {

        try {
            Log.d(TAG, "startIntents: ");
        } catch (Exception e) {
            Log.e(TAG, "Failed call startIntents");
        }
    }

    /**
     * Failures are logged without a stack trace.
     */
    public static void startIntentsWithLegacyTransition(ISplitScreenT splitScreen,
                                                        PendingIntent mainPendingIntent,
                                                        PendingIntent sidePendingIntent,
                                                        Bundle options) {
        try {
            splitScreen.startIntentsWithLegacyTransition(mainPendingIntent,
                    sidePendingIntent,
                    options);
            Log.d(TAG, "startIntentsWithLegacyTransition: mainIntent = " +
                    mainPendingIntent + ", sideIntent = " +
                    sidePendingIntent + ", option = " +
                    options);
        } catch (Exception e) {
            Log.e(TAG, "Failed call startIntentsWithLegacyTransition");
        }
    }

    /**
     * A null on either side gives false; otherwise only task ids are compared.
     */
    public boolean isSameTaskId(TaskInfo t1, TaskInfo t2) {
        if (t1 != null && t2 != null && t1.taskId == t2.taskId) {
            return true;
        }
        return false;
    }

    /**
     * All three arguments must be non-null, or the call is only logged. The shellTransitions
     * object must implement the interface for the running release, because a mismatch throws a
     * ClassCastException that is not caught.
     */
    public void registerRemoteTransition(IInterface shellTransitions,
                                         RemoteTransitionCompat remoteTransition,
                                         TransitionFilterCompat filter) {
        if (shellTransitions == null || remoteTransition == null || filter == null) {
            Log.e(TAG, "shellTransitions == null || remoteTransition == null || filter == null");

        } else {
            try {
                // On X the filter is attached to the transition itself before registration. On W
                // it is passed alongside to the shared interface, and older releases use the
                // transition-package interface.
                if (SdkVersion.ATLEAST_X) {
                    remoteTransition.setFilter(filter.getWrapped());
                    ((IShellTransitions) shellTransitions).registerRemote(remoteTransition.getWrapped());
                } else if (SdkVersion.ATLEAST_W) {
                    ((IShellTransitions) shellTransitions).registerRemote(filter.getWrapped(),
                            remoteTransition.getWrapped());
                } else {
                    ((com.android.wm.shell.transition.IShellTransitions) shellTransitions).registerRemote(filter.getWrapped(),
                            remoteTransition.getWrapped());
                }
            } catch (RemoteException e) {
                Log.w(TAG, "Failed call registerRemoteTransition");
            }
        }
    }

    /**
     * A null shellTransitions is skipped silently. remoteTransition must not be null, and the
     * interface is chosen by release as in registration.
     */
    public void unregisterRemoteTransition(IInterface shellTransitions,
                                           RemoteTransitionCompat remoteTransition) {
        if (shellTransitions != null) {
            try {
                if (SdkVersion.ATLEAST_W) {
                    ((IShellTransitions) shellTransitions).unregisterRemote(remoteTransition.getWrapped());
                } else {
                    ((com.android.wm.shell.transition.IShellTransitions) shellTransitions).unregisterRemote(remoteTransition.getWrapped());
                }
                Log.e(TAG, "unregisterRemoteTransition");
            } catch (RemoteException e) {
                Log.w(TAG, "Failed call registerRemoteTransition");
            }
        }
    }
    /**
     * Returns an empty string, not null, when the base intent or its component is missing.
     */
    public String getPackageNameFromRunningTaskInfo(RunningTaskInfo info) {
        if (info != null && info.baseIntent != null) {
            ComponentName componentName = info.baseIntent.getComponent();
            if (componentName != null) {
                return componentName.getPackageName();
            }
        }
        return "";
    }

    /**
     * Needs setRecentTasks to have run first. The resulting NullPointerException is caught like
     * any other failure and gives null.
     */
    public RecentsAnimationControllerCompat getIRecentsAnimationController(IBinder token){
        try {
            IRecentsAnimationController controller = mRecentTasks.getRecentsAnimationController(token);
            return controller != null ? new RecentsAnimationControllerCompat(controller) : null;
        }catch (Exception e){
            Log.e(TAG, "getIRecentsAnimationController fail", e);
        }
        return null;
    }

    /**
     * Needs setRecentTasks to have run first. Any failure is only logged.
     */
    public void addToFinishTransaction(IBinder taskWindowContainerToken, SurfaceControl.Transaction t){
        try {
            mRecentTasks.addToFinishTransaction(taskWindowContainerToken, t);
        }catch (Exception e){
            Log.e(TAG, "addToFinishTransaction fail", e);
        }
    }

    /**
     * Returns null when the hidden getIconFilename cannot be invoked.
     */
    public String getIconFilenameFromTaskDescription(TaskDescription taskDescription){
        String result = null;
        try {
            result = (String)ReflectUtils.invokeObject(TaskDescription.class, taskDescription,
                    "getIconFilename", String.class, null);
        }catch (Exception e){
            Log.e(TAG, "Failed call getIconFilename ", e);
        }
        return result;
    }

}
