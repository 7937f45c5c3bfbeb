/*
 * Receiver for the screen-off broadcast that refreshes app predictions each time the screen turns
 * off, binding the prediction service first when it is not connected.
 */
package com.miui.home.folder.apppredict

import android.content.Context
import android.content.Intent
import com.miui.home.common.ContextProvider
import com.miui.home.common.CustomBroadcastReceiver

class AppPredictScreenOffBroadcastReceiver : CustomBroadcastReceiver {

  override fun getAction(): String = Intent.ACTION_SCREEN_OFF

  override fun onReceive(context: Context, intent: Intent) {
    AppPredictHelper.getInstance(ContextProvider.appContext).getAppPredictFromService(true)
  }

  override fun getBroadcastPermission(): String? = null
}
