package miui.mihome.resourcebrowser.browse;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.home.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import miui.mihome.async.AsyncTaskListener;
import miui.mihome.resourcebrowser.ResourceContext;
import miui.mihome.resourcebrowser.controller.ResourceController;
import miui.mihome.resourcebrowser.model.PathEntry;
import miui.mihome.resourcebrowser.model.Resource;
import miui.mihome.resourcebrowser.model.ResourceDataModel;
import miui.mihome.resourcebrowser.util.BatchOperationHandler;
import miui.mihome.resourcebrowser.widget.BitmapPreloadTask;
import miui.mihome.resourcebrowser.widget.DataGroup;
import miui.mihome.resourcebrowser.widget.ImageAsyncAdapter;
import miui.mihome.resourcebrowser.widget.LoadParams;
import miui.mihome.resourcebrowser.widget.PreloadTask;

/**
 * The list of a resource browser tab. Its resources come in groups (local, online), each loaded by
 * the tasks a subclass makes; every row shows up to a page of resources side by side (one per row
 * for ringtones), each cell with its thumbnail, title and status flag. Thumbnails on the device
 * are decoded in the background; store thumbnails are downloaded first.
 */
public abstract class ResourceAdapter extends ImageAsyncAdapter {
    private static final int COLUMNS = 3;

    protected final Context mContext;
    protected final Context context;
    protected final BaseListFragment hostFragment;
    protected final BaseListFragment fragment;
    protected final ResourceContext resourceContext;
    protected ResourceController controller;
    protected BatchOperationHandler batchHandler;
    private final ThumbnailDownloadQueue mThumbnailQueue = new ThumbnailDownloadQueue(this);
    private int mStartIndex;
    private int mThumbnailWidth;
    private int mThumbnailHeight;

    public ResourceAdapter(BaseListFragment host, ResourceContext resourceContext) {
        hostFragment = host;
        fragment = host;
        Activity activity = host.getActivity();
        mContext = activity;
        context = activity;
        this.resourceContext = resourceContext;
        setPageSize(resourceContext.getResourceFormat() == 3 ? 1 : COLUMNS);
        setLoadFlags(2);
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        mThumbnailWidth = screenWidth / getPageSize();
        mThumbnailHeight = mThumbnailWidth * 16 / 9;
    }

    public void setController(ResourceController controller) {
        this.controller = controller;
    }

    public void setBatchOperationHandler(BatchOperationHandler handler) {
        batchHandler = handler;
    }

    /** The fragment that shows the loads, when it follows them. */
    protected AsyncTaskListener getTaskObserver() {
        return hostFragment instanceof AsyncTaskListener ? (AsyncTaskListener) hostFragment : null;
    }

    /** The tasks that load each group whole (null for a group loaded page by page). */
    protected List createAdapters() {
        return null;
    }

    /** The tasks that load each group page by page (null for a group loaded whole). */
    protected List createHeaderAdapters() {
        return null;
    }

    /** The page tasks, when the subclass makes them itself. */
    protected List createLoadTasks() {
        return null;
    }

    @Override
    protected List getPageTasks() {
        return createAdapters();
    }

    @Override
    protected List getMoreTasks() {
        List tasks = createLoadTasks();
        return tasks != null ? tasks : createHeaderAdapters();
    }

    /** Where the next page starts: after the items the groups hold. */
    protected LoadParams getPageParams() {
        LoadParams params = new LoadParams();
        params.cursor = mStartIndex + getResourceCount();
        params.forward = false;
        return params;
    }

    public void setStartIndex(int index) {
        mStartIndex = index;
    }

    /** Starts the loads of the groups: whole (reload) and, for more, page by page. */
    public void requestData(boolean forward, int loadFlags) {
        setLoadFlags(loadFlags);
        reloadAll();
        loadAllMore(forward);
    }

    public void reloadData() {
        reloadAll();
    }

    public void loadNextPage(boolean forward) {
        loadAllMore(forward);
    }

    /** Forgets that a direction ran out, so paging starts over. */
    public void resetState() {
        startExhausted = false;
        endExhausted = false;
        mStartIndex = 0;
    }

