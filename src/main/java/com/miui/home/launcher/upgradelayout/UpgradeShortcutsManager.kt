/*
 * Reads item rows from the favorites table and turns them into Gson objects for layout upgrading.
 * Rows from either query can be built into objects with createJsonObject, and removeItem then
 * prunes an array of those objects by their id property.
 */
package com.miui.home.launcher.upgradelayout

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

class UpgradeShortcutsManager {

    /**
     * The inner join drops any item whose screen has no matching row in screens; columns come back
     * in the fixed order screen, appWidgetId, _id, container, itemType, so rows can be read by
     * index.
     */
    fun queryItem(db: SQLiteDatabase): Cursor {
        return db.rawQuery(
            "SELECT a.screen, a.appWidgetId, a._id, a.container, a.itemType FROM favorites a INNER JOIN screens s ON a.screen = s._id ORDER BY screen ASC",
            null
        )
    }

    /**
     * There is no join here, so every row with a positive container is returned whatever its
     * screen.
     */
    fun queryItemInFolder(db: SQLiteDatabase): Cursor {
        return db.rawQuery(
            "SELECT screen, appWidgetId, _id, container, itemType FROM favorites WHERE container > 0 ORDER BY screen ASC",
            null
        )
    }


    fun createJsonObject(cell: Int, id: Int, screen: Int, container: Int, itemType: Int, appWidgetId: Int, shouldCreate: Boolean
    ): JsonObject {
        val jsonObject = JsonObject().apply {
            addProperty("id", id)
            addProperty("screenId", screen)
            addProperty("container", container)
            addProperty("itemType", itemType)
        }
        return jsonObject
    }

    // 从array中移除id与removeList中任一元素相同的元素
    fun removeItem(array: JsonArray, removeList: List<JsonElement>) {
        // Every element of both lists must be a JSON object with an integer id, or the lookups
        // throw; the array is changed in place.
        array.removeAll {
            removeList.any { removed ->
                removed.asJsonObject.get("id").asInt == it.asJsonObject.get("id").asInt
            }
        }
    }

}
