/*
 * Callbacks for folder editing beginning and ending and for a folder opening and closing.
 */
package com.miui.home.launcher.dock.v3.dependencies

interface FolderStatusListener {
    fun onBeginEditFolder()
    fun onFolderOpen()
    fun onFolderClose()
    fun onEndEditFolder()
}