    /** Reloads the groups from their sources. */
    public void refresh() {
        reloadAll();
        notifyDataSetChanged();
    }

    /** Lists of the system folders cannot be changed. */
    public boolean isReadOnly() {
        List folders = resourceContext.getSourceFolders();
        if (folders == null || folders.isEmpty()) {
            return false;
        }
        for (Object folder : folders) {
            File f = new File((String) folder);
            if (f.exists() && f.canWrite()) {
                return false;
            }
        }
        return true;
    }

    public List getDataGroups() {
        return getGroups();
    }

    public Object getItem(int index, int groupIndex) {
        DataGroup group = getGroup(groupIndex);
        return index < group.size() ? group.get(index) : null;
    }

    /** Every resource of every group, in order. */
    public List getResourceList() {
        List result = new ArrayList();
        for (Object group : getGroups()) {
            result.addAll((DataGroup) group);
        }
        return result;
    }

    private int getResourceCount() {
        int count = 0;
        for (Object group : getGroups()) {
            count += ((DataGroup) group).size();
        }
        return count;
    }

    @Override
    public void clean() {
        super.clean();
        mThumbnailQueue.clean();
    }

    @Override
    protected void onPageLoaded(List data) {
        onLoadComplete(data);
    }

    @Override
    protected void onMoreLoaded(List data) {
        onLoadComplete(data);
    }

    /** A group load ended: with its resources, or with null when it failed. */
    protected void onLoadComplete(List result) {
        if (result != null) {
            onDataLoaded(result);
        } else {
            onDataLoadFailed(result);
        }
    }

    protected void onDataLoaded(List resources) {
        processLoadedResources(resources);
        finishLoadingStep();
    }

    protected void onDataLoadFailed(List resources) {
        finishLoadingStep();
    }

    /** Shows the loaded resources. */
    protected void processLoadedResources(List resources) {
        notifyDataSetChanged();
    }

    /** One load of the list is done; the fragment is told so. */
    protected void finishLoadingStep() {
        AsyncTaskListener observer = getTaskObserver();
        if (observer != null) {
            observer.onLoadFinished();
        }
    }

    protected void finishLoading() {
        finishLoadingStep();
    }

    /** The title of the group, shown above its first row. */
    protected String getTabTitle(int index) {
        return index < getGroups().size() ? getGroup(index).getTitle() : null;
    }

    /** The flag drawn on a resource: downloaded when it is stored on the device. */
    protected int getStatusFlag(Resource resource, int sourceType) {
        String path = new ResourceDataModel(resource, resourceContext).getContentPath();
        return !TextUtils.isEmpty(path) && new File(path).exists() ? R.drawable.flag_downloaded : 0;
    }

    protected void setViewText(View view, int id, Resource resource, String text) {
        View child = view.findViewById(id);
        if (child instanceof TextView) {
            ((TextView) child).setText(text);
        }
    }

    protected void bindText(View view, int id, Resource resource, String text) {
        setViewText(view, id, resource, text);
    }

    /** Fills one cell: title and status flag. */
    protected void bindItemView(View view, Resource resource, int position, int sourceType) {
        setViewText(view, R.id.title, resource, resource.getTitle());
        ImageView flag = (ImageView) view.findViewWithTag("flag");
        int flagRes = getStatusFlag(resource, sourceType);
        if (flagRes != 0) {
            flag.setImageResource(flagRes);
            flag.setVisibility(View.VISIBLE);
        } else {
            flag.setVisibility(View.GONE);
        }
    }

    /** Shows the cell's thumbnail background until its image is there. */
    protected void bindResourceView(View view, Resource resource, int position, List previews) {
        ImageView thumbnail = (ImageView) ((LinearLayout) ((LinearLayout) view).getChildAt(1)).getChildAt(position)
                .findViewById(R.id.thumbnail);
        thumbnail.setImageBitmap(null);
        thumbnail.setBackgroundResource(R.drawable.resource_thumbnail_bg);
    }

