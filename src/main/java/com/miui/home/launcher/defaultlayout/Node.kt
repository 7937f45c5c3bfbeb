/*
 * Base class for layout nodes: each node parses its current token, then parseNext recycles its
 * TypedArray and recursively parses the node for the next token.
 */
package com.miui.home.launcher.defaultlayout

import android.content.res.TypedArray

abstract class Node {
    var mTypedArray: TypedArray? = null
    abstract fun parse(context: DefaultContext)
    open fun parseNext(context: DefaultContext) {
        if (mTypedArray != null) {
            mTypedArray!!.recycle()
        }
        val node = NodeFactory.getNode(context.nextToken())
        node?.parse(context)
    }
}
