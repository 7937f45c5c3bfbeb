/*
 * Process-wide model behind the launcher's recents screen. It builds a task loader sized by device
 * tier, wraps it in a recent-task list, and registers itself with the activity manager wrapper, so
 * task-stack callbacks (snapshot, description, update) reach it directly. Callers read the ordered
 * recent tasks through getTaskList, indexOf and findTaskById, and find the foreground task through
 * the getRunningTask variants. Those variants fetch a short list of running tasks and strip
 * freeform, split, picture-in-picture, other-display, cast or home entries before taking the first
 * survivor. Snapshot notifications are either posted on the event bus at once or held in a map
 * while ignoring is on, then replayed when it is turned off.
 */
package com.miui.home.recents;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.TaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.android.systemui.shared.recents.model.RecentsTaskLoader;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.ThumbnailData;
import com.android.systemui.shared.recents.model.manager.RecentTasksList;
import com.android.systemui.shared.recents.system.ActivityManagerWrapper;
import com.android.systemui.shared.recents.system.TaskStackChangeListener;
import com.android.systemui.shared.recents.utilities.Utilities;
import com.miui.home.app.R;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.utils.AndroidVersionUtils;
import com.miui.home.common.utils.DeviceLevelUtils;
import com.miui.home.launcher.Application;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.recents.anim.StateManager;
import com.miui.home.recents.messages.TaskSnapshotChangedEvent;
import com.miui.launcher.utils.ReflectUtils;
import com.xiaomi.mirror.synergy.MiuiSynergySdk;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

@TargetApi(Build.VERSION_CODES.O)
public class RecentsModel extends TaskStackChangeListener implements MiuiSynergyListener.WorldCirculateListener {
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * to a partly constructed model.
     */
    private static volatile RecentsModel INSTANCE = null;

