/*
 * Adds a URI shortcut row by passing the uri from index 6, its scheme and other typed-array
 * strings to DefaultLayoutHelper.addUriShortcut. The result is kept only when it is non-null.
 */
package com.miui.home.launcher.defaultlayout

import android.content.ContentValues
import android.content.res.TypedArray
import com.miui.home.model.core.install.DefaultLayoutHelper

class UriShortcutNode : ItemNode() {
    override fun parse(context: DefaultContext) {
        super.parse(context)
        mTypedArray = context.getCurrentTypedArray()
        addUriShortcut(context.mContentValuesList, mValues!!, mTypedArray!!)
        parseNext(context)
    }

    private fun addUriShortcut(valuesList: ArrayList<ContentValues>, values: ContentValues, array: TypedArray) {
        // Without a uri no row is added, though parse still moves on to the next token.
        val uri = array.getString(6) ?: return

        val pkgName = array.getString(12)
        val title = array.getString(1)
        // The scheme is the text before the first colon, e.g. "tel:123" gives "tel", so the uri
        // must contain a colon.
        val scheme = uri.substring(0, uri.indexOf(':'))
        val uriShortcutValues = DefaultLayoutHelper.addUriShortcut(
                values, pkgName, title, uri, scheme, array.getString(20), array.getString(0), array.getString(22), array.getBoolean(16, false))
        if (uriShortcutValues != null) {
            valuesList.add(uriShortcutValues)
        }
    }
}
