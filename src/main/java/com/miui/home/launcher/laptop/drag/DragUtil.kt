/*
 * Laptop-mode drag and drop helpers that decide whether items, views, drag objects or drop targets
 * belong to the launchpad (the all-apps container view) or to search all apps. View-based checks
 * walk parents through hasChild. Without a launcher they return false, except that isFromLaunchpad
 * first accepts the drag info's own flag.
 */
@file:JvmName("DragUtil")

package com.miui.home.launcher.laptop.drag

import android.view.View
import android.view.ViewGroup
import com.miui.home.launcher.Application
import com.miui.home.launcher.DragObject
import com.miui.home.dragdrop.DropTarget
import com.miui.home.model.api.ItemInfo
import com.miui.home.launcher.pin.PinAppManger
import com.miui.home.launcher.SuperDraglayer

/**
 * Walks up from the view's parent and stops at a drag layer (SuperDraglayer) or the root, so a container above
 * the drag layer is never found. The view itself does not count.
 */
fun ViewGroup.hasChild(view: View): Boolean {
    var parent = view.parent
    do {
        if (parent === this) {
            return true
        }
        parent = parent?.parent
    } while (parent !is SuperDraglayer && parent != null)
    return false
}

fun DragObject.isFromLaunchpad(): Boolean {
    // An item flagged as in laptop all apps counts without looking at the drag source.
    if (getDragInfo().isInLaptopAllApps()) {
        return true
    }
    val launcher = Application.getLauncher()
    val launchpad = if (launcher != null) {
        launcher.getLaptopAllAppsController()?.getAllAppsContainerView()
    } else null
    return if (launchpad != null) {
        // Otherwise it counts only if the drag source view is nested under the all-apps container.
        launchpad.hasChild(getDragSource() as View)
    } else false
}

fun ItemInfo.isInLaunchpad(): Boolean {
    val launcher = Application.getLauncher()
    // Outside laptop mode, nothing counts as in the launchpad.
    return if (launcher == null || !launcher.isLapTopMode()) false
    else if (isInFolder()) {
        // For a folder item, the container value is checked as a folder id by the all-apps
        // controller.
        launcher.laptopAllAppsController.isFolderIdInAllAppsValid(container)
    } else isInLaptopAllApps
}

fun ItemInfo.isInSearchAllApps(): Boolean {
    val launcher = Application.getLauncher() ?: return false
    return if (!launcher.isLapTopMode) false
    else launcher.laptopAllAppsController.isShowSearchAllApps && container == -1L
}

fun ItemInfo.isInSearchAllAppsForPinapp(): Boolean {
    // Unlike isInSearchAllApps, the container is not checked: any pin app counts while search all
    // apps is shown in laptop mode.
    return if (!PinAppManger.isPinApp(this)) {
        false
    } else {
        val launcher = Application.getLauncher()
        if (launcher == null) {
            false
        } else if (!launcher.isLapTopMode) {
            false
        } else {
            launcher.laptopAllAppsController.isShowSearchAllApps
        }
    }
}

fun View.isInLaunchpad(): Boolean {
    val launcher = Application.getLauncher()
    val launchpad = launcher?.laptopAllAppsController?.allAppsContainerView
    return if (launchpad != null) launchpad.hasChild(this) else false
}

fun DropTarget.isInLaunchpad(): Boolean {
    val launcher = Application.getLauncher()
    val launchpad = launcher?.laptopAllAppsController?.allAppsContainerView
    // The cast requires the drop target to be a View.
    return if (launchpad != null) launchpad.hasChild(this as View) else false
}
