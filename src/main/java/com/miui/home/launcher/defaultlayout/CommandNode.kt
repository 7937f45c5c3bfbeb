/*
 * Reads three string attributes of the current tag and, when LayoutCommandParser.match rejects
 * them, skips the tag with its whole subtree before going on with parseNext.
 */
package com.miui.home.launcher.defaultlayout

import com.miui.home.launcher.LayoutCommandParser

class CommandNode : Node() {
    override fun parse(context: DefaultContext) {
        // setup mTypedArray
        setMTypedArray(context.getCurrentTypedArray())

        if (!LayoutCommandParser.match(
                getMTypedArray()?.getString(9),
                getMTypedArray()?.getString(10),
                getMTypedArray()?.getString(11)
            )
        ) {
            context.skipCurrentToken()
        }

        parseNext(context)
    }
}
