/*
 * Describes one selectable choice of a setting; equality and hash code use all four properties,
 * and a null packageName hashes as 0.
 */
package com.miui.home.recents.gesture

class SettingItem(val id: String, var name: String, val isSelected: Boolean, val packageName: String?) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SettingItem) return false

        if (id != other.id) return false
        // name is mutable, so renaming an item changes its equality and hash code, and with them
        // those of any SettingEntry holding it.
        if (name != other.name) return false
        if (isSelected != other.isSelected) return false
        if (packageName != other.packageName) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + isSelected.hashCode()
        result = 31 * result + (packageName?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "SettingItem(id=$id, name=$name, isSelected=$isSelected, packageName=$packageName)"
    }
}
