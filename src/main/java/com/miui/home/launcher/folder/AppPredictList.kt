/*
 * Gson target for the prediction reply; app_list order sets the rank.
 */
package com.miui.home.launcher.folder

import androidx.annotation.Keep

@Keep
data class AppPredictList (
    var app_list: Array<AppPredictItem>? = null,
)
