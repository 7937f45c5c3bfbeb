/*
 * Handles an include tag by parsing the referenced layout resource in its own DefaultContext with
 * a FavoritesNode, then writes those rows straight into the favorites table instead of the outer
 * list.
 */
package com.miui.home.launcher.defaultlayout

class IncludeNode : Node() {
    override fun parse(context: DefaultContext) {
        val parser = context.parser
        val layout = parser.getAttributeResourceValue(null, "layout", 0)
        // A missing layout attribute reads as 0, so nothing is included, but parsing still
        // continues.
        if (layout != 0) {
            val includedContext = DefaultContext(context.mDb, layout, context.mContext, context.mAppWidgetHost, context.mAllApps)
            val favoritesNode = FavoritesNode()
            favoritesNode.parse(includedContext)
            if (includedContext.mContentValuesList.size > 0) {
                // All rows go in one transaction; if an insert throws, endTransaction runs without
                // setTransactionSuccessful and the whole batch rolls back.
                includedContext.mDb.beginTransaction()
                try {
                    for (i in 0 until includedContext.mContentValuesList.size) {
                        includedContext.mDb.insert("favorites", null, includedContext.mContentValuesList.get(i))
                    }
                    includedContext.mDb.setTransactionSuccessful()
                } finally {
                    includedContext.mDb.endTransaction()
                }
            }
        }

        parseNext(context)
    }
}
