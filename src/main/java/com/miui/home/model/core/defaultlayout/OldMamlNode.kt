/*
 * Handles gadget tags: after the base item parse, it passes the item values and the uri attribute
 * to DefaultLayoutHelper.addMtzGadget, adds any non-null row, and continues with the next element.
 */
package com.miui.home.model.core.defaultlayout

import com.miui.home.common.R
import com.miui.home.model.core.install.DefaultLayoutHelper

class OldMamlNode : ItemNode() {

    override fun parse(context: DefaultContext) {
        super.parse(context)
        mTypedArray = context.getCurrentTypedArray()
        val contentValues = DefaultLayoutHelper.addMtzGadget(mValues, mTypedArray!!.getString(R.styleable.Favorite_uri))
        contentValues?.let { context.mContentValuesList.add(it) }
        parseNext(context)
    }
}
