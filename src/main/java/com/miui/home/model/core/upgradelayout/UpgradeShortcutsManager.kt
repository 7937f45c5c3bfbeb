/*
 * Builds the SQL queries over the favorites table that feed the layout upgrade, turns item rows
 * into JSON records and removes records by id.
 */
package com.miui.home.model.core.upgradelayout

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

class UpgradeShortcutsManager {

    fun queryItem(db: SQLiteDatabase): Cursor? {
        // The inner join keeps only items on a screen listed in screens, and the ascending screen
        // order lets the caller group rows by screen in one pass.
        return db.rawQuery("SELECT a.screen, a.appWidgetId, a._id, a.container, a.itemType"
                + " FROM favorites a"
                + " INNER JOIN screens"
                + " s" + " ON a."
                + "screen = s._id"
                + " ORDER BY screen ASC", null)
    }

    fun queryItemInFolder(db: SQLiteDatabase): Cursor? {
        // container > 0 selects the items whose container value removeEmptyFolder compares with
        // folder ids.
        return db.rawQuery("SELECT screen, "
                + "appWidgetId, _id, "
                + "container, itemType"
                + " FROM favorites"
                + " WHERE container > 0"
                + " ORDER BY screen ASC", null)
    }

    fun createJsonObject(appCount: Int, id: Int, screenId: Int, container: Int, itemType: Int, index: Int, hasWidgetOrBigFolder: Boolean): JsonObject {
        // Keeps only id, screenId, container and itemType; the other arguments are ignored.
        val shortcuts = JsonObject()
        shortcuts.addProperty("id", id)
        shortcuts.addProperty("screenId", screenId)
        shortcuts.addProperty("container", container)
        shortcuts.addProperty("itemType", itemType)
        return shortcuts
    }

    fun removeItem(array: JsonArray, removeList: List<JsonElement>) {
        array.removeAll { shortcuts -> removeList.any { old -> old.asJsonObject["id"].asInt == shortcuts.asJsonObject["id"].asInt } }
    }
}
