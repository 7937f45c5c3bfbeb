/*
 * Installs itself as the default uncaught exception handler, offers each crash to a callback
 * first, and otherwise chains to the handler that was installed before init.
 */
package com.miui.home.safemode

object JavaCrashHandler : Thread.UncaughtExceptionHandler {
    private var mDefaultHandler: Thread.UncaughtExceptionHandler? = null
    private var mCallback: ICrashHandler? = null

    fun init(callback: ICrashHandler) {
        mCallback = callback
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        // Hand over to the previous handler unless the callback consumed the crash
        if (mCallback?.onUncaughtException(t, e) != true)
            mDefaultHandler?.uncaughtException(t, e)
    }
}
