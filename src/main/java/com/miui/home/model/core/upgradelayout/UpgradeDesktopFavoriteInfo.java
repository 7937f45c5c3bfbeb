/*
 * Favorite node for an app shortcut that changes no row values of its own. When the shortcut could
 * not be written, it queues its single cell as an empty position for nodes parsed later.
 */
package com.miui.home.model.core.upgradelayout;

import java.util.Queue;

public class UpgradeDesktopFavoriteInfo extends UpgradeFavoriteInfo {
    public UpgradeDesktopFavoriteInfo(int cellX, int cellY, long screenId, long containerId, String className, String packageName) {
        super(cellX, cellY, screenId, containerId, className, packageName);
    }

    @Override
    public void parse(UpgradeLayoutContext context) {
        super.parse(context);
    }

    @Override
    protected void updateValues(Queue<EmptyPosition> emptyPositionQueue, long containerId) {

    }

    @Override
    protected void updateEmptyPositionQueue(Queue<EmptyPosition> emptyPositionQueue, long[] screenIds, boolean isSuc) {
        if (!isSuc) {
            emptyPositionQueue.add(new EmptyPosition(mCellX, mCellY, screenIds[(int) mScreen]));
        }
    }
}
