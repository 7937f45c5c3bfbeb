/*
 * One predicted app, filled by Gson from the reply's JSON.
 */
package com.miui.home.launcher.folder

import androidx.annotation.Keep

@Keep
data class AppPredictItem (
    var package_name: String = "",
    var is_xspace: Boolean = false,
)
