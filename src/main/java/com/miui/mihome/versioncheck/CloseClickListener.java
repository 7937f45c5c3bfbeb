/*
 * Closes the version-check screen when tapped; it is attached to the left button.
 */
package com.miui.mihome.versioncheck;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

    final GrayVersionCheckerActivity activity;

    CloseClickListener(GrayVersionCheckerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
