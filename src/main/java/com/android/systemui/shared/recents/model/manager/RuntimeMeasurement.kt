/*
 * Logs at debug level the milliseconds elapsed since this instance was built, labelled with the
 * caller's text.
 */
package com.android.systemui.shared.recents.model.manager

import android.util.Log

class RuntimeMeasurement {

    companion object {
        const val TAG = "RuntimeMeasurement"
    }

    private val tick = System.currentTimeMillis()

    fun measure(info: String) {
        Log.d(TAG, "$info: cost ${System.currentTimeMillis() - tick}ms")
    }
}
