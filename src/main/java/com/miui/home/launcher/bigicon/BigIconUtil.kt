/*
 * Decides whether the launcher may offer the theme manager's large-icon picker for an app
 * shortcut, opens that picker, and reports which big icons are in use. The location and conversion
 * checks both start from getAllShortcutFromSamePackage, which filters the running launcher's
 * loaded shortcuts by package and, optionally, activity. Callers pass "package-activity" keys,
 * which are split on hyphens. getResourceInUse builds one JSON document from two sources: the
 * active mode's loaded shortcuts and the other mode's favorites database, read through
 * DatabaseHelper. Most entry points assert they run off the UI thread because they call a content
 * provider, read a database or walk the loaded model.
 */
package com.miui.home.launcher.bigicon

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.ContentProviderClient
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri
import android.os.Bundle
import android.os.Process
import android.util.Log
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.miui.home.app.R
import com.miui.home.common.utils.BigIconUtils
import com.miui.home.launcher.Application
import com.miui.home.launcher.BaseLauncher
import com.miui.home.launcher.DeviceConfig
import com.miui.home.launcher.ShortcutInfo
import com.miui.home.launcher.allapps.LauncherMode
import com.miui.home.launcher.allapps.LauncherModeController
import com.miui.home.library.utils.Preconditions
import com.miui.home.model.api.ItemInfo
import java.net.URISyntaxException

object BigIconUtil {
    /**
     * The schema version given to DatabaseHelper when it opens a favorites file. Its create and
     * upgrade hooks are empty, so opening never changes the tables.
     */
    private const val currentDbVersion = 52
    /**
     * These are location bits: 1 means desktop, 8 means folder and 16 means dock.
     * getShortcutLocationOfSamePackage also uses 4 when no shortcut is found and returns the plain
     * value 2 in elderly mode.
     */
    private const val DESKTOP_ONLY = 1
    private const val DOCK_ONLY = 1 shl 4
    private const val FOLDER_ONLY = 1 shl 3

    @JvmStatic
    fun showBigIconEntrance(launcher: BaseLauncher, info: ItemInfo): Boolean {
        Preconditions.assertNonUiThread()
        // Returns false without contacting the provider when the device lacks big-icon support or
        // the item is not an application shortcut.
        if (!BigIconUtils.isSupportBigIcon() || info !is ShortcutInfo || !info.isApplication) {
            return false
        }
        var contentProviderClient: ContentProviderClient? = null
        return try {
            // An unstable client is used so that if the theme provider's process dies, the call
            // throws here instead of taking the launcher down with it.
            contentProviderClient = launcher.contentResolver.acquireUnstableContentProviderClient(
                    Uri.parse("content://com.android.thememanager.theme_provider")
            )
            if (contentProviderClient == null) {
                Log.d("BigIconUtil", "no theme_provider ")
                return false
            }
            val bundle = Bundle()
            bundle.putString("packageName", info.packageName)
            bundle.putString("activityName", info.className)
            // The provider answers in a Bundle. The boolean under the same "support_largeicon" key
            // is the verdict, and getBoolean gives false when that key is absent.
            val callResult = contentProviderClient.call(
                "support_largeicon",
                null,
                bundle
            )
            if (callResult == null) {
                return false
            }
            val supportBigIcon = callResult.getBoolean("support_largeicon")
            Log.d("BigIconUtil", "packageName = ${info.packageName} support_largeicon = $supportBigIcon")
            return supportBigIcon
        } catch (e: java.lang.Exception) {
            Log.d("BigIconUtil", "packageName = ${info.packageName} " + "isSupportBigIcon = ${e.message}")
            false
        } finally {
            // This runs on every exit, including the early returns inside try, so the client is
            // always released.
            contentProviderClient?.close()
        }
    }

