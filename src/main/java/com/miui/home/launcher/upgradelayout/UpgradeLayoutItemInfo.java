/*
 * Common base for upgrade layout nodes. It holds a node's grid position, span, screen index,
 * container and names. On parse it mirrors the column for right-to-left layouts and fills a new
 * ContentValues with the columns shared by every item type. Subclasses call super.parse first,
 * then add their own columns to mValues and insert the row.
 */
package com.miui.home.launcher.upgradelayout;

import android.content.ContentValues;

import com.miui.home.launcher.Application;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.library.compat.UserManagerCompat;

public class UpgradeLayoutItemInfo implements UpgradeLayoutNode {

    public boolean mIsRetained = false;

    public int mCellX;
    public int mCellY;
    public int mSpanX;
    public int mSpanY;
    public long mScreen;
    public long mContainer;
    public String mTitle;
    public String mClassName;
    public String mPackageName;
    public int mItemFlags;
    /**
     * Created anew by each parse and null before the first one, so subclasses may only fill it
     * after calling super.parse.
     */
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
        // Must run before fillCommonContentValues so that the stored cellX is the mirrored column.
        updateCellX();
        fillCommonContentValues(context.mScreenIds);
    }

    private void fillCommonContentValues(long[] screenIds) {
        final long profileId = UserManagerCompat.getInstance(Application.getInstance()).getSerialNumberForUser(android.os.Process.myUserHandle());
        mValues.put("profileId", profileId);
        mValues.put("cellX", mCellX);
        mValues.put("cellY", mCellY);
        mValues.put("container", mContainer);

        // Screen index is mapped to the real screen id only for desktop items
        if (mContainer == -100L && mScreen >= 0) {
            // mScreen must be a valid index into screenIds, or the array access throws.
            mValues.put("screen", screenIds[(int) mScreen]);
        }
    }

    protected void updateCellX() {
        if (!DeviceConfig.isLayoutRtl()) {
            return;
        }
        // Mirrors about the grid width: with 4 columns, cellX 0 and span 2 this gives 4 - 0 - 2 =
        // 2. It rewrites mCellX itself, so a second parse flips the column back.
        mCellX = DeviceConfig.getCellCountX() - mCellX - mSpanX;
    }
}
