/*
 * Declares an app category lookup by package names that reports its result through a listener
 * callback.
 */
package com.miui.drawer

import android.content.Context

interface IAppCategoryManager {
    fun getAppCategoryId(context: Context, onCategoryLoadedListener: OnCategoryLoadedListener, vararg packageName: String)
    interface OnCategoryLoadedListener {
        fun onAppCategoryNameLoaded(name: String)
    }

    companion object {
        /**
         * Must be assigned before first read, or Kotlin throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: IAppCategoryManager

    }
}