    @JvmStatic
    fun getToastResIdThatNotEditIcon(componentName: ComponentName): Int? {
        Preconditions.assertNonUiThread()
        // The key format must match what getShortcutListOfDiffPackage splits. If the package or
        // class name contains a hyphen, the split gives more than two parts, so the activity
        // becomes null and only the text before the first hyphen is used as the package.
        val componentNameKey = "${componentName.packageName}-${componentName.className}"
        val location = getAllShortcutLocation(listOf(componentNameKey))[componentNameKey]
        Log.d("BigIconUtil", "componentNameKey = $componentNameKey location = $location")
        location ?: return null
        return when {
            location == DESKTOP_ONLY -> -1
            (location and DOCK_ONLY == DOCK_ONLY && location and FOLDER_ONLY == FOLDER_ONLY) -> {
                R.string.dock_and_folder_not_edit_icon_tip
            }
            (location and DOCK_ONLY == DOCK_ONLY) -> {
                R.string.dock_not_edit_icon_tip
            }
            (location and FOLDER_ONLY == FOLDER_ONLY) -> {
                R.string.folder_not_edit_icon_tip
            }
            else -> null
        }
    }

    @JvmStatic
    fun goToThemePick(launcher: BaseLauncher, info: ShortcutInfo) {
        val intent = Intent("miui.intent.action.THEME_PICK_LARGEICON")
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.setPackage("com.android.thememanager")
        intent.putExtra("packageName", info.packageName)
        intent.putExtra("activityName", info.className)
        // True when the shortcut belongs to a different user profile than the launcher process.
        intent.putExtra("isDualApp", Process.myUserHandle() != info.user)
        // Icon type 8 is the type this object treats as a big icon elsewhere. It is the filter in
        // getCurrentModeResource and in the favorites query. So isDefault is false only for
        // shortcuts that already show a big icon.
        intent.putExtra("isDefault", info.mIconType != 8)
        intent.putExtra("launcherModel", LauncherModeController.getCurrentMode().getModeName())
        launcher.startActivity(intent)
    }

    @JvmStatic
    fun getAllShortcutLocation(relativePackageList: List<String>): HashMap<String, Int> {
        Preconditions.assertNonUiThread()
        val shortcutListOfDiffPackage = getShortcutListOfDiffPackage(relativePackageList)
        val map = hashMapOf<String, Int>()
        shortcutListOfDiffPackage.forEach { entry ->
            map[entry.key] = getShortcutLocationOfSamePackage(entry.value)
        }
        return map
    }

    @JvmStatic
    private fun getShortcutListOfDiffPackage(packageNameList: List<String>): Map<String, List<ShortcutInfo>?> {
        Preconditions.assertNonUiThread()
        val map = hashMapOf<String, List<ShortcutInfo>?>()
        packageNameList.forEach {
            val list = it.split("-")
            val packageName = list[0]
            // When a key has no hyphen, the activity is null and every activity of the package
            // matches.
            val activityName = if (list.size == 2) list[1] else null
            map[it] = getAllShortcutFromSamePackage(packageName, activityName)
        }
        return map
    }

    @JvmStatic
    private fun getShortcutLocationOfSamePackage(list: List<ShortcutInfo>?): Int {
        var result = 0
        Preconditions.assertNonUiThread()
        // Elderly mode short-circuits to 2 before any shortcut is examined.
        if (LauncherModeController.isElderlyManMode()) {
            return 2
        }
        when {
            // A null list also covers a missing or loading launcher, because
            // getAllShortcutFromSamePackage returns null in those cases. So all of these report
            // bit 4.
            list.isNullOrEmpty() -> result = result or (1 shl 2)
            else -> list.forEach { info ->
                when {
                    info.isInWorkspace && result and DESKTOP_ONLY == 0 -> {
                        result = result or DESKTOP_ONLY
                    }
                    (info.isInHotseat || info.isInHotseatRecommend) && result and DOCK_ONLY == 0 -> {
                        result = result or DOCK_ONLY
                    }
                    info.isInFolder && result and FOLDER_ONLY == 0 -> {
                        result = result or FOLDER_ONLY
                    }
                }
            }
        }
        return result
    }

