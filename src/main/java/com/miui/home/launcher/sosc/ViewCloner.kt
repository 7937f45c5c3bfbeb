/*
 * Contract for cloners that build a copy of one launcher view.
 */
package com.miui.home.launcher.sosc

import android.view.View

interface ViewCloner {
    fun cloneView(): View

    fun onInterceptClone(): Boolean
}
