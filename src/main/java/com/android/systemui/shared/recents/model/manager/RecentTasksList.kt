/*
 * Keeps a cached list of recent tasks, where each entry is either a single task or a split-screen
 * pair, and rebuilds it on a dedicated handler thread. notifyRecentTasksChanged queues a reload.
 * reloadTaskList loads grouped task info from the system and diffs it against mCurrentTaskMap. It
 * creates new Task objects for unseen entries and refreshes the keys of reused ones, then swaps in
 * the new map and list. fetchTaskList reads that snapshot from the caller's thread, drops or
 * substitutes tasks involved in the current split, and refreshes blur, screening and lock flags in
 * place on the cached Task objects on every call.
 */
package com.android.systemui.shared.recents.model.manager

import android.app.ActivityManager
import android.app.ActivityManager.RunningTaskInfo
import android.app.TaskInfo
import android.app.WindowConfiguration.WINDOWING_MODE_FREEFORM
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.os.Process
import android.os.SystemClock
import android.os.UserHandle
import android.os.UserManager
import android.util.ArraySet
import android.util.Log

import com.android.systemui.shared.recents.model.GroupedRecentTaskInfoCompat
import com.android.systemui.shared.recents.model.RecentsTaskLoader
import com.android.systemui.shared.recents.model.Task
import com.android.systemui.shared.recents.model.TaskStackChangedEvent
import com.android.systemui.shared.recents.system.ActivityManagerWrapper
import com.android.systemui.shared.recents.system.SecurityManagerWrapper
import com.android.systemui.shared.recents.utilities.WorldCirculate
import com.miui.home.library.utils.AsyncTaskExecutorHelper
import com.miui.home.library.utils.CPUBooster
import com.miui.launcher.utils.BoostHelper

