/*
 * Starts downloading the offered package with the application context, so the download listener
 * outlives this screen, and then closes the screen.
 */
package com.miui.mihome.versioncheck;

import android.view.View;

class UpdateClickListener implements View.OnClickListener {

    final GrayVersionCheckerActivity activity;

    UpdateClickListener(GrayVersionCheckerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.updateChecker.startDownload(activity.getApplicationContext());
        activity.finish();
    }

}
