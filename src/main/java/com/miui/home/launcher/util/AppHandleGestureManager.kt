/*
 * Decides whether the foreground task handles a navigation gesture itself instead of the launcher.
 * The decision combines fixed sets of activity class names for picker, theme, search and gallery
 * screens with a set filled at runtime through the add and delete methods, which may be called
 * from other threads. A shared lazily created instance holds that runtime set, so additions made
 * through it are seen by every later check.
 */
package com.miui.home.launcher.util

import android.app.ActivityManager
import android.util.Log
import com.android.systemui.shared.recents.system.ActivityManagerWrapper
import com.miui.home.common.device.DeviceConfigs
import com.miui.home.launcher.ApplicationConfig
import java.util.concurrent.ConcurrentHashMap
import kotlin.LazyThreadSafetyMode

class AppHandleGestureManager {
    /**
     * A concurrent key set lets adds, removals and lookups from different threads run without
     * extra locking. Like any ConcurrentHashMap key set, it rejects null elements.
     */
    private val mActivitiesHandleGesture: MutableSet<String?> =
        ConcurrentHashMap.newKeySet<String?>()

    fun addAppHandleGestureActivities(activities: MutableCollection<String?>?) {
        // Null or empty input leaves the set unchanged.
        if (activities != null && !activities.isEmpty()) {
            mActivitiesHandleGesture.addAll(activities)
        }
    }

    fun deleteAppHandleGestureActivities(activities: MutableCollection<String?>?) {
        if (activities != null && !activities.isEmpty()) {
            val set: Set<String?> = HashSet<String?>(activities)
            mActivitiesHandleGesture.removeAll(set)
        }
    }

    fun isAppHandleGesture(runningTask: ActivityManager.RunningTaskInfo, runningApp: String?): Boolean {
        // A non-null runningApp short-circuits to true without inspecting the task at all.
        if (runningApp != null) {
            return true
        }
        if (runningTask.topActivity != null) {
            val runningTaskClassName = runningTask.topActivity!!.className
            if (runningTaskClassName != null) {
                // The checks short-circuit in order, so the first match wins, and the gallery
                // check only counts when the config allows gallery gestures. The runtime list
                // comes last, so the fixed sets decide even before it is populated.
                val handleGesture: Boolean =
                    (isAssistantActivitiesHandleGesture(runningTaskClassName)
                        || isThemeActivitiesHandleGesture(runningTaskClassName)
                        || isQuickSearchHandleGesture(runningTask)
                        || (isGalleryPicker(runningTask) && ApplicationConfig.isSupportGalleryGesture())
                        || isAppHandleGestureActivity(runningTaskClassName))
                Log.d(TAG,
                    "isAppHandleGesture, runningTaskClassName=" + runningTaskClassName + ", isAppHandleGesture=" + handleGesture)
                return handleGesture
            }
        }
        // Reached when there is no top activity or its class name is null; the launcher then keeps
        // the gesture.
        Log.d(TAG, "Launcher handles gesture - runningTask topActivity is null")
        return false
    }

    /**
     * Requires a picker on top and a gallery router or widget-edit screen at the task's root,
     * taken from either the base activity or the base intent. Example: PickGalleryActivity on top
     * of CustomDispatchActivity matches, while the same picker opened as the task root does not.
     * Null names simply fail the set lookups.
     */
    fun isGalleryPicker(runningTask: ActivityManager.RunningTaskInfo?): Boolean {
        if (runningTask == null) return false
        val topActivityMatch =
            GALLERY_PICKER_ACTIVITIES.contains(runningTask.topActivity?.className)
        val baseActivityName = runningTask.baseActivity?.className
        val matchGalleryRouter = GALLERY_ROUTER_ACTIVITIES.contains(baseActivityName) ||
            GALLERY_WIDGET_EDIT_BASE_ACTIVITIES.contains(baseActivityName)
        val baseIntentName = runningTask.baseIntent.component?.className
        val matchGalleryRequest = GALLERY_ROUTER_ACTIVITIES.contains(baseIntentName) ||
            GALLERY_WIDGET_EDIT_BASE_ACTIVITIES.contains(baseIntentName)
        return topActivityMatch && (matchGalleryRouter || matchGalleryRequest)
    }

    private fun isAppHandleGestureActivity(runningTaskClassName: String?): Boolean {
        // An empty set means the runtime list has not been supplied yet, so every name falls
        // through as not handled.
        if (mActivitiesHandleGesture.isEmpty()) {
            Log.d(TAG, "The list of handle gesture activities was not obtained.")
            return false
        }
        return mActivitiesHandleGesture.contains(runningTaskClassName)
    }

