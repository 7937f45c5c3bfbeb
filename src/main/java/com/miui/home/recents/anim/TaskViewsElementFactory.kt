/*
 * Builds a new, empty task views element on each invoke.
 */
package com.miui.home.recents.anim

internal object TaskViewsElementFactory: () -> TaskViewsElement<TaskViewsParams> {
    override fun invoke(): TaskViewsElement<TaskViewsParams> {
        return TaskViewsElement()
    }
}
