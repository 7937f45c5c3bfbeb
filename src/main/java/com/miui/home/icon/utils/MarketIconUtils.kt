/*
 * Recognises custom-themed icon drawables by the name of an interface they implement, and stores
 * their parameters in a shared local cache. The parameters are read by reflection as a Bundle and
 * converted by CustomIconParams. When that conversion yields null, nothing is registered.
 */
package com.miui.home.icon.utils

import android.graphics.drawable.Drawable
import android.os.Bundle
import com.miui.home.icon.CustomIconParams
import com.miui.home.icon.MarketCustomizeIconLocalCache
import com.miui.launcher.utils.ReflectUtils

object MarketIconUtils {
    val localCache: MarketCustomizeIconLocalCache = MarketCustomizeIconLocalCache()

    @JvmStatic
    fun isCustomizeIcon(drawable: Drawable): Boolean {
        // This only inspects interfaces declared directly by the drawable's own class, not those
        // inherited from superclasses.
        for (cls in drawable::class.java.interfaces) {
            if ("miui.content.res.ICustomizeIcon" == cls.name) {
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun registerCustomizeIcon(drawable: Drawable) {
        val params = getCustomizeParamsFromDrawable(drawable)
        CustomIconParams.createFromBundle(params)
            ?.let { localCache.registerCustomizeIcon(it) }
    }

    fun getCustomizeParamsFromDrawable(drawable: Drawable): Bundle? {
        // The nullable cast lets a null result through, but a non-Bundle result would throw.
        return ReflectUtils.callObjectMethod(drawable, Any::class.java, "getCustomizeParamsAsBundle") as Bundle?
    }
}
