/*
 * Holds a checked flag plus one saved snapshot of it, so a caller can save, change and later
 * restore or drop the state.
 */
package com.miui.home.launcher.common;

import com.miui.home.data.Checkable;

public class CheckableDelegate implements Checkable {
    /**
     * -1 means nothing saved, 1 means saved as checked and 0 means saved as unchecked.
     */
    private int mSavedCheckStatus = -1;
    private boolean mIsChecked;

    @Override
    public boolean isChecked() {
        return mIsChecked;
    }

    @Override
    public void setIsChecked(boolean isChecked) {
        if (mIsChecked != isChecked) {
            this.mIsChecked = isChecked;
        }
    }

    public void invertChecked() {
        this.mIsChecked = !mIsChecked;
    }

    @Override
    public void saveCheckedStatus() {
        mSavedCheckStatus = mIsChecked ? 1 : 0;
    }

    @Override
    public void restoreCheckedStatus() {
        // Restoring without a prior save reads -1 and so yields unchecked; the snapshot is then
        // cleared.
        mIsChecked = (mSavedCheckStatus == 1);
        mSavedCheckStatus = -1;
    }

    @Override
    public void clearSavedCheckedStatus() {
        mSavedCheckStatus = -1;
    }
}
