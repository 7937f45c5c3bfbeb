/*
 * Background task that fetches the recommended resources from the owning fragment's online data
 * manager off the UI thread. It then passes the list to showRecommendItems on the UI thread. The
 * raw AsyncTask overrides only cast and forward to the typed helper methods.
 */
package miui.mihome.resourcebrowser.browse;

import android.os.AsyncTask;

import java.util.List;

public class LoadResourcesTask extends AsyncTask {
    final OnlineResourceListFragment owner;

    protected LoadResourcesTask(OnlineResourceListFragment owner) {
        this.owner = owner;
    }

    protected List loadResources(Void... params) {
        return owner.controller.getOnlineDataManager().getRecommendResources();
    }

    protected void deliverResult(List resources) {
        owner.showRecommendItems(resources);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        Void[] args = (Void[]) params;
        return loadResources(args);
    }

    @Override
    protected void onPostExecute(Object result) {
        // Runs on the UI thread. Whatever the manager returned, including null, is passed on
        // unchanged.
        deliverResult((List) result);
    }
}
