/*
 * Loads one page of online resources for the detail activity in the background and merges it into
 * the activity's resourceGroup. The task adds itself to activity.runningTasks in onPreExecute and
 * removes itself on delivery. isActive reports whether it is still in that set.
 */
package miui.mihome.resourcebrowser.browse;

import android.widget.Toast;

import com.miui.home.R;

import java.util.List;

import miui.mihome.task.DownloadTask;

public class LoadPageTask extends DownloadTask {
    private int offset;
    final ResourceDetailActivity activity;

    protected LoadPageTask(ResourceDetailActivity resourcedetailactivity) {
        super();
        offset = 0;
        activity = resourcedetailactivity;
    }

    protected List loadPage(Integer params[]) {
        int pagesize = activity.resourceContext.getPageItemCount();
        // Converts the item index in params[0] to a page number by rounding up. With pagesize 20,
        // index 0 gives page 0, indexes 1 to 20 give page 1, and index 21 gives page 2. This local
        // is separate from the offset field.
        int offset = (params[0].intValue() + pagesize - 1) / pagesize;
        return activity.controller.getOnlineDataManager().getResourcePage(offset);
    }

    protected void deliverResult(List resourcelist) {
        if (!activity.isFinishing()) {
            if (resourcelist == null) {
                // Null means the fetch failed: loadingMore is set to true and the no-network toast
                // is shown.
                activity.loadingMore = true;
                Toast.makeText(activity, R.string.online_no_network, Toast.LENGTH_SHORT).show();
            } else if (resourcelist.size() == 0) {
                activity.loadingMore = true;
            } else {
                // The offset field comes from setOffset. Offset 0 replaces the whole group, and an
                // offset equal to the current group size appends to it. Any other offset discards
                // the page, but loadMoreIfNeeded is still called.
                if (offset == 0) {
                    activity.resourceGroup.clear();
                    activity.resourceGroup.addAll(resourcelist);
                } else if (offset == activity.resourceGroup.size()) {
                    activity.resourceGroup.addAll(resourcelist);
                }
                activity.loadMoreIfNeeded();
            }
            activity.runningTasks.remove(this);
        }
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    protected boolean isActive() {
        return activity.runningTasks.contains(this);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((List) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.runningTasks.add(this);
    }

    @Override
    protected Object doInBackground(Object params[]) {
        return loadPage((Integer[]) params);
    }
}
