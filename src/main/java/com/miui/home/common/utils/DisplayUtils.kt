/*
 * Converts the default display's refresh rate, read anew on each access, to nanoseconds per frame:
 * 60 Hz gives 16666667.
 */
package com.miui.home.common.utils

import android.view.WindowManager
import com.miui.home.common.ContextProvider
import kotlin.math.roundToLong

class DisplayUtils {

    companion object {
        val timeNsPerFrame get() = (1000_000_000 / refreshRate).roundToLong()

        private val refreshRate: Float get() = ContextProvider.appContext.getSystemService(WindowManager::class.java)!!.defaultDisplay.refreshRate
    }
}
