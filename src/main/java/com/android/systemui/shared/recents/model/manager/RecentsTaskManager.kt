/*
 * Keeps a cached, ordered list of recent-task entries, each either a single task or a split pair,
 * and rebuilds it on a work looper when small-window state changes or a caller asks.
 * onTaskStackChangedBackground queues one merged message, and the handler runs reloadTaskStack.
 * That reload loads recent tasks, filters them and diffs them against the previous result to reuse
 * or create Task objects, then swaps in taskList and currentTaskMap and asks the loader to refresh
 * task data. flatTaskMap holds each half of a split pair by its own key so shiftTask can return
 * the other half. Readers go straight to taskList, and release detaches what init registers.
 */
package com.android.systemui.shared.recents.model.manager

import android.app.ActivityManager
import android.app.ActivityManager.RunningTaskInfo
import android.app.TaskInfo
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.UserInfo
import android.os.Handler
import android.os.Handler.Callback
import android.os.Looper
import android.os.Message
import android.os.Trace
import android.os.UserHandle
import android.os.UserManager
import android.util.ArraySet
import android.util.Log
import com.android.systemui.shared.recents.model.GroupedRecentTaskInfoCompat
import com.android.systemui.shared.recents.model.RecentsTaskLoader
import com.android.systemui.shared.recents.model.Task
import com.android.systemui.shared.recents.model.Task.TaskKey
import com.android.systemui.shared.recents.model.ThumbnailData
import com.android.systemui.shared.recents.system.ActivityManagerWrapper
import com.android.systemui.shared.recents.system.SecurityManagerWrapper
import com.android.systemui.shared.recents.system.TaskStackChangeListener
import com.android.systemui.shared.recents.utilities.WorldCirculate
import com.miui.home.smallwindow.SmallWindowStateHelper
import com.miui.home.smallwindow.SmallWindowStateHelper.SmallWindowStateCallback
import java.util.concurrent.ConcurrentHashMap
import java.util.function.Predicate

