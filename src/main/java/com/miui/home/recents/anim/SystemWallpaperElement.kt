/*
 * Drives the system wallpaper's zoom by sending wallpaper commands: setTo asks for an immediate
 * scale, animTo for a spring animation to that scale. Both do nothing when useWallpaperAnim is
 * off, and both pass their bundle through sendWallpaperCommand to the wallpaper manager.
 */
package com.miui.home.recents.anim

import android.os.Bundle
import android.util.Log
import com.miui.home.recents.TransitionAnimDurationHelper

class SystemWallpaperElement: BaseWallpaperElement<WallpaperParam>() {
    /**
     *  调用MIUI壁纸的动画接口时，拼接的字串
     */
    private val TAG = "SystemWallpaperElement"
    private val ANIMATION_NAMESPACE = "miui.wallpaper.animation"
    private val SYSTEM_WALLPAPER_ANIMATION_TYPE_ANIMTO = "startAnim"
    private val SYSTEM_WALLPAPER_ANIMATION_TYPE_SETTO = "setTo"
    private val SYSTEM_WALLPAPER_ANIMATION_SPRING_TYPE = "spring_phy"
    override fun setTo(param: WallpaperParam) {
        Log.d(TAG, "setTo   zoomOut="+param.zoomOut+" useWallpaperAnim="+useWallpaperAnim)
        if (!useWallpaperAnim) {
            return
        }
        val bundle = Bundle()
        bundle.putFloat("scale_to", param.zoomOut)
        bundle.putString("action", SYSTEM_WALLPAPER_ANIMATION_TYPE_SETTO)
        sendWallpaperCommand(bundle)
    }

    override fun animTo(param: WallpaperParam) {
        Log.d(TAG, "animTo   zoomOut="+param.zoomOut+" useWallpaperAnim="+useWallpaperAnim)
        if (!useWallpaperAnim) {
            return
        }
        // The spring response is scaled by the global duration ratio, e.g. 0.6 with a ratio of 1.5
        // becomes 0.9.
        val response = param.response * TransitionAnimDurationHelper.getInstance().animDurationRatio
        val bundle = Bundle()
        bundle.putFloat("scale_to", param.zoomOut)
        bundle.putString("action", SYSTEM_WALLPAPER_ANIMATION_TYPE_ANIMTO)
        bundle.putString("type", SYSTEM_WALLPAPER_ANIMATION_SPRING_TYPE)
        bundle.putFloat("damping", param.dampingRatio)
        bundle.putFloat("response", response)
        sendWallpaperCommand(bundle)
    }

    private fun sendWallpaperCommand(bundle: Bundle) {
        // The zeros fill the x, y and z arguments; nothing is sent when the wallpaper manager is
        // null.
        mWallpaperManager?.sendWallpaperCommand(mWorkspace?.windowToken, ANIMATION_NAMESPACE, 0, 0, 0, bundle)
    }

}
