/*
 * Declares drag-enter and drag-exit callbacks for animating folder containers.
 */
package com.miui.home.folder

interface IFolderContainerAnimationAble {
    fun onDragEnter()
    fun onDragExit()
}
