/*
 * Decides once, at class load, whether wallpaper zoom is used, and looks up the WallpaperManager
 * zoom method by reflection.
 */
package com.miui.home.launcher.wallpaper

import android.app.WallpaperManager
import android.os.Build
import android.os.IBinder
import com.miui.home.launcher.DeviceConfig
import com.miui.launcher.utils.ReflectUtils
import java.lang.reflect.Method

/**
 * Requires an API level above Q and a build that is not the lite version.
 */
internal val ZOOM_ENABLED = Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && !DeviceConfig.isMiuiLiteVersion()
/**
 * Null when zoom is disabled; setWallpaperZoomOut skips the call whenever this is null.
 */
internal val UPDATE_ZOOM_METHOD = if (ZOOM_ENABLED) findUpdateZoomMethod() else null

/**
 * Looks up setWallpaperZoomOut(IBinder, float) with a void return type.
 */
private fun findUpdateZoomMethod(): Method? {
    return ReflectUtils.getMethod(
        WallpaperManager::class.java,
        "setWallpaperZoomOut",
        ReflectUtils.getMethodSignature(
            Void.TYPE, IBinder::class.java, java.lang.Float.TYPE
        ),
        IBinder::class.java, java.lang.Float.TYPE
    )
}
