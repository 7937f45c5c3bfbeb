package com.miui.home.folder

import android.view.View

/**
 * This is the callback through which the click delegate reports taps on a folder preview icon.
 */
interface ListenerInfo {
    /**
     * Called when a view has been clicked.
     *
     * @param view The view that was clicked.
     */
    fun onViewClick(view: View)
}
