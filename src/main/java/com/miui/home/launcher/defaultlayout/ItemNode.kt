/*
 * Base for nodes that each produce one favorites row. Parse creates a fresh ContentValues, reads
 * the current tag's attributes and fills the fields every item shares. Subclasses then call
 * super.parse, add their own keys to mValues and queue it. The container defaults to the desktop
 * value, and both the screen field and right-to-left cellX mirroring apply only inside that
 * container.
 */
package com.miui.home.launcher.defaultlayout

import android.content.ContentValues
import android.content.res.TypedArray
import android.os.Process
import com.miui.home.launcher.Application
import com.miui.home.launcher.DeviceConfig
import com.miui.home.launcher.install.AutoInstallsLayout
import com.miui.home.library.compat.UserManagerCompat

open class ItemNode: Node() {
    public var mValues: ContentValues? = null
        private set

    override fun parse(context: DefaultContext) {
        mValues = ContentValues()
        setMTypedArray(context.getCurrentTypedArray())
        fillCommonContentValues(getMTypedArray()!!, mValues!!, context.mCurrentToken!!)
    }

    private fun fillCommonContentValues(typedArray: TypedArray, values: ContentValues, curTag: String) {
        values.put("profileId", UserManagerCompat.getInstance(Application.getInstance()).getSerialNumberForUser(Process.myUserHandle()))
        val container = getContainer(typedArray)
        values.put("container", container)
        if (isInDesktopContainer(container)) {
            val screen = typedArray.getString(17)
            values.put("screen", screen)
        }
        val cellX = getCellX(typedArray, container, curTag)
        values.put("cellX", cellX)
        val cellY = typedArray.getString(25)
        // cellY is stored after AutoInstallsLayout.convertToDistanceFromEnd converts it against
        // the device's row count.
        values.put("cellY", AutoInstallsLayout.convertToDistanceFromEnd(cellY, DeviceConfig.getCellCountY()))
    }

    private fun getContainer(typedArray: TypedArray): String {
        val container = typedArray.getString(4)
        // A null or empty container attribute falls back to -100, which isInDesktopContainer
        // treats as the desktop.
        return if (container == null || container.isEmpty()) {
            "-100"
        } else container
    }

    private fun getCellX(typedArray: TypedArray, container: String?, curTag: String): String? {
        var cellX = typedArray.getString(24)
        // Mirrors only for the listed tags: with 4 columns, cellX 1 and spanX 2 give 4 - 1 - 2 =
        // 1. A non-numeric cellX makes toInt throw NumberFormatException.
        if (!cellX.isNullOrEmpty() && DeviceConfig.isLayoutRtl() && isInDesktopContainer(container) && isNeedAdaptToRtl(curTag)) {
            val spanX = typedArray.getInt(18, 1)
            cellX = (DeviceConfig.getCellCountX() - cellX.toInt() - spanX).toString()
        }
        return cellX
    }

    private fun isInDesktopContainer(container: String?): Boolean {
        return "-100" == container
    }

    private fun isNeedAdaptToRtl(curTag: String): Boolean {
        return ("favorite" == curTag
                || "shortcut" == curTag
                || "folder" == curTag
                || "appwidget" == curTag
                || "maml" == curTag
                || "folder_2x2_4" == curTag
                || "folder_2x2_9" == curTag)
    }
}
