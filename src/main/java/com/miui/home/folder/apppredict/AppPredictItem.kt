/*
 * One predicted app; Gson fills these fields by matching JSON key names.
 */
package com.miui.home.folder.apppredict

import androidx.annotation.Keep

@Keep
data class AppPredictItem(
  var package_name: String = "",
  var is_xspace: Boolean = false
)
