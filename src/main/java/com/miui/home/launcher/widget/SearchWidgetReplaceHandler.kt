package com.miui.home.launcher.widget

import android.annotation.SuppressLint
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.os.Bundle
import com.miui.home.common.MiuiHomeLog
import com.miui.home.common.device.DeviceConfigs
import com.miui.home.common.multithread.UiThread
import com.miui.home.launcher.Application
import com.miui.home.launcher.BaseLauncher
import com.miui.home.launcher.LauncherAppWidgetInfo
import com.miui.home.launcher.MIUIWidgetUtil
import com.miui.home.launcher.Workspace
import com.miui.home.model.api.ILauncherProvider
import com.miui.home.model.api.IModel
import com.miui.home.model.api.ISearchWidgetReplaceHandler
import java.util.LinkedHashMap
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

/**
 * Handler for replacing Google search widget with Yandex App Widget.
 *
 * This handler:
 * 1. Checks if Google search widget exists on the desktop
 * 2. Removes Google widget if found
 * 3. Adds Yandex App Widget (search line)
 *
 * @see ISearchWidgetReplaceHandler
 */
class SearchWidgetReplaceHandler : ISearchWidgetReplaceHandler {

    /**
     * Result code 99 means the Yandex widget can be added; 90 means it cannot, because the
     * provider is missing, a Yandex widget already exists, or no room is left.
     */
    override fun canReplaceSearchWidget(data: Bundle): Bundle {
        val launcherProvider = launcherProvider
        if (launcherProvider == null) {
            return createResultBundle(90)
        }
        // Widget ids are cached in the companion so doReplaceSearchWidget can read them later;
        // this only works if this method runs first.
        mWidgetIds.clear()
        mWidgetIds.putAll(
            launcherProvider.getAppWidgetIdsByComponentNames(
                setOf(YANDEX_SEARCH_PROVIDER, YANDEX_BROWSER_PROVIDER, CHROME_SEARCH_PROVIDER)
            )
        )
        // A lookup result of -1 means the provider is absent, so any positive id means a Yandex
        // widget is already on the desktop.
        if (getOrInvalid(mWidgetIds, YANDEX_SEARCH_PROVIDER) > 0 || getOrInvalid(
                mWidgetIds,
                YANDEX_BROWSER_PROVIDER
            ) > 0
        ) {
            return createResultBundle(90)
        }

        // The vacant area is needed only when there is no Chrome widget to take over.
        if (getOrInvalid(mWidgetIds, CHROME_SEARCH_PROVIDER) < 0) {
            val vacant = findVacantArea(workspace)
            if (vacant == null) {
                // No vacant cells available, cannot place Yandex App Widget
                return createResultBundle(90)
            }
            mVacant = vacant
        }

        MiuiHomeLog.log(TAG, "Yandex browser widget validation passed - ready to be added")

        return createResultBundle(99)
    }

    override fun doReplaceSearchWidget(data: Bundle): Bundle {
        val providerName = data.getString("providerName")
        if (providerName == null) {
            // param is null means something wrong, just skip it
            return createResultBundle(2)
        }
        val yandexProvider = ComponentName.unflattenFromString(providerName)
        if (yandexProvider == null) {
            // name is null means something wrong, just skip it
            return createResultBundle(90)
        }
        // Every Yandex widget built later uses this stored provider.
        Companion.YANDEX_PROVIDER = yandexProvider

        val googleWidgetId = getOrInvalid(mWidgetIds, CHROME_SEARCH_PROVIDER)

        // Workspace changes run on the UI thread; wait up to 2 seconds for the outcome
        val task = FutureTask {
            // An existing Chrome widget's slot is reused; otherwise the widget goes into a free
            // area.
            if (googleWidgetId > 0) tryReplaceExistingGoogleWidget(googleWidgetId)
            else tryPlaceAppWidgetOnWorkspace()
        }
        UiThread.runOnUiThread(task)
        try {
            // If the UI thread is busy for more than 2 seconds, the timeout exception is reported
            // as 90 and the pending task is cancelled.
            val placed = task.get(2, TimeUnit.SECONDS)
            return createResultBundle(if (placed) 99 else 90)
        } catch (e: java.lang.Exception) {
            task.cancel(false)
            return createResultBundle(90)
        }
    }

    /**
     * Attempts to replace existing Google widget with Yandex widget by reusing position.
     *
     * @param widgetId The ID of the existing Google widget
     * @return true if successful, false otherwise
     */
    private fun tryReplaceExistingGoogleWidget(widgetId: Int): Boolean {
        val launcher = this.launcher ?: return false

        // Get existing Google widget info
        val existingWidget = MIUIWidgetUtil.findWidgetByWidgetId(launcher, widgetId) ?: return false

        // Only handle App Widget type
        if (existingWidget.itemType != 4) {
            return false
        }

        // The old widget is removed before the new one is added. If adding fails, it is
        // restored.
        launcher.removeAppWidget(existingWidget)

        val yandexWidget =
            createLauncherAppWidgetInfo(existingWidget, 0, 0, 0, null)

        // Add widget at the same position
        val id = addAppWidgetToWorkspace(yandexWidget, existingWidget.screenId)

        if (id < 0) {
            addAppWidgetToWorkspace(existingWidget, existingWidget.screenId)
            return false
        }
        MiuiHomeLog.log(
            TAG,
            "Yandex App Widget replaced successfully. appWidgetId: $id"
        )

        return true
    }

