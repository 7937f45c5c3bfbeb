/*
 * Background task that looks up online resources by the given names through the owner's online
 * data manager. A non-null result goes to the owner's applyOnlineIds on the UI thread, so matching
 * local resources get their online ids.
 */
package miui.mihome.resourcebrowser.browse;

import android.os.AsyncTask;

import java.util.Arrays;
import java.util.List;

class LocalNameQueryTask extends AsyncTask {
    final LocalResourceFragment owner;

    LocalNameQueryTask(LocalResourceFragment fragment) {
        this.owner = fragment;
    }

    protected List queryResources(String... ids) {
        return this.owner.controller.getOnlineDataManager().getResourcesByNames(Arrays.asList(ids));
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return queryResources((String[]) params);
    }

    protected void onResourcesLoaded(List resources) {
        if (resources != null) {
            this.owner.applyOnlineIds(resources);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        onResourcesLoaded((List) result);
    }
}
