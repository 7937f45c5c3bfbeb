/*
 * Lets a resource list switch between opening items and multi-selecting them, for a batch download
 * or, in system mode, a delete. bindItem tags each row with a pair of indexes and gives it the
 * shared click and long-click listeners. onItemLongClick on a selectable item calls startEditMode,
 * which opens the action mode run by BatchActionModeCallback; onItemClick then toggles items in
 * selected until the set is empty. The ResourceDownloader it owns reports back through
 * onDownloadSuccess and onDownloadFailure, which keep pendingDownloads and the adapter current.
 */
package miui.mihome.resourcebrowser.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.CheckBox;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.miui.home.R;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import miui.mihome.app.FragmentLifecycleObserver;
import miui.mihome.resourcebrowser.ResourceContext;
import miui.mihome.resourcebrowser.browse.BaseResourceFragment;
import miui.mihome.resourcebrowser.browse.ResourceAdapter;
import miui.mihome.resourcebrowser.controller.ResourceController;
import miui.mihome.resourcebrowser.model.Resource;
import miui.resourcebrowser.util.ResourceHelper;
import miui.mihome.resourcebrowser.model.ResourceDataModel;
import miui.mihome.resourcebrowser.model.ResourceStatus;
import miui.mihome.resourcebrowser.model.ResourceStatusHolder;

