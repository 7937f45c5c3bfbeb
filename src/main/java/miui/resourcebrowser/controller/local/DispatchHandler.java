/*
 * Runs two kinds of message on its looper's thread, so the service's queue and maps are changed
 * only on that thread. A dispatch message moves pending tasks to the system download manager until
 * the concurrency limit is reached. A cancel message removes one download by its id.
 */
package miui.resourcebrowser.controller.local;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.File;

/**
 * Hands the queued download tasks to the download manager, as many as may run at once, and
 * cancels downloads; all on the service's dispatch thread.
 */
class DispatchHandler extends Handler {
    private static final int MSG_DISPATCH = 1;
    private static final int MSG_CANCEL = 2;

    final ResourceDownloadService owner;

    DispatchHandler(ResourceDownloadService service, Looper looper) {
        super(looper);
        owner = service;
    }

    void scheduleDispatch(boolean atFront) {
        Message msg = obtainMessage(MSG_DISPATCH);
        if (atFront) {
            // A dispatch at the front runs before messages already waiting, for example before
            // earlier cancels.
            sendMessageAtFrontOfQueue(msg);
        } else {
            sendMessage(msg);
        }
    }

    void cancelDownload(long downloadId) {
        // The cancel is posted rather than done here, so it runs on the dispatch thread in order
        // with dispatches.
        obtainMessage(MSG_CANCEL, Long.valueOf(downloadId)).sendToTarget();
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_CANCEL) {
            owner.downloadManager.remove((Long) msg.obj);
            return;
        }
        // Fills only the free slots: with a limit of 3, 2 downloads running and 5 pending, one
        // task is enqueued and 4 wait. A failed task takes no slot, so the loop goes on to the
        // next one.
        while (owner.downloadingKeys.size() < owner.maxConcurrentDownloads && !owner.pendingQueue.isEmpty()) {
            DownloadTask task = (DownloadTask) owner.pendingQueue.pollFirst();
            try {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(task.url));
                request.setDestinationUri(Uri.fromFile(new File(task.path)));
                if (task.title != null) {
                    request.setTitle(task.title);
                }
                long id = owner.downloadManager.enqueue(request);
                // Recording the key counts the download against the limit until it is removed from
                // this map.
                owner.downloadingKeys.put(task.key, Long.valueOf(id));
                owner.downloadTasks.put(task.key,
                        new DownloadEntry(task, id, ResourceDownloadService.DownloadStatus.STATUS_DOWNLOADING));
            } catch (RuntimeException e) {
                // A request the download manager refuses, such as a URI that is not http or https,
                // is marked as an error with id -1, and its listeners are told it failed.
                Log.w("Theme", "cannot download " + task.url, e);
                owner.downloadTasks.put(task.key,
                        new DownloadEntry(task, -1L, ResourceDownloadService.DownloadStatus.STATUS_ERROR));
                owner.notifyFinished(task, false);
            }
        }
    }
}
