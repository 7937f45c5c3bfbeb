/*
 * Adds a search widget row by passing ItemNode's position fields and the element's spanX and spanY
 * to a DefaultLayoutHelper method. Both spans default to 0.
 */
package com.miui.home.model.core.defaultlayout

import android.content.ContentValues
import com.miui.home.common.R
import com.miui.home.model.core.install.DefaultLayoutHelper

class GoogleOriginalSearchNode(): ItemNode() {

    override fun parse(context: DefaultContext) {
        super.parse(context)
        addWidget_Google_Original_Search(context.mContentValuesList, mValues,
            mTypedArray!!.getInt(R.styleable.Favorite_spanX, 0), mTypedArray!!.getInt(R.styleable.Favorite_spanY, 0))
        parseNext(context)
    }

    private fun addWidget_Google_Original_Search(values: ArrayList<ContentValues>,
                                                 addValues: ContentValues?,
                                                 spanX:Int,
                                                 spanY:Int
    ) {
        val newAddValues = DefaultLayoutHelper.addGoogleOriginalSearchWidget(addValues, spanX, spanY)
        // A null result from the helper means no row is added for this element; parsing still
        // continues.
        if (newAddValues != null) {
            values.add(newAddValues)
        }
    }
}
