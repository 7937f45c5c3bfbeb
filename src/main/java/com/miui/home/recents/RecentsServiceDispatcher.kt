/*
 * Keeps the recents-view and task-menu flags in step with incoming RecentsListener callbacks, and
 * forwards each callback through a ListenerDispatcher holding the added listeners. Each callback
 * that changes a flag sets it before dispatching, so a listener reading isRecentViewShowing or
 * isRecentMenuShowing during dispatch sees the new state.
 */
package com.miui.home.recents

import com.miui.home.launcher.dock.v3.ListenerDispatcher

class RecentsServiceDispatcher : RecentsService, RecentsListener {
    override var isRecentViewShowing = false
    override var isRecentMenuShowing = false

    private val listeners = ListenerDispatcher<RecentsListener>()

    override fun addListener(listener: RecentsListener) {
        listeners.add(listener)
    }

    override fun removeListener(listener: RecentsListener) {
        listeners.remove(listener)
    }

    override fun onRecentViewShow() {
        isRecentViewShowing = true
        listeners.dispatch { onRecentViewShow() }
    }

    override fun onRecentViewHide() {
        isRecentViewShowing = false
        // Hiding recents also clears the menu flag, so it reads false afterward even if
        // onRecentTaskMenuDismiss never arrives.
        isRecentMenuShowing = false
        listeners.dispatch { onRecentViewHide() }
    }

    override fun onRecentViewAnimationComplete() {
        listeners.dispatch { onRecentViewAnimationComplete() }
    }

    override fun onRecentTaskMenuShow() {
        isRecentMenuShowing = true;
        listeners.dispatch { onRecentTaskMenuShow() }
    }

    override fun onRecentTaskMenuDismiss() {
        isRecentMenuShowing = false
        listeners.dispatch { onRecentTaskMenuDismiss() }
    }

    override fun onRecentClickAppDetail() {
        listeners.dispatch { onRecentClickAppDetail() }
    }
}
