/*
 * Runs the download service against a local HTTP server with two queued tasks: one with an empty
 * address, and one pointing at a five-byte file. The helpers insert tasks and read a task's status
 * through the content resolver. The test polls until the good task reaches 200, then expects 400
 * for the broken task and a completion broadcast naming it.
 */
package com.miui.home.downloadmanager2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Inserts a task with a title and an address and returns its row address.
     */
    private Uri queue(String title, String address) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("uri", address);
        return app.getContentResolver().insert(DownloadContract.getContentUri(), values);
    }

    /**
     * Reads a single task's status column; the row must exist.
     */
    private int status(Uri row) {
        try (Cursor c = app.getContentResolver().query(row, new String[] {"status"}, null, null, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void taskWithAnEmptyAddressEndsFailedAndTheNextTaskDownloads() throws Exception {
        // The file is served from this machine.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The server is bound to a loopback address on port 0, which lets the system pick a free
        // port; this path answers 200 with the five bytes of "theme" and declares that length up
        // front.
        server.createContext("/theme.mtz", exchange -> {
            exchange.sendResponseHeaders(200, 5);
            exchange.getResponseBody().write("theme".getBytes());
            exchange.close();
        });
        server.start();
        try {
            Uri broken = queue("broken", "");
            Uri theme = queue("theme", "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                    + server.getAddress().getPort() + "/theme.mtz");

            // Starting the service once, with start id 1, must process both queued tasks. The
            // download runs off the test thread, so the status is polled below.
            Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);

            // Polls at most 100 times, 50 ms apart, so the wait is capped at about 5 seconds.
            for (int i = 0; i < 100 && status(theme) != 200; i++) {
                Thread.sleep(50);
            }
            // 400 marks the empty-address task as failed; 200 marks the downloaded one.
            assertEquals(400, status(broken));
            assertEquals(200, status(theme));
            // An extra pause gives the broadcast for the failed task time to be sent before it is
            // looked up.
            Thread.sleep(100);
            assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(done ->
                    "android.intent.action.DOWNLOAD_COMPLETED".equals(done.getAction()) && broken.equals(done.getData())));
        } finally {
            // Stopping with a delay of 0 frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
