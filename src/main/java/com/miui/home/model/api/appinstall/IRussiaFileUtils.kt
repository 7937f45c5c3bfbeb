/*
 * Handles the Russia layout file, from marking its folder to parsing cloud content and telling
 * whether a layout request is needed; assign instance before use.
 */
package com.miui.home.model.api.appinstall

import android.content.Context
import android.content.Intent

interface IRussiaFileUtils {
    fun markRussiaFolderUri(intent: Intent, context: Context)
    fun isFinishParseRussiaFile(): Boolean
    fun needRequestRussiaLayout(context: Context): Boolean
    fun analysisCloudRussiaFile(content: String, context: Context)

    companion object {
        lateinit var instance: IRussiaFileUtils
    }
}
