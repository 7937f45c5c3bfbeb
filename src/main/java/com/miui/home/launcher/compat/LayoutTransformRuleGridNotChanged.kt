/*
 * Supplies a layout transform rule for a grid whose size does not change.
 */
package com.miui.home.launcher.compat

import android.content.ContentProviderOperation
import android.database.Cursor

class LayoutTransformRuleGridNotChanged(mHCells: Int, mVCells: Int) : LayoutTransformRule(mHCells, mVCells) {
    override fun transformToDstLayout(): LayoutTransformRule {
        // Returns itself, so the destination layout keeps this rule's cell counts.
        return this
    }

    override fun transformAllScreens(
        helper: LayoutTransformHelper,
        c: Cursor
    ): ArrayList<ContentProviderOperation> {
        TODO("Not yet implemented")
    }

}
