/*
 * Stores the offered toVersion as the ignored version, so the service stops notifying until a
 * higher version appears, then closes the screen.
 */
package com.miui.mihome.versioncheck;

import android.view.View;

class IgnoreClickListener implements View.OnClickListener {

    final GrayVersionCheckerActivity activity;

    IgnoreClickListener(GrayVersionCheckerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.updateChecker.ignoreUpdate(activity.getApplicationContext());
        activity.finish();
    }

}