    @JvmStatic
    private fun getAllShortcutFromSamePackage(packageName: String?, activityName: String?): List<ShortcutInfo>? {
        val launcher = Application.getLauncher()
        // Returns null rather than a partial answer while the workspace is still loading or in
        // elderly mode.
        if (launcher == null || launcher.isWorkspaceLoading() || launcher.isElderlyManMode) {
            Log.d("BigIconUtil", " launcher state ${launcher == null}")
            return null
        }
        // Every loaded item is cast to ShortcutInfo, so the loaded list must contain only
        // ShortcutInfo instances.
        val allLoadedShortcut = launcher.getAllLoadedShortcut() ?: return null
        val list = allLoadedShortcut.map { info ->
            info as ShortcutInfo
        }.filter { info ->
            packageName == info.packageName &&
                    info.isApplication &&
                    (activityName == null || activityName == info.className)
        }
        // An empty result becomes null, so callers handle "none found" through a single null
        // check.
        return if (list.isNotEmpty()) list else null
    }

    @JvmStatic
    fun getShortcutToConvert(relativePackageList: List<String>): Map<ComponentName, List<ShortcutInfo>>? {
        Preconditions.assertNonUiThread()
        val result = hashMapOf<ComponentName, List<ShortcutInfo>>()
        relativePackageList.forEach { componentName ->
            val packageAndActivity = componentName.split("-")
            val packageName = packageAndActivity[0]
            val activityName = if (packageAndActivity.size == 2) packageAndActivity[1] else null
            getShortcutOfSamePackageToConvert(packageName, activityName)?.let {
                result[it[0].componentName] = it
            } ?: Log.d("BigIconUtil", " packageAndActivity = $packageAndActivity not convert")
        }
        return if (result.isEmpty()) null else result
    }

    @JvmStatic
    fun getShortcutOfSamePackageToConvert(packageName: String, activityName: String?): List<ShortcutInfo>? {
        val allSamePackageShortcutInfo = getAllShortcutFromSamePackage(packageName, activityName)
        if (allSamePackageShortcutInfo.isNullOrEmpty()) {
            return null
        }
        // A conversion is all-or-nothing. Every matching shortcut must have container -100. For
        // example, if three are found and only two qualify, the result is null.
        val toConvertList = allSamePackageShortcutInfo.filter { info ->
            packageName == info.packageName &&
                    info.isApplication &&
                    info.container == -100L &&
                (activityName == null || activityName == info.className)
        }
        return if (allSamePackageShortcutInfo.size == toConvertList.size) {
            allSamePackageShortcutInfo
        } else {
            // All instances must be satisfied before converting to big icon.
            null
        }
    }

    /**
     * Produces {"mode": name, "desktop": [...], "drawer": [...]}. Each item holds packageName,
     * activityName, an iconSize such as "2x2", and a productId. The productId is empty for
     * shortcuts taken from the live model.
     */
    fun getResourceInUse(): String {
        Preconditions.assertNonUiThread()
        val jsonObject = JsonObject()
        jsonObject.addProperty("mode", LauncherModeController.getCurrentMode().getModeName())
        jsonObject.add("desktop", getResourceInDesktop())
        jsonObject.add("drawer", getResourceInDrawer())
        return jsonObject.toString()
    }

    private fun getResourceInDesktop(): JsonArray {
        Preconditions.assertNonUiThread()
        // The active mode is read from memory. The inactive mode has no loaded model, so its
        // stored database is read instead.
        return if (LauncherModeController.isDesktopMode()) {
            getCurrentModeResource()
        } else {
            getResourceFormDb(LauncherModeController.DESKTOP)
        }
    }

    private fun getResourceInDrawer(): JsonArray {
        Preconditions.assertNonUiThread()
        return if (LauncherModeController.isDrawerMode()) {
            getCurrentModeResource()
        } else {
            getResourceFormDb(LauncherModeController.DRAWER)
        }
    }

