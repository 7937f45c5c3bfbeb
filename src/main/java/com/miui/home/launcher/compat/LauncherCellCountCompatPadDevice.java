/*
 * Gives tablet grid sizes that depend only on orientation. In portrait the grid is 4 columns by 6
 * rows, and in any other orientation it is 6 columns by 4 rows. Defaults equal these minimums, and
 * no resources or theme values are consulted.
 */
package com.miui.home.launcher.compat;

import android.content.Context;
import android.content.res.Configuration;

public class LauncherCellCountCompatPadDevice extends LauncherCellCountCompat {
    @Override public int getCellCountXDef(Context context) {return getCellCountXMin(context);}
    public int getCellCountYDef(Context context) {return getCellCountYMin(context);}
    public int getCellCountXMin(Context context) {
        return (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? 4 : 6;
    }
    public int getCellCountYMin(Context context) {
        return (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? 6 : 4;
    }
}
