/*
 * Base node for one layout item. It holds the cell, span, screen, container, names and flags, and
 * parse turns them into a fresh ContentValues row that subclasses extend and insert.
 */
package com.miui.home.model.core.upgradelayout;

import android.content.ContentValues;

import com.miui.home.common.ContextProvider;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.library.compat.UserManagerCompat;

public class UpgradeLayoutItemInfo implements UpgradeLayoutNode {
    public int mCellX;
    public int mCellY;
    public int mSpanX;
    public int mSpanY;
    public long mScreen;
    public long mContainer;
    public String mTitle;
    public String mPackageName;
    public String mClassName;
    public boolean mIsRetained = false;
    public int mItemFlags;
    protected ContentValues mValues;

    public UpgradeLayoutItemInfo(int cellX, int cellY, int spanX, int spanY, long screen, long container,
                                 String title, String className, String packageName, int itemFlags) {
        mCellX = cellX;
        mCellY = cellY;
        mSpanX = spanX;
        mSpanY = spanY;
        mScreen = screen;
        mContainer = container;
        mTitle = title;
        mClassName = className;
        mPackageName = packageName;
        mItemFlags = itemFlags;
    }

    @Override
    public void parse(UpgradeLayoutContext context) {
        mValues = new ContentValues();

        // Mirroring runs before the values are filled, so the stored cellX is already mirrored;
        // mCellX is overwritten in place, so parsing the same node twice under RTL flips it back.
        updateCellX();
        fillCommonContentValues(context.mScreenIds);
    }

    private void fillCommonContentValues(long[] screenIds) {
        UserManagerCompat manager = UserManagerCompat.getInstance(ContextProvider.INSTANCE.getAppContext());
        mValues.put("profileId", Long.valueOf(manager.getSerialNumberForUser(android.os.Process.myUserHandle())));
        mValues.put("cellX", mCellX);
        mValues.put("cellY", mCellY);
        mValues.put("container", mContainer);

        // A screen column is written only for container -100 with a screen index of 0 or more, and
        // that index must fall inside context.mScreenIds.
        if (mContainer == -100L
                && mScreen >= 0) {
            mValues.put("screen", screenIds[(int) mScreen]);
        }
    }

    protected void updateCellX() {
        if (!DeviceConfigs.isLayoutRtl()) {
            return;
        }
        int cellCountX = DeviceConfigs.getCellCountX();
        // With 4 columns, cellX 2 and spanX 2 give 4 - 2 - 2 = 0.
        mCellX = cellCountX - mCellX - mSpanX;
    }
}
