/*
 * Implements the gadget info generator interface by handing each request straight to
 * GadgetFactory: by type and optional package, by Uri, or through getNoMtzInfo for a type.
 */
package com.miui.home.launcher.gadget

import android.net.Uri
import com.miui.home.data.IGadgetInfo
import com.miui.home.model.api.infofactory.IGadgetInfoGenerator

class GadgetInfoGenerator : IGadgetInfoGenerator {

    override fun generateGadgetInfo(type: Int, pkg: String?): IGadgetInfo {
        return GadgetFactory.getGadgeInfo(type, pkg)
    }

    override fun generateGadgetInfo(uri: Uri): IGadgetInfo {
        return GadgetFactory.getGadgetInfoByUri(uri)
    }

    override fun generateNoMtzInfo(type: Int): IGadgetInfo {
        return GadgetFactory.getNoMtzInfo(type)
    }
}
