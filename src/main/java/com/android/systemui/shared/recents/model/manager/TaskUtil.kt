package com.android.systemui.shared.recents.model.manager

import com.android.systemui.shared.recents.model.Task
import com.android.systemui.shared.recents.system.ProcessManagerWrapper

/**
 * Checks a task key's package against a blur set, a screening package and a per-user locked-app
 * list cached in a map that the caller owns. Each check returns false when the key or its
 * component is missing, and this one also returns false for a null set.
 */
fun isThumbnailBlur(taskKey: Task.TaskKey?, thumbnailBlurPackages: Set<String?>?): Boolean {
    val component = taskKey?.baseIntent?.component
    return component != null && thumbnailBlurPackages != null && thumbnailBlurPackages.contains(component.packageName)
}

fun isScreening(taskKey: Task.TaskKey?, screeningPackageName: String?): Boolean {
    val component = taskKey?.baseIntent?.component
    // An empty screening name never matches.
    return component != null && screeningPackageName != null && !screeningPackageName.isEmpty() && (screeningPackageName == component.packageName)
}

fun isLocked(taskKey: Task.TaskKey?, lockAppMap: MutableMap<Int, List<String>?>): Boolean {
    if (taskKey == null) {
        return false
    }
    var lockAppList: List<String>?
    val currentKey = taskKey.userId
    // A lookup runs when the user's entry is missing or null, and its result is stored, so a null
    // result is fetched again on every call.
    if (lockAppMap.get(currentKey).also { lockAppList = it } == null) {
        lockAppList = ProcessManagerWrapper.getLockedApplication(taskKey.userId)
        lockAppMap.put(currentKey, lockAppList)
    }
    val component = taskKey.getComponent()
    return component != null && lockAppList?.contains(component.packageName) == true
}
