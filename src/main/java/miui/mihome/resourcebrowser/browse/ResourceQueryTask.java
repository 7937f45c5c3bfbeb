/*
 * Background task that asks the online data manager for updated versions of the resources named by
 * its string arguments. A non-null list goes to the owner's updateOldStatus on the UI thread; a
 * null result changes nothing.
 */
package miui.mihome.resourcebrowser.browse;

import android.os.AsyncTask;

import java.util.Arrays;
import java.util.List;

class ResourceQueryTask extends AsyncTask {
    final OnlineResourceController owner;

    ResourceQueryTask(OnlineResourceController controller) {
        this.owner = controller;
    }

    protected List queryResources(String... ids) {
        return this.owner.controller.getOnlineDataManager().getUpdatedResources(Arrays.asList(ids));
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return queryResources((String[]) params);
    }

    protected void onResourcesLoaded(List resources) {
        if (resources != null) {
            this.owner.updateOldStatus(resources);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        onResourcesLoaded((List) result);
    }
}
