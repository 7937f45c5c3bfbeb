/*
 * Asks the personal assistant's content provider for service-card data by calling its
 * "get_service_card" method with the request sign in a Bundle.
 */
package com.miui.home.launcher.servicedeliver

import android.net.Uri
import android.os.Bundle
import android.util.Log
import com.miui.home.launcher.Application

object ServiceDeliverDataHelper {

    private const val BUNDLE_PARAM_REQUEST_SIGN = "requestSign"
    private const val BUNDLE_PARAM_SERVICE_DATA = "service_card"


    @JvmStatic
    fun requestServiceDeliverData(requestSign: String): String? {
        Log.i("ServiceDeliverDataHelper", "requestServiceDeliverData")
        val parse: Uri =
            Uri.parse("content://com.miui.personalassistant.servicedeliver.system.provider")
        try {
            val bundle = Bundle()
            bundle.putString(BUNDLE_PARAM_REQUEST_SIGN, requestSign)
            val call: Bundle? = Application.getInstance().applicationContext.contentResolver
                .call(parse, "get_service_card", null, bundle)
            // The result is null when the returned Bundle lacks the "service_card" key; a null
            // Bundle or any thrown exception instead yields an empty string.
            if (call != null) {
                return call.getString(BUNDLE_PARAM_SERVICE_DATA)
            }
        } catch (e: Exception) {
            Log.e("ServiceDeliverDataHelper", "requestServiceDeliverData", e)
        }
        return ""
    }

}
