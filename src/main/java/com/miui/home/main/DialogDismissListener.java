package com.miui.home.main;

import android.content.DialogInterface;

/**
 * Closes the start screen when its "platform not supported" dialog goes away.
 */
class DialogDismissListener implements DialogInterface.OnDismissListener {
    private final MainActivity mActivity;

    DialogDismissListener(MainActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        mActivity.finish();
    }
}
