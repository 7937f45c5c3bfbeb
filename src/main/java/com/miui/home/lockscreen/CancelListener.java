/*
 * Finishes the download prompt activity when its dialog is cancelled, so cancelling never starts a
 * download.
 */
package com.miui.home.lockscreen;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener {
    final InformDownloadMiHomeActivity activity;

    CancelListener(InformDownloadMiHomeActivity activity) {
        this.activity = activity;
    }

    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
