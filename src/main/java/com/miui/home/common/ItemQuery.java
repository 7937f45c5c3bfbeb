package com.miui.home.common;

/**
 * Columns read when loading launcher items from the favorites table; item loaders read the
 * cursor by these indices.
 */
public class ItemQuery {
    public static final String[] COLUMNS = {
            "_id",
            "intent",
            "title",
            "iconType",
            "iconPackage",
            "iconResource",
            "icon",
            "container",
            "itemType",
            "appWidgetId",
            "screen",
            "cellX",
            "cellY",
            "spanX",
            "spanY",
            "uri",
            "displayMode",
            "launchCount",
            "sortMode",
            "itemFlags",
            "profileId",
            "isShortcut",
            "label",
            "flag",
            "originWidgetId",
            "product_id"
    };
}
