/*
 * Fetches online resources for the given online ids in the background. When the result is
 * non-null, it passes the result to the local fragment's markOldStatus on the UI thread.
 */
package miui.mihome.resourcebrowser.browse;

import android.os.AsyncTask;

import java.util.Arrays;
import java.util.List;

class LoadResourceListTask extends AsyncTask {

	final LocalResourceFragment owner;

	LoadResourceListTask(LocalResourceFragment localresourcefragment) {
		super();
		owner = localresourcefragment;
	}

	/**
	 * 
	 * Loads the resources for the given online ids.
	 * */
	protected List loadResources(String[] onlineIds) {
		List list1 = owner.controller.getOnlineDataManager().getResourcesByIds(Arrays.asList(onlineIds));
		return list1;
	}

	protected void deliverResult(List localResources) {
		// A null result from the data manager produces no callback.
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