class RecentsTaskManager(
    private val context: Context,
    private val workLooper: Looper,
    private val runningTaskIdProvider: () -> Int,
    private val smallWindowHelper: SmallWindowStateHelper,
    private val activityManagerWrapper: ActivityManagerWrapper,
    private val recentsTaskLoader: RecentsTaskLoader,
) {
    /**
     * Runs on workLooper, so a queued reloadTaskStack runs on that looper's thread. The callback
     * returns true so every message counts as handled, including unknown codes.
     */
    private val workHandler =
        Handler(
            workLooper,
            Callback {
                when (it.what) {
                    MSG_TASK_STACK_CHANGE -> reloadTaskStack()
                }
                true
            }
        )

    /**
     * Any small-window state change triggers the same queued reload as a task stack change.
     */
    private val smallWindowCallback = SmallWindowStateCallback { onTaskStackChangedBackground() }

    private val taskStackChangeListener =
        object : TaskStackChangeListener() {
            override fun onTaskDescriptionChanged(info: RunningTaskInfo?) {
            }

            override fun onTaskSnapshotChanged(taskId: Int, data: ThumbnailData?) {
            }

            override fun onTaskDisplayChanged() {
            }
        }

    /**
     * Registration happens at construction, so each instance stays attached until release is
     * called.
     */
    init {
        smallWindowHelper.addCallback(smallWindowCallback)
        activityManagerWrapper.registerTaskStackListener(taskStackChangeListener)
    }

    /**
     * Must pair with init; removes the same callback and listener objects that init added.
     */
    fun release() {
        smallWindowHelper.removeCallback(smallWindowCallback)
        activityManagerWrapper.unregisterTaskStackListener(taskStackChangeListener)
    }

    /**
     * Removing pending messages before sending merges bursts. For example, three calls made before
     * the looper runs give one reload, not three.
     */
    fun onTaskStackChangedBackground() {
        Log.d(TAG, "onTaskStackChangedBackground")
        workHandler.removeMessages(MSG_TASK_STACK_CHANGE)
        workHandler.sendMessage(Message.obtain(workHandler, MSG_TASK_STACK_CHANGE))
    }

    /**
     * Replaced as a whole at the end of each reload and never mutated in place afterwards, so
     * readers see either the old list or the new one.
     */
    private var taskList = emptyList<Task>()

    /** task key -> single task, holds both halves of split tasks */
    private val flatTaskMap = ConcurrentHashMap<TaskKey, Task>()

    /**
     * Grouped key to Task from the last reload; its copy is diffed against the next recent-task
     * list so unchanged entries keep their Task objects.
     */
    private var currentTaskMap = emptyMap<GroupedTaskKey, Task>()

    /**
     * Matches a split entry if either half has the id, and returns the grouped entry, not the
     * half; returns null when no entry matches.
     */
    fun findTask(id: Int): Task? {
        return taskList.find {
            if (it.hasMultipleTasks()) {
                it.cti1Key.id == id || it.cti2Key.id == id
            } else {
                it.key.id == id
            }
        }
    }

    /**
     * When the cache is empty, sync reloads on the calling thread before filtering. Async only
     * queues a reload, so this call filters the still-empty list and returns an empty result. Each
     * returned task is refreshed by updateTask, which mutates the cached Task objects.
     */
    fun fetchTaskList(filter: Predicate<Task>, sync: Boolean): List<Task> {
        if (taskList.isEmpty()) {
            if (!sync) {
                onTaskStackChangedBackground()
            } else {
                reloadTaskStack()
            }
        }
        // Fresh per call and shared by every isLocked call made while mapping this list.
        val cacheActivityTitles = mutableMapOf<Int, List<String>?>()
        return taskList
            .asSequence()
            .filter(filter::test)
            .map { updateTask(it, cacheActivityTitles) }
            .toList()
    }

    /**
     * The returned index counts only tasks that pass the filter, so it matches positions in a
     * fetchTaskList result built with the same filter, not in taskList. Returns -1 when nothing
     * matches.
     */
    fun indexOfTask(id: Int, filter: Predicate<Task>): Int {
        taskList.asSequence().filter(filter::test).forEachIndexed { index, task ->
            val r =
                if (task.hasMultipleTasks()) {
                    task.cti1Key.id == id || task.cti2Key.id == id
                } else {
                    task.key.id == id
                }
            if (r) return index
        }
        return -1
    }

    /**
     * Unlike indexOfTask, this index is into the unfiltered taskList.
     */
    fun indexOf(filter: Predicate<Task>): Int {
        return taskList.indexOfFirst { filter.test(it) }
    }

    /**
     * For a split entry, returns the half whose id is not the given one, looked up in flatTaskMap.
     * For example, a pair with ids 5 and 7 and id 5 gives the Task stored for 7. A non-split task,
     * an id matching neither half, or a missing map entry returns the task unchanged.
     */
    fun shiftTask(task: Task, id: Int): Task {
        task.run {
            if (!hasMultipleTasks()) return this
            if (cti1Key.id == id) {
                return flatTaskMap[task.cti2Key] ?: return this
            }
            if (task.cti2Key.id == id) {
                return flatTaskMap[task.cti1Key] ?: return this
            }
            return this
        }
    }

    fun taskSize(): Int {
        return taskList.size
    }

    /**
     * Synchronized because it runs both on the work looper and, through a sync fetchTaskList, on
     * the caller's thread.
     */
    @Synchronized
    private fun reloadTaskStack() {
        val measurement = RuntimeMeasurement()
        val runningTaskId = runningTaskIdProvider()
        measurement.measure("getRunningTaskId: $runningTaskId")
        // The running task id is passed on so the recent-task query can include it.
        val recentTasks = loadRecentTasks(runningTaskId)
        Trace.beginSection("findSideTaskIdInMagicWindow")
        // The side task found here is dropped from the list below and also recorded on
        // magic-window tasks in createSingleTask.
        val freeformStackTaskId =
            activityManagerWrapper.findSideTaskIdInMagicWindow(recentTasks)
        Trace.endSection()
        // Keeps only entries whose main task has a base-intent component, a top activity or a base
        // activity.
        val filteredTasks =
            recentTasks.filter { task ->
                if (task.mainTaskId == freeformStackTaskId) return@filter false
                if (
                    task.mainTaskInfo.baseIntent.component != null ||
                        task.mainTaskInfo.topActivity != null ||
                        task.mainTaskInfo.baseActivity != null
                ) {
                    return@filter true
                }
                return@filter false
            }
        val tempTaskList = ArrayList<Task>()
        val cacheActivityTitles = mutableMapOf<Int, List<String>?>()
        // The diff works on a mutable copy because it removes matched entries; the live
        // currentTaskMap is replaced only after the new list is complete.
        filteredTasks.diffTasks(
            currentTaskMap.toMutableMap(),
            onAdd = {
                val (item, cti1Task, cti2Task) =
                    createTask(it, runningTaskId, freeformStackTaskId, cacheActivityTitles)
                item.run {
                    // A split pair is stored in flatTaskMap only through its two halves; the
                    // grouped item is not stored.
                    if (hasMultipleTasks()) {
                        cti1Task?.run { flatTaskMap[key] = this }
                        cti2Task?.run { flatTaskMap[key] = this }
                    } else {
                        flatTaskMap[key] = this
                    }
                }
                tempTaskList.add(item)
                Log.d(TAG, "diffTasks onAdd: $item")
            },
            onUpdate = { a, b ->
                tempTaskList.add(updateTaskKey(a, b, cacheActivityTitles))
                Log.d(TAG, "diffTasks onUpdate: $b")
            },
            onRemove = { a -> flatTaskMap.remove(a) }
        )
        // Keys built here with fromTask must equal the fromGroupedTaskInfo keys used in the next
        // diff. Otherwise every entry is treated as new on every reload.
        currentTaskMap =
            tempTaskList.associateBy { task ->
                GroupedTaskKey.fromTask(task)
            }
        taskList = tempTaskList
        // Posted instead of called directly, so data loading runs later on the work looper, after
        // this reload has returned and released the lock.
        workHandler.post { recentsTaskLoader.reloadTasksData(runningTaskId, tempTaskList) }
        measurement.measure("RecentsTaskManager.reloadTaskStack")
    }

    /**
     * Builds one Task for a single TaskInfo; createTask also uses it for each half of a split
     * pair.
     */
    private fun createSingleTask(
        task: GroupedRecentTaskInfoCompat,
        info: TaskInfo,
        starterId: Int,
        freeformStackTaskId: Int,
        cacheActivityTitles: MutableMap<Int, List<String>?>,
    ): Task {
        val worldCirculateInfo = WorldCirculate.getWorldCirculateInfo(info, context)
        // Screening and blur flags are set from the loader's current package settings at creation;
        // updateTask recomputes them on later passes.
        val key = TaskKey(info, worldCirculateInfo).apply {
            isScreening = isScreening(this, recentsTaskLoader.screenPkg)
            isThumbnailBlur = isThumbnailBlur(this, recentsTaskLoader.thumbnailBlurPkgSet)
        }
        val title =
            recentsTaskLoader.getAndUpdateActivityTitle(key, info.taskDescription)
        val titleDescription = recentsTaskLoader.getAndUpdateContentDescription(key, context.resources)

        val accessLocked = SecurityManagerWrapper.getInstance().isAccessLocked(key)

        val isLaunchTarget = key.id == starterId

        // Counts as a system app only when FLAG_SYSTEM is set; missing activity or application
        // info gives false.
        val isSystemApp =
            recentsTaskLoader
                .getAndUpdateActivityInfo(key)
                ?.applicationInfo
                ?.run { (flags and ApplicationInfo.FLAG_SYSTEM) != 0 } ?: false

        val resultTask =
            Task(
                key,
                null,
                null,
                title,
                titleDescription,
                0,
                0,
                isLaunchTarget,
                true,
                isSystemApp,
                info.supportsMultiWindow,
                null,
                info.taskDescription,
                info.resizeMode,
                false,
                accessLocked,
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
                task.splitBoundsConfig,
            )

        // Only tasks in magic-window mode get the side task id recorded.
        val isFreeformTask = ActivityManagerWrapper.getInstance().isInMagicWindowsMode(info)
        if (isFreeformTask) {
            resultTask.setRelatedSideMagicTaskId(freeformStackTaskId)
        }
        resultTask.isAccessLocked =
            SecurityManagerWrapper.getInstance().isAccessLocked(resultTask.key)
        // The shared title map lets repeated isLocked calls in one reload reuse entries.
        resultTask.isLocked = isLocked(resultTask.key, cacheActivityTitles)
        return resultTask
    }

    /**
     * Returns the grouped Task plus both halves, or just the Task with two nulls for a non-split
     * entry. For a pair, task2 always ends up as the Task built from primaryTaskInfo and task1 as
     * the one from secondTaskInfo, whichever of the two mainTask was.
     */
    private fun createTask(
        task: GroupedRecentTaskInfoCompat,
        starterId: Int,
        freeformStackTaskId: Int,
        cacheActivityTitles: MutableMap<Int, List<String>?>,
    ): Triple<Task, Task?, Task?> {
        val mainTaskInfo = task.mainTaskInfo
        var mainTask =
            createSingleTask(
                task,
                mainTaskInfo,
                starterId,
                freeformStackTaskId,
                cacheActivityTitles
            )
        // Single entries stop here, so only pairs pay for the extra createSingleTask call.
        if (!task.hasMultipleTasks()) return Triple(mainTask, null, null)

        val task1: Task
        val task2: Task
        if (mainTask.key.id == task.primaryTaskInfo.taskId) {
            task1 =
                createSingleTask(
                    task,
                    task.secondTaskInfo,
                    starterId,
                    freeformStackTaskId,
                    cacheActivityTitles
                )
            task2 = mainTask
        } else {
            task2 =
                createSingleTask(
                    task,
                    task.primaryTaskInfo,
                    starterId,
                    freeformStackTaskId,
                    cacheActivityTitles
                )
            task1 = mainTask
        }

        // Saved before mainTask is replaced, because the new Task is built without them and they
        // are set again afterwards.
        val relatedSideMagicTaskId = mainTask.relatedSideMagicTaskId
        val isAccessLocked = mainTask.isAccessLocked
        // The grouped Task takes a copy of the main key with screening and blur ORed across both
        // halves. It lists the primary half's key, descriptions and primaryBounds before the
        // second half's.
        mainTask = Task(
            mainTask.key.copy().apply {
                isScreening = task2.key.isScreening or task1.key.isScreening
                isThumbnailBlur = task2.key.isThumbnailBlur or task1.key.isThumbnailBlur
            },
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
            false,
            mainTask.isAccessLocked,
            true,
            task2.key,
            null,
            task2.titleDescription,
            task2.taskDescription,
            task.primaryBounds,
            task1.key,
            null,
            task1.titleDescription,
            task1.taskDescription,
            task.secondBounds,
            mainTask.stagedSplitBounds
        )
        mainTask.setRelatedSideMagicTaskId(relatedSideMagicTaskId)
        mainTask.isAccessLocked = isAccessLocked
        // A pair counts as locked if either half is.
        mainTask.isLocked = (task2.isLocked or task1.isLocked)
        // Order is grouped task, primary half, second half, which the caller unpacks as item,
        // cti1Task and cti2Task.
        return Triple(mainTask, task2, task1)
    }

    /**
     * Reuses an existing Task for a matching recent entry. It rebuilds its keys from fresh task
     * info, then lets updateTask recompute flags and titles.
     */
    internal fun updateTaskKey(
        task: GroupedRecentTaskInfoCompat,
        taskTmp: Task,
        cacheActivityTitles: MutableMap<Int, List<String>?>,
    ): Task {
        val measurement = RuntimeMeasurement()
        val mainTaskInfo = task.mainTaskInfo
        // Computed once from the main task info and reused for both split halves' keys.
        val worldCirculateInfo = WorldCirculate.getWorldCirculateInfo(mainTaskInfo, context)
        taskTmp.key = TaskKey(mainTaskInfo, worldCirculateInfo)
        // A changed description clears the icon and its cached copy so the loader fetches a new
        // one; an unchanged description keeps both.
        if (taskTmp.taskDescription != mainTaskInfo.taskDescription) {
            taskTmp.taskDescription = mainTaskInfo.taskDescription
            taskTmp.icon = null
            recentsTaskLoader.removeIconCache(mainTaskInfo.taskId)
        }
        if (task.hasMultipleTasks()) {
            taskTmp.cti1Key = TaskKey(task.primaryTaskInfo, worldCirculateInfo)
            if (taskTmp.cti1TaskDescription != task.primaryTaskInfo.taskDescription) {
                taskTmp.cti1TaskDescription = task.primaryTaskInfo.taskDescription
                taskTmp.cti1Icon = null
                recentsTaskLoader.removeIconCache(task.primaryTaskInfo.taskId)
            }
            taskTmp.cti2Key = TaskKey(task.secondTaskInfo, worldCirculateInfo)
            if (taskTmp.cti2TaskDescription != task.secondTaskInfo.taskDescription) {
                taskTmp.cti2TaskDescription = task.secondTaskInfo.taskDescription
                taskTmp.cti2Icon = null
                recentsTaskLoader.removeIconCache(task.secondTaskInfo.taskId)
            }
        }
        taskTmp.stagedSplitBounds = task.splitBoundsConfig
        updateTask(taskTmp, cacheActivityTitles)
        measurement.measure("updateTaskKey")
        return taskTmp
    }

    /**
     * Recomputes blur, screening, lock, title and content-description state from the loader's
     * current data. For a pair, the grouped key's flags are ORed from the halves. Lookups that
     * yield null keep the previous title or description.
     */
    private fun updateTask(
        task: Task,
        cacheActivityTitles: MutableMap<Int, List<String>?>,
    ): Task {
        if (task.hasMultipleTasks()) {
            val t1k = task.cti1Key
            t1k?.also { it.isThumbnailBlur = isThumbnailBlur(it, recentsTaskLoader.thumbnailBlurPkgSet) }
            val t2k = task.cti2Key
            t2k?.also { it.isThumbnailBlur = isThumbnailBlur(it, recentsTaskLoader.thumbnailBlurPkgSet) }
            task.key.isThumbnailBlur = t1k?.isThumbnailBlur ?: false || t2k?.isThumbnailBlur ?: false

            t1k?.also { it.isScreening = isScreening(it, recentsTaskLoader.screenPkg) }
            t2k?.also { it.isScreening = isScreening(it, recentsTaskLoader.screenPkg) }
            task.key.isScreening = t1k?.isScreening ?: false || t2k?.isScreening ?: false

            task.isLocked = (isLocked(t1k, cacheActivityTitles) || isLocked(t2k, cacheActivityTitles))
            task.title = task.key?.let { recentsTaskLoader.getAndUpdateActivityTitle(it, task.taskDescription) }
                ?: task.title
            task.cti1TitleDescription =
                (t1k?.let { recentsTaskLoader.getAndUpdateContentDescription(it, context.resources) }
                    ?: task.cti1TitleDescription)
            task.cti2TitleDescription =
                (t2k?.let { recentsTaskLoader.getAndUpdateContentDescription(it, context.resources) }
                    ?: task.cti2TitleDescription)
        } else {
            task.key?.apply { isThumbnailBlur = isThumbnailBlur(this, recentsTaskLoader.thumbnailBlurPkgSet) }
            task.key?.apply { isScreening = isScreening(this, recentsTaskLoader.screenPkg) }
            task.isLocked = (isLocked(task.key, cacheActivityTitles))
            task.title = task.key?.let { recentsTaskLoader.getAndUpdateActivityTitle(it, task.taskDescription) }
                ?: task.title
            task.titleDescription =
                (task.key?.let { recentsTaskLoader.getAndUpdateContentDescription(it, context.resources) }
                    ?: task.titleDescription)
        }
        // Access lock is always read from the grouped or single key, never the halves.
        task.isAccessLocked = (SecurityManagerWrapper.getInstance().isAccessLocked(task.key))
        return task
    }

    /**
     * Calls onUpdate for each new entry whose grouped key was in oldTasks and onAdd for the rest,
     * removing matched keys from oldTasks. Leftover old entries are removed only for task ids
     * absent from the whole new list. For example, if a leftover pair holds ids 5 and 7 and id 5
     * appears in any new entry, only key 7 goes to onRemove.
     */
    private fun List<GroupedRecentTaskInfoCompat>.diffTasks(
        oldTasks: MutableMap<GroupedTaskKey, Task>,
        onAdd: (GroupedRecentTaskInfoCompat) -> Unit,
        onUpdate: (GroupedRecentTaskInfoCompat, Task) -> Unit,
        onRemove: (TaskKey) -> Unit
    ) {
        val realTaskId = mutableSetOf<Int>()
        for (i in indices) {
            val task = get(i)
            if (task.hasMultipleTasks()) {
                realTaskId.add(task.primaryTaskId)
                realTaskId.add(task.secondTaskId)
            } else {
                realTaskId.add(task.mainTaskId)
            }
            // Removing instead of reading makes oldTasks end up holding only unmatched old entries
            // for the loop below.
            val oldTask = oldTasks.remove(GroupedTaskKey.fromGroupedTaskInfo(task))
            if (oldTask != null) {
                onUpdate(task, oldTask)
            } else {
                onAdd(task)
            }
        }

        for (value in oldTasks.values) {
            if (value.hasMultipleTasks()) {
                if (!realTaskId.contains(value.cti1Key.id)) {
                    onRemove(value.cti1Key)
                }
                if (!realTaskId.contains(value.cti2Key.id)) {
                    onRemove(value.cti2Key)
                }
            } else {
                if (!realTaskId.contains(value.key.id)) {
                    onRemove(value.key)
                }
            }
        }
    }

    /**
     * The finally block ends the trace section and records timing even if the query throws.
     */
    private fun loadRecentTasks(runningTaskId: Int): List<GroupedRecentTaskInfoCompat> {
        val quietProfiles = getQuietProfiles(UserHandle.USER_CURRENT)
        Trace.beginSection("getRecentTasksForceIncludingTaskIdIfValid")
        val measurement = RuntimeMeasurement()
        try {
            val recentTasks =
                ActivityManagerWrapper.getInstance()
                    .getRecentTasksForceIncludingTaskIdIfValid(
                        ActivityManager.getMaxRecentTasksStatic(),
                        UserHandle.USER_CURRENT,
                        runningTaskId,
                        quietProfiles,
                        true,
                    )
            return recentTasks
        } finally {
            measurement.measure("loadRecentTasks")
            Trace.endSection()
        }
    }

    /**
     * Resolves USER_CURRENT to the current user id, then collects ids of managed profiles in quiet
     * mode. A null profile list gives an empty set.
     */
    private fun getQuietProfiles(userId: Int): Set<Int> {
        val profileIds = (context.getSystemService(Context.USER_SERVICE) as UserManager)
            .getProfiles(if (userId == UserHandle.USER_CURRENT) ActivityManager.getCurrentUser() else userId)

        val quietProfileIds = ArraySet<Int>()

        profileIds
            ?.filter { profile: UserInfo -> profile.isManagedProfile && profile.isQuietModeEnabled }
            ?.forEach { profile: UserInfo -> quietProfileIds.add(profile.id) }

        return quietProfileIds
    }

    companion object {
        private const val TAG = "RecentsTaskManager"
        private const val MSG_TASK_STACK_CHANGE = 900
    }
}
