/*
 * Builds a 1x1 folder row. On top of ItemNode's position fields it sets title and label, item type
 * 2 and a fresh _id from the launcher provider, then appends the row before parseNext runs.
 */
package com.miui.home.model.core.defaultlayout

import com.miui.home.common.R
import com.miui.home.model.api.IModel
import miui.os.Build

class FolderNode() : ItemNode() {

    override fun parse(context: DefaultContext) {
        super.parse(context)
        val folderName = mTypedArray!!.getString(R.styleable.Favorite_title)
        // For this one title resource in region MX, title and label get a different string
        // resource; any other title, null included, is copied to both as read.
        if ("com.miui.home:string/default_folder_title_claro" == folderName && "MX" == Build.getRegion()) {
            mValues!!.put("title", "com.miui.home:string/default_folder_title_telcel")
            mValues!!.put("label", "com.miui.home:string/default_folder_title_telcel")
        } else {
            mValues!!.put("title", folderName)
            mValues!!.put("label", folderName)
        }


        mValues!!.put(
            "itemType",
            2
        )
        mValues!!.put("spanX", 1)
        mValues!!.put("spanY", 1)
        mValues!!.put(
            "_id",
            IModel.instance.launcherProvider!!.generateNewId()
        )

        context.mContentValuesList.add(mValues!!)
        parseNext(context)
    }
}
