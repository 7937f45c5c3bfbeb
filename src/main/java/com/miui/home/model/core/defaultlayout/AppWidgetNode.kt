/*
 * Turns an app widget element of the default layout into a favorites row. ItemNode.parse first
 * fills the shared position fields into mValues. addAppWidget then adds the intent and item flags
 * and passes the row to DefaultLayoutHelper.addAppWidget. Only a non-null result from that helper
 * is appended to the context's list, and parseNext runs after that.
 */
package com.miui.home.model.core.defaultlayout

import android.content.ContentValues
import android.content.Intent
import android.content.res.TypedArray
import com.miui.home.common.ContextProvider
import com.miui.home.common.R
import com.miui.home.model.core.infofactory.ItemInfoFactory
import com.miui.home.model.core.install.DefaultLayoutHelper

class AppWidgetNode() : ItemNode() {

    override fun parse(context: DefaultContext) {
        super.parse(context)
        addAppWidget(context.mContentValuesList, mValues!!, mTypedArray!!)
        parseNext(context)
    }
    private fun addAppWidget(
        valuesList: ArrayList<ContentValues>,
        values: ContentValues,
        array: TypedArray
    ) {
        val packageName = array.getString(R.styleable.Favorite_packageName)
        val className = array.getString(R.styleable.Favorite_className)

        // Both names must be present and non-empty; otherwise no row is added for this element and
        // parsing simply moves on.
        if (packageName != null && packageName.isNotEmpty() && className != null && className.isNotEmpty()) {
            // Missing spans default to 0.
            val spanX = array.getInt(R.styleable.Favorite_spanX, 0)
            val spanY = array.getInt(R.styleable.Favorite_spanY, 0)

            val launcherAppWidgetInfo =
                ItemInfoFactory.instance.createLauncherAppWidgetInfo(-1)
            launcherAppWidgetInfo.setPickerId(array.getString(R.styleable.Favorite_pickerId))
            launcherAppWidgetInfo.setAddSource(1011)

            //set intent params for intent value
            val extraIntentParams = launcherAppWidgetInfo.getExtraIntentParams()
            // The intent column holds the widget info's extra params serialized with
            // URI_INTENT_SCHEME.
            values.put("intent", extraIntentParams.toUri(Intent.URI_INTENT_SCHEME))
            val itemFlag = obtainValidItemFlags(array)
            values.put("itemFlags", itemFlag)

            DefaultLayoutHelper.addAppWidget(
                values,
                packageName,
                className,
                spanX,
                spanY,
                ContextProvider.appContext
            )?.let {
                valuesList.add(it)
            }

        }
    }

    private fun obtainValidItemFlags(array: TypedArray): Int {
        // -1 marks a missing attribute, so an absent itemFlags and an explicit -1 both give 64;
        // any other value, 0 included, is kept as written.
        val itemFlag = array.getInt(R.styleable.Favorite_itemFlags, -1)
        return if (itemFlag == -1) {
            64
        } else itemFlag
    }
}
