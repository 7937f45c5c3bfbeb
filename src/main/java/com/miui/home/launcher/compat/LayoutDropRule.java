package com.miui.home.launcher.compat;

import android.view.View;

/**
 * Decides where a dragged item may land in a cell grid indexed as occupied[x][y].
 */
public interface LayoutDropRule {
    /**
     * @param cellCountX count of x axis
     * @param cellCountY count of y axis
     * @param dragX x of the drag point
     * @param dragY y of the drag point
     * @param spanX item span of x axis
     * @param spanY item span of y axis
     * @param cellOccupied cells occupied
     * @param allowImplicitSqueeze whether single-cell items may be squeezed out
     * @return A vaccant slot near dragX, dragY
     */
    int[] findNearestLinearVacantArea(int cellCountX, int cellCountY,
            int dragX, int dragY,
            int spanX, int spanY, View[][] cellOccupied, boolean allowImplicitSqueeze);

    boolean isLegalXY(int x, int y, int spanX, int spanY);
}
