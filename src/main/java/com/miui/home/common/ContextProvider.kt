package com.miui.home.common

import android.content.Context
import com.miui.home.launcher.BaseActivity

/**
 * This class used to provide appContext and other obtained at runtime
 */
object ContextProvider {
    /**
     * Must be set through setAppContext before appContext is read, or access throws.
     */
    private lateinit var _appContext: Context
    /**
     * Null until setActivity is called, and may be reset to null.
     */
    private var _activity: BaseActivity? = null

    val appContext: Context
        get() = _appContext

    val activity: BaseActivity?
        get() = _activity

    fun setAppContext(context: Context) {
        _appContext = context
    }

    fun setActivity(activity: BaseActivity?) {
        _activity = activity
    }
}
