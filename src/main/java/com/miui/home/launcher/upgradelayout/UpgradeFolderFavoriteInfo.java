/*
 * Places an app shortcut inside the folder whose id the context last recorded. While free
 * positions are queued, it goes on the first of them with container -100 instead.
 */
package com.miui.home.launcher.upgradelayout;

import java.util.Queue;

public class UpgradeFolderFavoriteInfo extends UpgradeFavoriteInfo {

    public UpgradeFolderFavoriteInfo(int cellX, int cellY, long screen, long containerId,
                                     String packageName, String className) {
        super(cellX, cellY, screen, containerId, packageName, className);

    }

    @Override
    public void parse(UpgradeLayoutContext context) {
        super.parse(context);


    }

    @Override
    protected void updateValues(Queue<EmptyPosition> emptyPositionQueue, long newFolderId) {
        mValues.put("container", newFolderId);
        mValues.put("screen", mScreen);

        // element() only peeks; the position leaves the queue in updateEmptyPositionQueue after
        // the shortcut is written.
        if (emptyPositionQueue.size() > 0) {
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
    protected void updateEmptyPositionQueue(Queue<EmptyPosition> queue, long[] screenIds, boolean createShortcut) {
        // A free position was taken, so it leaves the queue
        if (createShortcut && ((long) mValues.get("screen")) != mScreen) {
            queue.poll();
        }
    }
}
