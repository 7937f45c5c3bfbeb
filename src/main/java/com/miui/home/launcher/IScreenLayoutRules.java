/*
 * Declares per-screen layout queries: an x position for a column, snapping an x, the screen index,
 * and an x for edit-mode layout.
 */
package com.miui.home.launcher;

public interface IScreenLayoutRules {
    int getLayoutX(int col);

    int getScreenSnapX(int x);

    int getScreenIndex();

    int calculateEditLayoutX(int cellWidth, int width, int widthMode);
}