    /** The image shown for a resource: its first built-in thumbnail, else its first store one. */
    private PathEntry getThumbnail(Resource resource) {
        if (!resource.getBuildInThumbnails().isEmpty()) {
            return new PathEntry(resource.getBuildInThumbnails().get(0), null);
        }
        if (!resource.getThumbnails().isEmpty()) {
            return resource.getThumbnails().get(0);
        }
        return null;
    }

    @Override
    protected View createView(View convertView, List data, int position, int pageIndex, int groupIndex) {
        LinearLayout row = convertView instanceof LinearLayout ? (LinearLayout) convertView : newRow();
        TextView header = (TextView) row.getChildAt(0);
        String title = pageIndex == 0 ? getTabTitle(groupIndex) : null;
        header.setText(title);
        header.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        LinearLayout cells = (LinearLayout) row.getChildAt(1);
        for (int i = 0; i < cells.getChildCount(); i++) {
            View cell = cells.getChildAt(i);
            if (i >= data.size()) {
                cell.setVisibility(View.INVISIBLE);
                cell.setTag(null);
                continue;
            }
            Resource resource = (Resource) data.get(i);
            cell.setVisibility(View.VISIBLE);
            bindResourceView(row, resource, i, resource.getBuildInThumbnails());
            bindItemView(cell, resource, i, groupIndex);
            if (batchHandler != null) {
                batchHandler.bindItem(cell, new Pair(Integer.valueOf(pageIndex * getPageSize() + i),
                        Integer.valueOf(groupIndex)));
            }
        }
        return row;
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(mContext);
        row.setOrientation(LinearLayout.VERTICAL);
        TextView header = new TextView(mContext);
        int padding = (int) (8 * mContext.getResources().getDisplayMetrics().density);
        header.setPadding(padding, padding, padding, padding);
        row.addView(header);
        LinearLayout cells = new LinearLayout(mContext);
        cells.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < getPageSize(); i++) {
            cells.addView(newCell(), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        row.addView(cells);
        return row;
    }

    private View newCell() {
        LinearLayout cell = new LinearLayout(mContext);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView thumbnail = new ImageView(mContext);
        thumbnail.setId(R.id.thumbnail);
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(thumbnail, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                resourceContext.getResourceFormat() == 3 ? LinearLayout.LayoutParams.WRAP_CONTENT : mThumbnailHeight / 2));
        ImageView flag = new ImageView(mContext);
        flag.setTag("flag");
        cell.addView(flag);
        TextView title = new TextView(mContext);
        title.setId(R.id.title);
        title.setSingleLine();
        cell.addView(title);
        TextView price = new TextView(mContext);
        price.setId(R.id.price);
        price.setVisibility(View.GONE);
        cell.addView(price);
        return cell;
    }

    /** The image to load for a resource: the local path of its thumbnail. */
    @Override
    protected List getKeys(Object item) {
        PathEntry thumbnail = getThumbnail((Resource) item);
        if (thumbnail == null || thumbnail.getLocalPath() == null) {
            return Collections.emptyList();
        }
        if (!new File(thumbnail.getLocalPath()).exists()) {
            if (thumbnail.getOnlinePath() != null) {
                mThumbnailQueue.enqueue(thumbnail);
            }
            return Collections.emptyList();
        }
        return Collections.singletonList(thumbnail.getLocalPath());
    }

    /** Puts the decoded thumbnail into the cell at the index. */
    @Override
    protected void bindItems(View view, Object key, int index, List items) {
        if (items.isEmpty()) {
            return;
        }
        LinearLayout cells = (LinearLayout) ((LinearLayout) view).getChildAt(1);
        if (index >= cells.getChildCount()) {
            return;
        }
        ImageView thumbnail = (ImageView) cells.getChildAt(index).findViewById(R.id.thumbnail);
        thumbnail.setBackgroundResource(0);
        thumbnail.setImageBitmap((Bitmap) items.get(0));
    }

    @Override
    protected PreloadTask createPreloadTask() {
        BitmapPreloadTask task = new BitmapPreloadTask(this);
        task.setSubsample(true);
        task.setTargetSize(mThumbnailWidth, mThumbnailHeight);
        return task;
    }
}
