/*
 * Sets up the built-in theme files in the background, then on the UI thread reports completion so
 * the main activity opens the theme tab once both startup tasks finish.
 */
package com.miui.home.main;

import android.os.AsyncTask;

class InitThemeFilesTask extends AsyncTask<Void, Void, Void> {
    final LockScreenMainActivity activity;

    InitThemeFilesTask(final LockScreenMainActivity activity) {
        this.activity = activity;
    }

    protected void finishTask(final Void result) {
        this.activity.onTaskFinished();
    }

    @Override
    protected Void doInBackground(final Void... params) {
        this.activity.initBuiltInThemeFiles2();
        return null;
    }

    @Override
    protected void onPostExecute(final Void result) {
        finishTask(result);
    }
}
