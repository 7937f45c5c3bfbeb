/*
 * A predicate that matches a task id equal to the stored running id; null never matches.
 */
package com.miui.home.recents.anim

private class RunningTaskIdMatcher(private val runningTaskId: Int) : (Int?) -> Boolean {
    override fun invoke(taskId: Int?): Boolean {
        return taskId != null && taskId == runningTaskId
    }
}
