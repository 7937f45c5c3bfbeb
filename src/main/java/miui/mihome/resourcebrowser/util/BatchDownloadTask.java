/*
 * Snapshots the handler's selection on the UI thread, starts each downloadable resource that is
 * not already pending on a background thread, and leaves edit mode back on the UI thread once the
 * loop ends.
 */
package miui.mihome.resourcebrowser.util;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import miui.mihome.resourcebrowser.model.Resource;

/**
 * Starts the download of every selected resource that can be downloaded, then leaves edit mode.
 */
class BatchDownloadTask extends AsyncTask<Void, Void, Void> {
    final BatchOperationHandler owner;
    private final List<Resource> mResources = new ArrayList<>();

    BatchDownloadTask(BatchOperationHandler handler) {
        owner = handler;
    }

    @Override
    protected void onPreExecute() {
        // Copied before the background step so later changes to the selection do not affect the
        // loop; each selected object must be a Resource or the cast throws.
        for (Object o : owner.selected) {
            mResources.add((Resource) o);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        for (Resource resource : mResources) {
            if (owner.isDownloadable(resource) && !owner.isDownloadPending(resource)) {
                owner.startDownload(resource);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        owner.exitEditMode();
    }
}
