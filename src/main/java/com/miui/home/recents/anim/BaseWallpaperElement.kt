/*
 * Picks one wallpaper animation element per process and keeps the shared default wallpaper scale
 * in step with a secure setting. The companion's lazy instance is a SystemWallpaperElement when a
 * global setting reports wallpaper animation support, and a LocalWallpaperElement otherwise. On
 * construction the base reads the scale setting, clamps it to 1.0–1.2 and stores it in
 * WallpaperParam.defaultScale, then registers an observer that repeats this whenever the setting
 * changes. bindView supplies the Workspace that subclasses read through mWorkspace.
 */
package com.miui.home.recents.anim

import android.app.WallpaperManager
import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import com.miui.home.launcher.Application
import com.miui.home.launcher.Workspace
import com.miui.launcher.utils.ComputilityConfig

abstract class BaseWallpaperElement<T> : Element<T> {
    companion object {
        /**
         * Synchronized lazy: the support check runs once, on the first getInstance call, so a
         * later change to the global setting does not swap the implementation.
         */
        private val instanceLazy: Lazy<BaseWallpaperElement<WallpaperParam>> = lazy (LazyThreadSafetyMode.SYNCHRONIZED) {
            if (getWallpaperAnimSupported()) {
                SystemWallpaperElement()
            } else {
                LocalWallpaperElement()
            }
        }

        fun getInstance(): BaseWallpaperElement<WallpaperParam> {
            return instanceLazy.value
        }

        fun getWallpaperAnimSupported(): Boolean {
            // A missing setting reads as 0, so support is off unless the stored value is exactly
            // 1.
            var supported =
                Settings.Global.getInt(
                    Application.getInstance()?.contentResolver,
                    "wallpaper_animation_supported", 0
                ) == 1


            Log.d("BaseWallpaperElement", "getWallpaperAnimSupported: ${supported}")
            return supported
        }
    }

    protected val mWallpaperManager: WallpaperManager? =
        Application.getLauncherApplication()
            ?.getSystemService(WallpaperManager::class.java)
    protected var mWorkspace: Workspace? = null
        /**
         * The setter is private, so bindView is the only way to assign the workspace.
         */
        private set(value) {
            field = value
        }

    private val HOME_WALLPAPER_SCALE_BASE: String = "home_wallpaper_scale_base"
    /**
     * The observer posts to the main looper, so onChange and the scale update run on the main
     * thread.
     */
    private var mHandler: Handler = Handler(Looper.getMainLooper())
    private val mWallpaperScaleObserver: ContentObserver =
        object : ContentObserver(mHandler) {
            override fun onChange(selfChange: Boolean) {
                updateDefaultScale()
            }
        }


    /**
     * mHandler and mWallpaperScaleObserver are declared above this block, so they already exist
     * when it registers the observer; the scale is read first so it is set before any change
     * arrives.
     */
    init {
        updateDefaultScale()
        registerHomeWallpaperScaleBaseObserver()
    }
    /**
     * Evaluated on every access, not cached.
     */
    protected val useWallpaperAnim: Boolean get() {
        return ComputilityConfig.isSceneSupport(ComputilityConfig.SceneType.WALLPAPER)
    }

    fun bindView(workspace: Workspace?) {
        mWorkspace = workspace
    }

    private fun registerHomeWallpaperScaleBaseObserver() {
        Application.getInstance()?.contentResolver?.registerContentObserver(
            Settings.Secure.getUriFor(HOME_WALLPAPER_SCALE_BASE),
            false,
            mWallpaperScaleObserver
        )
    }

    private fun updateDefaultScale() {
        WallpaperParam.defaultScale =
            getDefaultScaleFromSetting(Application.getInstance())
    }

    private fun getDefaultScaleFromSetting(context: Context?): Float {
        if (context == null) return 1.0F
        val scale =
            Settings.Secure.getFloat(context.contentResolver, HOME_WALLPAPER_SCALE_BASE, 1F)
        Log.d("BaseWallpaperElement", "getHomeWallpaperScaleFloat: $scale")
        // Clamps to 1.0–1.2: for example 1.35 becomes 1.2, 0.9 becomes 1.0, and 1.1 is kept.
        return if (scale >= 1.2F) 1.2F else if (scale <= 1F) 1F else scale
    }
}
