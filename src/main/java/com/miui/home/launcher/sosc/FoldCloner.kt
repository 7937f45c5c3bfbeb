/*
 * Rebuilds a folder icon from the source's FolderInfo tag. It falls back to BitmapCloner when
 * there is no launcher or the tag is not a FolderInfo.
 */
package com.miui.home.launcher.sosc

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.miui.home.launcher.Application
import com.miui.home.launcher.FolderIcon
import com.miui.home.folder.FolderInfo
import com.miui.home.launcher.sosc.mock.MockObjectUtils

class FoldCloner(
    private val view: View,
    private val context: Context,
    private val source: ViewGroup
) : DefaultCloner(view, context, source) {
    private val TAG = "FoldCloner"
    override fun cloneView(): View {
        // Both are required because fromXml takes the launcher and the cast below needs a
        // FolderInfo tag.
        if (Application.getLauncher() == null || view.tag !is FolderInfo) {
            return BitmapCloner(view, context, source).cloneView()
        }

        return if (!TimeIt.isDebug) {
            Log.d("ShortCutCloner", "cloneView: ")
            // The tag goes through MockObjectUtils.mockObject and the result is cast. A result
            // that is not a FolderInfo throws ClassCastException here rather than falling back.
            val folderInfo = MockObjectUtils.mockObject(view.tag) as FolderInfo

            // The icon is built with source as parent, and its tag is set to the same FolderInfo
            // it was built from.
            FolderIcon.fromXml(Application.getLauncher(), source, folderInfo).apply {
                tag = folderInfo
            }
        } else {

            val startTime = System.currentTimeMillis()
            Log.d("ShortCutCloner", "cloneView: ")
            val folderInfo = MockObjectUtils.mockObject(view.tag) as FolderInfo

            val v = FolderIcon.fromXml(Application.getLauncher(), source, folderInfo).apply {
                tag = folderInfo
            }
            val endTime = System.currentTimeMillis()
            Log.d(
                "logExecutionTime",
                "generateFolderInfo - Execution time: ${endTime - startTime} ms"
            )
            v
        }
    }

    /**
     * Returns true, where DefaultCloner, BitmapCloner and ImageCloner return false.
     */
    override fun onInterceptClone(): Boolean {
        return true
    }
}
