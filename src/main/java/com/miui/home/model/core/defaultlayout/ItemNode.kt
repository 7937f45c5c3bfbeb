/*
 * Base for nodes that produce one favorites row. parse creates a new ContentValues and a
 * TypedArray for the current tag and fills the fields every item shares: profile serial,
 * container, screen, cellX and cellY. Subclasses call it first and then add their own columns. A
 * missing container defaults to the desktop value, screen is written only for desktop items, and
 * cellX is mirrored for right-to-left desktop layouts.
 */
package com.miui.home.model.core.defaultlayout

import android.content.ContentValues
import android.content.res.TypedArray
import android.os.Process
import com.miui.home.common.ContextProvider
import com.miui.home.common.R
import com.miui.home.common.device.DeviceConfigs
import com.miui.home.library.compat.UserManagerCompat
import com.miui.home.launcher.install.AutoInstallsLayout

open class ItemNode() : Node() {

    var mValues: ContentValues? = null
        private set

    override fun parse(context: DefaultContext) {
        mValues = ContentValues()
        mTypedArray = context.getCurrentTypedArray()
        // mCurrentToken must be non-null here, which holds once nextToken has returned a tag name.
        fillCommonContentValues(mTypedArray!!, mValues!!, context.mCurrentToken!!)
    }

    private fun fillCommonContentValues(array: TypedArray, values: ContentValues, token: String){
        val currentUserId = UserManagerCompat.getInstance(ContextProvider.appContext).getSerialNumberForUser(Process.myUserHandle())
        values.put("profileId", currentUserId)

        val container = getContainer(array)
        values.put("container", container)

        if(isInDesktopContainer(container)){
            // Items outside the desktop container get no screen column.
            values.put("screen", array.getString(R.styleable.Favorite_screen))
        }

        values.put("cellX", getCellX(array, container, token))
        values.put(
            "cellY",
            AutoInstallsLayout.convertToDistanceFromEnd(
                array.getString(R.styleable.Favorite_y),
                DeviceConfigs.getCellCountY()
            )
        )
    }
    private fun getContainer(array: TypedArray): String {
        val container = array.getString(R.styleable.Favorite_container)

        return if (container != null && container.isNotEmpty()
        ) {
            // A null or empty container becomes -100, the value isInDesktopContainer tests for.
            container
        } else "-100"
    }

    /**
     * Mirrors the x cell for RTL layouts of desktop items.
     */
    private fun getCellX(array: TypedArray, container: String, token: String?): String? {
        var cellX = array.getString(R.styleable.Favorite_x)
        if (cellX != null && cellX.isNotEmpty() && DeviceConfigs.isLayoutRtl() &&
            isInDesktopContainer(container) && isNeedAdaptToRtl(token)
        ) {
            // Example: with 4 columns, x 0 and spanX 2, cellX becomes 4 - 0 - 2 = 2, so the item's
            // right edge lands on the last column. x must be an integer string or parseInt throws.
            // spanX defaults to 1.
            val x = Integer.parseInt(cellX)
            val spanX = array.getInt(R.styleable.Favorite_spanX, 1)
            cellX =
                (DeviceConfigs.getCellCountX() - x - spanX).toString()
        }
        return cellX
    }

    private fun isInDesktopContainer(container: String?): Boolean {
        return "-100" == container
    }

    private fun isNeedAdaptToRtl(type: String?): Boolean {
        // Only these tag names are mirrored; other item types on the desktop keep x as written.
        return "favorite" == type ||
                "shortcut" == type ||
                "folder" == type ||
                "appwidget" == type ||
                "maml" == type ||
                "folder_2x2_4" == type ||
                "folder_2x2_9" == type
    }
}
