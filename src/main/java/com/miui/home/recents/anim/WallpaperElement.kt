package com.miui.home.recents.anim

import android.app.WallpaperManager
import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.provider.Settings
import android.util.Log
import com.miui.home.common.device.DeviceConfigs
import com.miui.home.launcher.Application
import com.miui.home.launcher.Workspace
import com.miui.home.recents.TransitionAnimDurationHelper
import com.miui.home.recents.util.SpringAnimationUtils
import com.miui.launcher.utils.ComputilityConfig
import com.miui.launcher.utils.ReflectUtils
import java.lang.reflect.Method

/**
 * Drives the launcher wallpaper zoom through a spring animation.
 */
class WallpaperElement<T> private constructor() {
    /**
     * Workspace whose window token is used for the wallpaper zoom, set by bindView.
     */
    private var mWorkspace: Workspace? = null

    /**
     * System WallpaperManager on which the zoom method is invoked.
     */
    private var mWallpaperManager: WallpaperManager? = null

    /**
     * Whether the WALLPAPER scene is supported and the wallpaper animation is used.
     */
    private val useWallpaperAnim: Boolean

    /**
     * Forwards each "zoom" value of the spring animation to the wallpaper.
     */
    private val mAnimListener = HyperSpringAnimation.OnUpdateListener { valueMap ->
        val zoomValue = valueMap["zoom"]
        zoomValue?.let { updateTargetParams(it) }
    }

    /**
     * Main-thread handler for the settings observer.
     */
    private var mHandler: Handler? = Handler(Looper.getMainLooper())

    /**
     * Spring animation of the "zoom" value.
     */
    private var mSpringAnimation: HyperSpringAnimation? = null

    /**
     * Secure setting key holding the home wallpaper base scale.
     */
    private val HOME_WALLPAPER_SCALE_BASE = "home_wallpaper_scale_base"

    init {
        mWallpaperManager =
            Application.getLauncherApplication().getSystemService(WallpaperManager::class.java)
        useWallpaperAnim =
            ComputilityConfig.isSceneSupport(ComputilityConfig.SceneType.WALLPAPER)
        // The stiffness is scaled by the current duration ratio only once here; animTo recomputes
        // it per call.
        val stiffness = getStiffness(response)
        val builders = ArrayList<SpringBundle>()
        builders.add(
            SpringBundle.Builder().setType("zoom").setDampingRatio(dampingRatio)
                .setStiffness(stiffness).setMinimumVisibleChange(0.002f).build()
        )
        // The default scale must be read before the bundle's current value is seeded from it
        // below.
        updateDefaultScale()
        registerHomeWallpaperScaleBaseObserver()
        mSpringAnimation = HyperSpringAnimation(builders)
        mSpringAnimation!!.setUpdateListener(mAnimListener)
        // Starting at the default scale keeps the first animTo from jumping from zero.
        mSpringAnimation!!.getBundle("zoom").mCurrentValue =
            WallpaperParam.defaultScale
    }

    companion object {
        /**
         * Lazily created singleton, parameterized with WallpaperParam.
         */
        val instance: WallpaperElement<WallpaperParam> by lazy { WallpaperElement<WallpaperParam>() }

        // Wallpaper zoom is disabled on MIUI lite and middle versions
        private val ZOOM_ENABLED = !DeviceConfigs.isMiuiLiteOrMiddleVersion()

        // WallpaperManager.setWallpaperZoomOut, looked up only when zoom is enabled
        private val UPDATE_ZOOM_METHOD: Method?

        // Default spring parameters
        private val dampingRatio = 1.0f
        private val response = 0.6f
        private fun findUpdateZoomMethod(): Method? {
            // The parameter list is (IBinder, float), matching the invoke call that passes the
            // window token and the zoom.
            val parameters = Array<Class<*>?>(2) { IBinder::class.java }
            parameters[1] = Float::class.javaPrimitiveType
            val signature = Array<Class<*>?>(2) { IBinder::class.java }
            signature[1] = Float::class.javaPrimitiveType
            val methodSignature = ReflectUtils.getMethodSignature(
                Void.TYPE, *signature
            )
            return ReflectUtils.getMethod(
                WallpaperManager::class.java,
                "setWallpaperZoomOut",
                methodSignature,
                *parameters
            )
        }

        init {
            // On lite and middle versions no lookup is done, leaving the method null.
            UPDATE_ZOOM_METHOD = if (ZOOM_ENABLED) {
                findUpdateZoomMethod()
            } else {
                null
            }
        }
    }

    /**
     * Converts a spring response, scaled by the animation duration ratio, to a stiffness.
     * @param response spring response
     * @return spring stiffness
     */
    private fun getStiffness(response: Float): Float {
        // A larger duration ratio gives a longer response and hence a softer spring.
        return SpringAnimationUtils.calculateStiffFromResponse(
            (response * TransitionAnimDurationHelper.getInstance().animDurationRatio).toDouble()
        )
    }

    /**
     * Binds the workspace used for the wallpaper zoom.
     * @param workspace Workspace
     */
    fun bindView(workspace: Workspace?) {
        mWorkspace = workspace
    }

