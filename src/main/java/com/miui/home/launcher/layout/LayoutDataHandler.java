/*
 * Base for a chain of layout steps. `handleData` runs this step's `processData`, then passes the
 * same maps and grid sizes to the next handler. Each step therefore sees the changes earlier steps
 * made, and `TAG` is the subclass's simple name.
 */
package com.miui.home.launcher.layout;

import java.util.Map;

abstract class LayoutDataHandler {
    final String TAG = this.getClass().getSimpleName();
    private LayoutDataHandler nextHandler;

    void handleData(Map<LayoutScreenInfo, LayoutItemInfo[][]> dstInfoMap,
                    Map<LayoutScreenInfo, LayoutItemInfo[][]> srcInfoMap,
                    int destCellCountX, int destCellCountY, int srcCellCountX, int srcCellCountY) {
        processData(dstInfoMap, srcInfoMap, destCellCountX, destCellCountY, srcCellCountX, srcCellCountY);
        if (nextHandler != null) {
            nextHandler.handleData(dstInfoMap, srcInfoMap, destCellCountX, destCellCountY, srcCellCountX, srcCellCountY);
        }
    }

    abstract void processData(Map<LayoutScreenInfo, LayoutItemInfo[][]> dstInfoMap,
                              Map<LayoutScreenInfo, LayoutItemInfo[][]> srcInfoMap,
                              int destCellCountX, int destCellCountY, int srcCellCountX, int srcCellCountY);

    /**
     * Returns the handler it was given, so a chain can be linked as
     * a.setNextHandler(b).setNextHandler(c).
     */
    LayoutDataHandler setNextHandler(LayoutDataHandler handler) {
        this.nextHandler = handler;
        return handler;
    }
}
