/*
 * Holds a widget manifest's metadata as one mutable data class whose fields all have defaults, so
 * any subset can be set; each of the four maps is a LinkedHashMap, which keeps its entries in
 * insertion order.
 */
package com.miui.maml.widget.edit.local

/**
 * equals, hashCode and copy cover every constructor property; copy reuses the same map objects, so
 * changing a map in a copy also changes it in the original.
 */
data class Manifest constructor(
        var version: String? = null,
        var platform: Int = 0,
        var typeTag: String? = null,
        var editable: Boolean = false,
        var customEdit: Boolean = false,
        val authors: MutableMap<String, String> = LinkedHashMap(),
        val designers: MutableMap<String, String> = LinkedHashMap(),
        val titles: MutableMap<String, String> = LinkedHashMap(),
        val descriptions: MutableMap<String, String> = LinkedHashMap(),
        var widgetCategory: String? = null,
        var autoTheme: Boolean = false,
        var bindApp: String? = null,
        var bindAction: String? = null,
        var bindAppPermission: String? = null)
