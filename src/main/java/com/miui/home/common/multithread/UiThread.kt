/*
 * Runs work on the main thread, either through one shared Handler tied to the main Looper or
 * through the current activity from ContextProvider.
 */
package com.miui.home.common.multithread

import android.app.Activity
import android.os.Handler
import android.os.Looper

import com.miui.home.common.ContextProvider

object UiThread {
    private val mHandler = Handler(Looper.getMainLooper())

    fun runOnUiThread(runnable: Runnable) {
        // On the main thread the runnable runs at once and finishes before this returns; on any
        // other thread it is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run()
        } else {
            post(runnable)
        }
    }

    fun post(runnable: Runnable) {
        mHandler.post(runnable)
    }

    fun postDelayed(runnable: Runnable, delayMillis: Long) {
        mHandler.postDelayed(runnable, delayMillis)
    }

    /**
     * With no activity the runnable is dropped without notice.
     */
    fun postIfHasActivity(runnable: Runnable) {
        if (ContextProvider.activity != null) {
            mHandler.post(runnable)
        }
    }

    /**
     * Removes only pending posts of this same Runnable made through this handler.
     */
    fun remove(runnable: Runnable) {
        mHandler.removeCallbacks(runnable)
    }

    /**
     * Returns true only when the activity accepted the runnable; a null runnable or a missing
     * activity gives false.
     */
    fun useLauncherToRunOnUiThread(runnable: Runnable?): Boolean {
        if (runnable != null) {
            val activity: Activity? = ContextProvider.activity
            if (activity != null) {
                activity.runOnUiThread(runnable)
                return true
            }
        }
        return false
    }
}
