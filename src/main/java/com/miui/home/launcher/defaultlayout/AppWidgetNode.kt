/*
 * Turns an app widget tag into a favorites row. ItemNode.parse fills the common item fields first.
 * This class then adds the provider strings, an intent URI and the item flags, and
 * DefaultLayoutHelper.addAppWidget builds the final row, which joins the shared list before
 * parseNext runs.
 */
package com.miui.home.launcher.defaultlayout

import android.content.ContentValues
import android.content.Intent
import android.content.res.TypedArray
import com.miui.home.launcher.Application
import com.miui.home.launcher.LauncherAppWidgetInfo
import com.miui.home.model.core.install.DefaultLayoutHelper

class AppWidgetNode : ItemNode() {
    override fun parse(context: DefaultContext) {
        super.parse(context)
        addAppWidget(context.mContentValuesList, mValues!!, getMTypedArray()!!)
        parseNext(context)
    }

    private fun addAppWidget(valuesList: ArrayList<ContentValues>, values: ContentValues, typedArray: TypedArray) {
        var cp = typedArray.getString(12)
        var cl = typedArray.getString(1)
        // A tag missing either string adds no row, yet parse still calls parseNext afterwards.
        if (cp.isNullOrEmpty() || cl.isNullOrEmpty()) {
            return
        }
        var spanX = typedArray.getInt(18, 0)
        var spanY = typedArray.getInt(19, 0)
        var info = LauncherAppWidgetInfo(-1)
        info.pickerID = typedArray.getString(13)
        info.addSource = 1011
        var intent: Intent = info.extraIntentParams
        values.put("intent", intent.toUri(Intent.URI_INTENT_SCHEME))
        values.put("itemFlags", obtainValidItemFlags(typedArray))
        var v = DefaultLayoutHelper.addAppWidget(values, cp, cl, spanX, spanY, Application.getInstance())
        // The helper may return null, and then nothing is queued.
        if (v != null) {
            valuesList.add(v)
        }
    }

    private fun obtainValidItemFlags(typedArray: TypedArray): Int {
        var itemFlags: Int = typedArray.getInt(8, -1)
        // -1 is the read default, so an absent attribute, or one set to -1, yields 64.
        if (itemFlags == -1) {
            itemFlags = 64
        }
        return itemFlags
    }
}
