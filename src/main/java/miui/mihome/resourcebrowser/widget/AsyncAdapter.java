/*
 * Base list adapter that shows items kept in numbered groups, with each group cut into rows of
 * pageSize items, and fills them through background tasks supplied by subclasses. Tasks from
 * getPageTasks reload whole groups, and tasks from getMoreTasks append when getView reaches a
 * threshold row. One PreloadTask loads per-item data into the shared static itemCache. getView
 * maps a row to a (page, group) pair, builds the view through createView and calls prepareItems,
 * which binds whatever is cached and queues the rest; each preload result calls
 * notifyDataSetChanged, so the row is rebuilt and picks the item up from the cache. Tasks stay in
 * runningTasks while they run.
 */
package miui.mihome.resourcebrowser.widget;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.miui.home.resourcebrowser.widget.DataCache;
import miui.mihome.task.DownloadTask;

public abstract class AsyncAdapter extends BaseAdapter {
    /**
     * Static, so every adapter instance reads and fills the same cache; the override keeps the
     * base class decision on dropping the eldest entry and requests a garbage collection each time
     * it is consulted.
     */
    static DataCache itemCache = new DataCache(AsyncAdapter
            .defaultCacheSize()) {
        private static final long serialVersionUID = 1L;

        @Override
        protected boolean removeEldestEntry(Map.Entry eldest) {
            boolean result = super.removeEldestEntry(eldest);
            System.gc();
            return result;
        }
    };;

    /**
     * Set by LoadMoreTask when a load toward the start (forward) or toward the end returns
     * nothing; getView then stops asking for more in that direction.
     */
    protected boolean startExhausted;
    protected boolean endExhausted;

    private boolean loadEndEnabled;
    private boolean loadStartEnabled;

    private List groups = new ArrayList();
    private PreloadTask preloadTask;

    /**
     * Holds the load tasks currently running; each adds itself in onPreExecute and removes itself
     * when it finishes, and isLoading and setEnabled read it.
     */
    Set runningTasks = new HashSet();

    private int startThreshold;
    /**
     * Items per adapter row; starts at 1, so each row shows one item unless setPageSize changes
     * it.
     */
    private int pageSize = 1;
    /**
     * When true, a reload of a group that already has items gathers results aside and swaps them
     * in at the end instead of clearing the group first; see PagedLoadTask.
     */
    boolean bufferReload = true;

    private static int defaultCacheSize() {
        // Value passed to DataCache: 50 on SDK level 10 or lower, 100 otherwise.
        return (Build.VERSION.SDK_INT <= 10) ? 50 : 100;
    }

    public AsyncAdapter() {
    }

    /**
     * Tags the task with the group index and starts it; a null task is ignored, and an
     * IllegalStateException from execute, as for a task already started, is swallowed so the call
     * does nothing.
     */
    private void startPageTask(int groupIndex, PagedLoadTask pageTask) {
        if (pageTask != null) {
            pageTask.setId("loadData-" + groupIndex);
            pageTask.setGroupIndex(groupIndex);

            try {
                pageTask.execute(new Void[0]);
            } catch (IllegalStateException ex) {
            }
        }
    }

    private void startLoadMore(boolean forward, int groupIndex, LoadMoreTask loadMoreTask) {
        if (loadMoreTask != null) {
            LoadParams params = new LoadParams();
            params.forward = forward;
            // A load toward the end starts at the group's current size, so 12 items give cursor
            // 12; a load toward the start, or any load into an empty group, starts at 0.
            if (!forward && getGroupSize(groupIndex) != 0) {
                params.cursor = getGroupSize(groupIndex);
            } else {
                params.cursor = 0;
            }
            loadMoreTask.setParams(params);
            loadMoreTask.setId("loadMoreData-" + groupIndex);
            loadMoreTask.setGroupIndex(groupIndex);
            try {
                loadMoreTask.execute(new Void[0]);
            } catch (IllegalStateException ex) {
            }
        }
    }

    protected abstract View createView(View view, List data, int position,
            int pageIndex, int groupIndex);

