/*
 * Reads the launcher database into in-memory JSON arrays and, for a three-screen layout, moves
 * items from the first screen to the last. updateRealScreen resets the arrays and managers, then
 * updateScreensData passes two cursors to updateAppsArray. That method builds records per item,
 * folder and screen, collects the items inside folders, and prunes folders without children.
 * isNeedMoveItems then checks the screens array before UpgradeScreenManager rewrites rows.
 */
package com.miui.home.model.core.upgradelayout

import android.annotation.SuppressLint
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.google.gson.JsonArray
import com.google.gson.JsonElement

class UpgradeLayoutHelper {
    companion object

    private lateinit var mShortcuts: JsonArray
    private lateinit var mFolderApps: JsonArray
    private lateinit var mScreens: JsonArray
    private lateinit var mFolders: JsonArray
    private lateinit var shortcutsManager: UpgradeShortcutsManager
    private lateinit var folderManager: UpgradeFolderManager
    private lateinit var screenManager: UpgradeScreenManager

    /**
     * init must run first because every array and manager is lateinit; it also resets the arrays
     * so a second call does not add to the first call's data.
     */
    fun updateRealScreen(db: SQLiteDatabase) {
        init()
        updateScreensData(db)
        if (isNeedMoveItems(mScreens)) {
            screenManager.fillItemToLastScreen(mScreens, mShortcuts, db)
        }
    }

    @SuppressLint("Range")
    private fun updateScreensData(database: SQLiteDatabase) {
        val cursor = shortcutsManager.queryItem(database)
        val cursor1 = shortcutsManager.queryItemInFolder(database)
        updateAppsArray(cursor, cursor1, mShortcuts, mFolderApps, mFolders, mScreens)
        cursor?.close()
        cursor1?.close()
    }

    private fun init(){
        mShortcuts = JsonArray()
        mFolderApps = JsonArray()
        mScreens = JsonArray()
        mFolders = JsonArray()
        shortcutsManager = UpgradeShortcutsManager()
        folderManager = UpgradeFolderManager()
        screenManager = UpgradeScreenManager()
    }

    @SuppressLint("Range")
    private fun updateAppsArray(cursor: Cursor?, cursor1: Cursor?, shortcuts: JsonArray, folderApps: JsonArray, folders: JsonArray, screens: JsonArray) {
        // Rows arrive ordered by screen, so all items of one screen are consecutive and one pass
        // can count them; screenId -1 means no screen has been seen yet.
        cursor?.also {
            var screenId = -1
            var appCount = 1
            var folderIndex = 0
            var hasWidgetOrBigFolderData = false
            while (cursor.moveToNext()) {
                val id = cursor.getInt(cursor.getColumnIndex("_id"))
                val screen = cursor.getInt(cursor.getColumnIndex("screen"))
                val container = cursor.getInt(cursor.getColumnIndex("container"))
                val itemType = cursor.getInt(cursor.getColumnIndex("itemType"))
                val shortcutsData = shortcutsManager.createJsonObject(-1, id, screen, container, itemType, -1, false)
                shortcuts.add(shortcutsData)
                // Items of type 2 or 21 also get a folder record, numbered in the order they are
                // read.
                if (itemType == 2 || itemType == 21) {
                    folders.add(folderManager.createJsonObject(-1, id, screen, -1, -1, folderIndex, false))
                    folderIndex += 1
                }
                if (screenId < 0) {
                    screenId = screen
                    hasWidgetOrBigFolderData = isNotApp(itemType)
                } else if (screen == screenId) {
                    appCount += 1
                    hasWidgetOrBigFolderData = hasWidgetOrBigFolderData || isNotApp(itemType)
                } else {
                    screens.add(screenManager.createJsonObject(appCount, -1, screenId, -1, -1, -1, hasWidgetOrBigFolderData))
                    screenId = screen
                    appCount = 1
                    hasWidgetOrBigFolderData = isNotApp(itemType)
                }
            }
            // Adds the last open group; with no rows at all it adds one record with screenId -1
            // and appCount 1.
            screens.add(screenManager.createJsonObject(appCount, -1, screenId, -1, -1, -1, hasWidgetOrBigFolderData))
        }

        // Collects every item whose container is above zero, which removeEmptyFolder matches
        // against folder ids.
        cursor1?.also {
            while (cursor1.moveToNext()) {
                val id = cursor1.getInt(cursor1.getColumnIndex("_id"))
                val screenId = cursor1.getInt(cursor1.getColumnIndex("screen"))
                val container = cursor1.getInt(cursor1.getColumnIndex("container"))
                val itemType = cursor1.getInt(cursor1.getColumnIndex("itemType"))
                val folders = shortcutsManager.createJsonObject(-1, id, screenId, container, itemType, -1, false)
                folderApps.add(folders)
            }
        }
        removeEmptyFolder(folders, shortcuts, folderApps, screens)
    }

    /**
     * A folder is empty when no collected folder item has a container equal to its id.
     */
    private fun removeEmptyFolder(folders: JsonArray, shortcuts: JsonArray, folderApps: JsonArray, screens: JsonArray) {
        val removeList = mutableListOf<JsonElement>()
        folders.forEach { folder ->
            val hasChild = folderApps.any { shortcuts -> folder.asJsonObject["id"].asInt == shortcuts.asJsonObject["container"].asInt }
            if (!hasChild) {
                removeList.add(folder)
            }
        }
        folderManager.removeItem(folders, removeList)
        shortcutsManager.removeItem(shortcuts, removeList)
        // A screen is dropped only when its screenId matches an empty folder's and its appCount is
        // 1.
        screenManager.removeItem(screens, removeList)
    }

    // Items are moved only when there are exactly three screens and one of them holds at most 8 items and no widget or big folder
    private fun isNeedMoveItems(array: JsonArray): Boolean {
        return array.size() == 3 && array.any { it.asJsonObject["appCount"].asInt <= 8 && !it.asJsonObject["hasWidgetOrBigFolder"].asBoolean }
    }

    /**
     * Only item types 0 and 2 count as apps; any other type, including 21, sets the
     * hasWidgetOrBigFolder flag of its screen.
     */
    private fun isNotApp(itemType: Int): Boolean {
        return itemType != 2 && itemType != 0
    }
}
