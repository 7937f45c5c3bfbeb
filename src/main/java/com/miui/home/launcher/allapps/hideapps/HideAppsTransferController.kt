/*
 * Singleton exposing one call that takes a Context and returns nothing.
 */
package com.miui.home.launcher.allapps.hideapps

import android.annotation.SuppressLint
import android.content.Context

object HideAppsTransferController {
    @SuppressLint("Range")
    fun getWhiteListToTransfer(context: Context) {
    }
}
