/*
 * Loads full details for one resource in the background for the detail activity. A resource not
 * yet known online is first matched by its key; when the match has a non-empty online id, that id
 * is saved locally and the resource is marked online. An online resource is then fetched by its
 * online id and, if it differs, merged into the resource. The task tracks itself in
 * activity.runningTasks, and on delivery it rebinds the activity only if the activity still shows
 * the requested index.
 */
package miui.mihome.resourcebrowser.browse;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.miui.home.R;

import java.util.ArrayList;
import java.util.List;

import miui.mihome.task.DownloadTask;
import miui.mihome.resourcebrowser.model.Resource;
import miui.mihome.resourcebrowser.model.ResourceStatusHolder;
import miui.resourcebrowser.util.ResourceHelper;

public class ResourceDetailTask extends DownloadTask {
    private int requestId;
    final ResourceDetailActivity activity;

    protected ResourceDetailTask(ResourceDetailActivity resourcedetailactivity) {
        super();
        activity = resourcedetailactivity;
    }


    protected Resource loadResourceDetail(Resource resources[]) {
        Resource resource = resources[0];
        ResourceStatusHolder resourcestatusholder = new ResourceStatusHolder(resource);
        // Matches by key because no online id is known yet. A failed lookup or an empty online id
        // leaves the resource offline and skips the fetch below.
        if (!resourcestatusholder.getStatus().isOnline()) {
            ArrayList arraylist = new ArrayList();
            arraylist.add(ResourceHelper.getResourceKey(resource, activity.resourceContext));
            List list = activity.controller.getOnlineDataManager().getResourcesByKeys(arraylist);
            if (list != null && list.size() > 0) {
                String onlineId = ((Resource) list.get(0)).getOnlineId();
                if (!TextUtils.isEmpty(onlineId)) {
                    resource.setOnlineId(onlineId);
                    // The new online id is saved locally before the status flips to online, so the
                    // fetch below uses it.
                    activity.controller.getLocalDataManager().updateResource(resource);
                    resourcestatusholder.getStatus().setOnline(true);
                }
            }
        }
        if (resourcestatusholder.getStatus().isOnline()) {
            Resource resource1 = activity.controller.getOnlineDataManager().getResource(resource.getOnlineId());
            // A null fetch or an equal resource leaves everything unchanged. A local resource gets
            // the online fields, the fetched copy gets the local fields back, and the local record
            // is saved. A resource that is only online takes the fetched values.
            if (resource1 != null && !resource.isEqual(resource1)) {
                if (resourcestatusholder.getStatus().isLocal()) {
                    resource.mergeOnlineProperties(resource1);
                    resource1.mergeLocalProperties(resource);
                    activity.controller.getLocalDataManager().updateResource(resource);
                } else {
                    resource.updateFrom(resource1);
                }
            }
        }
        // Returns the same object that was passed in, changed in place.
        return resource;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    @Override
    protected boolean isActive() {
        return activity.runningTasks.contains(this);
    }

    protected void onResourceLoaded(Resource resource) {
        if (!activity.isFinishing()) {
            // requestId is compared with the activity's current index, so a result for an index no
            // longer shown does not rebind the views. The task is still removed from runningTasks.
            if (requestId == activity.resourceIndex) {
                activity.refreshLoadingState();
                activity.bindResourceInfo();
                if (activity.onlineSource) {
                    activity.refreshPreviews();
                }
            }
            activity.runningTasks.remove(this);
            // A null result or info that is not ready replaces the progress indicator with a
            // failure text, whether or not requestId matched.
            if (resource == null || !activity.isInfoReady()) {
                activity.findViewById(R.id.loading_progress).setVisibility(View.INVISIBLE);
                TextView textview = (TextView) activity.findViewById(R.id.loading_text);
                textview.setText(R.string.loading_resource_detail_fail);
            }
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        onResourceLoaded((Resource) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.runningTasks.add(this);
    }

    @Override
    protected Object doInBackground(Object params[]) {
        return loadResourceDetail((Resource[]) params);
    }
}
