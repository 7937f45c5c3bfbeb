/*
 * Shows the checking view and reruns the shared CheckUpdateTask on a new background thread, which
 * repeats the request when the screen came from settings.
 */
package com.miui.mihome.versioncheck;

import android.view.View;

class RetryClickListener implements View.OnClickListener {

    final GrayVersionCheckerActivity activity;

    RetryClickListener(GrayVersionCheckerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showCheckingState();
        new Thread(null, activity.updateLogRunnable, "ShowUpdateLogThread").start();
    }

}
