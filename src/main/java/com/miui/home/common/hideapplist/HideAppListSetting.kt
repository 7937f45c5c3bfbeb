/*
 * Reads and writes the hidden-app list, kept as one Settings.Secure string under a fixed key, and
 * prints it for dumps.
 */
package com.miui.home.common.hideapplist

import android.content.Context
import android.provider.Settings

import java.io.PrintWriter

class HideAppListSetting {
    companion object {

        @JvmStatic
        fun getHideAppString(context: Context?) : String? {
            return Settings.Secure.getString(context?.contentResolver, "miui_home_hide_app_list")
        }

        /**
         * Returns the result of Settings.Secure.putString; a null list is passed on unchanged.
         */
        fun putHideAppToList(context: Context?, hideAppList: String?) : Boolean {
            return Settings.Secure.putString(context?.contentResolver, "miui_home_hide_app_list", hideAppList)
        }

        @JvmStatic
        fun dump(writer: PrintWriter, context: Context) {
            writer.println(" HideAppList = ${getHideAppString(context)}")
        }

    }
}
