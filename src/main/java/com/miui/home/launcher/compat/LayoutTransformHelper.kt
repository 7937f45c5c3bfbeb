/*
 * Defines how a launcher grid is converted between views, cursor rows, per-screen occupancy grids
 * and provider update operations. Subclasses get the horizontal and vertical cell counts at
 * construction. They receive the source and destination occupancy arrays through init, which must
 * run before any method that touches them, since both fields are lateinit.
 */
package com.miui.home.launcher.compat

import android.content.ContentProviderOperation
import android.database.Cursor
import android.view.View

import com.miui.home.launcher.bean.LayoutTransformInfo

abstract class LayoutTransformHelper internal constructor(
    protected val mHCells: Int,
    protected val mVCells: Int
) {

    /**
     * Assigned by reference in init, so writes here show up in the caller's arrays.
     */
    protected lateinit var mSrcOccupied: Array<Array<LayoutTransformInfo>>
    protected lateinit var mDstOccupied: Array<Array<LayoutTransformInfo>>

    fun init(srcOccupied: Array<Array<LayoutTransformInfo>>, dstOccupied: Array<Array<LayoutTransformInfo>>) {
        mSrcOccupied = srcOccupied
        mDstOccupied = dstOccupied
    }

    /**
     * 将视图转换成转换的信息
     */
    abstract fun transformToTransformInfo(views: Array<Array<View?>>)

    /**
     * 将转换信息转换成视图（源/目标）
     */
    abstract fun transformToHVArray(): Array<Array<View?>>

    /**
     * 将数据库中的信息转换成转换信息
     */
    abstract fun transformToTransformInfo(c: Cursor): HashMap<Int, Array<Array<LayoutTransformInfo>>>

    /**
     * 将转换信息转换成数据库操作命令
     */
    abstract fun transformToContentValues(allScreensDstOccupied: HashMap<Int, Array<Array<LayoutTransformInfo>>>)
            : ArrayList<ContentProviderOperation>

}
