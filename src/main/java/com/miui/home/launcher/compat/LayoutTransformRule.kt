/*
 * Coordinates a transform on top of a helper. init allocates the empty source grid as
 * [mVCells][mHCells] and the destination grid as [mHCells][mVCells], then hands both arrays to the
 * helper so its writes land in this rule's fields. init must come first because the fields are
 * lateinit, and the chaining methods return this.
 */
package com.miui.home.launcher.compat

import android.content.ContentProviderOperation
import android.database.Cursor
import android.view.View

import com.miui.home.launcher.bean.LayoutTransformInfo

abstract class LayoutTransformRule internal constructor(protected val mHCells: Int, protected val mVCells: Int) {

    protected lateinit var mLayoutTransformHelper: LayoutTransformHelper

    protected lateinit var mSrcOccupied: Array<Array<LayoutTransformInfo>>
    protected lateinit var mDstOccupied: Array<Array<LayoutTransformInfo>>

    fun init(layoutTransformHelper: LayoutTransformHelper): LayoutTransformRule {
        mSrcOccupied = getSpaceOccupied(mVCells, mHCells)
        mDstOccupied = getSpaceOccupied(mHCells, mVCells)
        mLayoutTransformHelper = layoutTransformHelper
        mLayoutTransformHelper.init(mSrcOccupied, mDstOccupied)
        return this
    }

    /**
     * 将视图转换为转换信息
     */
    fun transformToTransformInfo(views: Array<Array<View?>>): LayoutTransformRule {
        mLayoutTransformHelper.transformToTransformInfo(views)
        return this
    }

    fun transformToHVArray() = mLayoutTransformHelper.transformToHVArray()

    /**
     * The first argument sets the outer array size; every cell starts as the shared SPACE_INFO
     * instance.
     */
    protected fun getSpaceOccupied(x: Int, y: Int): Array<Array<LayoutTransformInfo>> {
        return Array(x) { Array(y) { LayoutTransformInfo.SPACE_INFO } }
    }

    /**
     * 转换所有数据
     */
    abstract fun transformAllScreens(helper: LayoutTransformHelper, cursor: Cursor)
            : ArrayList<ContentProviderOperation>

    /**
     * 转到目标layout所有数据
     */
    abstract fun transformToDstLayout(): LayoutTransformRule

}
