/*
 * Notified by AppPredictHelper on the UI thread after predictions load.
 */
package com.miui.home.folder.apppredict

interface AppPredictUpdateListener {
  fun onAppPredictUpdate()
}
