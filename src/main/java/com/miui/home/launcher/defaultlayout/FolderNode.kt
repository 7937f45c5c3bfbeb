/*
 * Adds a 1x1 folder row with itemType 2 on top of the common item fields, gives it a freshly
 * generated _id and appends it to the shared list before parseNext runs.
 */
package com.miui.home.launcher.defaultlayout

import android.content.ContentValues
import android.content.res.TypedArray
import com.miui.home.launcher.Application
import miui.os.Build

class FolderNode: ItemNode() {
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
        values.put("itemType", 2)
        values.put("spanX", 1)
        values.put("spanY", 1)
        values.put("_id", Application.getLauncherApplication().launcherProvider.generateNewId())
        valuesList.add(values)
    }
}
