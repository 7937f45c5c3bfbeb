/*
 * Base of a chain of layout steps: handleData runs this step's processData and then passes the
 * same dst and src maps, unchanged, to the next step.
 */
package com.miui.home.model.core.layout;

import com.miui.home.model.api.layout.LayoutScreenInfo;

import java.util.Map;

abstract class LayoutDataHandler {
    /**
     * Subclass simple name, used as the log tag.
     */
    final String TAG = getClass().getSimpleName();
    private LayoutDataHandler nextHandler;

    void handleData(Map<LayoutScreenInfo, LayoutItemInfo[][]> dst, Map<LayoutScreenInfo, LayoutItemInfo[][]> src,
                    int spanX, int spanY, int countX, int countY) {

        processData(dst, src, spanX, spanY, countX, countY);

        LayoutDataHandler handler = this.nextHandler;
        if (handler != null) {
            handler.handleData(dst, src, spanX, spanY, countX, countY);
        }
    }

    /**
     * Returns the argument rather than this, so calls chain to build a, then b, then c.
     */
    LayoutDataHandler setNextHandler(LayoutDataHandler handler) {
        this.nextHandler = handler;
        return handler;
    }

    abstract void processData(Map<LayoutScreenInfo, LayoutItemInfo[][]> dst, Map<LayoutScreenInfo, LayoutItemInfo[][]> src,
                              int spanX, int spanY, int countX, int countY);
}
