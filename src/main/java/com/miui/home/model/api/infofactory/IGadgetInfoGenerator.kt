/*
 * Declares how gadget infos are built, from an id and optional title, from a URI, or by
 * generateNoMtzInfo.
 */
package com.miui.home.model.api.infofactory

import android.net.Uri

import com.miui.home.data.IGadgetInfo

interface IGadgetInfoGenerator {
    fun generateGadgetInfo(
        id: Int,
        title: String?
    ): IGadgetInfo



    fun generateGadgetInfo(toUri: Uri): IGadgetInfo
    fun generateNoMtzInfo(id: Int): IGadgetInfo
}
