/*
 * Exposes a view root's SurfaceControl and its parent SurfaceControl through ExposeOf.
 */
package com.miui.home.launcher.dock.v3

import android.view.SurfaceControl
import com.miui.home.launcher.dock.ExposeOf

interface ViewRootImplExpose : ExposeOf<Any> {
    fun getSurfaceControl(): SurfaceControl
    fun getParentSurfaceControl(): SurfaceControl
}
