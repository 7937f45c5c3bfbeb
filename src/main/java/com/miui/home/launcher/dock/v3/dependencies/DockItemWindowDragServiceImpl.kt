/*
 * Relays dock item window drag events to registered listeners through a ListenerDispatcher and
 * keeps an isDragging flag in step with them. dispatchItemWindowDragStart sets the flag before the
 * listeners run, and dispatchItemWindowDragEnd clears it first, so the flag already holds its new
 * value during dispatch. Reset notifies listeners without touching the flag.
 */
package com.miui.home.launcher.dock.v3.dependencies

import com.miui.home.launcher.dock.v3.ListenerDispatcher

class DockItemWindowDragServiceImpl : DockItemWindowDragService {
    private var isDragging = false
    private val listeners: ListenerDispatcher<DockItemWindowDragListener> =
        ListenerDispatcher()

    override fun addItemWindowDragListener(l: DockItemWindowDragListener) {
        listeners.add(l)
    }

    override fun removeItemWindowDragListener(l: DockItemWindowDragListener) {
        listeners.remove(l)
    }

    /**
     * Public, so a caller can change the flag without notifying any listener.
     */
    fun setDragging(dragging: Boolean) {
        isDragging = dragging
    }

    fun dispatchItemWindowDragStart() {
        setDragging(true)
        listeners.dispatch {
            onItemWindowDragStart()
        }
    }

    fun dispatchItemWindowDragReset() {
        listeners.dispatch {
            onItemWindowDragReset()
        }
    }

    fun dispatchItemWindowDragEnd(newWindowOpened: Boolean) {
        setDragging(false)
        listeners.dispatch {
            onItemWindowDragEnd(newWindowOpened)
        }
    }
}
