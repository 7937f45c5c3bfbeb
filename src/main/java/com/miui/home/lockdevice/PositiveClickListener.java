package com.miui.home.lockdevice;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Closes the dialog activity when its dialog is cancelled.
 */
class PositiveClickListener implements DialogInterface.OnCancelListener {
    private final Activity mActivity;

    PositiveClickListener(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        mActivity.finish();
    }
}
