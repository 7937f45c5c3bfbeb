/*
 * Applies a requested screen orientation to the activity after a delay, so that only the latest
 * pending request runs, and restores the orientation captured at construction on release.
 */
package com.miui.home.launcher.dock.v3.state

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.miui.home.common.multithread.UiThreadHelper

class LauncherOrientationController(
        private val launcher: Activity
) {
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Read once when the controller is built; release() restores it.
     */
    private val origOrientation = launcher.requestedOrientation
    fun setScreenOrientation(orientation: Int, delay: Long) {
        // Drops any earlier pending request, so a new call replaces the one still waiting.
        handler.removeCallbacksAndMessages(null)
        Log.d(TAG, "requestedOrientation $orientation post delay=$delay")
        handler.postDelayed({
            // Once the delay passes, the work moves to UiThreadHelper's handler, so clear() can no
            // longer cancel it.
            UiThreadHelper.getHandler().post {
                try {
                    if (launcher.requestedOrientation != orientation) {
                        launcher.requestedOrientation = orientation
                        Log.d(TAG, "requestedOrientation $orientation after $delay")
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "requestedOrientation exception $orientation", e)
                }
            }
        }, delay)
    }

    fun clear() {
        handler.removeCallbacksAndMessages(null)
    }

    fun release() {
        handler.removeCallbacksAndMessages(null)
        launcher.requestedOrientation = origOrientation
    }

    companion object {
        private const val TAG = "LauncherOrientationController"
    }
}
