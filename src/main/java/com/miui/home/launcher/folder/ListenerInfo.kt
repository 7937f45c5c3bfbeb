/*
 * Callback that receives the clicked view.
 */
package com.miui.home.launcher.folder

import android.view.View

interface ListenerInfo {
   fun onViewClick(view: View)
}
