/*
 * Supplies grid size limits. When loadResCellConfig is set, each minimum, maximum and default
 * count comes from the parent class. Otherwise the X count is fixed at 4 and the Y count at 7.
 */
package com.miui.home.launcher.compat

import android.content.Context

class LauncherCellCountCompatNoWordFold : LauncherCellCountCompatNoWord() {

    override fun getCellCountXMin(context: Context) =
        if (loadResCellConfig) super.getCellCountXMin(context) else 4

    override fun getCellCountYMin(context: Context) =
        if (loadResCellConfig) super.getCellCountYMin(context) else 7

    override fun getCellCountXMax(context: Context) =
        if (loadResCellConfig) super.getCellCountXMax(context) else 4

    override fun getCellCountYMax(context: Context) =
        if (loadResCellConfig) super.getCellCountYMax(context) else 7

    override fun getCellCountXDef(context: Context) =
        if (loadResCellConfig) super.getCellCountXDef(context) else 4

    override fun getCellCountYDef(context: Context) =
        if (loadResCellConfig) super.getCellCountYDef(context) else 7
}
