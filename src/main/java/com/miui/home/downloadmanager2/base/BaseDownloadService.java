/*
 * Runs as a started service in which each start command makes sure one worker thread exists. That
 * thread keeps asking the table for the lowest-id row that is pending with control 0, runs it, and
 * stops the service when none is left. Running a task marks it 192 and records the file path, then
 * streams the address into the file and writes progress to the row at most once per 500 ms. Status
 * values are shared with BaseDownloadProvider, whose STATUS_PENDING also marks a paused task.
 */
package com.miui.home.downloadmanager2.base;

import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs queued download tasks one after another on a worker thread: fetches each address into the
 * delegate's folder, keeps the task row up to date, and broadcasts DOWNLOAD_COMPLETED with the
 * task's address when a task ends. A task whose control becomes 1 is paused and left queued.
 */
public abstract class BaseDownloadService extends Service {
    /**
     * Sent only to this app's own package, with the task's address as data.
     */
    public static final String ACTION_DOWNLOAD_COMPLETED = "android.intent.action.DOWNLOAD_COMPLETED";
    public static final int STATUS_RUNNING = 192;
    public static final int STATUS_SUCCESS = 200;
    public static final int STATUS_FAILED = 400;
    private static final String TAG = "BaseDownloadService";

    /**
     * Read and replaced only inside synchronized(this), so at most one worker runs.
     */
    private Thread mWorker;

    /** The app's side of the download manager. */
    protected abstract DownloadDelegate getDelegate();

    /** The address of the task table. */
    protected Uri getContentUri() {
        return Uri.parse("content://" + getPackageName() + ".downloadmanager2.DownloadProvider/download");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        synchronized (this) {
            // A start while the worker is alive does nothing; the running loop still sees new rows
            // because it queries again after each task.
            if (mWorker == null || !mWorker.isAlive()) {
                mWorker = new Thread(this::runQueue, "DownloadWorker");
                mWorker.start();
            }
        }
        // Not restarted if the process dies; pending rows wait for the next start.
        return START_NOT_STICKY;
    }

    private void runQueue() {
        long id;
        while ((id = nextPendingTask()) >= 0) {
            runTask(id);
        }
        stopSelf();
    }

    private long nextPendingTask() {
        try (Cursor cursor = getContentResolver().query(getContentUri(), new String[]{"_id"},
                "status = ? AND control = ?",
                new String[]{String.valueOf(BaseDownloadProvider.STATUS_PENDING), "0"}, "_id")) {
            // Ordered by _id, so the oldest pending task runs first; -1 means none is left.
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }

    private void runTask(long id) {
        Uri taskUri = ContentUris.withAppendedId(getContentUri(), id);
        String address;
        String title;
        try (Cursor cursor = getContentResolver().query(taskUri, new String[]{"uri", "title"}, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            address = cursor.getString(0);
            title = cursor.getString(1);
        }
        DownloadInfo info = !TextUtils.isEmpty(address) ? FileNameUtils.parseDownloadUrl(address) : null;
        // The file name comes from the parsed address when it yields one, else the title, else for
        // id 12 "download_12".
        String fileName = info != null && info.fileName != null ? info.fileName : (title != null ? title : "download_" + id);
        File dir = getDelegate().getDownloadDirectory();
        File file = new File(dir, fileName);
        ContentValues values = new ContentValues();
        values.put("status", STATUS_RUNNING);
        values.put("_data", file.getAbsolutePath());
        if (info != null && info.mimeType != null) {
            values.put("mimetype", info.mimeType);
        }
        // Marking the row running takes it out of nextPendingTask's query, so the loop cannot pick
        // it again.
        getContentResolver().update(taskUri, values, null, null);

        int status = download(taskUri, address, dir, file);
        // A paused row is already back to pending with control 1, so it gets no broadcast and
        // nextPendingTask skips it.
        if (status == BaseDownloadProvider.STATUS_PENDING) {
            return;
        }
        ContentValues end = new ContentValues();
        end.put("status", status);
        getContentResolver().update(taskUri, end, null, null);
        // Sent after the final status is stored, so a receiver reading the row sees 200 or 400.
        sendBroadcast(new Intent(ACTION_DOWNLOAD_COMPLETED, taskUri).setPackage(getPackageName()));
    }

    /** Fetches the address into the file; the pending status when paused. */
    private int download(Uri taskUri, String address, File dir, File file) {
        // A missing address or a folder that cannot be created fails without touching the network.
        if (address == null || (!dir.exists() && !dir.mkdirs())) {
            return STATUS_FAILED;
        }
        long start = SystemClock.elapsedRealtime();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            // A connect or read that stalls over 15 seconds throws and the task fails.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any other response code, such as 404, fails the task.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return STATUS_FAILED;
            }
            // -1 when the server gives no length; the final update replaces it with the bytes
            // read.
            long total = connection.getContentLengthLong();
            long current = 0;
            byte[] buffer = new byte[8192];
            // The file is written from its start, so a resumed task downloads again from zero
            // bytes.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                int read;
                // Starting at 0 makes the first chunk check for a pause, since elapsed time counts
                // from boot.
                long lastUpdate = 0;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    current += read;
                    long now = SystemClock.elapsedRealtime();
                    if (now - lastUpdate > 500) {
                        lastUpdate = now;
                        // A pause is noticed only at these checkpoints; returning here closes both
                        // streams, disconnects and leaves the partial file.
                        if (isPaused(taskUri)) {
                            ContentValues paused = new ContentValues();
                            paused.put("status", BaseDownloadProvider.STATUS_PENDING);
                            getContentResolver().update(taskUri, paused, null, null);
                            return BaseDownloadProvider.STATUS_PENDING;
                        }
                        ContentValues progress = new ContentValues();
                        progress.put("current_bytes", current);
                        progress.put("total_bytes", total);
                        progress.put("current_elapsed_time", now - start);
                        getContentResolver().update(taskUri, progress, null, null);
                    }
                }
            }
            ContentValues done = new ContentValues();
            done.put("current_bytes", current);
            // The total becomes the bytes actually read.
            done.put("total_bytes", current);
            done.put("current_elapsed_time", SystemClock.elapsedRealtime() - start);
            getContentResolver().update(taskUri, done, null, null);
            return STATUS_SUCCESS;
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "download failed: " + address, e);
            return STATUS_FAILED;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private boolean isPaused(Uri taskUri) {
        try (Cursor cursor = getContentResolver().query(taskUri, new String[]{"control"}, null, null, null)) {
            // Control 1 is the paused value ActionToggleListener writes.
            return cursor != null && cursor.moveToFirst() && cursor.getInt(0) == 1;
        }
    }
}
