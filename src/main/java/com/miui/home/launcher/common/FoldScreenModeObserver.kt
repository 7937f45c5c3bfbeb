/*
 * Registers itself with FoldScreenModeObservable when built and latches a flag on any
 * notification, so callers can act once per mode change.
 */
package com.miui.home.launcher.common

import java.util.Observable
import java.util.Observer

/**
 * 屏幕模式变化监听类，默认未发生变化
 */
class FoldScreenModeObserver : Observer {
    private var mScreenModeUpdate = false

    init {
        FoldScreenModeObservable.addObserver(this)
    }

    override fun update(observable: Observable?, arg: Any?) {
        mScreenModeUpdate = true
    }

    /**
     * Returns true only if consumer ran; the flag clears after consumer returns, so a throwing
     * consumer leaves it set.
     */
    fun runWhenScreenModeChange(consumer: () -> Unit) =
        if (mScreenModeUpdate) {
            consumer()
            mScreenModeUpdate = false
            true
        } else false
}
