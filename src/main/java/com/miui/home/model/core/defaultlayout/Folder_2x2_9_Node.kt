/*
 * Builds a 2x2 folder row with item type 22. The position fields come from ItemNode.parse, and
 * addFolder sets title, label, spans and a new _id, then adds the row to the context's list.
 * parseNext runs after that.
 */
package com.miui.home.model.core.defaultlayout

import android.content.ContentValues
import android.content.res.TypedArray
import com.miui.home.common.R
import com.miui.home.model.api.IModel
import miui.os.Build

class Folder_2x2_9_Node() : ItemNode() {
    override fun parse(context: DefaultContext) {
        super.parse(context)
        addFolder(context.mContentValuesList, mValues!!, mTypedArray!!)
        parseNext(context)
    }

    private fun addFolder(
        valuesList: ArrayList<ContentValues>,
        values: ContentValues,
        array: TypedArray
    ){
        val folderName = array.getString(R.styleable.Favorite_title)
        // Only this title resource in region MX is swapped for another string resource in title
        // and label; every other title is stored unchanged.
        if ("com.miui.home:string/default_folder_title_claro" == folderName && "MX" == Build.getRegion()) {
            values.put(
                "title",
                "com.miui.home:string/default_folder_title_telcel"
            )
            values.put(
                "label",
                "com.miui.home:string/default_folder_title_telcel"
            )
        } else {
            values.put("title", folderName)
            values.put("label", folderName)
        }

        values.put(
            "itemType",
            22
        )
        values.put("spanX", 2)
        values.put("spanY", 2)
        // The launcher provider must already exist when this runs, since it is dereferenced with
        // !!.
        values.put(
            "_id",
            IModel.instance.launcherProvider!!.generateNewId()
        )

        valuesList.add(values)
    }
}
