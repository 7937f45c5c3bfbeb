/*
 * Builds folder records as JSON objects that keep only the id, screenId and index arguments, and
 * deletes entries from a JSON array by id.
 */
package com.miui.home.model.core.upgradelayout

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

class UpgradeFolderManager {

    fun createJsonObject(appCount: Int, id: Int, screenId: Int, container: Int, itemType: Int, index: Int, hasWidgetOrBigFolder: Boolean): JsonObject {
        val folder = JsonObject()
        folder.addProperty("id", id)
        folder.addProperty("screenId", screenId)
        folder.addProperty("index", index)

        return folder
    }

    fun removeItem(array: JsonArray, removeList: List<JsonElement>) {
        // An entry is dropped when any element of removeList has the same integer id.
        array.removeAll { shortcuts -> removeList.any { old -> old.asJsonObject["id"].asInt == shortcuts.asJsonObject["id"].asInt } }
    }
}
