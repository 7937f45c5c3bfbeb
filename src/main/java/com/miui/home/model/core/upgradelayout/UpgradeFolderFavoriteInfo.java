/*
 * Favorite node for an app that goes into the folder created earlier in the same pass, using
 * context.newFolderId as its container. When a freed cell is waiting in the shared queue, the app
 * is placed on that cell under container -100 instead. The queue head is only peeked with
 * element() here and removed later with poll(), so one freed cell can be offered to several items
 * in turn.
 */
package com.miui.home.model.core.upgradelayout;

import java.util.Queue;

public class UpgradeFolderFavoriteInfo extends UpgradeFavoriteInfo {
    private boolean mUsedEmptyPosition;

    public UpgradeFolderFavoriteInfo(int cellX, int cellY, long screenId, long containerId, String className, String packageName) {
        super(cellX, cellY, screenId, containerId, className, packageName);
    }

    @Override
    public void parse(UpgradeLayoutContext context) {
        super.parse(context);
    }


    @Override
    protected void updateValues(Queue<EmptyPosition> emptyPositionQueue, long containerId) {
        mValues.put("container", containerId);
        mValues.put("screen", mScreen);
        mUsedEmptyPosition = emptyPositionQueue.size() > 0;
        if (mUsedEmptyPosition) {
            fillEmptyPosition(emptyPositionQueue.element());
        }
    }

    private void fillEmptyPosition(EmptyPosition emptyPosition) {
        mValues.put("cellX", emptyPosition.mCellX);
        mValues.put("cellY", emptyPosition.mCellY);
        mValues.put("screen", emptyPosition.mScreen);
        mValues.put("container", -100);
    }

    @Override
    protected void updateEmptyPositionQueue(Queue<EmptyPosition> emptyPositionQueue, long[] screenIds, boolean isSuc) {
        // A cell is consumed only if a queued cell was used, so only if the item really moved
        // there.
        if (isSuc && mUsedEmptyPosition) {
            emptyPositionQueue.poll();
        }
    }
}
