/*
 * Background task for the no-reset startup path: checks the stored lock style version, then opens
 * the theme tab, both off the UI thread.
 */
package com.miui.home.main;

import android.os.AsyncTask;

class ApplyThemeTask extends AsyncTask<Void, Void, Void> {
    final LockScreenMainActivity activity;

    ApplyThemeTask(final LockScreenMainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(final Void... params) {
        this.activity.checkThemeVersion();
        this.activity.openThemeTab();
        return null;
    }
}
