/*
 * Runs the common item parse, reads spanX and spanY from attributes 18 and 19 with 0 as the
 * default, and queues the helper's row only when it is not null.
 */
package com.miui.home.launcher.defaultlayout

import com.miui.home.model.core.install.DefaultLayoutHelper

class GoogleOriginalSearchNode : ItemNode() {
    override fun parse(context: DefaultContext) {
        super.parse(context)
        val spanX: Int = getMTypedArray()!!.getInt(18, 0);
        val spanY: Int = getMTypedArray()!!.getInt(19, 0);
        val v = DefaultLayoutHelper.addGoogleOriginalSearchWidget(mValues, spanX, spanY)
        if (v != null) {
            context.mContentValuesList.add(v)
        }
        parseNext(context)
    }
}