    private fun isAssistantActivitiesHandleGesture(runningTaskClassName: String?): Boolean {
        return PERSONAL_ASSISTANT_PICKER_ACTIVITIES.contains(runningTaskClassName)
    }

    private fun isThemeActivitiesHandleGesture(runningTaskClassName: String?): Boolean {
        return THEMEMANAGER_PICKER_ACTIVITIES.contains(runningTaskClassName)
    }

    private fun isQuickSearchHandleGesture(runningTask: ActivityManager.RunningTaskInfo): Boolean {
        // This is a device-level switch; when it is off, search screens never claim the gesture.
        if (!DeviceConfigs.isSupportQuickSearchHandleGesture()) {
            return false
        }
        // A search activity inside an app-pair task is left to the launcher.
        return QUICK_SEARCH_ACTIVITIES.contains(runningTask.topActivity?.className)
            && !ActivityManagerWrapper.isAppPair(runningTask)
    }

    companion object {
        private val TAG = "AppHandleGestureManager"

        /**
         * Matched only against the top activity's class name, never the base activity.
         */
        private val PERSONAL_ASSISTANT_PICKER_ACTIVITIES: MutableSet<String?> =
            mutableSetOf<String?>(
                "com.miui.personalassistant.picker.business.home.pages.PickerHomeActivity",
                "com.miui.personalassistant.picker.business.home.pages.PickerSearchActivity",
                "com.miui.personalassistant.picker.business.list.activity.PickerAppListActivity",
                "com.miui.personalassistant.picker.business.list.activity.PickerMaMlListActivity",
                "com.miui.personalassistant.picker.business.detail.PickerDetailActivity",
                "com.miui.personalassistant.maml.EditMamlWidgetActivity",
                "com.mi.globalminusscreen.picker.business.home.pages.PickerHomeActivity",
                "com.mi.globalminusscreen.picker.business.home.pages.PickerSearchActivity",
                "com.mi.globalminusscreen.picker.business.list.activity.PickerAppListActivity",
                "com.mi.globalminusscreen.picker.business.list.activity.PickerMaMlListActivity",
                "com.mi.globalminusscreen.picker.business.detail.PickerDetailActivity",
                "com.mi.globalminusscreen.maml.EditMamlWidgetActivity",
                "com.miui.personalassistant.maml.edit.EditMamlActivity",
                "com.miui.personalassistant.picker.business.filter.PickerReplaceWidgetActivity",
                "com.personalizedEditor.activity.WallpaperEffectDialogActivity",
            )

        private val THEMEMANAGER_PICKER_ACTIVITIES: MutableSet<String?> = mutableSetOf<String?>(
            "com.android.thememanager.activity.LargeIconPickerActivity",
            "com.android.thememanager.activity.ai.AiWallpaperListHomeEditPickerActivity",
            "com.android.thememanager.activity.SuperWallpaperListHomeEditPickerActivity",
            "com.android.thememanager.settings.WallpaperMiuiTabHomeEditPickerActivity",
            "com.android.thememanager.settings.ThemeAndWallpaperHomeEditPickerSettingActivity"
        )

        private val QUICK_SEARCH_ACTIVITIES: MutableSet<String?> = mutableSetOf<String?>(
            "com.android.quicksearchbox.SearchActivityTransparent",
            "com.android.quicksearchbox.SearchActivity",
        )

        private val GALLERY_PICKER_ACTIVITIES: MutableSet<String?> = mutableSetOf<String?>(
            "com.miui.gallery.picker.PickGalleryActivity",
            "com.miui.gallery.picker.PickFeaturedAlbumActivity"
        )

        private val GALLERY_ROUTER_ACTIVITIES: MutableSet<String?> = mutableSetOf<String?>(
            "com.miui.gallery.gallerywidget.ui.CustomDispatchActivity",
        )

        /**
         * Serves as an alternative task root for the gallery pickers, alongside the router set.
         */
        private val GALLERY_WIDGET_EDIT_BASE_ACTIVITIES: MutableSet<String?> = mutableSetOf<String?>(
            "com.miui.personalassistant.maml.edit.EditMamlActivity",
        )

        /**
         * Synchronized lazy creation yields one instance even when first accessed from several
         * threads at once.
         */
        private val instanceDelegate = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            AppHandleGestureManager()
        }

        val instance: AppHandleGestureManager
            get() = instanceDelegate.value
    }
}
