/*
 * Handles shortcut tags by passing the element's icon, package, class, title, action, uri and
 * retained attributes to DefaultLayoutHelper.addUriShortcut, adding any non-null row, then
 * continuing with the next element.
 */
package com.miui.home.model.core.defaultlayout

import android.content.ContentValues
import android.content.res.TypedArray
import com.miui.home.common.R
import com.miui.home.model.core.install.DefaultLayoutHelper

class UriShortcutNode : ItemNode() {
    override fun parse(context: DefaultContext) {
        super.parse(context)
        mTypedArray = context.getCurrentTypedArray()
        addUriShortcut(context.mContentValuesList, mValues!!, mTypedArray!!)
        parseNext(context)
    }

    private fun addUriShortcut(
        packageValues: ArrayList<ContentValues>,
        values: ContentValues,
        ta: TypedArray
    ) {
        // An element without iconResource adds nothing, and parsing moves on.
        val iconResource = ta.getString(R.styleable.Favorite_iconResource) ?: return
        val packageName = ta.getString(R.styleable.Favorite_packageName)
        val className = ta.getString(R.styleable.Favorite_className)
        // The icon package is the text before the first colon, so pkg:drawable/icon gives pkg;
        // iconResource must contain a colon, or substring throws.
        val iconPackage = iconResource.substring(0, iconResource.indexOf(':'))
        val title = ta.getString(R.styleable.Favorite_title)
        val action = ta.getString(R.styleable.Favorite_action)
        val uri = ta.getString(R.styleable.Favorite_uri)
        val needUpdateInIdle = ta.getBoolean(R.styleable.Favorite_retained, false)
        val contentValues = DefaultLayoutHelper.addUriShortcut(
            values,
            packageName,
            className,
            iconResource,
            iconPackage,
            title,
            action,
            uri,
            needUpdateInIdle
        )
        contentValues?.let { packageValues.add(it) }

    }
}
