/*
 * Evaluates a conditional element by passing its method name, params and result attributes to
 * LayoutCommandParser.match; on no match the element and all its children are skipped, and
 * parseNext runs either way.
 */
package com.miui.home.model.core.defaultlayout

import com.miui.home.common.R
import com.miui.home.launcher.LayoutCommandParser

class CommandNode() : Node() {
    override fun parse(context: DefaultContext) {
        mTypedArray = context.getCurrentTypedArray()
        val ok = LayoutCommandParser.match(
            mTypedArray?.getString(R.styleable.Favorite_methodName),
            mTypedArray?.getString(R.styleable.Favorite_methodParams),
            mTypedArray?.getString(R.styleable.Favorite_methodResult)
        )
        if (!ok) {
            context.skipCurrentToken()
        }
        parseNext(context)
    }
}