public class BatchOperationHandler
    implements FragmentLifecycleObserver, ResourceDownloadListener
{

    /**
     * Online ids of downloads accepted by startDownload and not yet reported. Only the keys are
     * read; the stored value is 0 in every put.
     */
    private Map pendingDownloads;
    private ResourceDownloader downloader;
    protected BaseResourceFragment host;
    protected Activity mActivity;
    protected ResourceAdapter adapter;
    protected ResourceContext resourceContext;
    protected ResourceController controller;
    /**
     * Resources currently checked. Because it is a HashSet, Resource equality decides what counts
     * as a duplicate.
     */
    Set selected;
    ActionMode actionMode;
    /**
     * True when the source type is 1. It turns the action into delete and changes the rule in
     * isSelectable.
     */
    protected boolean systemMode;
    protected boolean allSelected;
    private boolean inEditMode;
    private OnClickListener clickListener = new BatchItemClickListener(this);
    private OnLongClickListener longClickListener = new BatchItemLongClickListener(this);
    private ActionMode.Callback actionModeCallback;
    protected boolean overwrite;

    public BatchOperationHandler(BaseResourceFragment baseresourcefragment, ResourceAdapter resourceadapter, ResourceContext resourcecontext)
    {
        selected = new HashSet();
        pendingDownloads = new HashMap();
        actionModeCallback = new BatchActionModeCallback(this);
        // Only the fragment and the adapter are checked; resourcecontext is stored as given.
        if(baseresourcefragment == null || resourceadapter == null)
        {
            throw new IllegalArgumentException("BatchResourceOperationHandler() parameters can not be null!");
        } else
        {
            host = baseresourcefragment;
            mActivity = baseresourcefragment.getHostActivity();
            adapter = resourceadapter;
            resourceContext = resourcecontext;
            // The downloader is registered at once with this handler as its listener; onDestroy
            // calls release to undo that.
            downloader = new ResourceDownloader(mActivity, resourceContext);
            downloader.setListener(this);
            downloader.init(true);
            return;
        }
    }

    private void updateCheckBox(View view)
    {
        // Checkboxes are drawn only when supportsSelection returns true.
        if(supportsSelection())
        {
            Pair pair = (Pair)view.getTag();
            if(pair != null)
            {
                Resource resource = getResource(pair);
                boolean checked;
                // A checkbox is shown only for selectable items in edit mode, and ticked only if
                // the item is also in selected. Outside edit mode every checkbox is hidden and
                // unticked.
                if(inEditMode && selected.contains(resource))
                    checked = true;
                else
                    checked = false;
                boolean visible;
                if(inEditMode && isSelectable(resource))
                    visible = true;
                else
                    visible = false;
                CheckBox checkbox = (CheckBox)view.findViewById(android.R.id.checkbox);
                if(checkbox != null)
                {
                    int i;
                    // 0 and 8 are View.VISIBLE and View.GONE.
                    if(visible)
                        i = 0;
                    else
                        i = 8;
                    checkbox.setVisibility(i);
                    checkbox.setChecked(checked);
                }
            }
        }
    }

    protected boolean hasLocalMeta(Resource resource)
    {
        String metaPath = (new ResourceDataModel(resource, resourceContext)).getMetaPath();
        // True only for a non-empty meta path that is not read-only and exists as a file.
        return !TextUtils.isEmpty(metaPath) && !ResourceHelper.isReadOnlyPath(metaPath) && (new File(metaPath)).exists();
    }
    protected Resource getResource(Pair pair)
    {
        // A null pair, or a first index at or past the adapter count, gives null. For example,
        // first 5 with a count of 5 returns null.
        return pair == null || ((Integer)pair.first).intValue() >= adapter.getCount() ? null : (Resource)adapter.getItem(((Integer)pair.first).intValue(), ((Integer)pair.second).intValue());
    }

    final void downloadSelected()
    {
        (new BatchDownloadTask(this)).execute();
    }


    protected boolean isSelectable(Resource resource)
    {
        boolean selectable;
        // In system mode an item is selectable only if it has a writable local meta file.
        // Otherwise it is selectable only if isDownloadable allows it.
        if(!systemMode || !hasLocalMeta(resource))
            if(!systemMode && isDownloadable(resource))
                selectable = true;
            else
                selectable = false;
        else
            selectable = true;
        return selectable;
    }

    protected boolean isDownloadable(Resource resource)
    {
        ResourceStatus resourcestatus = (new ResourceStatusHolder(resource)).getStatus();
        boolean downloadable;
        // An item is downloadable when it is missing locally or outdated, and its online id is not
        // already downloading. isDownloading reuses its last answer for up to 500 ms.
        if((!resourcestatus.isLocal() || resourcestatus.isOld()) && !downloader.isDownloading(resource.getOnlineId()))
            downloadable = true;
        else
            downloadable = false;
        return downloadable;
    }
    /**
     * 启动资源下载
     */
    protected void startDownload(Resource resource)
    {
        // The item is marked pending only if the downloader accepted it. Either completion
        // callback removes the mark.
        if(downloader.download(resource, overwrite))
            pendingDownloads.put(resource.getOnlineId(), Integer.valueOf(0));
    }

    protected boolean isDownloadPending(Resource resource)
    {
        return pendingDownloads.containsKey(resource.getOnlineId());
    }

    public void bindItem(View view, Pair pair)
    {
        // The tag must be set before updateCheckBox, which reads the pair back from the view.
        view.setTag(pair);
        view.setOnClickListener(clickListener);
        view.setOnLongClickListener(longClickListener);
        updateCheckBox(view);
    }

    /**
     * 资源下载完成后的回调函数
     * @param onlineId 资源id
     */
    @Override
    public void onDownloadSuccess(String localPath, String onlineId)
    {
        // Refreshing the adapter lets rows pick up the new local state.
        adapter.notifyDataSetChanged();
        adapter.refresh();
        pendingDownloads.remove(onlineId);
    }

    @Override
    public void onDownloadFailure(String localPath, String onlineId)
    {
        Toast.makeText(mActivity, R.string.download_failed, Toast.LENGTH_SHORT).show();
        pendingDownloads.remove(onlineId);
    }

    @Override
    public void onPause()
    {
        exitEditMode();
    }

    @Override
    public void onCreate(Bundle bundle)
    {
    }

    @Override
    public void onStart()
    {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
    }

    @Override
    public void onActivityCreated(Bundle bundle)
    {
    }

    @Override
    public void onAttach(Activity activity)
    {
    }

    @Override
    public void onResume()
    {
    }

    @Override
    public void onStop()
    {
    }

    @Override
    public void onDestroy()
    {
    	//资源下载结束后的扫尾工作
        downloader.release();
    }

    public void clean()
    {
    }

    protected void updateTitle()
    {
        if(allSelected);
        // The plural form is chosen by selected.size(), and the same count is formatted into it.
        // actionMode is dereferenced, so this must only run while a mode exists.
        String title = String.format(mActivity.getResources().getQuantityString(R.plurals.v5_edit_mode_title, selected.size()),
            selected.size());
        actionMode.setTitle(title);
    }


    public void exitEditMode()
    {
        if(inEditMode)
        {
            // The flag is cleared before finish. When onDestroyActionMode then calls exitEditMode
            // again, it returns at once.
            inEditMode = false;
            if(actionMode != null)
                actionMode.finish();
            selected.clear();
            adapter.notifyDataSetChanged();
        }
    }

    public boolean isInEditMode()
    {
        return inEditMode;
    }

    public OnClickListener getClickListener()
    {
        return clickListener;
    }

    public void setController(ResourceController resourcecontroller)
    {
        controller = resourcecontroller;
    }

    /** The list's source: 1 (local) edits in system mode, deleting; others download. */
    public void setSourceType(int type)
    {
        setSystemMode(type);
    }

    public void setSystemMode(int type)
    {
        systemMode = (type == 1);
    }

    protected boolean supportsSelection()
    {
        // Returns false here, so startEditMode and updateCheckBox do nothing unless a subclass
        // returns true.
        return false;
    }

    protected void startEditMode(View view, Pair pair)
    {
        if(supportsSelection())
        {
            inEditMode = true;
            // The long-pressed item is added before the mode starts, so the title set in
            // onCreateActionMode already counts it.
            selected.add(getResource(pair));
            updateCheckBox(view);
            // The host activity must be a SherlockFragmentActivity. onCreateActionMode has already
            // stored the mode; this stores the returned one.
            actionMode = ((SherlockFragmentActivity)mActivity).startActionMode(actionModeCallback);
        }
    }

    /**
     * 点击资源项后的响应函数
     */
    protected void onItemClick(View view)
    {
        Pair pair = (Pair)view.getTag();
        if(pair != null)
            if(inEditMode)
            {
                Resource resource = getResource(pair);
                if(isSelectable(resource))
                {
                    // A tap toggles the item. Removing the last item leaves edit mode instead of
                    // keeping an empty selection.
                    if(selected.contains(resource))
                    {
                        selected.remove(resource);
                    } else
                    {
                        selected.add(resource);
                    }
                    if(selected.isEmpty())
                    {
                        exitEditMode();
                    } else
                    {
                        updateCheckBox(view);
                        updateTitle();
                    }
                } else
                {
                    // The toast names the blocked kind, system or downloaded, according to the
                    // mode.
                    String message = mActivity.getString(R.string.resource_can_not_selected,
                        systemMode ? mActivity.getString(R.string.resource_system_title) : mActivity.getString(R.string.resource_downloaded_title));
                    Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                }
            } else
            {
                host.openDetail(pair);
            }
    }

    /**
     * 启动长按模式
     */
    protected boolean onItemLongClick(View view)
    {
        boolean handled = false;
        Pair pair = (Pair)view.getTag();
        
        if(pair != null)
        {
            boolean allowed;
            // In system mode a read-only adapter blocks edit mode. In download mode only
            // isSelectable decides.
            if(systemMode)
                allowed = !adapter.isReadOnly();
            else
                allowed = true;
            if(allowed && !inEditMode && isSelectable(getResource(pair)))
            {
                startEditMode(view, pair);
                // Returning true consumes the long press.
                handled = true;
            }
        }
        return handled;
    }
}
