/*
 * An abstract Runnable that stores an item and where to place it: screen, container and cell x/y,
 * plus an add-later flag and a callback. Subclasses supply run(), and only the item is exposed
 * through a getter.
 */
package com.miui.home.launcher;

import com.miui.home.model.api.ItemInfo;

public abstract class WaitForAddScreenReadyTask implements Runnable {

    private ItemInfo mItemInfo;
    private long mContainer;
    private long mScreenId;
    private int mCellX;
    private int mCellY;
    private boolean mAddLaterIfInvalid;
    private Runnable mCallback;


    /**
     * The screen id comes before the container in the argument order, the reverse of the field
     * order, so callers must pass them in this order.
     */
    public WaitForAddScreenReadyTask(ItemInfo itemInfo, long screenId, long container, int cellX, int cellY,
                                     boolean addLaterIfInvalid, Runnable callback) {
        mItemInfo = itemInfo;
        mContainer = container;
        mScreenId = screenId;
        mCellX = cellX;
        mCellY = cellY;
        mAddLaterIfInvalid = addLaterIfInvalid;
        mCallback = callback;
    }

    public ItemInfo getItemInfo() {
        return mItemInfo;
    }
}