    private Context mContext;
    private Display mDisplay;
    private RecentTasksList mTasksList;
    private RecentsTaskLoader mRecentsTaskLoader;
    /**
     * While true, onTaskSnapshotChanged parks snapshots in mIgnoredSnapshots instead of posting
     * them; setIgnoreTaskSnapshotChanged(false) flushes them.
     */
    private boolean mIgnoreTaskSnapshotChanged = false;
    private int mCurrentRunningTaskId = 0;
    /**
     * Keyed by task id, so a task that changes several times while ignoring is on keeps only its
     * latest snapshot.
     */
    private Map<Integer, ThumbnailData> mIgnoredSnapshots = new HashMap<>();

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists.
     * The second check inside the lock stops two racing first calls from building two models. Only
     * the application context is kept, so the singleton does not hold on to whatever context the
     * first caller passed.
     */
    public static RecentsModel getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (RecentsModel.class) {
                if (INSTANCE == null) {
                    INSTANCE = new RecentsModel(context.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    private RecentsModel(Context context) {
        mContext = context;
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mDisplay = windowManager.getDefaultDisplay();

        Resources resources = mContext.getResources();

        final int defaultTaskBarBackgroundColor = mContext.getColor(R.color.recents_task_bar_default_background_color);
        final int defaultTaskViewBackgroundColor = mContext.getColor(R.color.recents_task_view_default_background_color);

        // Lite or middle devices take both the thumbnail and icon limits from the low-memory
        // resource values. Other devices take the icon limit from the system's maximum recent-task
        // count.
        if (DeviceConfigs.isMiuiLiteOrMiddleVersion()) {
            mRecentsTaskLoader = new RecentsTaskLoader(mContext,
                    resources.getInteger(R.integer.config_recents_low_mem_max_thumbnail_count),
                    resources.getInteger(R.integer.config_recents_low_mem_max_icon_count),
                    resources.getInteger(R.integer.recents_svelte_level), DeviceLevelUtils.sDeviceLevelFromFolme);
        } else {
            int rawMaxIc = ActivityManagerWrapper.getInstance().getMaxRecentTasksStatic();
            mRecentsTaskLoader = new RecentsTaskLoader(mContext,
                    resources.getInteger(R.integer.config_recents_max_thumbnail_count),
                    rawMaxIc,
                    resources.getInteger(R.integer.recents_svelte_level), DeviceLevelUtils.sDeviceLevelFromFolme);
        }
        // Default colors are set before the task list is built on top of the loader, so anything
        // the list loads through it already has them.
        mRecentsTaskLoader.setDefaultColors(defaultTaskBarBackgroundColor, defaultTaskViewBackgroundColor);
        // The list receives a method reference to getRunningTaskId and a supplier of the
        // split-screen task info, so it can ask for the current foreground and split tasks
        // whenever it needs them rather than holding a copy.
        mTasksList = new RecentTasksList(mContext, this::getRunningTaskId, () -> RecentsSoscController.getInstance().getSplitTaskInfo(), mRecentsTaskLoader);
        // Registration comes after the loader and list exist, so any task-stack callback that
        // arrives finds both fields set.
        ActivityManagerWrapper.getInstance().registerTaskStackListener(this);

        // On Android U and later, remote-device events are also routed back to this object through
        // its WorldCirculateListener role.
        if (Utilities.atLeastAndroidU()) {
            MiuiSynergyListener milkListener = new MiuiSynergyListener(this);
            MiuiSynergySdk.getInstance().addRemoteDeviceListener(context, milkListener);
        }
    }

    public void setOneKeyClean(boolean oneKeyClean) {
        mTasksList.setOneKeyClean(oneKeyClean);
    }

    /**
     * Passes true as the second flag of fetchTaskList, whereas fetchTaskList(boolean, Consumer)
     * passes false. Both return the list synchronously.
     */
    public List<Task> getTaskList(boolean inStack) {
        return mTasksList.fetchTaskList(inStack, true);
    }

    /**
     * Uses whichever layout the recents view currently uses, stack or otherwise.
     */
    public List<Task> getTaskList() {
        return getTaskList(TaskStackViewLayoutStyle.isStackLayout());
    }

    /**
     * The callback runs synchronously on the calling thread. A null callback skips the fetch
     * entirely.
     */
    public void fetchTaskList(boolean inStack, Consumer<List<Task>> callback) {
        if (callback != null) {
            callback.accept(mTasksList.fetchTaskList(inStack, false));
        }
    }

    public int indexOfTask(int taskId) {
        return mTasksList.indexOfTask(taskId, TaskStackViewLayoutStyle.isStackLayout());
    }

    public Task findTaskById(int taskId) {
        return mTasksList.findTaskById(taskId);
    }

    /** Index of the first task that matches, counted like indexOfTask; -1 when none does. */
    public int indexOf(Predicate<Task> filter) {
        // Fetches with the current layout style, the same choice indexOfTask makes, so both count
        // positions over the same ordering. Example: tasks [A, B, C] with a filter matching B and
        // C returns 1.
        List<Task> tasks = mTasksList.fetchTaskList(TaskStackViewLayoutStyle.isStackLayout(), true);
        for (int i = 0; i < tasks.size(); i++) {
            if (filter.test(tasks.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /** Drops the loaded tasks, so the next load (for the new user) builds every task again. */
    public void clearRecentsTaskLoadPlan() {
        mTasksList.clearTasks();
    }

    public Display getDisplay() {
        return mDisplay;
    }

    public RecentsTaskLoader getTaskLoader() {
        return mRecentsTaskLoader;
    }

    public void startTaskLoader() {
        mRecentsTaskLoader.startLoader();
    }

    /**
     * Returns -1 when getRunningTask finds no foreground task after its filtering.
     */
    public int getRunningTaskId() {
        ActivityManager.RunningTaskInfo runningTask = getRunningTask();
        return runningTask != null ? ActivityManagerWrapper.getInstance().getTaskId(runningTask) : -1;
    }

    @Override
    public void onTaskSnapshotChanged(int taskId, ThumbnailData snapshot) {
        // The cached thumbnail is dropped in both branches, so a later load reads the new one even
        // while notifications are held back.
        getTaskLoader().removeThumbnailCache(taskId);
        if (!mIgnoreTaskSnapshotChanged) {
            // The snapshot is dereferenced here, so callers must pass a non-null ThumbnailData.
            AsyncTaskExecutorHelper.getEventBus().post(new TaskSnapshotChangedEvent(taskId, snapshot.thumbnail, snapshot.thumbnailInfo));
        } else {
            // Keep the snapshot until notifications are enabled again
            mIgnoredSnapshots.put(taskId, snapshot);
        }
    }

    /**
     * Turning ignoring on only sets the flag. Turning it off also replays every held snapshot.
     */
    public void setIgnoreTaskSnapshotChanged(boolean ignoreTaskSnapshotChanged) {
        mIgnoreTaskSnapshotChanged = ignoreTaskSnapshotChanged;
        if (!ignoreTaskSnapshotChanged) {
            restoreIgnoredSnapshot();
        }
    }

    /**
     * Posts one event per held task, then empties the map so a later flush cannot post the same
     * snapshot twice.
     */
    private void restoreIgnoredSnapshot() {
        for (Map.Entry<Integer, ThumbnailData> entry : mIgnoredSnapshots.entrySet()) {
            AsyncTaskExecutorHelper.getEventBus().post(new TaskSnapshotChangedEvent(
                    entry.getKey(), entry.getValue().thumbnail, entry.getValue().thumbnailInfo));
        }
        mIgnoredSnapshots.clear();
    }

    public void notifyRecentTasksChanged() {
        mTasksList.notifyRecentTasksChanged();
    }

    @Override
    public void onTaskDescriptionChanged(ActivityManager.RunningTaskInfo taskInfo) {
        // Logs before the null checks, so even a null taskInfo leaves a trace.
        Log.d("RecentsModel", "onTaskDescriptionChanged =  taskId = " + (taskInfo == null ? "null" : taskInfo.taskId));
        if (taskInfo == null) {
            return;
        }
        ActivityManager.TaskDescription taskDescription = taskInfo.taskDescription;
        if (taskDescription == null) {
            return;
        }
        // Only tasks already present in the list are updated. Unknown task ids are dropped without
        // loading anything.
        Task task = mTasksList.findTaskById(taskInfo.taskId);
        if (task == null) {
            return;
        }
        // Label and icon are checked independently. A description carrying both replaces the
        // stored description and clears both the title and the icon caches for that task.
        if (!TextUtils.isEmpty(taskDescription.getLabel())) {
            task.title = taskDescription.getLabel();
            task.taskDescription = taskDescription;
            mRecentsTaskLoader.removeTitleCache(taskInfo.taskId);
        }
        // The icon cache is cleared only when the description names an icon file, so a label-only
        // change keeps the cached icon.
        if (!TextUtils.isEmpty(ActivityManagerWrapper.getInstance().getIconFilenameFromTaskDescription(taskDescription))) {
            task.taskDescription = taskDescription;
            mRecentsTaskLoader.removeIconCache(taskInfo.taskId);
        }
    }

    @Override
    public void onTaskDisplayChanged() {

    }

    @Override
    public void onUpdate() {
        // The recents implementation may not exist yet; in that case the update is ignored.
        Application application = Application.getLauncherApplication();
        BaseRecentsImpl recentsImpl = application.getRecentsImpl();
        if (recentsImpl != null) {
            recentsImpl.adaptToTopActivity(false);
        }
    }

    private ComponentName getRunningBaseAcitity(ActivityManager.RunningTaskInfo taskInfo) {
        if (taskInfo != null) {
            return taskInfo.baseActivity;
        }
        return null;
    }

    /**
     * In multi-window mode, split tasks are skipped; otherwise freeform tasks are skipped. Both
     * variants also skip home.
     */
    public ActivityManager.RunningTaskInfo getRunningTask() {
        if (DeviceConfigs.isInMultiWindowMode()) {
            return getTaskInfoIgnoreHomeAndSplit();
        }
        return getTaskInfoIgnoreHomeAndFreeform();
    }

    /**
     * Filters are applied in place in a fixed order: split primary and magic-window side task,
     * freeform, other displays, picture-in-picture, cast mode, then home unless containHome is
     * true. The two log calls bracket the first two filters so the before and after lists can be
     * compared.
     */
    public ActivityManager.RunningTaskInfo getRunningTaskForGesture(boolean containHome) {
        Log.w("RecentsModel", "getRunningTask containHome : " + containHome);
        List<ActivityManager.RunningTaskInfo> tasks = ActivityManagerWrapper.getInstance().getTasksUnlock(8);
        logTasks(tasks, "type_all");
        getRunningTaskIgnoreSplitPrimary(tasks);
        getRunningTaskIgnoreSmallWindow(tasks);
        logTasks(tasks, "type_ignore_split_and_freefrom");
        removeOtherDisplayTask(tasks);
        removePipTask(tasks);
        removeCastModeTask(tasks);
        if (!containHome) {
            getRunningTaskIgnoreHome(tasks);
        }
        // Checked after all filters, which each tolerate a null or empty list, so this one test
        // covers both a failed fetch and a list emptied by filtering.
        if (tasks == null || tasks.isEmpty()) {
            Log.e("RecentsModel", "getRunningTaskContainHome task is null or empty");
            return null;
        }
        // During a fast launch from home, the task StateManager recorded is preferred over the
        // list head. Example: filtered list [T5, T9] and recorded id 9 returns T9; if 9 is absent,
        // or the id is -1, T5 is returned.
        if (StateManager.Companion.getInstance().isFastLaunch() && StateManager.Companion.getInstance().isOpenFromHome()) {
            int taskId = StateManager.Companion.getInstance().getRunningTaskId();
            if (taskId != -1 && tasks.get(0).taskId != taskId) {
                for (int i = 1; i < tasks.size(); i++) {
                    if (tasks.get(i) != null && tasks.get(i).taskId == taskId) {
                        Log.w("RecentsModel", "getRunningTask return tasks.get(" + i + ")= " + tasks.get(i));
                        return tasks.get(i);
                    }
                }
            }
        }
        Log.w("RecentsModel", "getRunningTask return tasks.get(0)= " + tasks.get(0));
        return tasks.get(0);
    }

    /**
     * Unlike getRunningTaskForGesture, this never filters by display, picture-in-picture or cast
     * mode, and home is always removed.
     */
    public ActivityManager.RunningTaskInfo getVisibleTaskIgnoreHome() {
        Log.w("RecentsModel", "getVisibleTaskIgnoreHome");
        List<ActivityManager.RunningTaskInfo> tasks = ActivityManagerWrapper.getInstance().getVisibleOrRunningTask(6);
        if (tasks == null || tasks.isEmpty()) {
            return null;
        }
        getRunningTaskIgnoreSplitPrimary(tasks);
        getRunningTaskIgnoreSmallWindow(tasks);
        getRunningTaskIgnoreHome(tasks);
        // The filters may empty the list, hence the second emptiness check.
        return tasks.isEmpty() ? null : tasks.get(0);
    }

    private void logTasks(List<ActivityManager.RunningTaskInfo> tasks, String type) {
        if (tasks != null) {
            for (int i = 0; i < tasks.size(); i++) {
                ActivityManager.RunningTaskInfo runningTaskInfo = tasks.get(i);
                if (runningTaskInfo != null) {
                    Log.d("RecentsModel", "logTasks index=: " + i + ", type:" + type + ", TaskInfo:" + runningTaskInfo.toString());
                } else {
                    Log.d("RecentsModel", "logTasks index=: " + i + ", type:" + type + ", TaskInfo is null");
                }
            }
        } else {
            Log.e("RecentsModel", "logTasks: tasks is null");
        }
    }

    /**
     * Same activity-type value as getTaskInfoIgnoreHomeAndFreeform, but a different windowing-mode
     * value. getRunningTask uses that value to choose its filter branch.
     */
    public ActivityManager.RunningTaskInfo getTaskInfoIgnoreHomeAndSplit() {
        return getRunningTask(2, 3);
    }

    public ActivityManager.RunningTaskInfo getTaskInfoIgnoreHomeAndFreeform() {
        return getRunningTask(2, 5);
    }

    public ActivityManager.RunningTaskInfo getTaskInfoIgnoreFreeform() {
        // On Android R and later the activity-type argument is read only in the split branch, so
        // here it matters only on older releases, where the wrapper filters.
        final ActivityManager.RunningTaskInfo runningTask = getRunningTask(-1, 5);
        Log.w("RecentsModel", "getTaskInfoIgnoreFreeform   taskInfo=" + getRunningBaseAcitity(runningTask));
        return runningTask;
    }

    /**
     * Keeps only tasks on the display captured in the constructor. Tasks shown on any other
     * display are removed in place.
     */
    public void removeOtherDisplayTask(List<ActivityManager.RunningTaskInfo> runningTasks) {
        if (runningTasks == null || runningTasks.isEmpty()) {
            return;
        }
        Iterator<ActivityManager.RunningTaskInfo> iterator = runningTasks.iterator();
        while (iterator.hasNext()) {
            ActivityManager.RunningTaskInfo runningTaskInfo = iterator.next();
            if (mDisplay.getDisplayId() != ActivityManagerWrapper.getInstance().getDisplayId(runningTaskInfo)) {
                iterator.remove();
            }
        }
    }

    public void removePipTask(List<ActivityManager.RunningTaskInfo> runningTasks) {
        if (runningTasks == null || runningTasks.isEmpty()) {
            return;
        }
        Iterator<ActivityManager.RunningTaskInfo> iterator = runningTasks.iterator();
        while (iterator.hasNext()) {
            ActivityManager.RunningTaskInfo runningTaskInfo = iterator.next();
            if (ActivityManagerWrapper.getInstance().isInPipMode(runningTaskInfo)) {
                iterator.remove();
            }
        }
    }

    /**
     * Does nothing before Android T. Otherwise it removes tasks the wrapper reports as cast for
     * the loader's current screen package.
     */
    private void removeCastModeTask(List<ActivityManager.RunningTaskInfo> runningTasks) {
        if (!AndroidVersionUtils.ATLEAST_T) {
            return;
        }
        if (runningTasks == null || runningTasks.isEmpty()) {
            return;
        }
        Iterator<ActivityManager.RunningTaskInfo> iterator = runningTasks.iterator();
        while (iterator.hasNext()) {
            ActivityManager.RunningTaskInfo runningTaskInfo = iterator.next();
            if (ActivityManagerWrapper.getInstance().isTaskInCastMode(runningTaskInfo, mRecentsTaskLoader.getScreenPkg())) {
                iterator.remove();
            }
        }
    }

    /**
     * On Android R and later, the visible or running tasks are fetched here and filtered according
     * to ignoreWindowingMode. Any value other than the two handled cases applies no mode filter.
     * Below R, the wrapper applies both ignore arguments itself. In every case, other-display and
     * picture-in-picture tasks are then removed and the first remaining task is returned, or null.
     */
    private ActivityManager.RunningTaskInfo getRunningTask(int ignoreActivityType, int ignoreWindowingMode) {
        List<ActivityManager.RunningTaskInfo> runningTasks;
        if (Utilities.atLeastAndroidR()) {
            boolean atLeastS = Utilities.atLeastAndroidS();
            runningTasks = ActivityManagerWrapper.getInstance().getVisibleOrRunningTask(5);
            // A list of fewer than two tasks skips mode filtering, so a lone task survives here
            // even if it is freeform.
            if (runningTasks != null && runningTasks.size() >= 2) {
                switch (ignoreWindowingMode) {
                    case 5:
                        // Invisible tasks are pruned only when a freeform task was actually
                        // removed, on Android S or later, and when the wrapper is not already
                        // limiting its fetch to visible tasks. Example: [freeform F, hidden A,
                        // visible B] on S becomes [B].
                        if (getRunningTaskIgnoreSmallWindow(runningTasks) && atLeastS) {
                            if (!ActivityManagerWrapper.useTasksVisibleSystemMethod()) {
                                removeInVisibleTask(runningTasks);
                            }
                        }
                        break;
                    case 3:
                        ActivityManagerWrapper.getInstance().filterTasks(runningTasks, ignoreActivityType, ignoreWindowingMode);
                        break;
                }
            }
        } else {
            runningTasks = ActivityManagerWrapper.getInstance().getRunningTask(ignoreActivityType, ignoreWindowingMode);
        }
        removeOtherDisplayTask(runningTasks);
        removePipTask(runningTasks);
        if (runningTasks == null || runningTasks.isEmpty()) {
            return null;
        }
        Log.w("RecentsModel", "getRunningTask   taskInfo=" + runningTasks.get(0));
        return runningTasks.get(0);
    }

    /**
     * Returns whether anything was removed, which getRunningTask uses to decide on further
     * pruning. Null entries are left in place.
     */
    private boolean getRunningTaskIgnoreSmallWindow(List<ActivityManager.RunningTaskInfo> runningTasks) {
        boolean hasRemoved = false;
        if (runningTasks != null && !runningTasks.isEmpty()) {
            Iterator<ActivityManager.RunningTaskInfo> iterator = runningTasks.iterator();
            while (iterator.hasNext()) {
                ActivityManager.RunningTaskInfo runningTaskInfo = iterator.next();
                if (runningTaskInfo != null) {
                    if (ActivityManagerWrapper.getInstance().isInFreeformMode(runningTaskInfo)) {
                        iterator.remove();
                        hasRemoved = true;
                    }
                }
            }
        }
        return hasRemoved;
    }

    private void getRunningTaskIgnoreSplitPrimary(List<ActivityManager.RunningTaskInfo> runningTasks) {
        // Any activity type, primary split-screen windowing mode
        ActivityManagerWrapper.getInstance().filterTasks(runningTasks, -1, 3);
        // Runs after the split filter, on whatever tasks remain.
        removeSideMagicWindowTask(runningTasks);
    }

    private void getRunningTaskIgnoreHome(List<ActivityManager.RunningTaskInfo> runningTasks) {
        if (runningTasks == null || runningTasks.isEmpty()) {
            return;
        }
        Iterator<ActivityManager.RunningTaskInfo> iterator = runningTasks.iterator();
        while (iterator.hasNext()) {
            ActivityManager.RunningTaskInfo runningTaskInfo = iterator.next();
            if (runningTaskInfo != null) {
                if (ActivityManagerWrapper.getInstance().isHomeTask(runningTaskInfo)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Needs at least two tasks, since a side task implies another task beside it. At most one task
     * is removed: the first one whose id matches the reported side task.
     */
    private void removeSideMagicWindowTask(List<ActivityManager.RunningTaskInfo> tasks) {
        if (tasks == null || tasks.size() < 2) {
            return;
        }
        int sideTaskId = ActivityManagerWrapper.getInstance().findSideTaskIdInMagicWindow(tasks);
        if (sideTaskId == -1) {
            return;
        }
        for (Iterator<ActivityManager.RunningTaskInfo> iterator = tasks.iterator(); iterator.hasNext(); ) {
            ActivityManager.RunningTaskInfo task = iterator.next();
            if (task.taskId == sideTaskId) {
                iterator.remove();
                return;
            }
        }
    }

    /**
     * Null entries are kept. Visibility is read from each TaskInfo through reflection.
     */
    private void removeInVisibleTask(List<ActivityManager.RunningTaskInfo> runningTasks) {
        Iterator<ActivityManager.RunningTaskInfo> iterator = runningTasks.iterator();
        while (iterator.hasNext()) {
            ActivityManager.RunningTaskInfo runningTaskInfo = iterator.next();
            if (runningTaskInfo != null) {
                if (!isTaskInfoVisible(runningTaskInfo)) {
                    Log.d("RecentsModel", "removeInVisibleTask   baseActivity=" + runningTaskInfo.baseActivity);
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Reads TaskInfo's isVisible field by reflection rather than through a direct field access.
     * The overload below does the same for a plain TaskInfo.
     */
    public boolean isTaskInfoVisible(ActivityManager.RunningTaskInfo runningTaskInfo) {
        return (Boolean) ReflectUtils.getFieldValue(TaskInfo.class, runningTaskInfo, "isVisible",
                ReflectUtils.getSignature(boolean.class));
    }

    public boolean isTaskInfoVisible(TaskInfo runningTaskInfo) {
        return (Boolean) ReflectUtils.getFieldValue(TaskInfo.class, runningTaskInfo, "isVisible",
                ReflectUtils.getSignature(boolean.class));
    }


    /**
     * A null or empty package name is never reported as screening. Otherwise the name must equal
     * the loader's current screen package.
     */
    public boolean isTaskScreening(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        return TextUtils.equals(pkgName, mRecentsTaskLoader.getScreenPkg());
    }

    public void setCurrentRunningTaskId(int taskId) {
        mCurrentRunningTaskId = taskId;
    }

    /**
     * Cached tasks are dropped before the loader hears about the change, so the next fetch
     * rebuilds every task with the new theme's resources.
     */
    public void onThemeChanged() {
        mTasksList.clearTasks();
        mRecentsTaskLoader.onThemeChanged();
    }

    /**
     * Same order as onThemeChanged, so titles are rebuilt in the new language on the next fetch.
     */
    public void onLanguageChange() {
        mTasksList.clearTasks();
        mRecentsTaskLoader.onLanguageChange();
    }
}
