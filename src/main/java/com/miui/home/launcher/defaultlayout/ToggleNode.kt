/*
 * Adds a 1x1 toggle shortcut row whose intent carries the number from typed-array index 21 as the
 * ToggleId extra, with a freshly generated id.
 */
package com.miui.home.launcher.defaultlayout

import android.content.ContentValues
import android.content.Intent
import android.content.res.TypedArray
import com.miui.home.launcher.Application

class ToggleNode : ItemNode() {
    override fun parse(context: DefaultContext) {
        super.parse(context)
        mTypedArray = context.getCurrentTypedArray()
        addToggle(context.mContentValuesList, mValues!!, mTypedArray!!)
        parseNext(context)
    }

    private fun addToggle(valuesList: ArrayList<ContentValues>, values: ContentValues, array: TypedArray) {
        // A missing toggle string adds nothing. Otherwise it must parse as an int, e.g. "5" gives
        // ToggleId 5.
        val toggle = array.getString(21) ?: return
        val toggleIntent = Intent("com.miui.action.TOGGLE_SHURTCUT").apply {
            putExtra("ToggleId", Integer.parseInt(toggle))
        }

        // Flags 0 serialize the intent in plain toUri form, unlike the intent: scheme form used
        // for maml rows.
        values.put("intent", toggleIntent.toUri(0))
        values.put("itemType", 1)
        values.put("iconType", 3)
        values.put("spanX", 1)
        values.put("spanY", 1)
        values.put("_id", Application.getLauncherApplication().launcherProvider.generateNewId())
        valuesList.add(values)
    }
}
