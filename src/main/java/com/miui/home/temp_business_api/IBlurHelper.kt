/*
 * Paired blur calls for entering and leaving the folder picker, reached through a lateinit global
 * instance.
 */
package com.miui.home.temp_business_api

interface IBlurHelper {
    fun fastBlurWhenEnterFolderPicker(blurRadius: Float, drawBackground: Boolean, duration: Int)
    fun fastBlurWhenExitFolderPicker(blurRadius: Float, drawBackground: Boolean, duration: Int)
    companion object {
        lateinit var instance: IBlurHelper
    }
}
