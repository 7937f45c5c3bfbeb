/*
 * Extends the resource-based cell count compat with a mutable switch: when the flag is set, the
 * default column count comes from the parent's resource lookup, otherwise from the no-word
 * extension on Context.
 */
package com.miui.home.launcher.compat

import android.content.Context

import com.miui.home.launcher.util.noword.getNoWordCellCountXDef

open class LauncherCellCountCompatNoWord : LauncherCellCountCompatResource() {
    /**
     * Defaults to false, so the no-word source is used until setLoadResCellConfig(true) is called.
     */
    private var mShouldLoadResCellConfig = false

    val loadResCellConfig: Boolean
        get() = mShouldLoadResCellConfig

    fun setLoadResCellConfig(shouldLoadResCellConfig: Boolean) {
        mShouldLoadResCellConfig = shouldLoadResCellConfig
    }

    override fun getCellCountXDef(context: Context): Int {
        return if (mShouldLoadResCellConfig) {
            super.getCellCountXDef(context)
        } else {
            context.getNoWordCellCountXDef()
        }
    }

}
