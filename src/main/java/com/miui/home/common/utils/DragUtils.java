/*
 * Dragging is disabled while screen cells are locked or while the state center reports a split.
 */
package com.miui.home.common.utils;

import com.miui.home.isolate.Utils.LauncherUtilities;
import com.miui.home.state.api.IStateCenter;

public class DragUtils {

    public static boolean isDragDisable() {
        return LauncherUtilities.isScreenCellsLocked()
                || IStateCenter.Companion.getInstance().getSoscEvent().isSoscSplit();
    }
}
