/*
 * Lets clients observe global gestures and ask whether one is underway.
 */
package com.miui.home.launcher.dock.v3.dependencies

interface GlobalGestureDispatcher {

    val isRecognizing: Boolean

    fun addGestureListener(listener: GlobalGestureListener)

    fun removeGestureListener(listener: GlobalGestureListener)

}
