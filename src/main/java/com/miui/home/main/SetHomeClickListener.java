package com.miui.home.main;

import android.view.View;

/**
 * Asks the system for the home app, so the user can pick the lock screen as the default.
 */
class SetHomeClickListener implements View.OnClickListener {
    private final LockHomeKeyActivity mActivity;

    SetHomeClickListener(LockHomeKeyActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        mActivity.startActivity(LockHomeKeyActivity.createHomeIntent());
    }
}
