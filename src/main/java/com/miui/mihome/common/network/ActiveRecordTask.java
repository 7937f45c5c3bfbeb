/*
 * Runs one active-usage report off the main thread. doInBackground calls
 * NetworkUtils.sendActiveRecord, and onPostExecute passes the Boolean result to onRecordSent,
 * which updates shared state.
 */
package com.miui.mihome.common.network;

import android.content.Context;
import android.os.AsyncTask;

import com.miui.home.util.PreferenceStore;

final class ActiveRecordTask extends AsyncTask {
    final Context context;

    ActiveRecordTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
    }

    /**
     * Runs on the UI thread. Success stores the active time that scheduleActiveRecord checks and
     * resets the shared retry counter; failure increments the counter for the next report.
     */
    protected void onRecordSent(Boolean bool) {
        if (bool.booleanValue()) {
            PreferenceStore.saveActiveTime(this.context);
            NetworkUtils.retryCount = 0;
            return;
        }
        NetworkUtils.retryCount++;
    }

    @Override
    protected void onPostExecute(Object result) {
        onRecordSent((Boolean) result);
    }

    @Override
    protected Object doInBackground(Object[] objArr) {
        return sendRecord((Void[]) objArr);
    }

    protected Boolean sendRecord(Void... voidArr) {
        return Boolean.valueOf(NetworkUtils.sendActiveRecord(this.context));
    }
}