    /**
     * Cancels a running animation and applies the zoomOut of the given WallpaperParam immediately.
     * @param obj WallpaperParam
     */
    fun setTo(obj: T) {
        // Cancel before applying so a running spring cannot overwrite the jumped-to value on its
        // next frame.
        if (mSpringAnimation!!.isRunning) mSpringAnimation!!.cancel()
        val params = obj as WallpaperParam
        Log.d("WallpaperElement", "setTo   zoomOut=" + params.zoomOut + " useWallpaperAnim = " + useWallpaperAnim)
        // The running animation is still cancelled when the wallpaper animation is unsupported.
        if (!useWallpaperAnim) return
        // Keeping the bundle's current value in step lets a later animTo start from this value.
        mSpringAnimation!!.getBundle("zoom").mCurrentValue = params.zoomOut
        updateTargetParams(params.zoomOut)
    }

    /**
     * Applies the given zoomOut value to the wallpaper.
     * @param zoomOut current zoomOut
     */
    private fun updateTargetParams(zoomOut: Float) {
        // Without a bound workspace or an attached window there is no token to zoom against, so
        // the value is dropped.
        mWorkspace ?: return
        val binder = mWorkspace!!.windowToken ?: return

        // Map the scale [1.0, 1.2] onto the wallpaper zoom-out level [1, 0]
        var zoom = (6 - 5 * zoomOut)
        zoom = 1.0f.coerceAtMost(zoom)
        zoom = 0.0f.coerceAtLeast(zoom)
        try {
            // The method is null when zoom is disabled or the lookup failed, in which case the
            // wallpaper is left untouched.
            if (UPDATE_ZOOM_METHOD != null) UPDATE_ZOOM_METHOD!!.invoke(mWallpaperManager, binder, zoom)
        } catch (e: Exception) {
            // Reflection failures are logged and swallowed so an animation frame never throws.
            Log.e("WallpaperElement", "WallpaperElement updateTargetParams failed", e)
        }
    }

    /**
     * Animates the zoom towards the zoomOut of the given WallpaperParam.
     * @param obj WallpaperParam
     */
    fun animTo(obj: T) {
        val params = obj as WallpaperParam
        Log.d("WallpaperElement", "animTo   zoomOut=" + params.zoomOut + " useWallpaperAnim=" + useWallpaperAnim)
        if (!useWallpaperAnim) return
        // Spring parameters come from each WallpaperParam, so they are updated before the target
        // is set.
        updateDynamicParam(params.dampingRatio, params.response)
        mSpringAnimation!!.setFinalPosition("zoom", params.zoomOut)
        // While running, only the final position and spring parameters change, so the motion
        // retargets without restarting.
        if (!mSpringAnimation!!.isRunning) {
            // The start value is the last applied or animated zoom, so a new run continues from
            // where the wallpaper is.
            mSpringAnimation!!.setStartValue(
                "zoom",
                mSpringAnimation!!.getBundle("zoom").mCurrentValue
            )
            mSpringAnimation!!.start()
        }
    }

    /**
     * Updates the spring parameters of mSpringAnimation.
     * @param dampingRatio damping ratio
     * @param response spring response
     */
    private fun updateDynamicParam(dampingRatio: Float, response: Float) {
        val stiffness = getStiffness(response)
        mSpringAnimation!!.setDampingRation("zoom", dampingRatio)
        mSpringAnimation!!.setStiffness("zoom", stiffness)
    }

    /**
     * Refreshes the default scale whenever home_wallpaper_scale_base changes.
     */
    private fun registerHomeWallpaperScaleBaseObserver() {
        // Callbacks run on the main looper through mHandler.
        val contentObserver: ContentObserver = object : ContentObserver(mHandler) {
            override fun onChange(selfChange: Boolean) {
                updateDefaultScale()
            }
        }
        val resolver = Application.getInstance().contentResolver
        // The observer is registered once for the singleton's lifetime and never unregistered.
        resolver.registerContentObserver(
            Settings.Secure.getUriFor(HOME_WALLPAPER_SCALE_BASE),
            false,
            contentObserver
        )
    }

    /**
     * Updates the default scale of WallpaperParam from the settings.
     */
    private fun updateDefaultScale() {
        val context = Application.getInstance()
        WallpaperParam.defaultScale = getDefaultScaleFromSetting(
            context
        )
    }

    /**
     * Reads home_wallpaper_scale_base from the secure settings, 1.0 if unset,
     * clamped to [1.0, 1.2].
     * @param context Context
     * @return float
     */
    private fun getDefaultScaleFromSetting(context: Context): Float {
        var result = Settings.Secure.getFloat(
            context.contentResolver,
            HOME_WALLPAPER_SCALE_BASE,
            1.0f
        )
        Log.d("WallpaperElement", "getHomeWallpaperScaleFloat: $result")
        // Worked number: a stored 1.5 becomes 1.2 and 0.8 becomes 1.0, so defaultScale always maps
        // into the [0, 1] zoom range.
        if (result >= 1.2f) {
            Log.d("WallpaperElement", "getHomeWallpaperScaleFloat: $result")
            result = 1.2f
        } else if (result <= 1.0f) {
            Log.d("WallpaperElement", "getHomeWallpaperScaleFloat: $result")
            result = 1.0f
        }
        return result
    }
}
