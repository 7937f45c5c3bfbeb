/*
 * Passes the current values and typed-array string 22 to DefaultLayoutHelper.addMtzGadget, adds
 * any non-null row, then parses the next token.
 */
package com.miui.home.launcher.defaultlayout

import com.miui.home.model.core.install.DefaultLayoutHelper

class OldMamlNode : ItemNode() {
    override fun parse(context: DefaultContext) {
        super.parse(context)
        mTypedArray = context.getCurrentTypedArray()
        val maml = DefaultLayoutHelper.addMtzGadget(mValues, mTypedArray!!.getString(22))
        maml?.apply { context.mContentValuesList.add(this) }
        parseNext(context)
    }
}
