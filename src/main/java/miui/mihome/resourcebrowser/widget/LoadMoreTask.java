/*
 * Background task that fetches more items for one group and appends them when it completes,
 * marking the adapter exhausted in that direction when nothing comes back. It stays in the
 * adapter's runningTasks from onPreExecute until onLoaded.
 */
package miui.mihome.resourcebrowser.widget;

import android.util.Log;

import java.util.List;

import miui.mihome.task.DownloadTask;

public abstract class LoadMoreTask extends DownloadTask
{
  final AsyncAdapter adapter;
  private int groupIndex;
  private LoadParams params;
  private boolean clearBeforeLoad;
  private boolean removeDuplicates;

  public LoadMoreTask(AsyncAdapter adapter)
  {
    this.adapter = adapter;
  }

  public void setClearBeforeLoad(boolean clear)
  {
    this.clearBeforeLoad = clear;
  }

  public void setRemoveDuplicates(boolean removeDuplicates)
  {
    this.removeDuplicates = removeDuplicates;
  }
  protected abstract List loadData(LoadParams loadparams);

  public void setGroupIndex(int groupIndex)
  {
    this.groupIndex = groupIndex;
  }

  public void setParams(LoadParams params)
  {
    this.params = params;
  }

  protected List loadInBackground(Void[] values)
  {
    // Without params from AsyncAdapter.startLoadMore it loads nothing and leaves the exhausted
    // flags alone.
    if (params == null)
      return null;
    List list = loadData(params);
    if (params.forward)
      adapter.startExhausted = ((list == null) || (list.size() == 0));
    else
      adapter.endExhausted = ((list == null) || (list.size() == 0));
    return list;
  }

  protected Object doInBackground(Object[] values)
  {
    return loadInBackground((Void[])(Void[])values);
  }

  protected void onLoaded(List result)
  {
    // Clearing happens only when a result arrived, so a failed load keeps the existing items.
    if ((clearBeforeLoad) && (result != null))
      adapter.getGroup(groupIndex).clear();
    if (result != null)
      for (int i = 0; i < result.size(); ++i)
      {
        Object object = result.get(i);
        adapter.getGroup(groupIndex).add(object);
      }
    if (removeDuplicates)
    {
      DataGroup group = adapter.getGroup(groupIndex);
      // Keeps the first occurrence: for [a, b, a], i 2 matches j 0 and index 2 is dropped, leaving
      // [a, b].
      for (int i = group.size() - 1; i > 0; --i)
        for (int j = i - 1; j >= 0; --j)
          if (group.get(j).equals(group.get(i)))
          {
            Log.w("Theme", "duplicate data: " + group.get(i));
            group.remove(i);
            break;
          }

    }
    // The group is redrawn before the task leaves runningTasks and before the onMoreLoaded
    // callback runs.
    adapter.notifyDataSetChanged();
    super.onPostExecute(result);
    adapter.runningTasks.remove(this);
    adapter.onMoreLoaded(result);
  }

  @Override
  protected boolean isActive()
  {
    return adapter.runningTasks.contains(this);
  }

  protected void onPostExecute(Object result)
  {
    onLoaded((List)result);
  }

  protected void onPreExecute()
  {
    super.onPreExecute();
    adapter.runningTasks.add(this);
  }
}
