/*
 * Called by AppPredictHelper.updateAppPredict after a reply with app_list is parsed.
 */
package com.miui.home.launcher.folder

interface AppPredictUpdateListener {
    fun onAppPredictUpdate()
}
