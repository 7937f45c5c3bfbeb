/*
 * Declares a step that turns per-screen grids of workspace items into per-screen grids of views,
 * given span and count dimensions.
 */
package com.miui.home.model.api.layout;

import android.view.View;

import java.util.LinkedHashMap;

public interface ILayoutDataProcessor
{
    LinkedHashMap<LayoutScreenInfo, View[][]> processWorkspaceData(LinkedHashMap<LayoutScreenInfo, Object[][]> entries, int spanX, int spanY,
                                                                  int countX, int countY);
}
