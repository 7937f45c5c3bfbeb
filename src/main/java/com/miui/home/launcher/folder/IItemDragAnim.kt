/*
 * Callbacks for hiding and restoring a preview item during drags.
 */
package com.miui.home.launcher.folder

interface IItemDragAnim {
    fun performPreViewItemHiddenAnim()
    fun performPreViewItemShowAnim()
}
