/*
 * Looks up online resources by the string keys passed to execute, using getResourcesByKeys in the
 * background. On the UI thread it passes a non-null result to the controller's
 * applyOnlineResources.
 */
package miui.mihome.resourcebrowser.browse;

import android.os.AsyncTask;

import java.util.Arrays;
import java.util.List;

class LoadRecommendListTask extends AsyncTask {

	final OnlineResourceController owner;

	LoadRecommendListTask(OnlineResourceController onlineresourcecontroller) {
		super();
		owner = onlineresourcecontroller;
	}

	protected List loadRecommendList(String[] onlineIds) {
		// Arrays.asList wraps the execute arguments as a fixed-size list view without copying
		// them.
		List list1 = owner.controller.getOnlineDataManager().getResourcesByKeys(Arrays.asList(onlineIds));
		return list1;
	}

	protected void deliverResult(List recommendList) {
		if (recommendList != null)
			owner.applyOnlineResources(recommendList);
	}

	@Override
	protected Object doInBackground(Object params[]) {
		return loadRecommendList((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverResult((List) result);
	}
}
