/*
 * Background download of one thumbnail for a ThumbnailDownloadQueue, run only when the local file
 * is missing. On completion the task refreshes the queue owner's list and updates the queue's
 * shared bookkeeping: running entries, recent download times and the running count. It then asks
 * the queue to start the next download.
 */
package miui.mihome.resourcebrowser.browse;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;

import miui.mihome.resourcebrowser.controller.online.FileDownloader;
import miui.mihome.resourcebrowser.model.PathEntry;
import miui.mihome.resourcebrowser.util.DebugConfig;

class ThumbnailDownloadTask extends AsyncTask {
    final ThumbnailDownloadQueue owner;
    final PathEntry pathEntry;

    ThumbnailDownloadTask(ThumbnailDownloadQueue controller, PathEntry pathEntry) {
        this.owner = controller;
        this.pathEntry = pathEntry;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Bridges the raw AsyncTask signature to the Void overload below.
        return doInBackground((Void[]) params);
    }

    protected Void doInBackground(Void... params) {
        // An existing local file counts as done and nothing is fetched.
        if (!new File(this.pathEntry.getLocalPath()).exists()) {
            new FileDownloader(this.pathEntry.getOnlinePath()).download(this.pathEntry);
        }
        return null;
    }

    protected void onThumbnailReady(Void x) {
        this.owner.owner.notifyDataSetChanged();
        this.owner.runningEntries.remove(this.pathEntry);
        // Once the map holds more than 50 entries it is emptied before the new put, so it never
        // holds more than 51.
        if (this.owner.lastDownloadTimes.size() > 50) {
            this.owner.lastDownloadTimes.clear();
        }
        this.owner.lastDownloadTimes.put(this.pathEntry, Long.valueOf(System.currentTimeMillis()));
        ThumbnailDownloadQueue thumbnailDownloadQueue = this.owner;
        // The count drops before startNextDownload, so the queue's figure already excludes this
        // task.
        thumbnailDownloadQueue.runningCount--;
        if (DebugConfig.DEBUG) {
            Log.d("Theme", "Finish one thumbnail downloading task: RemainTaskNumber=" + this.owner.pendingQueue.size() + " ExecutingThreadNumber=" + this.owner.runningCount);
        }
        this.owner.startNextDownload();
    }

    @Override
    protected void onCancelled() {
        // Cancelling this task throws from onCancelled, so callers must let it run to the end.
        throw new RuntimeException("Thumbnail downloading task can not be cancelled!");
    }

    @Override
    protected void onPostExecute(Object result) {
        onThumbnailReady((Void) result);
    }
}
