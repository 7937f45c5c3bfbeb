/*
 * Fetches the recommendation info for one online id in the background and gives it to the
 * fragment's showDescription. That method shows the description text, or hides the view when the
 * result is null.
 */
package miui.mihome.resourcebrowser.browse;

import android.os.AsyncTask;

import miui.mihome.resourcebrowser.model.RecommendInfo;

public class LoadResourceTask extends AsyncTask {
    final OnlineResourceListFragment owner;

    protected LoadResourceTask(OnlineResourceListFragment onlineresourcelistfragment) {
        super();
        owner = onlineresourcelistfragment;
    }

    protected RecommendInfo loadResource(String[] onlineIds) {
        // Only the first id is used, so execute must be given at least one id or this indexing
        // throws.
        RecommendInfo info = owner.controller.getOnlineDataManager().getRecommendInfo(onlineIds[0]);
        return info;
    }

    protected void deliverResult(RecommendInfo info) {
        owner.showDescription(info);
    }

    @Override
    protected Object doInBackground(Object params[]) {
        return loadResource((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((RecommendInfo) result);
    }
}