    /**
     * Attempts to place Yandex App Widget on the workspace at a vacant position.
     *
     * Strategy:
     * 1. Use cached vacant area if available (found during canReplace)
     * 2. If no cached area, search synchronously as fallback
     * 3. Apply widget at the vacant position
     *
     * @return true if widget was successfully placed
     */
    @SuppressLint("DefaultLocale")
    private fun tryPlaceAppWidgetOnWorkspace(): Boolean {
        // This falls back to a fresh search if canReplaceSearchWidget did not find or cache an
        // area.
        if (mVacant == null) {
            val vacant = findVacantArea(workspace)
            if (vacant == null) {
                return false
            }
            mVacant = vacant
        }
        val widgetInfo =
            createLauncherAppWidgetInfo(null, DeviceConfigs.getCellCountX(), 1, 1, mVacant)
        val id = addAppWidgetToWorkspace(widgetInfo, 1)
        if (id < 0) {
            return false
        }
        MiuiHomeLog.log(
            TAG,
            String.format(
                "Yandex App Widget added. id=%d, position=(%d,%d)",
                id,
                widgetInfo.cellX,
                widgetInfo.cellY
            )
        )
        return true
    }

    /**
     * Adds an App Widget to the specified screen.
     */
    private fun addAppWidgetToWorkspace(
        widgetInfo: LauncherAppWidgetInfo,
        screenId: Long
    ): Int {
        // 1. Get Launcher instance
        val launcher = launcher
        if (launcher == null) {
            return -1
        }

        // 2. Get workspace and find target screen
        val ws = workspace
        if (ws == null) {
            return -1
        }

        // A screen id is converted to an index before the cell screen is looked up; an unknown id
        // gives a null screen and -1.
        val screenIndex = ws.getScreenIndexById(screenId)
        val targetScreen = ws.getCellScreen(screenIndex)
        if (targetScreen == null) {
            return -1
        }

        // 3. Add App Widget using Launcher's public API
        val id = launcher.addAppWidget(widgetInfo, targetScreen)
        if (id < 0) {
            return -1
        }

        return id
    }

    /**
     * Copies the position, span, screen and container from existingWidget when it is given;
     * otherwise it uses the arguments and places the widget on the desktop container.
     */
    private fun createLauncherAppWidgetInfo(
        existingWidget: LauncherAppWidgetInfo?,
        spanX: Int,
        spanY: Int,
        screenId: Int,
        vacant: IntArray?
    ): LauncherAppWidgetInfo {
        val yandexWidgetInfo =
            LauncherAppWidgetInfo(existingWidget?.appWidgetId ?: AppWidgetManager.INVALID_APPWIDGET_ID)
        if (existingWidget != null) {
            yandexWidgetInfo.cellX = existingWidget.cellX
            yandexWidgetInfo.cellY = existingWidget.cellY
            yandexWidgetInfo.spanX = existingWidget.spanX
            yandexWidgetInfo.spanY = existingWidget.spanY
            yandexWidgetInfo.screenId = existingWidget.screenId
            yandexWidgetInfo.container = existingWidget.container
        } else {
            // Desktop container
            yandexWidgetInfo.container = -100L
            yandexWidgetInfo.spanX = spanX
            yandexWidgetInfo.spanY = spanY
            yandexWidgetInfo.screenId = screenId.toLong()
            if (vacant != null) {
                yandexWidgetInfo.cellX = vacant[0]
                yandexWidgetInfo.cellY = vacant[1]
            }
        }
        // YANDEX_PROVIDER is still null if doReplaceSearchWidget has not stored a provider.
        yandexWidgetInfo.setProvider(YANDEX_PROVIDER)
        return yandexWidgetInfo
    }

    private fun createResultBundle(resultCode: Int): Bundle {
        val result = Bundle()
        result.putInt("result_code", resultCode)
        return result
    }

    private fun findVacantArea(ws: Workspace?): IntArray? {
        val cellCountX = DeviceConfigs.getCellCountX()
        val targetScreen = ws?.getCellLayoutById(1)
        if (targetScreen == null) {
            return null
        }

        // Looks for the first row with room for the full width and one cell of height on screen id
        // 1.
        return targetScreen.findFirstVacantArea(cellCountX, 1)
    }

    private val launcher: BaseLauncher?
        get() = Application.getLauncher()

    private val workspace: Workspace?
        get() = launcher?.workspace

    private val launcherProvider: ILauncherProvider?
        get() = IModel.instance.launcherProvider

    private fun getOrInvalid(
        map: MutableMap<ComponentName?, Int>,
        provider: ComponentName
    ): Int {
        // Returns -1 for a missing provider, so callers test with > 0 and < 0.
        return map.get(provider) ?: -1
    }

    companion object {
        private const val TAG = "SearchAppWidgetReplaceHandler"

        private val CHROME_SEARCH_PROVIDER: ComponentName =
            ComponentName("com.android.chrome", "org.chromium.chrome.browser.searchwidget.SearchWidgetProvider")
        private val YANDEX_SEARCH_PROVIDER: ComponentName =
            ComponentName("com.yandex.searchapp", "ru.yandex.searchplugin.Widget")
        private val YANDEX_BROWSER_PROVIDER: ComponentName =
            ComponentName("com.yandex.browser", "ru.yandex.searchlib.widget.ext.WidgetExtSearchLine")
        private var YANDEX_PROVIDER: ComponentName? = null

        /**
         * Cached vacant area to lazily find position when workspace is ready
         */
        private var mVacant: IntArray? = null

        /**
         * Widget ids found during canReplace, used by doReplace
         */
        private val mWidgetIds: MutableMap<ComponentName?, Int> =
            LinkedHashMap<ComponentName?, Int>()
    }
}
