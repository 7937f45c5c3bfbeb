/*
 * Gives an empty view grid sized by the inherited horizontal and vertical cell counts, for a
 * layout whose grid stays the same.
 */
package com.miui.home.launcher.compat

import android.content.ContentProviderOperation
import android.database.Cursor
import android.view.View
import com.miui.home.launcher.bean.LayoutTransformInfo

class LayoutTransformHelperGridNotChanged(hCells: Int, vCells: Int) : LayoutTransformHelper(hCells, vCells) {
    override fun transformToHVArray(): Array<Array<View?>> {
        // The outer index is the horizontal cell and the inner index is the vertical cell; for
        // example, counts of 4 and 6 give 4 arrays of 6 null slots.
        return Array(getMHCells()) { arrayOfNulls(getMVCells()) }
    }

    override fun transformToTransformInfo(views: Array<Array<View?>>) {
        TODO("Not yet implemented")
    }

    override fun transformToTransformInfo(c: Cursor): HashMap<Int, Array<Array<LayoutTransformInfo>>> {
        TODO("Not yet implemented")
    }

    override fun transformToContentValues(allScreensDstOccupied: HashMap<Int, Array<Array<LayoutTransformInfo>>>): ArrayList<ContentProviderOperation> {
        TODO("Not yet implemented")
    }

}
