/*
 * Dialog button listener that only finishes the download prompt activity; unlike the download
 * click listener, it registers nothing and starts no download.
 */
package com.miui.home.lockscreen;

import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener {
    final InformDownloadMiHomeActivity activity;

    FinishClickListener(InformDownloadMiHomeActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
