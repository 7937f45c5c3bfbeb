/*
 * Abstract source of a grid's column limits and default column and row counts; dump prints those
 * four values one per line.
 */
package com.miui.home.launcher.compat;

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
