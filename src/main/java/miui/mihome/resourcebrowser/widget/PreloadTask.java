/*
 * Queued loader for per-item data that writes each result into AsyncAdapter's shared itemCache and
 * tracks keys in flight in pendingKeys.
 */
package miui.mihome.resourcebrowser.widget;

import android.util.Pair;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import miui.mihome.task.QueuedLoadTask;

public abstract class PreloadTask extends QueuedLoadTask
{
  final AsyncAdapter adapter;
  Set pendingKeys = Collections.synchronizedSet(new HashSet());

  public PreloadTask(AsyncAdapter adapter)
  {
    this.adapter = adapter;
  }

  protected void publishResult(Pair[] values)
  {
    if ((values == null) || (values.length == 0))
      return;
    Object key = values[0].first;
    Object item = values[0].second;
    if (item != null)
    {
      AsyncAdapter.itemCache.put(key, item);
      this.adapter.notifyDataSetChanged();
    }
    // The key leaves pendingKeys even when the item is null, so a failed key can be queued again.
    this.pendingKeys.remove(key);
    super.onProgressUpdate(values);
  }

  public boolean isPending(Object key)
  {
    return this.pendingKeys.contains(key);
  }

  @Override
  protected boolean shouldEnqueue(Object key)
  {
    // A key is queued only if it is neither cached nor pending, and it is marked pending here.
    boolean valid = (!AsyncAdapter.itemCache.containsKey(key)) && (!isPending(key));
    if (valid)
      this.pendingKeys.add(key);
    return valid;
  }

  @Override
  protected void onProgressUpdate(Object[] values)
  {
    publishResult((Pair[])(Pair[])values);
  }
}
