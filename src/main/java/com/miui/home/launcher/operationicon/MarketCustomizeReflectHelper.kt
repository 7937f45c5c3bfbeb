/*
 * Reads the currently valid customized icon IDs from a platform class by reflection and returns
 * them as a map from package to ID.
 */
package com.miui.home.launcher.operationicon

import android.util.Log
import android.util.Pair
import com.miui.launcher.utils.ReflectUtils

object MarketCustomizeReflectHelper {

    @Suppress("UNCHECKED_CAST")
    fun getCurrentValidCustomizeIconIDs(): Map<String, String> {
        try {
            val classMarketIconCustomizer = Class.forName("miui.content.res.MarketIconCustomizer")
            val result = ReflectUtils.callStaticMethod(classMarketIconCustomizer, Any::class.java, "getCurrentValidCustomizeIconIDList", arrayOf<Class<*>>()) ?: return HashMap()
            val iDs = HashMap<String, String>()
            (result as List<Pair<String, String>>).forEach {
                // A repeated package keeps the last ID seen.
                iDs[it.first] = it.second
            }
            return iDs
        } catch (e: Exception) {
            Log.e("MarketCustomizeReflectHelper", "call method getCurrentValidCustomizeIconList failed", e)
        }
        return HashMap()
    }
}
