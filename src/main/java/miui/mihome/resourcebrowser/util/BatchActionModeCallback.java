/*
 * Runs the batch-selection action bar for BatchOperationHandler. Creating the mode adds one
 * action, delete in system mode and download otherwise, and hands the mode to the handler. Item
 * clicks then leave edit mode, toggle select-all, confirm deletion or download the selection. All
 * state it touches lives on the handler.
 */
package miui.mihome.resourcebrowser.util;

import android.app.AlertDialog;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.miui.home.R;

import miui.mihome.resourcebrowser.model.Resource;
import miui.mihome.resourcebrowser.widget.DataGroup;

class BatchActionModeCallback implements ActionMode.Callback
{
    final BatchOperationHandler handler;

    BatchActionModeCallback(BatchOperationHandler batchoperationhandler)
    {
        super();
        handler = batchoperationhandler;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item)
    {
        int i = 0;
        // button1 closes the mode: exitEditMode finishes the action mode and clears the selection.
        if(item.getItemId() == android.R.id.button1)
        {
            handler.exitEditMode();
        } else
        if(item.getItemId() == android.R.id.button2)
        {
            // Select-all is a toggle. Turning it on adds only the selectable resources of every
            // data group, so items that cannot be selected stay unchecked. Turning it off empties
            // the set.
            handler.allSelected = !handler.allSelected;
            if(handler.allSelected)
            {
                for(; i < handler.adapter.getDataGroups().size(); i++)
                {
                    for(Resource resource : (Iterable<Resource>)(DataGroup)handler.adapter.getDataGroups().get(i))
                    {
                        if(handler.isSelectable(resource))
                            handler.selected.add(resource);
                    }
                }

            } else
            {
                handler.selected.clear();
            }
            // Redraws the rows so their checkboxes match the set, then shows the new count in the
            // title.
            handler.adapter.notifyDataSetChanged();
            handler.updateTitle();
        } else
        if(item.getItemId() == R.string.delete)
            (new AlertDialog.Builder(handler.mActivity)).setMessage(handler.mActivity.getString(R.string.resource_delete_all,
                handler.selected.size())).setNegativeButton(android.R.string.cancel, null).setPositiveButton(android.R.string.ok, new DeleteConfirmListener(this)).show();
        else
        if(item.getItemId() == R.string.resource_download)
            handler.downloadSelected();
        return true;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu)
    {
        // The item id is also its title string, which is why onActionItemClicked compares ids with
        // string resources.
        int i = R.string.resource_download;
        int j = R.drawable.resource_download_n;
        if(handler.systemMode)
        {
            j = R.drawable.v5_bottom_bar_delete_icon_dark;
            i = R.string.delete;
        }
        menu.add(0, i, 0, i).setIcon(j);
        handler.actionMode = mode;
        handler.updateTitle();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode)
    {
        // Clearing actionMode first keeps exitEditMode from finishing the mode that is already
        // being destroyed.
        handler.actionMode = null;
        handler.exitEditMode();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu)
    {
        // Returning false tells the framework the menu was not changed.
        return false;
    }
}
