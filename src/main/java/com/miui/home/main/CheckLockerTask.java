/*
 * Task whose background step does nothing, so its only effect is that onPostExecute, on the UI
 * thread, counts one startup task down in the main activity.
 */
package com.miui.home.main;

import android.os.AsyncTask;

class CheckLockerTask extends AsyncTask<Void, Void, Void> {
    final LockScreenMainActivity activity;

    CheckLockerTask(final LockScreenMainActivity activity) {
        this.activity = activity;
    }

    protected void finishTask(final Void result) {
        this.activity.onTaskFinished();
    }

    @Override
    protected Void doInBackground(final Void... params) {
        return null;
    }

    @Override
    protected void onPostExecute(final Void result) {
        finishTask(result);
    }
}
