/*
 * Base for the default layout element handlers: each parse consumes the current element and then
 * calls parseNext, which recycles the typed array and chains to the handler for the following tag.
 */
package com.miui.home.model.core.defaultlayout

import android.content.res.TypedArray

abstract class Node {
    /** 对应xml中的一个xml元素标记的属性集 */
    var mTypedArray: TypedArray? = null

    /** 解析xml文件 */
    abstract fun parse(context: DefaultContext)

    /** 解析xml中的下一个元素 */
    open fun parseNext(context: DefaultContext) {
        if (mTypedArray != null) mTypedArray!!.recycle()
        val node = NodeFactory.getNode(context.nextToken())
        node?.parse(context)
    }
}
