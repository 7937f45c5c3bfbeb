/*
 * Ends the chain with no strategy while the launcher is in the all-apps state; otherwise,
 * including when there is no launcher, it hands off to the next interceptor.
 */
package com.miui.home.launcher.sosc.interceptor

import android.util.Log

import com.miui.home.launcher.Application
import com.miui.home.launcher.LauncherState
import com.miui.home.launcher.sosc.anim.AnimationStrategy

class AllAppsScreenAnimInterceptor: Interceptor {
    private val TAG = "AllAppsScreenAnimInterceptor main1"
    override fun intercept(chain: Interceptor.Chain): AnimationStrategy? {
        if (Application.getLauncher() != null && Application.getLauncher()!!.isInState(LauncherState.ALL_APPS)) {
            Log.d(TAG,"AllAppsScreenAnimInterceptor intercepted")
            return null
        }
        return chain.proceed()
    }

}
