/*
 * Contract for handlers matched to activity results by request code.
 */
package com.miui.home.common

import android.content.Intent

interface CustomActivityRequest {
    fun getRequestCode(): Int
    fun onActivityResultCallback(resultCode: Int, requestCode: Int, data: Intent)

    companion object
}
