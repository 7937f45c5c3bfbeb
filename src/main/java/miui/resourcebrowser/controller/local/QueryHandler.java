/*
 * Watches, on the looper it is given, every download that the service lists as running. Each poll
 * reads the service's downloadingKeys map and updates the matching DownloadEntry in downloadTasks
 * with the status found. When a download has finished, the poll drops its key and calls the
 * service's notifyFinished with success or failure, and then schedules the next poll. The
 * constructor queues the first poll, so building the handler starts the cycle.
 */
package miui.resourcebrowser.controller.local;

import android.app.DownloadManager;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Map;

/**
 * Polls the download manager every second, on the service's query thread, for the downloads
 * that run; finished ones are recorded and reported, and the next tasks are dispatched.
 */
class QueryHandler extends Handler {
    private static final int MSG_QUERY = 1;
    private static final long INTERVAL = 1000L;

    final ResourceDownloadService owner;

    QueryHandler(ResourceDownloadService service, Looper looper) {
        super(looper);
        owner = service;
        // Queuing the first query here means that building the handler is enough to start polling,
        // one interval later.
        sendEmptyMessageDelayed(MSG_QUERY, INTERVAL);
    }

    @Override
    public void handleMessage(Message msg) {
        // A message other than MSG_QUERY returns before the reschedule at the end, so it never
        // adds a second polling chain.
        if (msg.what != MSG_QUERY) {
            return;
        }
        for (Object o : owner.downloadingKeys.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            String key = (String) entry.getKey();
            long id = (Long) entry.getValue();
            ResourceDownloadService.DownloadStatus status = queryStatus(id);
            // A key with no entry in downloadTasks is still polled; once finished it is removed
            // without any notification.
            DownloadEntry download = (DownloadEntry) owner.downloadTasks.get(key);
            if (download != null) {
                download.status = status;
            }
            // Only success, failure and error end a download; any other status keeps the key for
            // the next poll.
            if (status == ResourceDownloadService.DownloadStatus.STATUS_SUCCESS
                    || status == ResourceDownloadService.DownloadStatus.STATUS_FAILED
                    || status == ResourceDownloadService.DownloadStatus.STATUS_ERROR) {
                owner.downloadingKeys.remove(key);
                if (download != null) {
                    owner.notifyFinished(download.task, status == ResourceDownloadService.DownloadStatus.STATUS_SUCCESS);
                }
            }
        }
        // Every MSG_QUERY reposts itself, which keeps the 1000 ms cycle running as long as the
        // looper does.
        sendEmptyMessageDelayed(MSG_QUERY, INTERVAL);
    }

    /** The status of the download; a download the manager no longer knows counts as an error. */
    private ResourceDownloadService.DownloadStatus queryStatus(long id) {
        // try-with-resources closes the cursor on each return path, including the early error
        // return.
        try (Cursor cursor = owner.downloadManager.query(new DownloadManager.Query().setFilterById(id))) {
            if (cursor == null || !cursor.moveToFirst()) {
                return ResourceDownloadService.DownloadStatus.STATUS_ERROR;
            }
            return ResourceDownloadService.getStatusFromCode(
                    cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)));
        }
    }
}
