/*
 * Runs off the UI thread: it has the activity's UpdateChecker parse update info, fetching it from
 * the server when opened from settings, stores today's date as the last check date once something
 * was parsed, and then posts either the result view or the retry view back to the UI thread.
 */
package com.miui.mihome.versioncheck;

import com.miui.home.config.UpdatePreferences;
import com.miui.mihome.Logger;

class CheckUpdateTask implements Runnable {

    final GrayVersionCheckerActivity activity;

    CheckUpdateTask(GrayVersionCheckerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.updateChecker.updateFromResponse(activity.getApplicationContext(), activity.fromWhere, activity.updateLog);
        // parsed becomes true for any non-empty response, even one with a non-zero code or
        // malformed JSON.
        if (activity.updateChecker.getUpdateInfo().parsed) {
            UpdatePreferences.setLastCheckDate(activity.getApplicationContext(), GrayVersionCheckerService.formatDate("yyyy-MM-dd"));
            activity.runOnUiThread(new ShowUpdateRunnable(this));
        } else {
            Logger.warn("Version check failure !");
            activity.runOnUiThread(new ShowErrorRunnable(this));
        }
    }

}