    private fun getCurrentModeResource(): JsonArray {
        Preconditions.assertNonUiThread()
        val jsonArray = JsonArray()
        val launcher = Application.getLauncher()
        // The live source yields an empty array rather than failing while the launcher is missing
        // or still loading.
        if (launcher == null || launcher.isWorkspaceLoading()) {
            Log.d("BigIconUtil", " launcher state ${launcher == null}")
            return jsonArray
        }
        val allLoadedShortcut = launcher.getAllLoadedShortcut()
        if (allLoadedShortcut.isNullOrEmpty()) {
            return jsonArray
        }
        val shortcutInfoList = allLoadedShortcut.map {
            it as ShortcutInfo
        }.filter {
            it.mIconType == 8
        }
        if (shortcutInfoList.isEmpty()) {
            return jsonArray
        }
        shortcutInfoList.forEach {
            jsonArray.add(
                createItemJson(
                    it.packageName ?: "",
                    it.className,
                    "${it.spanX}x${it.spanY}",
                    ""
                )
            )
        }
        return jsonArray
    }

    private fun getResourceFormDb(launcherMode: LauncherMode): JsonArray {
        Preconditions.assertNonUiThread()
        val jsonArray = JsonArray()
        // Without a database file for that mode, an empty array is returned.
        val favoritesFile = DeviceConfig.getOptimalDB(
            Application.getInstance(),
            launcherMode
        ) ?: return jsonArray
        val dbHelper = DatabaseHelper(
            Application.getInstance(),
            favoritesFile.absolutePath
        )
        val db = dbHelper.readableDatabase
        var c: Cursor? = null
        try {
            // Only big-icon rows (iconType 8) are read. Their intent column gives the component.
            val query = "SELECT _id, intent, product_id, spanX, spanY " +
                    " FROM favorites WHERE iconType=8"
            c = db.rawQuery(query, null)
            createDataFromCursor(c, jsonArray)
        } catch (e: Exception) {
            Log.d("BigIconUtil", "queryDupColumnCount error", e)
        } finally {
            c?.close()
        }
        // The database is closed after the cursor, including when the query fails and the failure
        // is only logged.
        db.close()
        return jsonArray
    }

    @SuppressLint("Range")
    private fun createDataFromCursor(c: Cursor?, jsonArray: JsonArray) {
        if (c != null) {
            while (c.moveToNext()) {
                val intent = try {
                    // Rows whose intent string cannot be parsed are logged and skipped.
                    Intent.parseUri(c.getString(c.getColumnIndex("intent")), 0)
                } catch (e: URISyntaxException) {
                    Log.d("BigIconUtil", " parse uri error ${e.message}")
                    null
                }
                // Rows whose intent has no component are skipped silently.
                if (intent != null && intent.component != null) {
                    val component = intent.component!!
                    val packageName = component.packageName
                    val activityName = component.className
                    val productId = c.getString(c.getColumnIndex("product_id"))
                    val spanX = c.getInt(c.getColumnIndex("spanX"))
                    val spanY = c.getInt(c.getColumnIndex("spanY"))
                    // A null product_id throws here. getResourceFormDb catches the exception, so
                    // the loop stops and the rows added before it are kept.
                    jsonArray.add(createItemJson(packageName, activityName, "${spanX}x${spanY}", productId!!))
                }
            }
        }
    }

    private fun createItemJson(packageName: String, activityName: String,
                               iconSize: String, productId: String): JsonObject {
        val item = JsonObject()
        item.addProperty("packageName", packageName)
        item.addProperty("activityName", activityName)
        item.addProperty("iconSize", iconSize)
        item.addProperty("productId", productId)
        return item
    }

    /**
     * Opens an existing favorites file by its absolute path. Because both hooks are empty, the
     * helper never creates or migrates tables.
     */
    class DatabaseHelper(context: Context, path: String) : SQLiteOpenHelper(context,
            path, null, currentDbVersion) {
        override fun onCreate(db: SQLiteDatabase) {
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        }
    }
}
