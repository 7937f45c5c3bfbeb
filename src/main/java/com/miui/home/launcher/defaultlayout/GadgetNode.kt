/*
 * Builds a favorites row for a gadget tag. NodeFactory.obtainGadgetID maps the tag name to an id,
 * and GadgetFactory.getNoMtzInfo supplies the spans for that id. The id is stored as appWidgetId
 * with itemType 5, and the row gets a fresh _id.
 */
package com.miui.home.launcher.defaultlayout

import android.content.ContentValues
import com.miui.home.launcher.Application
import com.miui.home.launcher.gadget.GadgetFactory

class GadgetNode : ItemNode() {

    override fun parse(context: DefaultContext) {
        super.parse(context)
        addNoMtzGadget(context.mContentValuesList, mValues!!, NodeFactory.obtainGadgetID(context.mCurrentToken))
        parseNext(context)
    }

    fun addNoMtzGadget(valuesList: ArrayList<ContentValues>, values: ContentValues, viewId: Int) {
        val itemInfo = GadgetFactory.getNoMtzInfo(viewId)
        values.put("spanX", itemInfo.spanX)
        values.put("spanY", itemInfo.spanY)
        values.put("itemType", 5)
        values.put("appWidgetId", viewId)
        values.put("_id", Application.getLauncherApplication().launcherProvider.generateNewId())
        valuesList.add(values)
    }
}
