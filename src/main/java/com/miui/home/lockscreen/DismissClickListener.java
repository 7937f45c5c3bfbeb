/*
 * Finishes the activity given at construction when any dialog button is clicked; the button index
 * is ignored, so every button dismisses.
 */
package com.miui.home.lockscreen;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final InformDownloadMiHomeActivity mActivity;

    DismissClickListener(InformDownloadMiHomeActivity activity) {
        this.mActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.mActivity.finish();
    }
}
