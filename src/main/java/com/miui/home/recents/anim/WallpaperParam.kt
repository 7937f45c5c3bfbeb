/*
 * Spring settings for the wallpaper zoom in each launcher state; each getter builds a fresh
 * instance and multiplies its zoom by defaultScale at call time.
 */
package com.miui.home.recents.anim

data class WallpaperParam(
    val zoomOut: Float,
    val dampingRatio: Float,
    val response: Float
) {
    companion object {
        /**
         * Mutable and shared: after setting 1.1, getAppStateParams yields a zoom of 1.14 × 1.1 =
         * 1.254.
         */
        var defaultScale = 1.0f

        fun getHomeStateParams(): WallpaperParam {
            val param = WallpaperParam(1.0f * defaultScale, 1.05f, 0.7f)
            return param
        }

        fun getAppStateParams(): WallpaperParam {
            val param = WallpaperParam(1.14f * defaultScale, 1.05f, 0.6f)
            return param
        }

        fun getRecentStateParams(): WallpaperParam {
            val param = WallpaperParam(1.06f * defaultScale, 1.05f, 0.6f)
            return param
        }

        /** Home hidden behind split-screen apps: the wallpaper zooms as it does under an app. */
        fun getHomeHideStateParams(): WallpaperParam {
            return getAppStateParams()
        }
    }
}