    /**
     * Recreates the preload task when none exists or the last one finished, and starts it if it
     * has not run yet; a null from createPreloadTask means no preloading and nothing is bound.
     */
    protected void prepareItems(View view, Object key, int index) {
        if (preloadTask == null || preloadTask.getStatus() == AsyncTask.Status.FINISHED) {
            preloadTask = createPreloadTask();
            if (preloadTask == null) {
                return;
            }
        }
        if (preloadTask.getStatus() == AsyncTask.Status.PENDING) {
            try {
                preloadTask.execute(new Void[0]);
            } catch (IllegalStateException ex) {
            }
        }

        // bindItems receives only the keys already cached, in key order, so it can get fewer items
        // than getKeys returned; missing keys are queued once and arrive through a later
        // notifyDataSetChanged.
        List readyItems = new ArrayList();
        List keys = getKeys(key);
        for (int i = 0; i < keys.size(); ++i) {
            Object eachKey = keys.get(i);
            if (isCached(eachKey, key, i)) {
                readyItems.add(itemCache.get(eachKey));
            } else if (!preloadTask.isPending(eachKey)) {
                preloadTask.enqueue(eachKey);
            }
        }

        bindItems(view, key, index, readyItems);
    }

    protected abstract List getKeys(Object item);

    protected abstract void bindItems(View view, Object key, int index,
            List items);

    protected boolean isCached(Object eachKey, Object key, int keyIndex) {
        return itemCache.containsKey(eachKey);
    }

    /**
     * Starts the more-task for one group, but only if getMoreTasks has one at that index.
     */
    public void loadMore(boolean forward, int index) {
        List tasks = getMoreTasks();
        if (tasks != null && tasks.size() > index) {
            startLoadMore(forward, index, (LoadMoreTask) tasks.get(index));
        }
    }

    protected List getMoreTasks() {
        return null;
    }

    public void setPageSize(int size) {
        pageSize = size;
    }

    public int getPageSize() {
        return pageSize;
    }

    public List getGroups() {
        return groups;
    }

    public void clearGroups() {
        groups.clear();
        notifyDataSetInvalidated();
    }

    /**
     * Starts one page task per entry of getPageTasks, using the list position as the group index.
     */
    public void reloadAll() {
        List pageTasks = getPageTasks();
        if (pageTasks != null) {
            for (int i = 0; i < pageTasks.size(); ++i) {
                PagedLoadTask pageTask = (PagedLoadTask) pageTasks.get(i);
                startPageTask(i, pageTask);
            }
        }
    }

    public void reloadGroup(int index) {
        List pageTasks = getPageTasks();
        if (pageTasks != null && pageTasks.size() > index) {
            startPageTask(index, (PagedLoadTask) pageTasks.get(index));
        }
    }

    public boolean isLoading() {
        return !runningTasks.isEmpty();
    }

    protected List getPageTasks() {
        return null;
    }

    protected PreloadTask createPreloadTask() {
        return null;
    }

    // bit 1 enables loading at the start, bit 2 at the end
    public void setLoadFlags(int loadFlags) {
        loadStartEnabled = (loadFlags & 1) != 0;
        loadEndEnabled = (loadFlags & 2) != 0;
    }

    public void clearCache() {
        itemCache.clear();
        System.gc();
    }

    public void clean() {
        if (preloadTask != null) {
            preloadTask.stop();
        }
    }

    protected void onPageLoaded(List data) {
    }

    protected void onMoreLoaded(List data) {
    }

    public void setStartThreshold(int threshold) {
        startThreshold = threshold;
    }

    /**
     * Total rows across groups; each group contributes its size divided by pageSize, rounded up.
     */
    public int getCount() {
        int count = 0;
        for (int i = 0; i < groups.size(); ++i) {
            count += getGroupPageCount(i);
        }
        return count;
    }

    public long getItemId(int index) {
        return index;
    }

