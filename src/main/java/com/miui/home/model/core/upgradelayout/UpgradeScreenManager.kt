/*
 * Turns screen summaries into JSON records, prunes screens left holding only an empty folder, and
 * rewrites the database rows of first-screen items so they land on the last screen.
 */
package com.miui.home.model.core.upgradelayout

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

class UpgradeScreenManager {

    companion object{
        /**
         * Kept in the companion, so the fill position starts at cell (0, 4) and is not reset
         * between calls.
         */
        private var mFillCellX: Int = 0
        private var mFillCellY: Int = 4
    }

    fun createJsonObject(appCount: Int, id: Int, screenId: Int, container: Int, itemType: Int, index: Int, hasWidgetOrBigFolder: Boolean): JsonObject {
        val screen = JsonObject()
        screen.addProperty("appCount", appCount)
        screen.addProperty("screenId", screenId)
        screen.addProperty("hasWidgetOrBigFolder", hasWidgetOrBigFolder)
        return screen
    }

    fun removeItem(array: JsonArray, removeList: List<JsonElement>) {
        array.removeAll { screen -> removeList.any { old -> old.asJsonObject["screenId"].asInt == screen.asJsonObject["screenId"].asInt && screen.asJsonObject["appCount"].asInt == 1 } }
    }

    fun fillItemToLastScreen(screens: JsonArray, apps: JsonArray, db: SQLiteDatabase) {
        val value = ContentValues()
        // Reads entries 0 and 2, so screens needs at least three elements; isNeedMoveItems
        // requires exactly three.
        val firstScreenId: Int = screens[0].asJsonObject["screenId"].asInt
        val lastScreenId: Int = screens[2].asJsonObject["screenId"].asInt
        apps.forEach { app ->
            if (app.asJsonObject["screenId"].asInt == firstScreenId) {
                val appId = app.asJsonObject["id"].asInt
                value.put("screen", lastScreenId)
                value.put("cellX", mFillCellX)
                value.put("cellY", mFillCellY)
                // Cells fill four columns per row: five moved items get (0,4), (1,4), (2,4),
                // (3,4), then (0,5).
                if (mFillCellX < 3) {
                    mFillCellX += 1
                } else {
                    mFillCellX = 0
                    mFillCellY += 1
                }
                // The same ContentValues is reused; each put overwrites the previous item's values
                // before the row with that _id is updated.
                db.update("favorites", value, "_id=?", arrayOf(appId.toString()))
            }
        }
    }
}
