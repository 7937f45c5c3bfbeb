/*
 * Sends one download report in the background through NetworkUtils.sendDownloadRecord, with the
 * success flag given at construction. onRecordSent receives the Boolean result and ignores it, so
 * failures are neither counted nor retried.
 */
package com.miui.mihome.common.network;

import android.content.Context;
import android.os.AsyncTask;

final class DownloadRecordTask extends AsyncTask {
    final Context context;
    final boolean success;

    DownloadRecordTask(Context context, boolean success) {
        this.context = context;
        this.success = success;
    }

    @Override
    protected void onPreExecute() {
    }

    protected void onRecordSent(Boolean bool) {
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
        return Boolean.valueOf(NetworkUtils.sendDownloadRecord(this.context, this.success));
    }
}
