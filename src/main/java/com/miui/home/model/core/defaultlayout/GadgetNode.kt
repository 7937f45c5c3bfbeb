/*
 * Builds a gadget row whose id NodeFactory looks up from the current tag name. The spans are
 * copied from the info ItemInfoFactory creates for that id. The id itself is stored as appWidgetId
 * with item type 5, and a fresh _id is assigned before the row is appended.
 */
package com.miui.home.model.core.defaultlayout

import android.content.ContentValues
import com.miui.home.model.api.IModel
import com.miui.home.model.core.infofactory.ItemInfoFactory

class GadgetNode : ItemNode() {
    override fun parse(context: DefaultContext) {
        super.parse(context)
        addNoMtzGadget(
            context.mContentValuesList,
            mValues!!,
            NodeFactory.obtainGadgetID(context.mCurrentToken)
        )
        parseNext(context)
    }
    fun addNoMtzGadget(
        valuesList: ArrayList<ContentValues>,
        values: ContentValues,
        gadgetId: Int
    ) {
        val item = ItemInfoFactory.instance.createNoMtzInfo(gadgetId)
        values.put("spanX", item.spanX)
        values.put("spanY", item.spanY)
        values.put("itemType", 5)
        values.put("appWidgetId", gadgetId)
        values.put(
            "_id",
            IModel.instance.launcherProvider!!.generateNewId()
        )
        valuesList.add(values)
    }
}
