/*
 * Reads the local resource list off the UI thread through the owner's controller. On the UI thread
 * it passes a non-null result to the owner's processLoadedResources.
 */
package miui.mihome.resourcebrowser.browse;

import android.os.AsyncTask;

import java.util.List;

class LoadLocalResourcesTask extends AsyncTask {
    final OnlineResourceController owner;

    LoadLocalResourcesTask(OnlineResourceController onlineresourcecontroller) {
        super();
        owner = onlineresourcecontroller;
    }

    protected List loadLocalResources(Void params[]) {
        List list = owner.controller.getLocalDataManager().getResources();
        return list;
    }

    protected void deliverResult(List localResources) {
        // A null result is dropped silently, so the owner gets no callback at all in that case.
        if (localResources != null)
            owner.processLoadedResources(localResources);
    }

    @Override
    protected Object doInBackground(Object params[]) {
        return loadLocalResources((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((List) result);
    }
}
