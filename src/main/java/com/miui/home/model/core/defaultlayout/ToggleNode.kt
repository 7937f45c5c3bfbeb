/*
 * Handles toggle tags by writing a 1x1 shortcut row whose intent carries the toggle id as an int
 * extra, then continues with the next element.
 */
package com.miui.home.model.core.defaultlayout

import android.content.ContentValues
import android.content.Intent
import android.content.res.TypedArray
import com.miui.home.common.R
import com.miui.home.model.api.IModel

class ToggleNode : ItemNode() {

    override fun parse(context: DefaultContext) {
        super.parse(context)
        mTypedArray = context.getCurrentTypedArray()
        addToggle(context.mContentValuesList, mValues!!, mTypedArray!!)
        parseNext(context)
    }

    private fun addToggle(valuesList: ArrayList<ContentValues>, values: ContentValues, typedArray: TypedArray) {
        // Without toggleId no row is added; the value must be a decimal integer, or toInt throws
        // NumberFormatException.
        val toggleId = typedArray.getString(R.styleable.Favorite_toggleId) ?: return

        val intent = Intent("com.miui.action.TOGGLE_SHURTCUT")
        intent.putExtra("ToggleId", toggleId.toInt())
        values.put("intent", intent.toUri(0))
        values.put("itemType", 1)
        values.put("iconType", 3)
        values.put("spanX", 1)
        values.put("spanY", 1)

        // Each toggle row gets a fresh id before it joins the shared list.
        values.put("_id", IModel.instance.launcherProvider!!.generateNewId())
        valuesList.add(values)
    }
}
