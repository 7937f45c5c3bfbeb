/*
 * Groups a dock layer, translation, scale, alpha and flags that are applied together when execute
 * runs.
 */
package com.miui.home.launcher.dock.v3.view

interface Transaction {
    var dockLayer : DockLayer
    var translationX : Float
    var translationY : Float
    var scale : Float
    var alpha : Float
    var animated : Boolean
    var cancelPendings : Boolean

    var skipSmooth : Boolean
    var tag : Any?
    var recordable : Boolean

    fun execute()
}