    /**
     * Returns null when there are no rows or the position falls past the last group.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getCount() == 0) {
            return null;
        }
        Pair pagePosition = locatePosition(position);
        if (pagePosition == null) {
            return null;
        }
        List data = getPageItems(((Integer) pagePosition.first).intValue(),
                ((Integer) pagePosition.second).intValue());
        View view = createView(convertView, data, position,
                ((Integer) pagePosition.first).intValue(),
                ((Integer) pagePosition.second).intValue());

        for (int i = data.size() - 1; i >= 0; --i) {
            prepareItems(view, data.get(i), i);
        }

        // Asks every group for more when the row startThreshold away from either edge is shown.
        // With 20 rows and threshold 2, row 2 triggers a load toward the start and row 17 a load
        // toward the end, each only if setLoadFlags enabled it and that side is not exhausted.
        if (!startExhausted && position == startThreshold && loadStartEnabled) {
            loadAllMore(true);
        } else if (!endExhausted && position == getCount() - 1 - startThreshold
                && loadEndEnabled) {
            loadAllMore(false);
        }
        return view;
    }

    /**
     * Slices one row out of a group: with pageSize 3 and 10 items, page 3 starts at index 9 and
     * holds min(3, 10 - 9) = 1 item.
     */
    protected List getPageItems(int pageIndex, int groupIndex) {
        int startIndex = pageIndex * pageSize;
        int length = Math.min(pageSize, getGroupSize(groupIndex) - startIndex);
        List data = new ArrayList();
        for (int i = 0; i < length; ++i) {
            data.add(getGroupItem(startIndex + i, groupIndex));
        }
        return data;
    }

    public Object getGroupItem(int groupItemIndex, int groupIndex) {
        return this.getGroup(groupIndex).get(groupItemIndex);
    }

    public void loadAllMore(boolean forward) {
        List tasks = getMoreTasks();
        if (tasks != null) {
            for (int i = 0; i < tasks.size(); ++i) {
                LoadMoreTask moreTask = (LoadMoreTask) tasks.get(i);
                startLoadMore(forward, i, moreTask);
            }
        }
    }

    /**
     * Disabling cancels every running task with interruption, then empties all groups; passing
     * true does nothing.
     */
    public void setEnabled(boolean enabled) {
        if (!enabled) {
            for (Iterator iterator = this.runningTasks.iterator(); iterator
                    .hasNext();) {
                ((DownloadTask) iterator.next()).cancel(true);
            }
            groups.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the list of items shown in that row, not a single item.
     */
    @Override
    public List getItem(int index) {
        Pair position = locatePosition(index);
        return getPageItems(((Integer) position.first).intValue(),
                ((Integer) position.second).intValue());
    }

    /**
     * Rounds up: 10 items at pageSize 3 give (9 / 3) + 1 = 4 pages; an empty group gives 0.
     */
    protected int getGroupPageCount(int groupIndex) {
        int size = getGroupSize(groupIndex);
        return (size == 0) ? 0 : (((size - 1) / pageSize) + 1);
    }

    /**
     * Missing groups up to index are created empty, so even a size query through getGroupSize
     * grows the list and can raise the bound of getCount's loop; the check is repeated under the
     * adapter lock so two callers do not both append.
     */
    public DataGroup getGroup(int index) {
        if (groups.size() <= index) {
            synchronized (this) {
                if (groups.size() <= index) {
                    for (int i = groups.size(); i <= index; ++i) {
                        groups.add(new DataGroup());
                    }
                }
            }
        }

        return (DataGroup) groups.get(index);
    }

    /**
     * Walks the groups, adding up their page counts: with page counts 4 and 2, position 5 passes
     * group 0 (start 4) and lands in group 1 as Pair(page 1, group 1); a position beyond all pages
     * gives null.
     */
    public Pair locatePosition(int index) {
        int startIndex = 0;
        for (int i = 0; i < groups.size(); ++i) {
            int pages = getGroupPageCount(i);
            if (index < (pages + startIndex)) {
                return new Pair(Integer.valueOf(index - startIndex),
                        Integer.valueOf(i));
            }
            startIndex += pages;
        }

        return null;
    }

    public int getGroupSize(int groupIndex) {
        return getGroup(groupIndex).size();
    }
}
