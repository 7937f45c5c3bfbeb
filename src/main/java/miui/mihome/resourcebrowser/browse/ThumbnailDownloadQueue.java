/*
 * Limits concurrent thumbnail downloads. enqueue adds a path entry unless it is already running,
 * then calls startNextDownload. That call launches at most one ThumbnailDownloadTask, and only
 * while fewer than maxConcurrent tasks are running. The pending map is access-ordered, so the
 * newest or most recently re-queued entry starts first. Here runningCount is only incremented,
 * runningEntries only added to, and lastDownloadTimes only read; each task receives this queue.
 */
package miui.mihome.resourcebrowser.browse;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import miui.mihome.resourcebrowser.model.PathEntry;
import miui.mihome.resourcebrowser.util.DebugConfig;

class ThumbnailDownloadQueue {
    /**
     * 3 unless debug mode supplies a thread count.
     */
    private final int maxConcurrent;
    Map pendingQueue;
    int runningCount;
    Set runningEntries;
    final ResourceAdapter owner;
    Map lastDownloadTimes;

    ThumbnailDownloadQueue(ResourceAdapter owner) {
        this.owner = owner;
        maxConcurrent = DebugConfig.DEBUG ? DebugConfig.getThumbnailThreadCount() : 3;
        // With access order on, putting an existing key moves it to the end; the null values make
        // the map an ordered set.
        pendingQueue = new LinkedHashMap(0, 0.75f, true);
        runningEntries = new LinkedHashSet();
        lastDownloadTimes = new HashMap();
        runningCount = 0;
    }

    // Removes and returns the most recently queued or accessed entry.
    private PathEntry pollNextEntry() {
        // The walk ends on the last key, which the iterator then removes. Calling remove before
        // any next would throw IllegalStateException, so callers must check that the map is
        // non-empty.
        PathEntry largePathEntry = null;
        Iterator iterator = pendingQueue.keySet().iterator();
        while (iterator.hasNext()) {
            largePathEntry = (PathEntry) iterator.next();
        }
        iterator.remove();
        return largePathEntry;
    }

    final void startNextDownload() {
        if (!pendingQueue.isEmpty() &&
                runningCount < maxConcurrent) {
            PathEntry nextEntry = pollNextEntry();
            if (nextEntry != null) {
                // An entry downloaded less than 30000 ms ago has already left the queue and is not
                // put back. For example, a download 10 s ago gives 10000 < 30000, so the entry is
                // skipped.
                Long lastDownloadTime = (Long) lastDownloadTimes.get(nextEntry);
                if (lastDownloadTime == null ||
                        System.currentTimeMillis() - lastDownloadTime.longValue() >= 30000) {
                    runningEntries.add(nextEntry);
                    runningCount++;
                    // Each call starts at most one task, so filling several free slots takes
                    // several calls.
                    new ThumbnailDownloadTask(this, nextEntry).execute(new Void[0]);
                    if (DebugConfig.DEBUG) {
                        Log.d("Theme", "Start one thumbnail downloading task: RemainTaskNumber=" +
                                pendingQueue.size() + " ExecutingThreadNumber=" + runningCount);
                    }
                } else if (DebugConfig.DEBUG) {
                    Log.d("Theme", "Interval of thumbnail downloading is too short: cancelled");
                }
            }
        }
    }

    public void enqueue(PathEntry imagePath) {
        // Running entries are ignored. A pending entry is re-put, which moves it to newest.
        if (!runningEntries.contains(imagePath)) {
            pendingQueue.put(imagePath, null);
            startNextDownload();
        }
    }

    public void clean() {
        // Only pending entries are cleared; running tasks and the running count are left as they
        // are.
        pendingQueue.clear();
    }
}
