/*
 * Expands an include element. The layout resource named by its layout attribute is parsed in its
 * own DefaultContext by a FavoritesNode. The rows collected there are written straight to the
 * favorites table and do not join the outer list.
 */
package com.miui.home.model.core.defaultlayout

import android.content.ContentValues

class IncludeNode() : Node() {
    override fun parse(context: DefaultContext) {
        val layout = context.parser.getAttributeResourceValue(
            null,
            "layout",
            0
        )
        // 0 means the attribute is absent or not a resource; then only parseNext runs.
        if (layout != 0) {
            val includeContext = DefaultContext(context.mDb,layout,context.mContext, context.mAppWidgetHost,context.mAllApps)
            FavoritesNode().parse(includeContext)

            val valuesList: ArrayList<ContentValues> = includeContext.mContentValuesList
            if (valuesList.size > 0) {
                // All rows go in one transaction; if an insert throws, endTransaction runs without
                // setTransactionSuccessful and none are committed.
                includeContext.mDb.beginTransaction()
                try {
                    val size: Int = valuesList.size
                    for (k in 0 until size) {
                        includeContext.mDb.insert("favorites", null, valuesList[k])
                    }
                    includeContext.mDb.setTransactionSuccessful()
                } finally {
                    includeContext.mDb.endTransaction()
                }
            }
        }
        parseNext(context)
    }
}
