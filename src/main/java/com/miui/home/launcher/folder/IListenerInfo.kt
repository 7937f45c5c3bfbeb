/*
 * Callback contract for handling a click on a given View.
 */
package com.miui.home.launcher.folder

import android.view.View

interface IListenerInfo {
    fun onViewClick(view: View)
}
