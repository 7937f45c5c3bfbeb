package com.miui.home.main;

import android.view.View;

/**
 * Opens the list of home apps that the lock screen can hand the home key to.
 */
class SelectDefaultClickListener implements View.OnClickListener {
    private final LockHomeKeyActivity mActivity;

    SelectDefaultClickListener(LockHomeKeyActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        mActivity.homeSpinner.performClick();
    }
}
