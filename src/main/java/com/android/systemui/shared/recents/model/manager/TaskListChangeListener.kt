package com.android.systemui.shared.recents.model.manager

import com.android.systemui.shared.recents.model.Task

/**
 * 任务列表数据变化监听器
 */
interface TaskListChangeListener {

    /**
     * 任务列表数据变化回调
     * 可从[tasks]中获取最新的任务列表数据
     */
    fun onTaskListChanged(tasks: List<Task>)
}
