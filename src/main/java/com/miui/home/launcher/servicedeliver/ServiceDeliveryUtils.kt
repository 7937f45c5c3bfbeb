/*
 * Checks service-delivery support in two ways and clears service-delivery widget state. One check
 * reads a boolean from an installed package's manifest meta-data. The other asks the personal
 * assistant's content provider through a call method. Both checks log their result and turn every
 * failure into false. The cleanup empties the widget id record repository and deletes the
 * dedicated widget host.
 */
package com.miui.home.launcher.servicedeliver

import android.appwidget.AppWidgetHost
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log
import com.miui.home.launcher.Application
import com.miui.miuiwidget.servicedelivery.database.WidgetIdRecordRepository

object ServiceDeliveryUtils {

    fun isPASupportServiceDelivery(packageName: String): Boolean {
        try {
            // A missing package throws NameNotFoundException, and a package without meta-data
            // makes metaData null and throws on access; both are caught and return false.
            val applicationInfo = Application.getLauncherApplication().applicationContext
                .packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            // Bundle.getBoolean returns false when the key is absent, so a package that declares
            // nothing counts as unsupported.
            val isSupportServiceDelivery = applicationInfo.metaData.getBoolean(META_KEY_SUPPORT_SERVICE_DELIVERY)
            Log.i(TAG, "checkServiceDeliveryCapability isSupportServiceDelivery:$isSupportServiceDelivery")
            return isSupportServiceDelivery
        } catch (e: java.lang.Exception) {
            Log.e(TAG, "checkServiceDeliveryCapability", e)
            return false
        }
    }

    @JvmStatic
    fun isSupportServiceDelivery(context: Context): Boolean {
        try {
            val parse =
                Uri.parse("content://com.miui.personalassistant.servicedeliver.system.provider")
            // The call carries no argument or extras; a null result, a missing result key or any
            // exception all give false.
            val call = context.contentResolver
                .call(parse, METHOD_IS_SUPPORT_SERVICE_DELIVERY, null, null)
            if (call != null) {
                val supportServiceDelivery: Boolean = call.getBoolean(CALL_METHOD_BUNDLE_PARAM_SERVICE_DELIVERY_RESULT)
                Log.i(TAG, "supportServiceDelivery:$supportServiceDelivery")
                return supportServiceDelivery
            }
        } catch (e: Exception) {
            Log.e(TAG, "isSupportServiceDelivery", e)
        }
        return false
    }

    @JvmStatic
    fun unbindAllWidgets(context: Context) {
        // Records are cleared before the host is deleted, so the repository no longer lists ids
        // that the host is about to release.
        WidgetIdRecordRepository.getInstance(context).cleanAllRecord()
        val host = AppWidgetHost(context, 2051)
        // AppWidgetHost.deleteHost releases every widget id allocated under this host id, not just
        // those in the cleared records.
        host.deleteHost()
    }

    private const val TAG = "ServiceDeliveryCompat"
    private const val CALL_METHOD_BUNDLE_PARAM_SERVICE_DELIVERY_RESULT = "support_service_delivery"
    private const val META_KEY_SUPPORT_SERVICE_DELIVERY = "supportServiceDelivery"
    private const val METHOD_IS_SUPPORT_SERVICE_DELIVERY = "is_support_service_delivery"
}
