/*
 * Builds a key for a recents entry that holds either one task or a pair of tasks, from either
 * grouped task info or a Task. As a data class, it compares and hashes all four fields.
 */
package com.android.systemui.shared.recents.model.manager

import android.content.ComponentName
import com.android.systemui.shared.recents.model.GroupedRecentTaskInfoCompat
import com.android.systemui.shared.recents.model.Task

data class GroupedTaskKey(
    val multiTask: Boolean, val primaryTaskKey: Task.TaskKey,
    val secondTaskKey: Task.TaskKey?,
    val topActivity: ComponentName?,
) {
    companion object {
        fun fromGroupedTaskInfo(groupedTaskInfo: GroupedRecentTaskInfoCompat): GroupedTaskKey {
            val isMultiTask = groupedTaskInfo.hasMultipleTasks()
            // A grouped entry takes its primary key from the primary task info, and a single entry
            // takes it from the main task info.
            val primaryTaskKey = if (isMultiTask) Task.TaskKey(groupedTaskInfo.primaryTaskInfo, null) else Task.TaskKey(groupedTaskInfo.mainTaskInfo, null)
            val secondTaskKey = if (isMultiTask) Task.TaskKey(groupedTaskInfo.secondTaskInfo, null) else null
            // The top activity always comes from the main task info, even for grouped entries.
            val topActivity = groupedTaskInfo.mainTaskInfo.topActivity
            return GroupedTaskKey(isMultiTask, primaryTaskKey, secondTaskKey, topActivity)
        }

        fun fromTask(task: Task): GroupedTaskKey {
            val isMultiTask = task.hasMultipleTasks()
            val primaryTaskKey = if (isMultiTask) task.cti1Key else task.key
            val secondTaskKey = if (isMultiTask) task.cti2Key else null
            val topActivity = task.topActivity
            // Throws if the chosen key is null, such as a multi-task Task without a cti1Key.
            return GroupedTaskKey(isMultiTask, primaryTaskKey!!, secondTaskKey, topActivity)
        }
    }
}
