/*
 * Fetches online resources matching the given ids in the background. If the result is non-null, it
 * passes the result to the online fragment's markOldStatus on the UI thread.
 */
package miui.mihome.resourcebrowser.browse;

import android.os.AsyncTask;

import java.util.Arrays;
import java.util.List;

class LoadResourcesByIdsTask extends AsyncTask {

	final OnlineResourceFragment owner;

	LoadResourcesByIdsTask(OnlineResourceFragment onlineresourcefragment) {
		super();
		owner = onlineresourcefragment;
	}

	/**
	 * 
	 * Loads the resources for the given ids.
	 * */
	protected List loadResources(String[] ids) {
		// The ids array passed to execute is wrapped by Arrays.asList as a fixed-size list without
		// copying.
		List list = owner.controller.getOnlineDataManager().getResourcesByIds(Arrays.asList(ids));
		return list;
	}

	protected void deliverResult(List localResources) {
		if (localResources != null)
			owner.markOldStatus(localResources);
	}

	@Override
	protected Object doInBackground(Object params[]) {
		return loadResources((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverResult((List) result);
	}
}
