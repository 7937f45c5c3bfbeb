/*
 * Holds one setting and its selectable items, exposing id and name arrays in item order so that
 * the index from getSelectedIndex picks the matching id and name. Equality and hashing cover all
 * four properties.
 */
package com.miui.home.recents.gesture

class SettingEntry(
    val id: String,
    val title: String,
    val packageName: String,
    val itemList: List<SettingItem>
) {

    fun asIdList(): Array<String?> {
        return itemList.map { it.id }.toTypedArray<String?>()
    }

    fun asNameList(): Array<String?> {
        return itemList.map { it.name }.toTypedArray<String?>()
    }

    /**
     * Returns the first selected item's index, or -1 when the list is empty or no item is
     * selected.
     */
    fun getSelectedIndex(): Int {
        return itemList.indexOfFirst { it.isSelected }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SettingEntry) return false

        if (id != other.id) return false
        if (title != other.title) return false
        if (packageName != other.packageName) return false
        if (itemList != other.itemList) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + packageName.hashCode()
        result = 31 * result + itemList.hashCode()
        return result
    }

    override fun toString(): String {
        return "SettingEntry(id=$id, title=$title, packageName=$packageName, itemList=$itemList)"
    }
}
