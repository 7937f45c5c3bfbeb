/*
 * Fetches the category list from the online data manager on a background thread. It then passes
 * the list to the owning fragment's showCategories on the UI thread, but only while that fragment
 * is still added.
 */
package miui.mihome.resourcebrowser.browse;

import android.os.AsyncTask;

import java.util.List;

public class LoadCategoriesTask extends AsyncTask {
	final OnlineResourceListFragment owner;

	protected LoadCategoriesTask(
			OnlineResourceListFragment onlineresourcelistfragment) {
		super();
		owner = onlineresourcelistfragment;
	}

	protected List loadCategories(Void params[]) {
		List list = owner.controller.getOnlineDataManager().getCategories();
		return list;
	}

	protected void deliverResult(List categories) {
		// A null list is still delivered here, and showCategories itself ignores null.
		if (owner.isAdded())
			owner.showCategories(categories);
	}

	@Override
	protected Object doInBackground(Object params[]) {
		return loadCategories((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverResult((List) result);
	}
}
