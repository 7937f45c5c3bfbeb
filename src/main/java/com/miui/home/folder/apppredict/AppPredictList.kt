/*
 * Gson target for the prediction response; app_list order gives the rank.
 */
package com.miui.home.folder.apppredict

import androidx.annotation.Keep

@Keep
data class AppPredictList(
  var app_list: Array<AppPredictItem>? = null
)
