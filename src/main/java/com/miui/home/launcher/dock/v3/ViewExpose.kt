/*
 * Interface extending ExposeOf for View; its one added method returns a ViewRootImplExpose.
 */
package com.miui.home.launcher.dock.v3

import android.view.View

import com.miui.home.launcher.dock.ExposeOf

interface ViewExpose : ExposeOf<View> {
    fun getViewRootImpl(): ViewRootImplExpose
}
