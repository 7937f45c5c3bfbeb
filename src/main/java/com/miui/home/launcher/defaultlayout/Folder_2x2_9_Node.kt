/*
 * Adds a 2x2 folder row with itemType 22 on top of the common item fields, gives it a new _id from
 * the launcher provider and appends it to the shared list before parseNext runs.
 */
package com.miui.home.launcher.defaultlayout

import android.content.ContentValues
import android.content.res.TypedArray
import com.miui.home.launcher.Application
import miui.os.Build

class Folder_2x2_9_Node : ItemNode() {
    override fun parse(context: DefaultContext) {
        super.parse(context)
        addFolder(context.mContentValuesList, mValues!!, getMTypedArray()!!)
        parseNext(context)
    }

    private fun addFolder(valuesList: ArrayList<ContentValues>, values: ContentValues, typedArray: TypedArray) {
        var titleId = typedArray.getString(20)
        // One specific title id is swapped for another when the build region is MX; title and
        // label always hold the same string.
        if ("com.miui.home:string/default_folder_title_claro" == titleId && "MX" == Build.getRegion()) {
            values.put("title", "com.miui.home:string/default_folder_title_telcel")
            values.put("label", "com.miui.home:string/default_folder_title_telcel")
        } else {
            values.put("title", titleId)
            values.put("label", titleId)
        }
        values.put("itemType", 22)
        values.put("spanX", 2)
        values.put("spanY", 2)
        values.put("_id", Application.getLauncherApplication().launcherProvider.generateNewId())
        valuesList.add(values)
    }
}
