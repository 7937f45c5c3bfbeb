/*
 * Background task that reloads one group in one of three modes chosen by getMode: 1 calls loadPage
 * repeatedly, 2 hands the task to its LoadConditions, and any other value calls loadAll once.
 * Batches travel through publishProgress to onProgressUpdate. onPreExecute uses wasEmpty and
 * bufferReload to decide whether batches go straight into the group or into a buffer that onLoaded
 * swaps in, so a filled group stays visible until the reload ends.
 */
package miui.mihome.resourcebrowser.widget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import miui.mihome.task.DownloadTask;

public abstract class PagedLoadTask extends DownloadTask
{
  private List results = new ArrayList();
  private List buffer = new ArrayList();
  final AsyncAdapter adapter;
  private boolean wasEmpty = true;
  private int groupIndex;
  private List conditions = new ArrayList();

  /**
   * Mode 2 runs only if at least one condition is satisfied, so an empty list cancels it; the
   * other modes always run.
   */
  private boolean conditionsMet() {
      boolean conditionsMet = false;
      if (getMode() == 2)
      {
          for (int i = 0; i < this.conditions.size(); ++i) {
              LoadCondition condition = (LoadCondition)this.conditions.get(i);
              if (condition.isSatisfied()) {
                  return true;
              }
          }
          return conditionsMet;
      } else {
          return true;
      }
  }

  public PagedLoadTask(AsyncAdapter adapter)
  {
    this.adapter = adapter;
  }

  public void setGroupIndex(int groupIndex)
  {
    this.groupIndex = groupIndex;
  }

  protected Object[] loadPage(int page)
  {
    return null;
  }

  protected Object[] loadAll()
  {
    return null;
  }

  protected List loadInBackground(Void[] values)
  {
    switch (getMode()) {
        case 2:
        {
            // Nothing is loaded here; the conditions receive the task, and results is returned as
            // it stands.
            for (int i = 0; i < conditions.size(); ++i) {
                LoadCondition condition = (LoadCondition)conditions.get(i);
                condition.attach(this);
            }
            return this.results;
        }
        case 1:
        {
            // The value passed to loadPage grows by the item count, so it is an item offset:
            // batches of 20 give 0, 20, 40, until loadPage returns null.
            int page = 0;
            while (true) {
              Object[] items = loadPage(page);
              if (items == null)
                break;
              Collections.addAll(this.results, items);
              publishProgress(items);
              page += items.length;
            }
            return this.results;
            }
            default:
                Object[] results = loadAll();
                if (results != null)
                {
                    Collections.addAll(this.results, results);
                    publishProgress(results);
                }
                break;
        }

    return this.results;
  }

  protected Object doInBackground(Object[] values)
  {
    return loadInBackground((Void[])(Void[])values);
  }

  protected abstract int getMode() ;

  protected void onLoaded(List data)
  {
    // Only the buffered path needs this swap; direct loads have already put each batch into the
    // group.
    if ((this.adapter.bufferReload) && (!this.wasEmpty))
    {
      this.adapter.getGroup(this.groupIndex).clear();
      this.adapter.getGroup(this.groupIndex).addAll(this.buffer);
      this.adapter.notifyDataSetChanged();
    }
    super.onPostExecute(data);
    this.adapter.runningTasks.remove(this);
    this.adapter.onPageLoaded(data);
  }

  @Override
  protected boolean isActive()
  {
    return this.adapter.runningTasks.contains(this);
  }

  protected void onPostExecute(Object result)
  {
    onLoaded((List)result);
  }

  protected void onPreExecute()
  {
    super.onPreExecute();
    if (!conditionsMet()) {
        cancel(false);
        return;
    }
    // A group holding 5 items with bufferReload on keeps those items on screen while new ones fill
    // the buffer; an empty group is cleared and then filled batch by batch.
    this.wasEmpty = (this.adapter.getGroup(this.groupIndex).size() == 0);
    if ((this.adapter.bufferReload) && (!this.wasEmpty))
      this.buffer.clear();
    else
      this.adapter.getGroup(this.groupIndex).clear();
    this.adapter.runningTasks.add(this);
  }

  protected void onProgressUpdate(Object[] items)
  {
    for (int i = 0; i < items.length; ++i)
      if ((this.adapter.bufferReload) && (!this.wasEmpty))
      {
        this.buffer.add(items[i]);
      }
      else
      {
        Object item = items[i];
        this.adapter.getGroup(this.groupIndex).add(item);
      }
    if ((!this.adapter.bufferReload) || (this.wasEmpty))
      this.adapter.notifyDataSetChanged();
    super.onProgressUpdate(items);
  }
}