class RecentTasksList(
    private val context: Context,
    val runningTaskIdProvider: () -> Int,
    private val splitInfoProvider: () -> RunningTaskInfo?,
    private val recentsTaskLoader: RecentsTaskLoader
) {

    /**
     * Serves as both the throttle window between boosts and the boost duration, in milliseconds.
     */
    private val TASK_STACK_CHANGED_THREAD_BOOST_TIMEOUT = 500
    /**
     * Holds the elapsedRealtime of the last boost. Because it starts at 0, the first reload boosts
     * once uptime passes 500 ms.
     */
    private var mBoostTaskStackChangedThreadTime = 0L
    /**
     * Set through setOneKeyClean and cleared at the start of every reload, so it delays at most
     * the next queued reload.
     */
    @Volatile
    private var mIsOneKeyClean = false
    /**
     * The thread is created and started on first access. The callback handles the reload message
     * and returns true for every message, so none fall through to handleMessage. Runnables posted
     * to this handler run directly and skip the callback.
     */
    private val mWorkHandler by lazy {
        val workThread =
            HandlerThread(
                "Thread_ReloadTaskList",
                Process.THREAD_PRIORITY_URGENT_AUDIO
            )
        workThread.start()
        Handler(
            workThread.looper,
            Handler.Callback { msg: Message ->
                if (msg.what == MSG_RELOAD_TASK_LIST) {
                    reloadTaskList()
                }
                true
            }
        )
    }

    /**
     * Maps each current entry to its Task. diffTasks removes matched entries from it during a
     * reload, and reloadTaskList then replaces it entirely.
     */
    private var mCurrentTaskMap = LinkedHashMap<GroupedTaskKey, Task>()
    /**
     * Replaced as a whole on each reload and never mutated afterwards, so a reader holds one
     * consistent list reference. Its order follows the order returned by loadRecentTasks.
     */
    private var mTaskList = emptyList<Task>()
    @Volatile
    private var mIsTaskChanged = true
    /**
     * Refreshed from runningTaskIdProvider at every reload; it can also be overwritten through
     * setRunningTaskId.
     */
    private var runningTaskId = -1
    /**
     * Runs the full fetchTaskList with default arguments on each access, so it counts tasks after
     * split filtering and re-evaluates lock flags each time.
     */
    val taskListSize: Int
        get() {
            return fetchTaskList().size
        }

    companion object {
        private const val TAG = "RecentsTaskList"
        private const val MSG_RELOAD_TASK_LIST = 0x384
    }

    /**
     * Removing pending reloads first collapses a burst of notifications into one reload. During
     * one-key clean the reload waits 50 ms, so further changes within that window still collapse.
     */
    fun notifyRecentTasksChanged() {
        this.mIsTaskChanged = true
        mWorkHandler.removeMessages(MSG_RELOAD_TASK_LIST)
        if (mIsOneKeyClean) {
            mWorkHandler.sendMessageDelayed(Message.obtain(mWorkHandler, MSG_RELOAD_TASK_LIST), 50)
        } else {
            mWorkHandler.sendMessage(Message.obtain(mWorkHandler, MSG_RELOAD_TASK_LIST))
        }
    }

    fun setOneKeyClean(oneKeyClean: Boolean) {
        mIsOneKeyClean = oneKeyClean
    }

    fun getRunningTaskId(): Int {
        return runningTaskId
    }

    fun setRunningTaskId(taskId: Int) {
        runningTaskId = taskId
    }

    /**
     * Searches the split-filtered list with freeform tasks kept, so a task hidden by split
     * filtering is not found.
     */
    fun findTaskById(taskId: Int): Task? {
        return fetchTaskList().firstOrNull { it.isSameTaskFromId(taskId) }
    }

    /**
     * Snapshots mTaskList and applies four steps. It drops the single task that is the running
     * split task, and replaces a pair containing that task with its other half. It then refreshes
     * flags through updateTask and optionally drops freeform tasks. For example, with split task
     * 7, a single task 7 disappears and a pair (7, 9) becomes task 9. lockedAppMap is shared by
     * every isLocked call within this one fetch.
     */
    fun fetchTaskList(
        filterFreeform: Boolean = false,
        skipAccessLock: Boolean = true
    ): List<Task> {
        val splitInfo = splitInfoProvider()
        val lockedAppMap = mutableMapOf<Int, List<String>?>()
        return mTaskList.asSequence()
            .filter { isTaskNotInHalfSplit(it, splitInfo) }
            .mapNotNull {
                val filterOutSplitTask = if (splitInfo != null) {
                    filterOutSplitTask(it, splitInfo.taskId)
                } else {
                    it
                }
                updateTask(filterOutSplitTask, skipAccessLock, lockedAppMap)
            }.filter { !filterFreeform || it.key.windowingMode != WINDOWING_MODE_FREEFORM }
            .toList()
    }

    /**
     * Returns the position in the filtered list, not in mTaskList, and returns -1 when no task
     * matches. The same filterFreeform value must be used when indexing the resulting list.
     */
    fun indexOfTask(
        taskId: Int,
        filterFreeform: Boolean
    ): Int {
        var index = 0
        for (task in fetchTaskList(filterFreeform)) {
            if (task.isSameTaskFromId(taskId)) {
                return index
            }
            ++index
        }
        return -1
    }

    /**
     * For a pair whose first half is the split task, this returns the second half's Task. If that
     * half is null, it falls back to the whole pair. A single task, or a pair that does not
     * contain splitTaskId, is returned unchanged.
     */
    private fun filterOutSplitTask(task: Task, splitTaskId: Int): Task {
        Log.d(TAG, "filterOutSplitTask taskId :" + splitTaskId)
        var t: Task = task
        if (t.hasMultipleTasks()) {
            if (t.cti1Key.id == splitTaskId) {
                return t.cti2Task ?: return t
            }
            if (t.cti2Key.id == splitTaskId) {
                return t.cti1Task ?: return t
            }
        }
        return t
    }

    /**
     * Runs on the work thread. The steps run in order: boost, clear the one-key flag, refresh
     * runningTaskId, load, publish the raw list as an event, diff, then swap state. Because
     * runningTaskId is read before loading, isLaunchTarget in new tasks matches the id passed to
     * loadRecentTasks.
     */
    private fun reloadTaskList() {
        boostTaskStackChangedThread()
        this.mIsOneKeyClean = false
        this.runningTaskId = this.runningTaskIdProvider.invoke()
        val sysTasks: List<GroupedRecentTaskInfoCompat> = this.loadRecentTasks(runningTaskId)
        AsyncTaskExecutorHelper.getEventBus().post(TaskStackChangedEvent(sysTasks))
        val taskList = ArrayList<Task>()
        val mLockedAppMap: LinkedHashMap<Int, List<String>?> = LinkedHashMap<Int, List<String>?>()
        // Only added and updated entries are appended to taskList, so removed tasks drop out
        // simply by being absent. The removal callback therefore does nothing. For new entries
        // only the combined main task of createTask's triple is kept.
        this.diffTasks(sysTasks, this.mCurrentTaskMap, { task: GroupedRecentTaskInfoCompat ->
                taskList.add(this.createTask(task, this.getRunningTaskId(), mLockedAppMap).first)
            }, { task: GroupedRecentTaskInfoCompat, oldTask: Task ->
                taskList.add(this.updateTaskKey(task, oldTask, mLockedAppMap))
            }) {  }
        // If two tasks produce the same GroupedTaskKey, the later one wins in the map, but both
        // stay in the list.
        val taskMap = LinkedHashMap<GroupedTaskKey, Task>()
        for (taskItem in taskList) {
            taskMap[GroupedTaskKey.fromTask(taskItem)] = taskItem
        }
        this.mCurrentTaskMap = taskMap
        this.mTaskList = taskList
        this.mIsTaskChanged = false
        // Posted to the same thread, so the loader reload runs after this message completes. It
        // uses the local taskList and runningTaskId captured here.
        this.mWorkHandler.post( Runnable {
            recentsTaskLoader.reloadTasksData(runningTaskId, taskList)
        })
    }

    /**
     * Pairs are always kept. A single task is kept unless no split info is missing and its id
     * equals the split task id.
     */
    private fun isTaskNotInHalfSplit(
        task: Task,
        splitInfo: RunningTaskInfo?
    ): Boolean {
        return task.hasMultipleTasks()
                || splitInfo == null || task.key.id != splitInfo.taskId
    }


    /**
     * Builds one Task from a single TaskInfo. The key takes the world-circulate info, and blur,
     * screening and access-lock flags come from the loader's package sets and the security
     * wrapper. isLaunchTarget is true only when the id equals runningTaskId. isSystemApp tests
     * ApplicationInfo.FLAG_SYSTEM (bit 1), and missing activity info yields false.
     */
    private fun createSingleTask(
        cti: GroupedRecentTaskInfoCompat,
        taskInfo: TaskInfo,
        runningTaskId: Int,
        lockedAppMap: MutableMap<Int, List<String>?>
    ): Task {
        val circulateInfo: WorldCirculate.WorldCirculateInfo? =
            WorldCirculate.getWorldCirculateInfo(taskInfo, this.context)
        val taskKey = Task.TaskKey(taskInfo, circulateInfo)
        taskKey.isScreening = isScreening(taskKey, recentsTaskLoader.screenPkg)
        taskKey.isThumbnailBlur = isThumbnailBlur(taskKey, recentsTaskLoader.thumbnailBlurPkgSet)
        taskKey.isAccessLocked =
            SecurityManagerWrapper.getInstance().isAccessLocked(taskKey)
        val titleDescription =
            this.recentsTaskLoader.getAndUpdateActivityTitle(taskKey, taskInfo.taskDescription)
        val contentDescription = this.recentsTaskLoader.getAndUpdateContentDescription(
            taskKey,
            this.context.resources
        )
        val isLaunchTarget: Boolean = taskKey.id == runningTaskId
        val info: ActivityInfo? = this.recentsTaskLoader.getAndUpdateActivityInfo(taskKey)
        val isSystemApp =
            ((info?.applicationInfo?.flags ?: 0) and 1) != 0
        val task = Task(
            taskKey,
            null,
            null,
            titleDescription,
            contentDescription,
            0,
            0,
            isLaunchTarget,
            true,
            isSystemApp,
            taskInfo.supportsMultiWindow,
            null,
            taskInfo.taskDescription,
            taskInfo.resizeMode,
            taskInfo.topActivity,
            taskInfo.baseActivity,
            false,
            false,
            null,
            null,
            "",
            null,
            null,
            null,
            null,
            "",
            null,
            null,
            cti.splitBoundsConfig,
        )
        // Set after construction because it is computed from the finished task key.
        task.isLocked = isLocked(task.key, lockedAppMap)
        return task
    }




    /**
     * Returns the main task plus the two halves, where both halves are null for a single task. For
     * a pair, mainTaskInfo is one of the two halves, so that Task is reused for its side and only
     * the other half is built. For example, if the main id equals the primary id, cti1Task is
     * mainTask and cti2Task is built from secondTaskInfo.
     */
    private fun createTask(
        cti: GroupedRecentTaskInfoCompat,
        runningTaskId: Int,
        lockedAppMap: MutableMap<Int, List<String>?>
    ): Triple<Task, Task?, Task?> {
        val taskInfo = cti.mainTaskInfo
        var mainTask: Task = this.createSingleTask(cti, taskInfo, runningTaskId, lockedAppMap)
        var cti1Task: Task? = null
        var cti2Task: Task? = null
        if (cti.hasMultipleTasks()) {
            if (mainTask.key.id == cti.primaryTaskInfo.taskId) {
                cti1Task = mainTask
                val sti = cti.secondTaskInfo
                cti2Task = this.createSingleTask(cti, sti, runningTaskId, lockedAppMap)
            } else {
                val pti = cti.primaryTaskInfo
                cti1Task = this.createSingleTask(cti, pti, runningTaskId, lockedAppMap)
                cti2Task = mainTask
            }
            // A pair is treated as screening, or as blurred, when either half is.
            mainTask.key.isScreening =
                cti2Task.key.isScreening || cti1Task.key.isScreening
            mainTask.key.isThumbnailBlur =
                cti2Task.key.isThumbnailBlur || cti1Task.key.isThumbnailBlur
            // Re-queried after the flags above change, because the key now describes the whole
            // pair.
            mainTask.key.isAccessLocked =
                SecurityManagerWrapper.getInstance().isAccessLocked(mainTask.key)
            // Rebuilt as a pair Task that carries both halves' keys, title descriptions, task
            // descriptions and bounds. It keeps the main task's key, so the flags just set on it
            // carry over.
            mainTask = Task(
                mainTask.key,
                null,
                null,
                mainTask.title,
                mainTask.titleDescription,
                0,
                0,
                mainTask.isLaunchTarget,
                mainTask.isStackTask,
                mainTask.isSystemApp,
                mainTask.isDockable,
                null,
                mainTask.taskDescription,
                mainTask.resizeMode,
                mainTask.topActivity,
                mainTask.baseActivity,
                false,
                true,
                cti1Task.key,
                null,
                cti1Task.titleDescription,
                cti1Task.taskDescription,
                cti.primaryBounds,
                cti2Task.key,
                null,
                cti2Task.titleDescription,
                cti2Task.taskDescription,
                cti.secondBounds,
                mainTask.stagedSplitBounds,
            )
            mainTask.cti1Task = cti1Task
            mainTask.cti2Task = cti2Task
            // The pair counts as locked when either half is locked.
            mainTask.isLocked = cti2Task!!.isLocked || cti1Task!!.isLocked
        }
        return Triple(mainTask, cti1Task, cti2Task)
    }

    /**
     * Reuses an existing Task for an entry that is already known. Every key, including both
     * halves' keys, is rebuilt with the main task's circulate info. Split bounds are refreshed,
     * flags are recomputed with the access lock re-queried, and cached images are cleared so they
     * get loaded again.
     */
    fun updateTaskKey(
        cti: GroupedRecentTaskInfoCompat,
        task: Task,
        lockedAppMap: MutableMap<Int, List<String>?>
    ): Task {
        val taskInfo = cti.mainTaskInfo
        val circulateInfo = WorldCirculate.getWorldCirculateInfo(
            taskInfo,
            context
        )
        task.key = Task.TaskKey(taskInfo, circulateInfo)
        if (cti.hasMultipleTasks()) {
            val pri = cti.primaryTaskInfo
            task.cti1Key = Task.TaskKey(pri, circulateInfo)
            val sec = cti.secondTaskInfo
            task.cti2Key = Task.TaskKey(sec, circulateInfo)
            task.stagedSplitBounds = cti.mSplitBoundsConfig
            task.cti1Bounds = cti.primaryBounds
            task.cti2Bounds = cti.secondBounds
            task.updateSplitParams(cti.mSplitBoundsConfig, cti.primaryBounds, cti.secondBounds)
        }
        updateTask(task, false, lockedAppMap)
        resetTaskThumbnailAndIcon(task)
        return task
    }

    /**
     * Nulls every cached bitmap and icon, including both split halves, so stale images from the
     * old key are not shown.
     */
    private fun resetTaskThumbnailAndIcon(task: Task) {
        task.thumbnail = null
        task.blurThumbnail = null
        task.secondThumbnail = null
        task.icon = null
        task.cti1Icon = null
        task.cti2Icon = null
    }

    /**
     * Recomputes blur, screening and lock state in place. For a pair, each flag is the OR of its
     * two halves, and a null half key counts as false. The access lock is re-queried only when
     * skipAccessLock is false, and only for the main key. The updated Task is returned for
     * chaining.
     */
    private fun updateTask(
        task: Task,
        skipAccessLock: Boolean,
        lockedAppMap: MutableMap<Int, List<String>?>
    ): Task {
        val isTaskBlur:Boolean
        if (task.hasMultipleTasks()) {
            val cti1Key = task.cti1Key
            val isTaskCti1Blur = cti1Key != null && isThumbnailBlur(cti1Key, recentsTaskLoader.thumbnailBlurPkgSet)
            val cti2Key = task.cti2Key
            val isTaskCti2Blur = cti2Key != null && isThumbnailBlur(cti2Key, recentsTaskLoader.thumbnailBlurPkgSet)
            isTaskBlur = isTaskCti1Blur || isTaskCti2Blur
        } else {
            isTaskBlur =isThumbnailBlur(task.key, recentsTaskLoader.thumbnailBlurPkgSet)
        }

        val isTaskScreening: Boolean
        if (task.hasMultipleTasks()) {
            val cti1Key = task.cti1Key
            val isTaskCti1Screening = cti1Key != null && isScreening(cti1Key, recentsTaskLoader.screenPkg)
            val cti2Key = task.cti2Key
            val isTaskCti2Screening = cti2Key != null && isScreening(cti2Key, recentsTaskLoader.screenPkg)
            isTaskScreening = isTaskCti1Screening || isTaskCti2Screening
        } else {
            isTaskScreening =isScreening(task.key, recentsTaskLoader.screenPkg)
        }

        val isTaskLocked: Boolean
        if (task.hasMultipleTasks()) {
            val cti1Key = task.cti1Key
            val isTaskCti1Locked = cti1Key != null && isLocked(cti1Key, lockedAppMap)
            val cti2Key = task.cti2Key
            val isTaskCti2Locked = cti2Key != null && isLocked(cti2Key, lockedAppMap)
            isTaskLocked = isTaskCti1Locked || isTaskCti2Locked
        } else {
            isTaskLocked = isLocked(task.key, lockedAppMap)
        }
        task.key.isThumbnailBlur = isTaskBlur
        if (!skipAccessLock) {
            task.key.isAccessLocked = SecurityManagerWrapper.getInstance().isAccessLocked(task.key)
        }
        task.key.isScreening = isTaskScreening
        task.isLocked = isTaskLocked
        return task
    }

    /**
     * Matches the loaded tasks against the current ones and reports each as added or updated,
     * then reports the keys of current tasks that are no longer present as removed.
     */
    private fun diffTasks(
        tasks: List<GroupedRecentTaskInfoCompat>,
        currentTaskMap: MutableMap<GroupedTaskKey, Task>,
        onAdded: (GroupedRecentTaskInfoCompat) -> Unit,
        onUpdated: (GroupedRecentTaskInfoCompat, Task) -> Unit,
        onRemoved: (Task.TaskKey) -> Unit
    ) {
        // Collects the ids of every loaded task, including both halves of each pair. A previous
        // half is reported removed only if its id appears nowhere in the new list, even if its
        // pair grouping changed.
        val taskIds = mutableSetOf<Int>()
        for (task in tasks) {
            if (task.hasMultipleTasks()) {
                taskIds.add(task.primaryTaskId)
                taskIds.add(task.secondTaskId)
            } else {
                taskIds.add(task.mainTaskId)
            }
            // Matched entries are removed here, so after the loop the map holds only entries with
            // no counterpart in tasks. This also drains the map passed in by the caller.
            val currentTask = currentTaskMap.remove(GroupedTaskKey.fromGroupedTaskInfo(task))
            if (currentTask != null) {
                onUpdated(task, currentTask)
            } else {
                onAdded(task)
            }
        }
        for (task in currentTaskMap.values) {
            if (task.hasMultipleTasks()) {
                if (!taskIds.contains(task.cti1Key.id)) {
                    onRemoved(task.cti1Key)
                }
                if (!taskIds.contains(task.cti2Key.id)) {
                    onRemoved(task.cti2Key)
                }
            } else if (!taskIds.contains(task.key.id)) {
                onRemoved(task.key)
            }
        }
    }

    /**
     * Requests up to the platform maximum of recent tasks for the current user. It forces
     * runningTaskId into the request and passes the ids of paused managed profiles.
     */
    private fun loadRecentTasks(
        runningTaskId: Int,
    ): List<GroupedRecentTaskInfoCompat> {
        val userId = UserHandle.myUserId()
        val quietProfileIds = this.getQuietProfiles(userId)
        return ActivityManagerWrapper.getInstance().getRecentTasksForceIncludingTaskIdIfValid(
            ActivityManager.getMaxRecentTasksStatic(), userId,
            runningTaskId, quietProfileIds, true
        ) as List<GroupedRecentTaskInfoCompat>
    }

    /**
     * Collects managed profiles whose quiet mode is on. A null profile list yields an empty set.
     */
    private fun getQuietProfiles(currentUserId: Int): Set<Int> {
        val um = this.context.getSystemService(Context.USER_SERVICE) as UserManager
        val profiles = um.getProfiles(currentUserId)
        val quietProfileIds = ArraySet<Int>()
        if (profiles == null) {
            return quietProfileIds
        }
        for (user in profiles) {
            if (user.isManagedProfile && user.isQuietModeEnabled) {
                quietProfileIds.add(user.id)
            }
        }
        return quietProfileIds
    }

    /**
     * Skips the boost when the last one was less than 500 ms ago. Otherwise it raises the calling
     * work thread and the loader thread for 500 ms, then records the time after boosting.
     */
    private fun boostTaskStackChangedThread() {
        val currentTimeMillis = SystemClock.elapsedRealtime()
        if (currentTimeMillis - this.mBoostTaskStackChangedThreadTime < TASK_STACK_CHANGED_THREAD_BOOST_TIMEOUT) {
            return
        }
        val currentThreadId = Process.myTid()
        val threads =
            intArrayOf(currentThreadId, this.recentsTaskLoader.getLoaderThread().threadId)
        CPUBooster.getInstance().boostThreadLevel(
            threads,
            TASK_STACK_CHANGED_THREAD_BOOST_TIMEOUT,
            CPUBooster.ThreadLevel.HIGH_FOR_NON_RENDER_THREAD
        )
        BoostHelper.getInstance()
            .setDynamicVIPTaskIfNeeded(currentThreadId, TASK_STACK_CHANGED_THREAD_BOOST_TIMEOUT)
        this.mBoostTaskStackChangedThreadTime = SystemClock.elapsedRealtime()
    }

    /**
     * Emptying the map makes the next reload treat every entry as new and build fresh Task
     * objects. mTaskList is left intact, so fetchTaskList keeps returning the old list until that
     * reload runs.
     */
    fun clearTasks() {
        mCurrentTaskMap.clear()
        mIsTaskChanged = true
    }
}
