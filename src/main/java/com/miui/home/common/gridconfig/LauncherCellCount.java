/*
 * Abstract supplier of the maximum, minimum and default column counts and the default row count;
 * dump writes all four as name=value lines.
 */
package com.miui.home.common.gridconfig;

import java.io.PrintWriter;

public abstract class LauncherCellCount {

    public abstract int getCellCountXMax();

    public abstract int getCellCountXMin();

    public abstract int getCellCountXDef();

    public abstract int getCellCountYDef();

    public void dump(PrintWriter writer) {
        writer.println("cellCountMaxX=" + getCellCountXMax());
        writer.println("cellCountMinX=" + getCellCountXMin());
        writer.println("cellCountDefX=" + getCellCountXDef());
        writer.println("cellCountDefY=" + getCellCountYDef());
    }
}
